package com.soldaren.tools.os;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.soldaren.util.SystemPropertyUtils;

/**
 * 判断手机的厂商系统，决定用哪一种方式读写系统铃声（按 Build.MANUFACTURER / Build.BRAND 和系统属性）。
 */
public final class RomUtils {

    private RomUtils() {
    }

    private static boolean isMaker(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * OPPO、realme、一加（ColorOS）
     */
    public static boolean isOppo() {
        return isMaker("oppo", "realme", "oneplus")
                || !TextUtils.isEmpty(SystemPropertyUtils.get("ro.build.version.opporom", ""))
                || isOplus();
    }

    /**
     * ColorOS 11 起的系统（设置项改用 oplus_ 前缀）
     */
    public static boolean isOplus() {
        return !TextUtils.isEmpty(SystemPropertyUtils.get("ro.build.version.oplusrom", ""));
    }

    /**
     * 华为、荣耀：ringtone2、message/messageSub1
     */
    public static boolean usesSettingsRingtone() {
        return isMaker("huawei", "honor")
                || !TextUtils.isEmpty(SystemPropertyUtils.get("ro.build.version.emui", ""));
    }

    /**
     * 小米（MIUI）：ringtone_sound_slot_1/2、sms_received_sound_slot_1/2
     */
    public static boolean usesSlotRingtoneSettings() {
        return isMaker("xiaomi", "redmi")
                || !TextUtils.isEmpty(SystemPropertyUtils.get("ro.miui.ui.version.name", ""));
    }

    /**
     * vivo（步步高）：ringtone_sim2、message_sound、bbk_alarm_alert
     */
    public static boolean usesDefaultSoundSettings() {
        return isMaker("vivo", "bbk")
                || !TextUtils.isEmpty(SystemPropertyUtils.get("ro.vivo.os.version", ""));
    }

    /**
     * 三星：ringtone_2 和 *_CONSTANT_PATH
     */
    public static boolean usesSettingsRingtoneWithPaths() {
        return isMaker("samsung");
    }

    /**
     * 魅族（Flyme）：ringtone、ringtone2
     */
    public static boolean usesSettingsRingtoneSimple() {
        return isMaker("meizu");
    }

    /**
     * 系统的 RingtoneManager 带有按 subId 设置铃声的方法（高通 CAF 的多卡系统）
     */
    public static boolean usesDualSimRingtone() {
        try {
            RingtoneManager.class.getMethod("setActualRingtoneUriBySubId", Context.class, int.class, Uri.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * 联想（ZUI）：ringtone_sound_phone_1/2、mms_sound
     */
    public static boolean usesPhoneSettingsRingtone() {
        return isMaker("lenovo", "zuk");
    }

    public static boolean isGionee() {
        return isMaker("gionee");
    }
}
