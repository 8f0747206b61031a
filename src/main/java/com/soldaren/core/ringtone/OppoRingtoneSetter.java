/*
 * Reads and writes call, message and alarm sounds through vendor Settings.System keys, layered on
 * the shared AbstractRingtoneSetter behavior. The constructor picks one of two key names for the
 * first-slot message sound and for the default alarm based on a ROM check, and every method
 * touching those sounds uses the chosen pair. Second-slot values live under the fixed keys
 * ringtone_sim2 and notification_sim2; their getters return null when the key is unset instead of
 * falling back, while first-slot getters fall back to the superclass. Capability checks rewrite
 * existing values to probe write access.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.tools.os.RomUtils;

/**
 * OPPO手机
 */
class OppoRingtoneSetter extends AbstractRingtoneSetter {
    private final String notificationSoundKey;
    private final String alarmSoundKey;

    OppoRingtoneSetter() {
        boolean isOppo = RomUtils.isOplus();
        notificationSoundKey = isOppo ? "oplus_customize_sms_notification_sound" : "oppo_sms_notification_sound";
        alarmSoundKey = isOppo ? "oplus_customize_default_alarm" : "oppo_default_alarm";
    }

    @Override
    public RingtoneInfo getRingtone(int slot, @NonNull Context context) {
        // Slot two has no fallback to the superclass: an empty ringtone_sim2 gives null, and
        // otherwise whatever resolveRingtone returns is passed back.
        if (slot == RingtoneBuilder.TYPE_SLOT_TWO) {
            // oppo的双卡第二卡放在ringtone_sim2
            String ringSim2 = Settings.System.getString(context.getContentResolver(), "ringtone_sim2");
            if (TextUtils.isEmpty(ringSim2)) {
                return null;
            }
            return resolveRingtone(context, Uri.parse(ringSim2), RingtoneManager.TYPE_RINGTONE);
        }
        // 第一卡读取Settings的ringtone
        String ring = Settings.System.getString(context.getContentResolver(), "ringtone");
        if (!TextUtils.isEmpty(ring)) {
            RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(ring), RingtoneManager.TYPE_RINGTONE);
            if (ringtoneInfo != null) {
                return ringtoneInfo;
            }
        }
        // Any slot other than TYPE_SLOT_TWO, such as 0 or 1, reads the ringtone key first. The
        // superclass is consulted only when that key is empty or does not resolve.
        return super.getRingtone(slot, context);
    }

    @Override
    public boolean canSetRingtone(@NonNull Context context) {
        try {
            String key1 = "ringtone";
            String value1 = Settings.System.getString(context.getContentResolver(), key1);

            String key2 = "ringtone_sim2";
            String value2 = Settings.System.getString(context.getContentResolver(), key2);
            // Both keys must already hold values, and each is written back unchanged to test write
            // access. Because && short-circuits, an empty first value skips all writes; an
            // exception from a write, such as a missing write-settings permission, is caught and
            // gives false.
            return !TextUtils.isEmpty(value1)
                    && !TextUtils.isEmpty(value2)
                    && Settings.System.putString(context.getContentResolver(), key1, value1)
                    && Settings.System.putString(context.getContentResolver(), key2, value2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public RingtoneInfo getDefaultRingtone(@NonNull Context context) {
        // The default alarm is resolved with the notification type, and an empty or unresolvable
        // value falls back to the superclass.
        String defaultAlarm = Settings.System.getString(context.getContentResolver(), alarmSoundKey);
        if (!TextUtils.isEmpty(defaultAlarm)) {
            RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(defaultAlarm), RingtoneManager.TYPE_NOTIFICATION);
            if (ringtoneInfo != null) {
                return ringtoneInfo;
            }
        }
        return super.getDefaultRingtone(context);
    }

    @Override
    public boolean setRingtone(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String description) throws RuntimeException {
        // From API 29 the first-slot ringtone goes through the inherited setDefaultRingtone; below
        // that it is a direct write to the ringtone key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return setDefaultRingtone(context, RingtoneManager.TYPE_RINGTONE, uri);
        }
        return Settings.System.putString(context.getContentResolver(), "ringtone", uri.toString());
    }

    @Override
    public boolean canSetNotificationSound(@NonNull Context context) {
        try {
            String key1 = notificationSoundKey;
            String value1 = Settings.System.getString(context.getContentResolver(), key1);

            String key2 = "notification_sim2";
            String value2 = Settings.System.getString(context.getContentResolver(), key2);

            // Uses the same probe as canSetRingtone, applied to the chosen first-slot message key
            // and notification_sim2.
            return !TextUtils.isEmpty(value1)
                    && !TextUtils.isEmpty(value2)
                    && Settings.System.putString(context.getContentResolver(), key1, value1)
                    && Settings.System.putString(context.getContentResolver(), key2, value2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public RingtoneInfo getNotification(int slot, @NonNull Context context) {
        // Mirrors getRingtone: slot two reads only notification_sim2, with no fallback.
        if (slot == RingtoneBuilder.TYPE_SLOT_TWO) {
            // OPPO双卡，第二卡的默认通知铃声放在notification_sim2中
            String notificationSim2 = Settings.System.getString(context.getContentResolver(), "notification_sim2");
            if (TextUtils.isEmpty(notificationSim2)) {
                return null;
            }
            return resolveRingtone(context, Uri.parse(notificationSim2), RingtoneManager.TYPE_NOTIFICATION);
        }
        String notification = Settings.System.getString(context.getContentResolver(), notificationSoundKey);
        if (!TextUtils.isEmpty(notification)) {
            RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(notification), RingtoneManager.TYPE_NOTIFICATION);
            if (ringtoneInfo != null) {
                return ringtoneInfo;
            }
        }
        return super.getNotification(slot, context);
    }

    @Override
    public boolean setNotificationSound(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String description) throws RuntimeException {
        // 同时写入 notification_sound，失败不影响结果
        try {
            Settings.System.putString(context.getContentResolver(), "notification_sound", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Settings.System.putString(context.getContentResolver(), notificationSoundKey, uri.toString());
    }

    @Override
    public boolean setNotificationSimTwoSound(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String description) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "notification_sim2", uri.toString());
    }

    @Override
    public boolean setDefaultAlarm(@NonNull Context context, @NonNull Uri uri) {
        // The superclass write runs first, and the vendor key is written regardless of its result.
        // The method succeeds if either write does, so a superclass success with a failed key
        // write still returns true.
        boolean result = super.setDefaultAlarm(context, uri);
        boolean keyWritten = false;
        try {
            keyWritten = Settings.System.putString(context.getContentResolver(), alarmSoundKey, uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result || keyWritten;
    }

    @Override
    public boolean setRingtoneSimTwo(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String description) throws RuntimeException {
        // On API 29 and later, RingtoneFileUtils.copyRingtoneToSetting is called with the
        // ringtone_cache_sim2 name before the key write. The returned value reflects only the
        // ringtone_sim2 write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RingtoneFileUtils.copyRingtoneToSetting(context, uri, "ringtone_cache_sim2");
        }

        return Settings.System.putString(context.getContentResolver(), "ringtone_sim2", uri.toString());
    }
}
