package com.soldaren.core.permissioncompat.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import com.soldaren.util.SystemPropertyUtils;

import java.lang.reflect.Method;

/**
 * 小米（MIUI）系统的权限兼容
 */
public class CompatUtil {
    /**
     * AppOpsManager.OP_SYSTEM_ALERT_WINDOW，隐藏常量
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private CompatUtil() {
    }

    /**
     * 是否为 MIUI
     */
    public static boolean isTargetRom() {
        return !TextUtils.isEmpty(SystemPropertyUtils.get("ro.miui.ui.version.name", ""));
    }

    /**
     * MIUI 的悬浮窗开关记在 AppOps 里，6.0 以下只能从这里读。4.4 以下没有 AppOps，视为允许。
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (int) method.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
