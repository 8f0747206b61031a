/*
 * Maps ringtone, notification and alarm sounds onto string keys in Settings.System, with one key
 * per SIM for ringtone and message sound plus a separate alarm key. Slot readers parse the stored
 * string as a Uri and resolve it, falling back to the superclass for any slot but 2. Writers store
 * uri.toString() and are combined per slot by the inherited setSoundForSlot and
 * setSoundForSlotUri. The can-set checks read both SIM keys and write the same values back, so
 * they report true only when both keys hold a value and both writes are accepted.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

class DefaultSoundSettings extends AbstractRingtoneSetter {
    @Override
    public RingtoneInfo getRingtone(int slot, @NonNull Context context) {
        // Slot 2 has no fallback: an empty or missing key, or a uri that does not resolve, yields
        // null.
        if (slot == 2) {
            String ringtoneUri = Settings.System.getString(context.getContentResolver(), "ringtone_sim2");
            if (TextUtils.isEmpty(ringtoneUri))
                return null;
            return resolveRingtone(context, Uri.parse(ringtoneUri), RingtoneManager.TYPE_RINGTONE);
        } else {
            String ringtoneUri = Settings.System.getString(context.getContentResolver(), "ringtone");
            if (!TextUtils.isEmpty(ringtoneUri)) {
                RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(ringtoneUri), RingtoneManager.TYPE_RINGTONE);
                if (ringtoneInfo != null)
                    return ringtoneInfo;
            }
            // Reached for slots other than 2 when the key is empty or resolves to null.
            return super.getRingtone(slot, context);

        }
    }

    @Override
    public boolean canSetRingtone(@NonNull Context context) {
        try {
            String ringtoneUri = Settings.System.getString(context.getContentResolver(), "ringtone");
            String ringtone1Uri = Settings.System.getString(context.getContentResolver(), "ringtone_sim2");
            // Rewrites the unchanged values, so the check alters nothing stored while still
            // testing that both writes are accepted; an empty key on either SIM gives false before
            // any write.
            return !TextUtils.isEmpty(ringtoneUri)
                    && !TextUtils.isEmpty(ringtone1Uri)
                    && Settings.System.putString(context.getContentResolver(), "ringtone", ringtoneUri)
                    && Settings.System.putString(context.getContentResolver(), "ringtone_sim2", ringtone1Uri);

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public RingtoneInfo getDefaultRingtone(@NonNull Context context) {
        // The default lookup reads this key first and defers to the superclass when it is empty or
        // does not resolve.
        String defaultAlarmUri = Settings.System.getString(context.getContentResolver(), "bbk_alarm_alert");

        if (!TextUtils.isEmpty(defaultAlarmUri)) {
            RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(defaultAlarmUri), RingtoneManager.TYPE_NOTIFICATION);
            if (ringtoneInfo != null)
                return ringtoneInfo;
        }
        return super.getDefaultRingtone(context);
    }

    @Override
    public boolean setRingtone(@NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) throws RuntimeException {
        // Settings.System.RINGTONE is the key "ringtone" that getRingtone reads for slots other
        // than 2, so a slot-1 write is visible to that reader.
        return Settings.System.putString(
                context.getContentResolver(),
                Settings.System.RINGTONE,
                uri.toString());
    }

    @Override
    public boolean canSetNotificationSound(@NonNull Context context) {
        try {
            String messageSound = Settings.System.getString(context.getContentResolver(), "message_sound");
            String messageSound2 = Settings.System.getString(context.getContentResolver(), "message_sound_sim2");
            // Same read-and-rewrite probe as canSetRingtone, over the two message-sound keys.
            return !TextUtils.isEmpty(messageSound)
                    && !TextUtils.isEmpty(messageSound2)
                    && Settings.System.putString(context.getContentResolver(), "message_sound", messageSound)
                    && Settings.System.putString(context.getContentResolver(), "message_sound_sim2", messageSound2);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public RingtoneInfo getNotification(int slot, @NonNull Context context) {
        // Same shape as getRingtone: slot 2 returns null instead of falling back, and other slots
        // fall back to the superclass.
        if (slot == 2) {
            String messageSound = Settings.System.getString(context.getContentResolver(), "message_sound_sim2");
            if (TextUtils.isEmpty(messageSound))
                return null;
            return resolveRingtone(context, Uri.parse(messageSound), RingtoneManager.TYPE_NOTIFICATION);
        } else {
            String messageSound = Settings.System.getString(context.getContentResolver(), "message_sound");

            if (!TextUtils.isEmpty(messageSound)) {
                RingtoneInfo notificationInfo = resolveRingtone(context, Uri.parse(messageSound), RingtoneManager.TYPE_NOTIFICATION);
                if (notificationInfo != null)
                    return notificationInfo;
            }
            return super.getNotification(slot, context);
        }
    }

    @Override
    public boolean setNotificationSound(@NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) throws RuntimeException {
        return Settings.System.putString(
                context.getContentResolver(),
                "message_sound",
                uri.toString());
    }

    @Override
    public boolean setNotificationSimTwoSound(@NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) throws RuntimeException {
        // Written by setSoundForSlotUri for slot 0 and for any slot other than 0 and 1.
        return Settings.System.putString(
                context.getContentResolver(),
                "message_sound_sim2",
                uri.toString());
    }

    @Override
    public boolean setDefaultAlarm(@NonNull Context context, @NonNull Uri uri) {
        // The result is true if either the inherited default or this key is written; an exception
        // from this put is only logged, leaving the superclass outcome.
        boolean result = false;
        result |= super.setDefaultAlarm(context, uri);
        try {
            result |= Settings.System.putString(
                    context.getContentResolver(),
                    "bbk_alarm_alert",
                    uri.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean setRingtoneSimTwo(@NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) throws RuntimeException {
        return Settings.System.putString(
                context.getContentResolver(),
                "ringtone_sim2",
                uri.toString());
    }
}
