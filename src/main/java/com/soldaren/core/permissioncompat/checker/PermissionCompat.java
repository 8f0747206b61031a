/*
 * Single entry point for permission checks, returning 0 when granted. A lazily created singleton
 * picks one PermissionChecker from manufacturer, brand and vendor system property tests, and
 * checkPermissionOrDefault routes floating window, lock screen display, background popup and auto
 * start to it. Other types go to the static helpers here, which read TelecomManager,
 * NotificationManager, secure settings and Settings.canWrite.
 */
package com.soldaren.core.permissioncompat.checker;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;
import android.telecom.TelecomManager;

import com.soldaren.core.accessibility.AccessibilityUtils;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.core.permissioncompat.PermissionHelper.PermissionType;
import com.soldaren.util.SystemPropertyUtils;

/**
 * 权限检查办法的综合集合类
 */
public class PermissionCompat {

    /**
     * Chosen once in the constructor; because the instance is cached, it stays fixed for the life
     * of the process.
     */
    private final PermissionChecker checker;

    private PermissionCompat(@NonNull Context context) {
        // The two vendor tests run in this order, so a device matching both gets the first
        // checker; any other device gets the reflective AppOps checker.
        if (isXiaomi()) {
            checker = new MiuiPermissionChecker(context);
        } else if (isVivo()) {
            checker = new VivoPermissionChecker(context);
        } else {
            checker = new AppOpsPermissionChecker(context);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isAccessibilityEnabled(@NonNull Context context) {
        return AccessibilityUtils.isServiceEnabled(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isDefaultDialer(@NonNull Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // A missing telecom service counts as not the default dialer; otherwise the package names
        // must match exactly.
        return telecomManager != null && context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
    }

    // 检查系统悬浮窗权限
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(@NonNull Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private static final String NOTIFICATION_LISTENERS_SETTING = "enabled_notification_listeners";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isNotificationListenerEnabled(@NonNull Context context) {
        try {
            String packageName = context.getPackageName();
            // The secure setting lists enabled listener components. Here one of them must
            // belong to this package. A read error counts as disabled.
            String enabledListeners = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    NOTIFICATION_LISTENERS_SETTING);
            // An unset secure setting reads as null and means no listener is enabled.
            if (enabledListeners == null) {
                return false;
            }
            // Entries are flattened component names joined by ':'. For example,
            // "a.b/a.b.Svc:c.d/c.d.L" gives two components, and the first matches when this
            // package is a.b. Entries that fail to parse are skipped.
            for (String flat : enabledListeners.split(":")) {
                ComponentName component = ComponentName.unflattenFromString(flat);
                if (component != null && packageName.equals(component.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Below O_MR1 this falls back to scanning the secure setting for any listener in this package,
     * so notificationListener is ignored there. From O_MR1 on, it asks NotificationManager about
     * the exact component built from this package and the class name.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isNotificationListenerGranted(@NonNull Context context, @NonNull Class notificationListener) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return isNotificationListenerEnabled(context);
        } else {
            return notificationManager != null
                    && notificationManager.isNotificationListenerAccessGranted(
                    new ComponentName(context.getPackageName(),
                            notificationListener.getName()
                    )
            );
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean canWriteSettings(@NonNull Context context) {
        return Settings.System.canWrite(context);
    }


    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PermissionCompat instance;

    /**
     * Creates the instance once, under the class lock; only the first caller's context is used to
     * build the checker.
     */
    public static PermissionCompat getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (PermissionCompat.class) {
                if (instance == null) {
                    instance = new PermissionCompat(context);
                }
            }
        }
        return instance;
    }

    private boolean isVivo() {
        // Matches if any test hits; the property counts as present whenever the read differs from
        // the default passed in.
        return Build.MANUFACTURER.toLowerCase().contains("vivo")
                || Build.MANUFACTURER.toLowerCase().contains("bbk")
                || Build.BRAND.toLowerCase().contains("vivo")
                || !SystemPropertyUtils.get("ro.vivo.rom.version", "unknow").equals("unknow");
    }

    private boolean isXiaomi() {
        // Same scheme as the method above, with its own manufacturer, brand and property strings.
        return Build.MANUFACTURER.toLowerCase().contains("xiaomi")
                || Build.BRAND.toLowerCase().contains("xiaomi")
                || !SystemPropertyUtils.get("ro.miui.ui.version.name", "unknow").equals("unknow");
    }

    /**
     * 检查权限
     *
     * @param context 上下文
     * @param what    权限类型
     * @return 0有权限，其它无权限
     */
    public int checkPermission(@NonNull Context context, int what) {
        // Passes -1 as the default, so callers only need to test for 0.
        return checkPermissionOrDefault(context, what, -1);
    }

    /**
     * Returns 0 when granted, and def when a supported check is denied or the type is unknown.
     * Checker-backed types and the SDK guards below return -1 regardless of def.
     */
    public int checkPermissionOrDefault(@NonNull Context context, int what, int def) {
        switch (what) {
            case PermissionType.TYPE_FLOATING_WINDOW:
                return checker.check(what);

            case PermissionType.TYPE_ACCESSIBILITY:
                return isAccessibilityEnabled(context)
                        ? 0 : def;

            case PermissionType.TYPE_REPLACE_DIALER:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return isDefaultDialer(context)
                            ? 0 : def;
                } else {
                    // Below M the check is unavailable, and -1 is returned rather than def.
                    return -1;
                }

            case PermissionType.TYPE_NOTIFICATION_ACCESS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Class notificationService = PermissionManager.getInstance().getNotificationServiceClass();
                    // The listener class must be registered with PermissionManager beforehand;
                    // otherwise the call throws IllegalArgumentException instead of returning.
                    if (notificationService == null) {
                        throw new IllegalArgumentException("Should register NotificationListenerService first !");
                    }
                    return isNotificationListenerGranted(context, notificationService)
                            ? 0 : def;
                } else {
                    return -1;
                }

            case PermissionType.TYPE_NOTIFICATION_LISTENER:
                // This type checks through NotificationManagerCompat whether the app's
                // notifications are enabled, and reports -1, not def, when they are off.
                return areNotificationsEnabled(context)
                        ? 0 : -1;

            case PermissionType.TYPE_OTHER_APP_OVERLAY:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return canDrawOverlays(context)
                            ? 0 : def;
                } else {
                    return -1;
                }

            case PermissionType.TYPE_RINGTONE_MODIFY:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return canWriteSettings(context)
                            ? 0 : def;
                } else {
                    return -1;
                }
            case PermissionType.TYPE_LOCK_SCREEN_DISPLAY:
            case PermissionType.TYPE_BACKGROUND_POPUP:
            case PermissionType.TYPE_AUTO_START:
                return checker.check(what);

            default:
                return def;
        }
    }
}
