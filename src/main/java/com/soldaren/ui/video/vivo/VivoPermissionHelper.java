/*
 * Reads per-app permission states from the phone vendor's security services and finds the screen
 * where the user can change them. Static methods query a content provider for this package's
 * currentstate row, trying a second authority only when the first query throws
 * IllegalArgumentException. The lazily built singleton instead looks up hidden permission classes
 * once by reflection and then reads a per-permission result array on each check. State methods
 * return 0 for allowed and 1 for anything else, including lookup failures. OS detection combines a
 * system property with a security package's version code, and the settings methods use it to pick
 * a vendor screen, falling back to the system app details page.
 */
package com.soldaren.ui.video.vivo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.SystemPropertyUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Vivo权限工具类
 */
public class VivoPermissionHelper {
    private static final String TAG = "VivoPermissionUtil";
    /**
     * The application context from RingDDApp, read once when the singleton is built.
     */
    private Context appContext = RingDDApp.getAppContext();
    /**
     * The manager instance and the three reflective handles stay null when the constructor's
     * lookup fails. checkPermissionState tests all of them before any use.
     */
    private Object vpmInstance;
    private Method appPermissionMethod;
    private Method vpTypeMethod;
    private Method vpTypeIdMethod;
    /**
     * Raw result codes read from the vendor info class; they stay 0 if their lookup never ran.
     */
    private int deniedValue;
    private int warningValue;
    /**
     * True when the OS version property parses to 2.5 or more, for example "2.5" or "3.0". A value
     * that does not parse throws inside the constructor's try and leaves it false.
     */
    private boolean isOsAtLeast25;

    /**
     * Runs the lookup only above KITKAT. Below that, every handle stays null and
     * checkPermissionState always answers 1. Any missing class, method or field ends the try
     * early: fields set before the failure keep their values, and later ones stay empty.
     */
    private VivoPermissionHelper() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> vpmClass = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
                Class<?> vpTypeClass = Class.forName("com.vivo.services.security.client.VivoPermissionType");
                Class<?> vpInfo = Class.forName("com.vivo.services.security.client.VivoPermissionInfo");

                Method getVpmMethod = vpmClass.getMethod("getVPM", Context.class);
                Field deniedField = vpInfo.getField("DENIED");
                Field warningField = vpInfo.getField("WARNING");

