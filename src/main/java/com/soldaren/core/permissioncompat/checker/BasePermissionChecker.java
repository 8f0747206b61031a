/*
 * Shared base for the checkers. check maps a permission type to one of four abstract per-type
 * methods, each returning 0 for granted and -1 otherwise; subclasses supply those methods and can
 * reuse canDrawOverlays. Any other type yields -1.
 */
package com.soldaren.core.permissioncompat.checker;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.soldaren.core.permissioncompat.PermissionHelper.PermissionType;

/**
 * 通用权限检查实现
 */
abstract class BasePermissionChecker implements PermissionChecker {

    final protected Context context;

    BasePermissionChecker(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public int check(int what) {
        switch (what) {
            case PermissionType.TYPE_FLOATING_WINDOW:
                return overlayCheck();
            case PermissionType.TYPE_AUTO_START:
                return autoStart();
            case PermissionType.TYPE_LOCK_SCREEN_DISPLAY:
                return showWhenLocked();
            case PermissionType.TYPE_BACKGROUND_POPUP:
                return backgroundStart();
            default:
                return -1;
        }
    }

    abstract int autoStart();

    abstract int backgroundStart();

    abstract int overlayCheck();

    abstract int showWhenLocked();

    /**
     * False below Marshmallow, where Settings.canDrawOverlays does not exist, so each subclass's
     * own fallback decides on older devices.
     */
    protected boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
    }
}
