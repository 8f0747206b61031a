// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls.
package com.yanzhenjie.permission.notify.option;

import android.content.Context;

import com.yanzhenjie.permission.notify.PermissionRequest;

/**
 * Notification requests.
 */
public class NotifyOption {
    private final Context context;

    public NotifyOption(Context context) {
        this.context = context;
    }

    /**
     * Permission to post notifications.
     */
    public PermissionRequest permission() {
        return new PermissionRequest(context);
    }
}
