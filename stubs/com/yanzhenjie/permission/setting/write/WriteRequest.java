// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls.
package com.yanzhenjie.permission.setting.write;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.bridge.RequestFragment;

/**
 * Asks for WRITE_SETTINGS, which from Android 6 on is granted on the "modify system settings"
 * screen; the request opens it and checks again on return.
 */
public class WriteRequest {
    private final Context context;
    private Action<Void> granted;
    private Action<Void> denied;

    public WriteRequest(Context context) {
        this.context = context;
    }

    public WriteRequest onGranted(Action<Void> granted) {
        this.granted = granted;
        return this;
    }

    public WriteRequest onDenied(Action<Void> denied) {
        this.denied = denied;
        return this;
    }

    /**
     * Without an Activity the result cannot be awaited: the screen opens in a new task and the
     * request ends as it stands now.
     */
    public void start() {
        if (canWrite()) {
            dispatch();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (context instanceof Activity) {
            RequestFragment.startForResult((Activity) context, intent, new RequestFragment.Callback() {
                @Override
                public void onResult() {
                    dispatch();
                }
            });
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            dispatch();
        }
    }

    private boolean canWrite() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    private void dispatch() {
        if (canWrite()) {
            if (granted != null) {
                granted.onAction(null);
            }
        } else if (denied != null) {
            denied.onAction(null);
        }
    }
}
