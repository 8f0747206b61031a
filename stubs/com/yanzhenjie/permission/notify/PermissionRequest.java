// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls.
package com.yanzhenjie.permission.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.bridge.RequestFragment;

/**
 * Asks the user to allow this app's notifications. They can only be turned on in the system
 * settings, so the request opens the app's notification settings and checks again on return.
 */
public class PermissionRequest {
    private final Context context;
    private Rationale<Void> rationale;
    private Action<Void> granted;
    private Action<Void> denied;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest rationale(Rationale<Void> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<Void> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<Void> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        if (isEnabled()) {
            dispatch();
        } else if (rationale != null) {
            rationale.showRationale(context, null, new RequestExecutor() {
                @Override
                public void execute() {
                    openSettings();
                }

                @Override
                public void cancel() {
                    dispatch();
                }
            });
        } else {
            openSettings();
        }
    }

    private boolean isEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Without an Activity the result cannot be awaited: the settings open in a new task and the
     * request ends as it stands now.
     */
    private void openSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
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

    private void dispatch() {
        if (isEnabled()) {
            if (granted != null) {
                granted.onAction(null);
            }
        } else if (denied != null) {
            denied.onAction(null);
        }
    }
}
