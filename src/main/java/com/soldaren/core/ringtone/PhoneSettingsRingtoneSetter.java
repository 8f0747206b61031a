/*
 * Maps each slot's call ringtone to its own Settings.System key and all message sounds to one
 * shared key, reading through resolveRingtone. It falls back to BaseRingtoneSetter only for the
 * first slot and for messages; a second-slot read with an empty key gives null.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 通过 ringtone_sound_phone_1/2 和 mms_sound 设置铃声
 */
class PhoneSettingsRingtoneSetter extends BaseRingtoneSetter {
    @Override
    public RingtoneInfo getRingtone(int slot, @NonNull Context context) {
        if (slot == RingtoneBuilder.TYPE_SLOT_TWO) {
            String ringtone2 = Settings.System.getString(context.getContentResolver(), "ringtone_sound_phone_2");
            if (TextUtils.isEmpty(ringtone2)) {
                return null;
            }
            return resolveRingtone(context, Uri.parse(ringtone2), RingtoneManager.TYPE_RINGTONE);
        }
        // slot 为 0 或者 TYPE_SLOT_ONE 时，都是查询第一卡手机铃声
        String ringtone1 = Settings.System.getString(context.getContentResolver(), "ringtone_sound_phone_1");
        if (!TextUtils.isEmpty(ringtone1)) {
            RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(ringtone1), RingtoneManager.TYPE_RINGTONE);
            if (ringtoneInfo != null) {
                return ringtoneInfo;
            }
        }
        return super.getRingtone(slot, context);
    }

    @Override
    public boolean canSetRingtone(@NonNull Context context) {
        try {
            String key1 = "ringtone_sound_phone_1";
            String value1 = Settings.System.getString(context.getContentResolver(), key1);

            String key2 = "ringtone_sound_phone_2";
            String value2 = Settings.System.getString(context.getContentResolver(), key2);
            // Write access is probed by rewriting both existing values unchanged. An empty key, a
            // failed write or a thrown exception gives false.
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
    public boolean setRingtone(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String description) throws RuntimeException {
        // setRingtone and setRingtoneSimTwo write the Uri string directly, and a false result from
        // putString is passed back as failure.
        return Settings.System.putString(context.getContentResolver(), "ringtone_sound_phone_1", uri.toString());
    }

    @Override
    public RingtoneInfo getNotification(int slot, @NonNull Context context) {
        // The slot argument is not used for the key, so both slots read the same mms_sound value;
        // the slot is passed on only to the superclass fallback.
        String mmsSound = Settings.System.getString(context.getContentResolver(), "mms_sound");
        if (!TextUtils.isEmpty(mmsSound)) {
            RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(mmsSound), RingtoneManager.TYPE_NOTIFICATION);
            if (ringtoneInfo != null) {
                return ringtoneInfo;
            }
        }
        return super.getNotification(slot, context);
    }

    @Override
    public boolean setRingtoneSimTwo(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String description) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone_sound_phone_2", uri.toString());
    }

    /**
     * Writes mms_sound for every slot. The superclass setter runs only when the write throws, not
     * when putString returns false.
     */
    @Override
    public boolean setSoundForSlotUri(int slot, @NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String description) {
        try {
            return Settings.System.putString(context.getContentResolver(), "mms_sound", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.setSoundForSlotUri(slot, context, uri, lastPath, description);
    }
}
