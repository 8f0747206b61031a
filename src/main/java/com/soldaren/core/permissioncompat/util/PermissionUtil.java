package com.soldaren.core.permissioncompat.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * vivo 系统的权限读取。vivo 把自启动、后台弹出界面、锁屏显示和悬浮窗开关存在 i 管家的
 * ContentProvider 里，每个应用一行。
 */
public class PermissionUtil {
    private static final String VIVO_PERMISSION_PROVIDER = "content://com.vivo.permissionmanager.provider.permission/";
    private static final String IQOO_SECURE_PROVIDER = "content://com.iqoo.secure.provider.secureprovider/";

    private PermissionUtil() {
    }

    /**
     * 是否为 vivo 系统
     */
    public static boolean isTargetRom() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("vivo") || manufacturer.contains("bbk")
                || Build.BRAND.toLowerCase().contains("vivo");
    }

    /**
     * 系统里有“后台弹出界面”这一项时才需要检查它
     */
    public static boolean needsBackgroundStartCheck(Context context) {
        return queryState(context, VIVO_PERMISSION_PROVIDER + "start_bg_activity", "currentstate") != null
                || queryState(context, IQOO_SECURE_PROVIDER + "start_bg_activity", "currentstate") != null;
    }

    public static boolean canAutoStart(Context context) {
        return isAllowed(context, "bg_start_up_apps", "currentstate");
    }

    public static boolean canBackgroundStart(Context context) {
        return isAllowed(context, "start_bg_activity", "currentstate");
    }

    public static boolean canShowWhenLocked(Context context) {
        return isAllowed(context, "control_locked_screen_action", "currentstate");
    }

    public static boolean canDrawOverlays(Context context) {
        Integer state = queryState(context, IQOO_SECURE_PROVIDER + "allowfloatwindowapp", "currentmode");
        if (state == null) {
            state = queryState(context, VIVO_PERMISSION_PROVIDER + "allowfloatwindowapp", "currentmode");
        }
        return state != null && state == 0;
    }

    /**
     * 两个 provider 任一有本应用的行且值为 0 即为允许；都没有记录时视为未允许。
     */
    private static boolean isAllowed(Context context, String table, String column) {
        Integer state = queryState(context, VIVO_PERMISSION_PROVIDER + table, column);
        if (state == null) {
            state = queryState(context, IQOO_SECURE_PROVIDER + table, column);
        }
        return state != null && state == 0;
    }

    /**
     * 本应用那一行的值，没有 provider 或没有这一行时为 null
     */
    private static Integer queryState(Context context, String uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(uri), new String[]{column},
                    "pkgname=?", new String[]{context.getPackageName()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            // 其它机型没有这个 provider
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
