// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// The library asks through a transparent activity of its own; this stand-in asks through a
// fragment without a view added to the caller's activity, so no manifest entry is needed.
package com.yanzhenjie.permission.bridge;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Runs one permission request or one settings screen for an activity and reports when it is back.
 */
public class RequestFragment extends Fragment {
    private static final String TAG = "AndPermissionRequest";
    private static final int REQUEST_CODE = 0x414E;

    public interface Callback {
        void onResult();
    }

    private String[] permissions;
    private Intent intent;
    private Callback callback;

    public static void requestPermissions(Activity activity, String[] permissions, Callback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        add(activity, fragment);
    }

    public static void startForResult(Activity activity, Intent intent, Callback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.intent = intent;
        fragment.callback = callback;
        add(activity, fragment);
    }

    private static void add(Activity activity, RequestFragment fragment) {
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Recreated by the system after the caller was gone: nobody waits for a result.
            remove();
            return;
        }
        if (permissions != null) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            finish();
        }
    }

    private void finish() {
        Callback cb = callback;
        callback = null;
        remove();
        if (cb != null) {
            cb.onResult();
        }
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
