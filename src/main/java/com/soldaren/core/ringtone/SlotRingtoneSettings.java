/*
 * Stores ringtone and SMS sounds per SIM slot under slot-numbered keys in Settings.System, in the
 * same structure as DefaultSoundSettings but with different key names. Slot readers resolve the
 * stored uri and, for any slot except 2, fall back to the superclass. Writers store uri.toString()
 * and are combined by the inherited per-slot routines. setSoundForSlot additionally writes the uri
 * to the standard ringtone key after the per-slot write.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

class SlotRingtoneSettings extends AbstractRingtoneSetter {
    @Override
    public RingtoneInfo getRingtone(int slot, @NonNull Context context) {
        // Slot 2 returns null when its key is empty and does not fall back; every other slot,
        // including 0, reads the slot-1 key.
        if (slot == 2) {
            String ringtoneUri = Settings.System.getString(context.getContentResolver(), "ringtone_sound_slot_2");
            if (!TextUtils.isEmpty(ringtoneUri)) {
                return resolveRingtone(context, Uri.parse(ringtoneUri), RingtoneManager.TYPE_RINGTONE);
            }
            return null;
        } else {
            String ringtoneUri = Settings.System.getString(context.getContentResolver(), "ringtone_sound_slot_1");

            if (!TextUtils.isEmpty(ringtoneUri)) {
                RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(ringtoneUri), RingtoneManager.TYPE_RINGTONE);
                if (ringtoneInfo != null) {
                    return ringtoneInfo;
                }
            }

            // Reached when the slot-1 key is empty or the stored uri does not resolve.
            return super.getRingtone(slot, context);
        }
    }

    @Override
    public boolean canSetRingtone(@NonNull Context context) {
        try {
            String ringtoneUri = Settings.System.getString(context.getContentResolver(), "ringtone_sound_slot_1");
            String ringtone1Uri = Settings.System.getString(context.getContentResolver(), "ringtone_sound_slot_2");
            // Writes each value back unchanged, so true means both keys hold a value and both
            // writes were accepted, without altering either sound.
            return !TextUtils.isEmpty(ringtoneUri)
                    && !TextUtils.isEmpty(ringtone1Uri)
                    && Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_1", ringtoneUri)
                    && Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_2", ringtone1Uri);

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setRingtone(@NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) throws RuntimeException {
        return Settings.System.putString(
                context.getContentResolver(),
                "ringtone_sound_slot_1",
                uri.toString());
    }

    @Override
    public boolean canSetNotificationSound(@NonNull Context context) {
        try {
            String messageSound = Settings.System.getString(context.getContentResolver(), "sms_received_sound_slot_1");
            String messageSound2 = Settings.System.getString(context.getContentResolver(), "sms_received_sound_slot_2");
            // Same probe over the two SMS keys; an empty key on either slot returns false before
            // anything is written.
            return !TextUtils.isEmpty(messageSound)
                    && !TextUtils.isEmpty(messageSound2)
                    && Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_1", messageSound)
                    && Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_2", messageSound2);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setSoundForSlot(int slot, @NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) {
        // The per-slot result is computed first and returned as is. The extra write to
        // Settings.System.RINGTONE below runs for every slot, including 2, and neither its outcome
        // nor any exception is reflected in the result.
        boolean result = super.setSoundForSlot(slot, context, uri, fileName, title);
        try {
            Settings.System.putString(
                    context.getContentResolver(),
                    Settings.System.RINGTONE,
                    uri.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public RingtoneInfo getNotification(int slot, @NonNull Context context) {
        // Slot 2 gives null for an empty key instead of the superclass value; other slots read the
        // slot-1 SMS key first.
        if (slot == 2) {
            String messageSound = Settings.System.getString(context.getContentResolver(), "sms_received_sound_slot_2");

            if (!TextUtils.isEmpty(messageSound)) {
                return resolveRingtone(context, Uri.parse(messageSound), RingtoneManager.TYPE_NOTIFICATION);
            }
            return null;
        } else {
            String messageSound = Settings.System.getString(context.getContentResolver(), "sms_received_sound_slot_1");

            if (!TextUtils.isEmpty(messageSound)) {
                RingtoneInfo notificationInfo = resolveRingtone(context, Uri.parse(messageSound), RingtoneManager.TYPE_NOTIFICATION);
                if (notificationInfo != null) {
                    return notificationInfo;
                }
            }
            return super.getNotification(slot, context);
        }
    }

    @Override
    public boolean setNotificationSound(@NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) throws RuntimeException {
        // Target of slot 1, and of the first write for slot 0, in the inherited
        // setSoundForSlotUri.
        return Settings.System.putString(
                context.getContentResolver(),
                "sms_received_sound_slot_1",
                uri.toString());

    }

    @Override
    public boolean setNotificationSimTwoSound(@NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) throws RuntimeException {
        // Target of any slot other than 0 and 1, and of the second write for slot 0.
        return Settings.System.putString(
                context.getContentResolver(),
                "sms_received_sound_slot_2",
                uri.toString());
    }

    @Override
    public boolean setRingtoneSimTwo(@NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) throws RuntimeException {
        // Used by the inherited setSoundForSlot for slot 0 after the slot-1 write, and for slots
        // other than 0 and 1.
        return Settings.System.putString(
                context.getContentResolver(),
                "ringtone_sound_slot_2",
                uri.toString());
    }

}
