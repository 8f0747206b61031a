/*
 * Picks the guide UI from what the app may currently do: an activity when the background popup
 * check returns 0, a window overlay when the floating window check does, and a toast otherwise.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.core.permissioncompat.checker.PermissionCompat;
import com.soldaren.core.permissioncompat.PermissionHelper.PermissionType;

/**
 * 获取其具体执行的UI
 */
class GuideUiFactory {
    private GuideUiFactory() {
    }

    /**
     * 通过上下文会返回其三种UI中的一种
     *
     * @param context 上下文
     * @return 引导UI
     */
    static GuideUi create(@NonNull Context context) {
        // Background popup is checked first, so a device that grants both gets the activity UI.
        if (PermissionCompat.getInstance(context).checkPermission(context, PermissionType.TYPE_BACKGROUND_POPUP) == 0) {
            return new ActivityGuideUi();
        } else if (PermissionCompat.getInstance(context).checkPermission(context, PermissionType.TYPE_FLOATING_WINDOW) == 0) {
            return new WindowGuideUi();
        } else {
            return new ToastGuideUi();
        }
    }
}
