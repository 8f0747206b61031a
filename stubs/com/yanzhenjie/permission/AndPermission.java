// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls; the checks and requests use Android's own permission APIs.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yanzhenjie.permission.option.Option;

import java.util.Arrays;
import java.util.List;

/**
 * Entry point: permission checks and request builders.
 */
public class AndPermission {

    private AndPermission() {
    }

    public static Option with(Context context) {
        return new Option(context);
    }

    /**
     * True when every permission is granted. Before Android 6 install-time permissions are always
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when one of the denied permissions can no longer be asked for ("don't ask again"), so
     * only the settings screen can grant it. Needs an Activity; any other context gives false.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : deniedPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Context context, String... deniedPermissions) {
        return hasAlwaysDeniedPermission(context, Arrays.asList(deniedPermissions));
    }
}
