/*
 * Static entry points for answering and rejecting calls, choosing an implementation by platform
 * level. It also has helpers that CommonCallRejector uses to detect one vendor's devices and to
 * query that vendor's per-app permission store by reflection. answerCall lets implementation
 * exceptions propagate, whereas rejectCall turns them into false.
 */
package com.soldaren.callshow.g;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CallHelper {

    private CallHelper() {}

    public static void answerCall(@NonNull Context context) {
        CallAnswerer answerer = createAnswerer();
        answerer.answer(context);
    }

    /**
     * Below Lollipop it returns true without checking. Otherwise it loads the vendor's permission
     * classes, reads this package's result array and the index for the given permission, and
     * treats any value other than the DENIED and WARNING constants as granted. When DENIED is not
     * -1, only the low two bits count; for example, a raw 6 becomes 2. A reflection failure, such
     * as the classes being absent on other devices, or an out-of-range index returns false.
     */
    static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        // vivo
        if (null == context || TextUtils.isEmpty(permission)) {
            return false;
        }
        try {
            String permType = "com.vivo.services.security.client.VivoPermissionType";
            String permInfo = "com.vivo.services.security.client.VivoPermissionInfo";
            Class vivoPermClz = Class.forName("com.vivo.services.security.client" +
                    ".VivoPermissionManager");
            Class permClz = Class.forName(permType);
            Class infoClz = Class.forName(permInfo);
            Method getVpmMethod = vivoPermClz.getMethod("getVPM", Context.class);
            Field deniedField = infoClz.getField("DENIED");
            Field warningField = infoClz.getField("WARNING");
            deniedField.setAccessible(true);
            warningField.setAccessible(true);
            Method getAppPermissionMethod = vivoPermClz.getMethod("getAppPermission", String
                    .class);
            Method vpTypeMethod = permClz.getMethod("getVPType", String.class);
            Method vpTypeIdMethod = permClz.getMethod("getVPTypeId");
            Object vpmObject = getVpmMethod.invoke(null, context);
            // Both are static fields, so the object passed to getInt is ignored.
            int deniedNumber = deniedField.getInt(infoClz);
            int warningNumber = warningField.getInt(infoClz);
            Object vpmInfo = getAppPermissionMethod.invoke(vpmObject, context.getPackageName
                    ());
            Field permResultsField = vpmInfo.getClass().getDeclaredField("mPermissionResults");
            permResultsField.setAccessible(true);
            int[] permsResults = (int[])permResultsField.get(vpmInfo);
            Object vpTypeIdObject = vpTypeMethod.invoke(null, permission);
            int index = (int)vpTypeIdMethod.invoke(vpTypeIdObject);
            if (index >= 0 && index < permsResults.length) {
                int res = permsResults[index];
                if (deniedNumber != -1) {
                    res &= 3;
                }
                if (res != deniedNumber && res != warningNumber) {
                    // 非禁止 非高风险，那么有权限
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Checks levels newest first: O and above use TelecomManager, Lollipop uses media sessions,
     * KitKat a dispatched headset key, and older levels FallbackCallAnswerer.
     */
    private static CallAnswerer createAnswerer() {
        int version = Build.VERSION.SDK_INT;
        CallAnswerer answerer = null;

        if (version >= Build.VERSION_CODES.O) {
            answerer = new TelecomAnswerer();
        } else if (version >= Build.VERSION_CODES.LOLLIPOP) {
            answerer = new MediaSessionAnswerer();
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            answerer = new MediaKeyAnswerer();
        } else {
            answerer = new FallbackCallAnswerer();
        }

        return answerer;
    }

    private static CallRejector createRejector() {
        return new CommonCallRejector();
    }

    /**
     * Matches a lowercased brand containing the name or a lowercased manufacturer equal to it.
     */
    static boolean isVivoDevice() {
        return Build.BRAND.toLowerCase().contains("vivo") || Build.MANUFACTURER.toLowerCase()
                .equals("vivo");
    }

    public static boolean rejectCall(@NonNull Context context) {
        boolean res = false;
        try {
            CallRejector rejector = createRejector();
            res = rejector.reject(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }
}
