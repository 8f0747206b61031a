/*
 * Vendor checker that reads auto start, background start and lock screen display each as a named
 * AppOps op through the inherited checkOp. Below KitKat those three report 0, because checkOp
 * needs that level. Overlay uses the platform setting first and then CompatUtil.
 */
package com.soldaren.core.permissioncompat.checker;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.soldaren.core.permissioncompat.util.CompatUtil;

/**
 * 小米的权限检查实现
 */
class MiuiPermissionChecker extends AppOpsPermissionChecker {
    MiuiPermissionChecker(@NonNull Context context) {
        super(context);
    }

    @Override
    int autoStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOp(OP_AUTO_START_NAME);
        } else {
            return 0;
        }
    }

    @Override
    int backgroundStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOp(OP_BACKGROUND_START_ACTIVITY_NAME);
        } else {
            return 0;
        }
    }

    @Override
    int showWhenLocked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOp(OP_SHOW_WHEN_LOCKED_NAME);
        } else {
            return 0;
        }
    }

    @Override
    int overlayCheck() {
        // The platform grant wins first; CompatUtil is consulted only when that is false or the
        // SDK is below M.
        if (canDrawOverlays()) return 0;
        return CompatUtil.canDrawOverlays(context)
                ? 0 : -1;
    }
}
