/*
 * Sets the call ringtone for each SIM through RingtoneManager.setActualRingtoneUriBySubId, which
 * is found by reflection. It is offered only on API 23 or later when the telephony service reports
 * more than one phone. Each setter passes a fixed index, 0 for the first SIM and 1 for the second,
 * to the same call and returns true once the call completes. A missing method or a failing
 * invocation propagates to the caller as an exception.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 使用反射的方式设置双卡铃声
 */
class DualSimRingtoneSetter extends BaseRingtoneSetter {
    // 设置双卡用的方式
    private void setRingtoneBySubId(Context context, int subId, Uri uri) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<RingtoneManager> cls = RingtoneManager.class;
        Method method = cls.getMethod("setActualRingtoneUriBySubId", Context.class, int.class, Uri.class);
        // The receiver is null because the method is invoked as static. An exception thrown inside
        // it arrives wrapped in InvocationTargetException.
        method.invoke(null, context, subId, uri);
    }

    @Override
    public boolean canSetRingtone(@NonNull Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 安卓6.0 及以上且多卡的手机
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && tm.getPhoneCount() > 1;
    }

    @Override
    public boolean setRingtone(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String description) throws Exception {
        setRingtoneBySubId(context, 0, uri);
        return true;
    }

    @Override
    public boolean setRingtoneSimTwo(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String description) throws Exception {
        setRingtoneBySubId(context, 1, uri);
        return true;
    }
}
