/*
 * Default checker that answers the four guide permission types with 0 for granted and -1 for
 * denied. Auto start and lock screen display are delegated to OpsManager. Background start asks
 * OpsManager only on ROMs picked out by isSpecialRom and is reported granted everywhere else. The
 * overlay check first uses the platform overlay setting and, on KitKat and later, falls back to
 * checkOp, which reads an AppOpsManager op by its field name through reflection.
 */
package com.soldaren.core.permissioncompat.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.soldaren.core.permissioncompat.ops.OpsManager;
import com.soldaren.core.permissioncompat.util.CompatUtil;
import com.soldaren.core.permissioncompat.util.PermissionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过反射来调用权限检查办法
 */
class AppOpsPermissionChecker extends BasePermissionChecker {
    static final String OP_SHOW_WHEN_LOCKED_NAME = "OP_SHOW_WHEN_LOCKED";
    static final String OP_BACKGROUND_START_ACTIVITY_NAME = "OP_BACKGROUND_START_ACTIVITY";
    static final String OP_AUTO_START_NAME = "OP_AUTO_START";
    private static final String OP_SYSTEM_ALERT_WINDOW_NAME = "OP_SYSTEM_ALERT_WINDOW";
    protected static final String OP_WRITE_SETTINGS_NAME = "OP_WRITE_SETTINGS";

    AppOpsPermissionChecker(@NonNull Context context) {
        super(context);
    }

    /**
     * True when CompatUtil flags the ROM, or when PermissionUtil both flags it and reports that a
     * background start check is needed; && binds tighter than ||.
     */
    private boolean isSpecialRom() {
        return CompatUtil.isTargetRom()
                || PermissionUtil.isTargetRom() && PermissionUtil.needsBackgroundStartCheck(context);
    }

    @Override
    int autoStart() {
        return OpsManager.getInstance(context).canAutoStart() ? 0 : -1;
    }

    @Override
    int backgroundStart() {
        return (!isSpecialRom() || OpsManager.getInstance(context).canBackgroundStart())
                ? 0 : -1;
    }

    @Override
    int showWhenLocked() {
        return OpsManager.getInstance(context).canShowWhenLocked() ? 0 : -1;
    }

    @Override
    int overlayCheck() {
        if (canDrawOverlays()) {
            return 0;
        } else {
            // Below KitKat there is no AppOpsManager for checkOp to call, so a failed platform
            // overlay check still reports 0 there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return checkOp(OP_SYSTEM_ALERT_WINDOW_NAME);
            } else {
                return 0;
            }
        }
    }

    /**
     * Looks up the int constant named OP on AppOpsManager and passes it, with this process's uid
     * and package name, to checkOp; both the field and the method are reached by reflection. Any
     * reflection or invocation failure, such as an unknown field name, returns -1. Only
     * MODE_ALLOWED gives 0, so every other mode counts as denied.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected int checkOp(String OP) {
        int op;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Field field = AppOpsManager.class.getField(OP);
            field.setAccessible(true);
            op = (int) method.invoke(manager, field.getInt(AppOpsManager.class), Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        if (AppOpsManager.MODE_ALLOWED == op) {
            return 0;
        }
        return -1;
    }
}