                deniedField.setAccessible(true);
                warningField.setAccessible(true);
                appPermissionMethod = vpmClass.getMethod("getAppPermission", String.class);
                vpTypeMethod = vpTypeClass.getMethod("getVPType", String.class);
                vpTypeIdMethod = vpTypeClass.getMethod("getVPTypeId");
                vpmInstance = getVpmMethod.invoke(null, appContext);
                deniedValue = deniedField.getInt(vpInfo);
                warningValue = warningField.getInt(vpInfo);
                String osVer = SystemPropertyUtils.get("ro.vivo.os.version", "");
                Log.d(TAG, "VivoPermissionUtil: " + osVer);
                if (!TextUtils.isEmpty(osVer)) {
                    float version = Float.parseFloat(osVer);
                    if (version >= 2.5f) {
                        isOsAtLeast25 = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder idiom: the instance, and with it the reflective lookup, is built on the first
     * getInstance call. Class initialization makes that happen once, even across threads.
     */
    private static class SingletonHolder {
        private static VivoPermissionHelper INSTANCE = new VivoPermissionHelper();
    }

    public static VivoPermissionHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns 0 only when the first row's currentstate is 0. No provider, no row, another value or
     * an error while reading all give 1. The fallback runs only when the first query throws
     * IllegalArgumentException, not when it returns null. finally closes the cursor on every path,
     * including the early return. The first URI is the same one getLockScreenActionState uses;
     * only the fallback table differs.
     */
    public static int getForbidBgStartAppsState(Context context) {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            cursor = contentResolver.query(
                    Uri.parse(
                            "content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action"),
                    new String[]{"currentstate"}, "pkgname=?",
                    new String[]{context.getPackageName()}, null);
        } catch (IllegalArgumentException e) {
            try {
                cursor = contentResolver.query(
                        Uri.parse(
                                "content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"),
                        new String[]{"currentstate"}, "pkgname=?",
                        new String[]{context.getPackageName()}, null);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int result = cursor.getInt(0);
                    if (result == 0) {
                        Log.d(TAG, "vivoLockScreenAction: open activity when lock");
                        return 0;
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * Empty string when the property is missing.
     */
    private static String getOsDisplayId() {
        return SystemPropertyUtils.get("ro.vivo.os.build.display.id", "");
    }

    /**
     * Returns -1 when the package is not installed. That is below every threshold the version
     * checks test, so a missing package fails all of them.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reports only whether a provider answered. Any non-null cursor counts, even one with no rows
     * or a nonzero state, and it is closed at once without reading.
     */
    public static boolean hasLockScreenAction(Context context) {
        Cursor cursor = null;
        boolean hasPermission = false;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            cursor = contentResolver.query(
                    Uri.parse(
                            "content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action"),
                    new String[]{"currentstate"}, "pkgname=?",
                    new String[]{context.getPackageName()}, null);
        } catch (IllegalArgumentException e) {
            try {
                cursor = contentResolver.query(
                        Uri.parse(
                                "content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action"),
                        new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()},
                        null);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }
        if (cursor != null) {
            hasPermission = true;
            cursor.close();
        }
        return hasPermission;
    }

    /**
     * Same existence test as hasLockScreenAction, on the start_bg_activity table.
     */
    public static boolean hasStartBgActivity(Context context) {
        Cursor cursor = null;
        boolean hasPermission = false;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            cursor = contentResolver.query(
                    Uri.parse(
                            "content://com.vivo.permissionmanager.provider.permission/start_bg_activity"),
                    new String[]{"currentstate"}, "pkgname=?",
                    new String[]{context.getPackageName()}, null);
        } catch (IllegalArgumentException e) {
            try {
                cursor = contentResolver.query(
                        Uri.parse(
                                "content://com.iqoo.secure.provider.secureprovider/start_bg_activity"),
                        new String[]{"currentstate"}, "pkgname=?",
                        new String[]{context.getPackageName()}, null);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }
        if (cursor != null) {
            hasPermission = true;
            cursor.close();
        }
        return hasPermission;
    }

    /**
     * True when the lower-cased display id contains the marker below. An empty or missing id gives
     * false.
     */
    public static boolean isFuntouchOs() {
        String osDisplayerId = getOsDisplayId();
        if (TextUtils.isEmpty(osDisplayerId)) {
            return false;
        }
        return osDisplayerId.toLowerCase().contains("funtouch");
    }

    /**
     * True when at least one activity matches under MATCH_DEFAULT_ONLY. A null intent or context
     * gives false instead of throwing.
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        if ((intent != null) && (context != null)) {
            List<ResolveInfo> list =
                    context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        }
        return false;
    }

    /**
     * Series 0 covers every code from 600 up, and series 4 and 5 cover 400 to 599. So the result
     * is true exactly when the display id check passes and the version code is 400 or more: 450
     * and 9000 pass, 399 and -1 do not. Each helper reads the property and the package info again.
     */
    public static boolean isIqooOs(Context context) {
        return isIqooVersionSeries4(context) || isIqooVersionSeries5(context) || isIqooVersionSeries0(context);
    }

    /**
     * Every branch returns true, so the chain amounts to versionCode >= 600: 600, 6500 and 612345
     * pass, 599 does not.
     */
    public static boolean isIqooVersionSeries0(Context context) {
        if (!isFuntouchOs()) {
            return false;
        }
        int versionCode = getVersionCode(context, "com.iqoo.secure");
        if (versionCode >= 600000) {
            return true;
        } else if (versionCode >= 60000) {
            return true;
        } else if (versionCode >= 6000) {
            return true;
        } else if (versionCode >= 600) {
            return true;
        }
        return false;
    }

    /**
     * Matches 100 to 199 or 1000 to 1999, for example 150 or 1234; 12345 does not match.
     */
    public static boolean isIqooVersionSeries1(Context context) {
        if (!isFuntouchOs()) {
            return false;
        }
        int versionCode = getVersionCode(context, "com.iqoo.secure");
        if (versionCode >= 1000 && versionCode < 2000) {
            return true;
        } else if (versionCode >= 100 && versionCode < 200) {
            return true;
        }
        return false;
    }

    /**
     * Matches 200 to 299 or 2000 to 2999.
     */
    public static boolean isIqooVersionSeries2(Context context) {
        if (!isFuntouchOs()) {
            return false;
        }
        int versionCode = getVersionCode(context, "com.iqoo.secure");
        if (versionCode >= 2000 && versionCode < 3000) {
            return true;
        } else if (versionCode >= 200 && versionCode < 300) {
            return true;
        }
        return false;
    }

    /**
     * Matches 300 to 399 or 3000 to 3999, for example 350.
     */
    public static boolean isIqooVersionSeries3(Context context) {
        if (!isFuntouchOs()) {
            return false;
        }
        int versionCode = getVersionCode(context, "com.iqoo.secure");
        if (versionCode >= 3000 && versionCode < 4000) {
            return true;
        } else if (versionCode >= 300 && versionCode < 400) {
            return true;
        }
        return false;
    }

    /**
     * Matches 400 to 499, 4000 to 4999, 40000 to 49999 or 400000 to 499999; for example 45678
     * falls in the third range.
     */
    public static boolean isIqooVersionSeries4(Context context) {
        if (!isFuntouchOs()) {
            return false;
        }
        int versionCode = getVersionCode(context, "com.iqoo.secure");
        if (versionCode >= 400000 && versionCode < 500000) {
            return true;
        } else if (versionCode >= 40000 && versionCode < 50000) {
            return true;
        } else if (versionCode >= 4000 && versionCode < 5000) {
            return true;
        } else if (versionCode >= 400 && versionCode < 500) {
            return true;
        }
        return false;
    }

    /**
     * Matches the same four ranges starting at 500, 5000, 50000 and 500000; for example 5123
     * matches.
     */
    public static boolean isIqooVersionSeries5(Context context) {
        if (!isFuntouchOs()) {
            return false;
        }
        int versionCode = getVersionCode(context, "com.iqoo.secure");
        if (versionCode >= 500000 && versionCode < 600000) {
            return true;
        } else if (versionCode >= 50000 && versionCode < 60000) {
            return true;
        } else if (versionCode >= 5000 && versionCode < 6000) {
            return true;
        } else if (versionCode >= 500 && versionCode < 600) {
            return true;
        }
        return false;
    }

    /**
     * Same reading rule as getForbidBgStartAppsState, using control_locked_screen_action under
     * both authorities.
     */
    public static int getLockScreenActionState(Context context) {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            cursor = contentResolver.query(
                    Uri.parse(
                            "content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action"),
                    new String[]{"currentstate"}, "pkgname=?",
                    new String[]{context.getPackageName()}, null);
        } catch (IllegalArgumentException e) {
            try {
                cursor = contentResolver.query(
                        Uri.parse(
                                "content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action"),
                        new String[]{"currentstate"}, "pkgname=?",
                        new String[]{context.getPackageName()}, null);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int result = cursor.getInt(0);
                    if (result == 0) {
                        Log.d(TAG, "vivoLockScreenAction: open activity when lock");
                        return 0;
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * Gets this package's info object from the manager, reads its declared mPermissionResults
     * array, and turns the permission name into an index through the type lookup. The entry is
     * masked to its low two bits unless deniedValue is -1, then compared: a match with deniedValue
     * or warningValue gives 1, anything else 0. Example: a raw entry of 6 becomes 2 before the
     * comparison. An index outside the array, a missing handle or any reflective failure gives 1.
     */
    private int checkPermissionState(String namePermission) {
        if (appContext != null && appPermissionMethod != null && vpTypeMethod != null && vpTypeIdMethod != null &&
                vpmInstance != null) {
            try {
                Object vpInfo = appPermissionMethod.invoke(vpmInstance, appContext.getPackageName());
                Field mPermissionResultsField = vpInfo.getClass().getDeclaredField("mPermissionResults");

                mPermissionResultsField.setAccessible(true);
                int[] grantResults = (int[]) mPermissionResultsField.get(vpInfo);
                Object permissionType = vpTypeMethod.invoke(null, namePermission);
                int permissionIntType = (Integer) vpTypeIdMethod.invoke(permissionType);
                if (permissionIntType >= 0 && permissionIntType < grantResults.length) {
                    int permissionResult = grantResults[permissionIntType];
                    if (deniedValue != -1) {
                        permissionResult &= 3;
                    }
                    if (permissionResult == deniedValue || permissionResult == warningValue) {
                        return 1;
                    }
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Maps the short name read_contacts to the platform permission name; any other string goes to
     * the lookup unchanged.
     */
    public int checkPermission(String permission) {
        if (TextUtils.equals(permission, "read_contacts")) {
            return checkPermissionState("android.permission.READ_CONTACTS");
        }
        return checkPermissionState(permission);
    }

    /**
     * Same reading rule as getForbidBgStartAppsState, using start_bg_activity under both
     * authorities.
     */
    public static int getStartBgActivityState(Context context) {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            cursor = contentResolver.query(
                    Uri.parse(
                            "content://com.vivo.permissionmanager.provider.permission/start_bg_activity"),
                    new String[]{"currentstate"}, "pkgname=?",
                    new String[]{context.getPackageName()}, null);
        } catch (IllegalArgumentException e) {
            try {
                cursor = contentResolver.query(
                        Uri.parse(
                                "content://com.iqoo.secure.provider.secureprovider/start_bg_activity"),
                        new String[]{"currentstate"}, "pkgname=?",
                        new String[]{context.getPackageName()}, null);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int result = cursor.getInt(0);
                    if (result == 0) {
                        Log.d(TAG, "checkStartBgActivityPermission: start background activity");
                        return 0;
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * When isIqooOs holds, each candidate replaces the last one only if the last did not resolve:
     * first the security package's tab screen, then the permission manager's tab screen, then its
     * detail screen. Only the detail screen gets the package name extra. Otherwise the security
     * package's main screen is chosen. The final pick is checked once more, and null is returned
     * when nothing resolves it.
     */
    @Nullable
    public static Intent getPermissionSettingsIntent(Context context) {
        Intent intent = new Intent();
        if (isIqooOs(context)) {
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity");
            if (!canResolveIntent(context, intent)) {
                intent.setClassName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.PurviewTabActivity");
                if (!canResolveIntent(context, intent)) {
                    intent.setClassName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                    intent.putExtra("packagename", context.getPackageName());
                }
            }
        } else {
            // isIqooOs was false here, so only codes 200 to 299 can make this true; 2000 to 2999
            // would already have made isIqooOs true.
            if (isIqooVersionSeries2(context)) {
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");
            } else {
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
            }
        }
        if (canResolveIntent(context, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * Opens the page where the user grants this app's permissions by hand: vivo's permission
     * manager when it exists, the system app details page otherwise. The result comes back to
     * onActivityResult with requestCode.
     */
    public static void openPermissionSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(buildPermissionSettingsIntent(activity), requestCode);
    }

    /**
     * A fragment that is not attached has no context; then nothing opens and no result arrives.
     */
    public static void openPermissionSettings(Fragment fragment, int requestCode) {
        Context context = fragment.getContext();
        if (context != null) {
            fragment.startActivityForResult(buildPermissionSettingsIntent(context), requestCode);
        }
    }

    /**
     * Never returns null. Without a resolvable vendor screen, it builds the system app details
     * intent, whose data is package: followed by this app's package name.
     */
    private static Intent buildPermissionSettingsIntent(Context context) {
        Intent intent = getPermissionSettingsIntent(context);
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }
}
