/*
 * Reads and writes call and message sounds through generic Settings.System keys: ringtone and
 * ringtone2 for calls, message and messageSub1 for messages. Message keys are used only above API
 * 28; at or below it the message setters return false and the getter goes straight to the
 * superclass. Capability checks read a second-slot key and write it back unchanged, so they
 * succeed only when that key already holds a value and the write is allowed.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 通过 Settings 设置铃声
 */
class SettingsRingtoneSetter extends AbstractRingtoneSetter {
    @Override
    public RingtoneInfo getRingtone(int slot, @NonNull Context context) {
        // For slot two, an empty ringtone2 gives null. An exception while reading or resolving is
        // caught and falls through to the superclass instead.
        if (slot == RingtoneBuilder.TYPE_SLOT_TWO) {
            try {
                String ringtone = Settings.System.getString(context.getContentResolver(), "ringtone2");
                if (TextUtils.isEmpty(ringtone)) {
                    return null;
                }
                return resolveRingtone(context, Uri.parse(ringtone), RingtoneManager.TYPE_RINGTONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.getRingtone(slot, context);
    }

    @Override
    public boolean canSetRingtone(@NonNull Context context) {
        try {
            String key = "ringtone2";
            String value = Settings.System.getString(context.getContentResolver(), key);
            return !TextUtils.isEmpty(value) && Settings.System.putString(context.getContentResolver(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setRingtone(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String ringtone) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone", uri.toString());
    }

    @Override
    public boolean canSetNotificationSound(@NonNull Context context) {
        // API 28 and below disables message sounds. Above it, only messageSub1 is probed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return false;
        }
        try {
            String key = "messageSub1";
            String value = Settings.System.getString(context.getContentResolver(), key);
            return !TextUtils.isEmpty(value) && Settings.System.putString(context.getContentResolver(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public RingtoneInfo getNotification(int slot, @NonNull Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                String key;
                // TYPE_SLOT_TWO maps to messageSub1, and any other slot, such as 0 or 1, maps to
                // message.
                if (slot == RingtoneBuilder.TYPE_SLOT_TWO) {
                    key = "messageSub1";
                } else {
                    key = "message";
                }
                String value = Settings.System.getString(context.getContentResolver(), key);
                // A non-empty value is returned exactly as resolveRingtone gives it, with no
                // fallback. An empty value, an exception or API 28 and below all end in the
                // superclass lookup.
                if (!TextUtils.isEmpty(value)) {
                    return resolveRingtone(context, Uri.parse(value), RingtoneManager.TYPE_NOTIFICATION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.getNotification(slot, context);
    }

    @Override
    public boolean setNotificationSound(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String ringtone) throws RuntimeException {
        // Below API 29 nothing is written and false is returned; the second-slot setter uses the
        // same gate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return Settings.System.putString(context.getContentResolver(), "message", uri.toString());
        }
        return false;
    }

    @Override
    public boolean setNotificationSimTwoSound(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String ringtone) throws RuntimeException {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return Settings.System.putString(context.getContentResolver(), "messageSub1", uri.toString());
        }
        return false;
    }

    @Override
    public boolean setRingtoneSimTwo(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String ringtone) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone2", uri.toString());
    }
}
