// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls.
package com.yanzhenjie.permission.runtime.option;

import android.content.Context;

import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.Arrays;

/**
 * Chooses the runtime permissions to request.
 */
public class RuntimeOption {
    private final Context context;

    public RuntimeOption(Context context) {
        this.context = context;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(context, Arrays.asList(permissions));
    }
}
