/*
 * Vendor checker that delegates all four types to PermissionUtil and maps true to 0 and false to
 * -1.
 */
package com.soldaren.core.permissioncompat.checker;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.core.permissioncompat.util.PermissionUtil;

/**
 * VIVO的权限检查实现
 */
class VivoPermissionChecker extends BasePermissionChecker {
    VivoPermissionChecker(@NonNull Context context) {
        super(context);
    }

    @Override
    int autoStart() {
        return PermissionUtil.canAutoStart(context) ? 0 : -1;
    }

    @Override
    int backgroundStart() {
        return PermissionUtil.canBackgroundStart(context)
                ? 0 : -1;
    }

    @Override
    int showWhenLocked() {
        return PermissionUtil.canShowWhenLocked(context)
                ? 0: -1;
    }

    @Override
    int overlayCheck() {
        // On M and later a platform overlay grant is enough; below M, only PermissionUtil decides.
        if (canDrawOverlays()) return 0;
        return PermissionUtil.canDrawOverlays(context) ? 0 : -1;
    }

}
