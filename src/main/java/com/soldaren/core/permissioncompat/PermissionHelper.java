/*
 * Maps integer permission type codes from PermissionType to an icon resource, a short label and a
 * one-line summary. It also decides from the device manufacturer and brand whether a type applies
 * on the current system. All members are static, and neither class can be instantiated. Codes with
 * no matching case fall back to a common icon and an undefined label.
 */
package com.soldaren.core.permissioncompat;

import android.os.Build;
import android.support.annotation.DrawableRes;

import com.soldaren.core.permissioncompat.util.RomFeatureUtils;

/**
 * 权限处理器
 */
public class PermissionHelper {
    @DrawableRes
    public static int getIconResource(int type) {
        // The floating window and other-app overlay types share one icon. Usage stats,
        // accessibility and desktop shortcut have no case here, so they get the common icon.
        switch (type) {
            case PermissionType.TYPE_FLOATING_WINDOW:
            case PermissionType.TYPE_OTHER_APP_OVERLAY:
                return R.drawable.permissioncompat_ic_permission_video;
            case PermissionType.TYPE_AUTO_START:
                return R.drawable.permissioncompat_ic_permission_start;
            case PermissionType.TYPE_NOTIFICATION_LISTENER:
                return R.drawable.permissioncompat_ic_permission_notification_listener;
            case PermissionType.TYPE_NOTIFICATION_ACCESS:
                return R.drawable.permissioncompat_ic_permission_notification;
            case PermissionType.TYPE_RINGTONE_MODIFY:
                return R.drawable.permissioncompat_ic_permission_ringtone;
            case PermissionType.TYPE_LOCK_SCREEN_DISPLAY:
                return R.drawable.permissioncompat_ic_permission_locked_display;
            case PermissionType.TYPE_BACKGROUND_POPUP:
                return R.drawable.permissioncompat_ic_permission_bg_start_window;
            case PermissionType.TYPE_REPLACE_DIALER:
                return R.drawable.permissioncompat_ic_permission_replace_dialer;
            default:
                return R.drawable.permissioncompat_ic_permission_common;
        }
    }

    public static String getDescription(int type) {
        switch (type) {
            case PermissionType.TYPE_FLOATING_WINDOW:
                return "悬浮窗";
            case PermissionType.TYPE_NOTIFICATION_ACCESS:
                return "通知使用";
            case PermissionType.TYPE_AUTO_START:
                // The label depends on RomFeatureUtils.hasAssociatedStart(), so the auto-start
                // description can differ between devices while its summary stays fixed.
                return RomFeatureUtils.hasAssociatedStart() ? "自启动,关联启动" : "自启动";
            case PermissionType.TYPE_USAGE_STATS:
                return "查看应用使用情况";
            case PermissionType.TYPE_ACCESSIBILITY:
                return "辅助功能";
            case PermissionType.TYPE_NOTIFICATION_LISTENER:
                return "允许通知";
            case PermissionType.TYPE_OTHER_APP_OVERLAY:
                return "其他应用上层显示";
            case PermissionType.TYPE_DESKTOP_SHORTCUT:
                return "桌面快捷方式";
            case PermissionType.TYPE_RINGTONE_MODIFY:
                return "修改系统设置";
            case PermissionType.TYPE_LOCK_SCREEN_DISPLAY:
                return "锁屏显示";
            case PermissionType.TYPE_BACKGROUND_POPUP:
                return "后台弹出界面";
            case PermissionType.TYPE_REPLACE_DIALER:
                return "替换通话应用";
            // Any code without a case, for example 5, gets the undefined label; getSummary does
            // the same.
            default:
                return "未定义";
        }
    }

    public static String getSummary(int type) {
        switch (type) {
            case PermissionType.TYPE_FLOATING_WINDOW:
                return "展示来电视频";
            case PermissionType.TYPE_NOTIFICATION_ACCESS:
                return "读取来电通知";
            case PermissionType.TYPE_AUTO_START:
                return "允许应用自启动";
            case PermissionType.TYPE_USAGE_STATS:
                return "查看应用使用情况";
            case PermissionType.TYPE_ACCESSIBILITY:
                return "辅助功能";
            case PermissionType.TYPE_NOTIFICATION_LISTENER:
                return "允许应用发出通知";
            case PermissionType.TYPE_OTHER_APP_OVERLAY:
                return "展示来电视频";
            case PermissionType.TYPE_DESKTOP_SHORTCUT:
                return "桌面快捷方式";
            case PermissionType.TYPE_RINGTONE_MODIFY:
                return "修改手机铃声";
            case PermissionType.TYPE_LOCK_SCREEN_DISPLAY:
                return "锁屏时显示来电视频";
            case PermissionType.TYPE_BACKGROUND_POPUP:
                return "应用从后台弹出来电界面";
            case PermissionType.TYPE_REPLACE_DIALER:
                return "替换通话应用";
            default:
                return "未定义";
        }
    }

    /**
     * 小米、vivo 机型（按 Build.MANUFACTURER 或 Build.BRAND 判断）一律返回 false；
     * 其它机型仅对自启动、后台弹出界面、锁屏显示返回 true
     *
     * @param type 权限类型
     * @return 当前权限类型与当前系统是否兼容
     */
    public static boolean isCompatibleWithRom(int type) {
        // The manufacturer must match one of the names in full, ignoring case. The brand test is a
        // case-sensitive substring check, so a brand that contains either lowercase name anywhere
        // also matches.
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")
                || Build.MANUFACTURER.equalsIgnoreCase("vivo")
                || Build.BRAND.contains("xiaomi")
                || Build.BRAND.contains("vivo")
        ) {
            return false;
        } else {
            // Example: on any other device, types 3, 100 and 32 give true and type 1 gives false.
            return type == PermissionType.TYPE_AUTO_START
                    || type == PermissionType.TYPE_BACKGROUND_POPUP
                    || type == PermissionType.TYPE_LOCK_SCREEN_DISPLAY;
        }
    }

    /**
     * The codes are not contiguous: 10 and 11 lie between 4 and 12, and 31, 32, 100 and 101 are
     * spread apart. They cannot serve as dense array indexes.
     */
    public static class PermissionType {
        public static final int TYPE_FLOATING_WINDOW = 1;
        public static final int TYPE_NOTIFICATION_ACCESS = 2;
        public static final int TYPE_AUTO_START = 3;
        public static final int TYPE_USAGE_STATS = 4;
        public static final int TYPE_ACCESSIBILITY = 12;
        public static final int TYPE_OTHER_APP_OVERLAY = 13;
        // 修改系统设置（修改手机铃声）
        public static final int TYPE_RINGTONE_MODIFY = 31;
        public static final int TYPE_LOCK_SCREEN_DISPLAY = 32;
        public static final int TYPE_BACKGROUND_POPUP = 100;
        public static final int TYPE_REPLACE_DIALER = 101;
        public static final int TYPE_NOTIFICATION_LISTENER = 10;
        public static final int TYPE_DESKTOP_SHORTCUT = 11;

        /**
         * A private constructor keeps this a holder of constants only.
         */
        private PermissionType() {
        }
    }

    // 权限状态
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_DENIED = -1;
    public static final int STATE_ERROR = -1;
    public static final int STATE_GRANTED = 1;

    /**
     * A private constructor blocks instantiation; every member of PermissionHelper is static.
     */
    private PermissionHelper() {

    }
}
