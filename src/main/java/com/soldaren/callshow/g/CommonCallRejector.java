/*
 * Ends the current call by whichever route the platform level allows. From P it uses the public
 * TelecomManager.endCall. Below P it uses the telephony binder obtained through ServiceManager by
 * reflection, with a reflective TelecomManager.endCall as the fallback on Lollipop and above.
 */
package com.soldaren.callshow.g;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;

import java.lang.reflect.Method;

import phone.internal.telephony.aidl.TelephonyService;

class CommonCallRejector implements CallRejector {
    private final String tag = "CommonCallRejector";
    /**
     * Telephony binder proxy, looked up once and reused by later reject calls on the same
     * instance.
     */
    private TelephonyService telephony;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean endCallLegacy(Context context) {
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            Class clazz = tm.getClass();
            // getDeclaredMethod only searches the runtime class itself; if the method is absent,
            // the exception is logged and false is returned.
            Method method = clazz.getDeclaredMethod("endCall");
            return (Boolean) method.invoke(tm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.P)
    private boolean endCallApi28(Context context) {
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context
                    .TELECOM_SERVICE);
            return tm.endCall();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean reject(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return endCallApi28(context);
        }

        try {
            if (null == telephony) {
                Class<?> c = Class.forName("android.os.ServiceManager");
                Method method = c.getMethod("getService", String.class);
                IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
                telephony = TelephonyService.Stub.asInterface(binder);
            }
            // On the vendor's devices with CALL_PHONE granted, the binder is skipped in favour of
            // the reflective call. The binder route returns true whenever endCall does not throw.
            // Any exception, including a failed lookup, retries through the reflective call on
            // Lollipop and above.
            if (CallHelper.isVivoDevice() &&
                    CallHelper.hasPermission(context, "android.permission.CALL_PHONE")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return endCallLegacy(context);
                }
                return false;
            } else {
                telephony.endCall();
            }
            return true;
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return endCallLegacy(context);
            }
        }
        return false;
    }
}
