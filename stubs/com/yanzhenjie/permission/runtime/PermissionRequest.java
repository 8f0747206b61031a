// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls; requests go through Android's runtime-permission dialog.
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.bridge.RequestFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions not yet granted; onGranted gets all of them, onDenied the ones still
 * denied.
 */
public class PermissionRequest {
    private final Context context;
    private final List<String> permissions;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    public PermissionRequest(Context context, List<String> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    /**
     * Only an Activity can show the system dialog; from any other context the missing
     * permissions are reported as denied.
     */
    public void start() {
        List<String> missing = getDenied();
        if (missing.isEmpty()) {
            dispatch(missing);
        } else if (!(context instanceof Activity)) {
            dispatch(missing);
        } else {
            RequestFragment.requestPermissions((Activity) context, missing.toArray(new String[0]),
                    new RequestFragment.Callback() {
                        @Override
                        public void onResult() {
                            dispatch(getDenied());
                        }
                    });
        }
    }

    private void dispatch(List<String> deniedList) {
        if (deniedList.isEmpty()) {
            if (granted != null) {
                granted.onAction(permissions);
            }
        } else if (denied != null) {
            denied.onAction(deniedList);
        }
    }

    private List<String> getDenied() {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (!AndPermission.hasPermissions(context, permission)) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }
}
