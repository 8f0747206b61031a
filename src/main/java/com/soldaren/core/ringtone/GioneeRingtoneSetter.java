/*
 * Sets call and message sounds for both SIM slots, either through a vendor audio-profile service
 * reached by reflection or, when no service binder can be obtained, through
 * RingtoneManager.setActualDefaultRingtoneUri. The constructor swaps in hidden RingtoneManager
 * type constants for the second ringtone and both message sounds, and keeps platform defaults when
 * a lookup fails. After the first successful lookup, the binder and the setter Method are cached
 * in fields, and the active profile key is read during that same lookup. So setRingtoneForType
 * must fetch the Method before it tests profileKey, and support is decided only by a system
 * property.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.util.SystemPropertyUtils;

import java.lang.reflect.Method;

/**
 * 金立手机
 */
class GioneeRingtoneSetter extends AbstractRingtoneSetter {
    private Method setRingtoneMethod;
    private String profileKey;
    private IBinder binder;
    private int ringtoneType = RingtoneManager.TYPE_RINGTONE;
    private int mmsType = RingtoneManager.TYPE_NOTIFICATION;
    private int mms2Type = RingtoneManager.TYPE_NOTIFICATION;

    GioneeRingtoneSetter() {
        // The three field reads share one try. If TYPE_MMS is missing, TYPE_MMS2 is never read and
        // keeps TYPE_NOTIFICATION, while TYPE_RINGTONE2 may already have been replaced.
        try {
            Class clazz = Class.forName("android.media.RingtoneManager");
            ringtoneType = (int) clazz.getField("TYPE_RINGTONE2").get(null);
            mmsType = (int) clazz.getField("TYPE_MMS").get(null);
            mms2Type = (int) clazz.getField("TYPE_MMS2").get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IBinder getAudioProfileBinder() {
        if (binder == null) {
            try {
                Class serviceManagerClass = Class.forName("android.os.ServiceManager");
                Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
                binder = (IBinder) getServiceMethod.invoke(serviceManagerClass.newInstance(),
                        "audioprofile_service");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return binder;
    }

    /**
     * Each call builds a new proxy by scanning the interface's nested classes for Stub and calling
     * asInterface with the cached binder. It returns null if the interface class is absent or any
     * step throws.
     */
    private Object getAudioProfileService() {
        Object service = null;
        try {
            Class audioProfileClass = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
            IBinder b = getAudioProfileBinder();
            for (Class stub : audioProfileClass.getDeclaredClasses()) {
                if (stub.getName().equals("com.gionee.common.audioprofile.IAudioProfileService$Stub")) {
                    Method method = stub.getMethod("asInterface", IBinder.class);
                    service = method.invoke(stub, b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return service;
    }

    /**
     * setRingtoneMethod is cached only after getActiveProfileKey succeeds, because both steps sit
     * in one try; until then every call repeats the lookup. Once the Method is cached, profileKey
     * is never re-read on later calls.
     */
    private Method getSetRingtoneMethod() {
        if (setRingtoneMethod == null) {
            try {
                Class c = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
                Method method = c.getMethod("getActiveProfileKey");
                profileKey = (String) method.invoke(getAudioProfileService());
                setRingtoneMethod = c.getMethod("setRingtoneUri", String.class, int.class, Uri.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return setRingtoneMethod;
    }

    /**
     * 判断是否支持双卡
     *
     * @return true 如果支持双卡
     */
    private boolean isGeminiSupported() {
        try {
            String geminiKey = "ro.gn.gemini.support";
            // The default is "no", so only "yes" in any letter case enables the ringtone and
            // notification paths. An empty value or an exception gives false.
            String value = SystemPropertyUtils.get(geminiKey, "no");
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            return value.equalsIgnoreCase("yes");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With a binder, the sound is written to the active profile through the service; if the Method
     * or profile key is missing, nothing is written and no exception is raised. Without a binder,
     * the platform default for the given type is set instead.
     */
    private void setRingtoneForType(@NonNull Context context, @NonNull Uri uri, int type) throws Exception {
        if (getAudioProfileBinder() != null) {
            Method method = getSetRingtoneMethod();
            if (method != null && !TextUtils.isEmpty(profileKey)) {
                Object[] args = new Object[3];
                args[0] = profileKey;
                args[1] = type;
                args[2] = uri;
                // 通过反射设置铃声
                method.invoke(getAudioProfileService(), args);
            }
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        }
    }

    @Override
    public boolean canSetRingtone(@NonNull Context context) {
        return isGeminiSupported();
    }

    @Override
    public boolean setRingtone(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String ringtone) throws Exception {
        setRingtoneForType(context, uri, RingtoneManager.TYPE_RINGTONE);
        return true;
    }

    @Override
    public boolean canSetNotificationSound(@NonNull Context context) {
        return isGeminiSupported();
    }

    @Override
    public boolean setNotificationSound(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String ringtone) throws Exception {
        setRingtoneForType(context, uri, mmsType);
        return true;
    }

    @Override
    public boolean setNotificationSimTwoSound(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String ringtone) throws Exception {
        setRingtoneForType(context, uri, mms2Type);
        return true;
    }

    @Override
    public boolean setRingtoneSimTwo(@NonNull Context context, @NonNull Uri uri, @NonNull String lastPath, String ringtone) throws Exception {
        setRingtoneForType(context, uri, ringtoneType);
        return true;
    }
}
