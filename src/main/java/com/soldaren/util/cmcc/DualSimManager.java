/*
 * Probes the device once, in the constructor of a lazily created singleton, for dual-SIM support.
 * It tries three reflection-based detections in a fixed order: MTK, Spreadtrum, then Qualcomm.
 * Each writes the shared SIM fields (slot ids, IMSIs, IMEIs, phone types) and sets its own flag
 * only if no step throws. Fields assigned before a throwing step keep their values, and a later
 * detection overwrites earlier values. getPlatform, isSimPlatform and isCmccSim read the results,
 * and release drops the singleton.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.ringtone.RingDDApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.core.base.log.Logger;

/**
 * 判断双卡手机
 */

public class DualSimManager {
    private static final String TAG = "DualSimUtils";
    /**
     * Created on the first getInstance call with the application context. Any later instance
     * exists only after release().
     */
    private static DualSimManager instance;
    private Context context;
    private int simId1;
    private int simId2;
    private String imsi1;
    private String imsi2;
    /**
     * Set only by the MTK and Spreadtrum detections, and only when exactly one of imsi1/imsi2 is
     * non-empty. The Qualcomm detection never sets it.
     */
    private String imsi;
    private int phoneType1;
    private int phoneType2;
    private String imei1;
    private String imei2;

    private boolean isMtk;
    private boolean isSpreadtrum;
    private boolean isQualcomm;
    private String serviceName;

    private enum Platform{
        none, Mtk, Spream, Qualcomm
    }


    /**
     * Qualcomm detection runs last, so its successful values for imsi1/imsi2 replace those of the
     * other two.
     */
    private DualSimManager() {
        context = RingDDApp.getAppContext();
        detectMtk();
        detectSpreadtrum();
        detectQualcomm();
    }

    public static DualSimManager getInstance() {
        if (instance == null) {
            instance = new DualSimManager();
        }
        return instance;
    }


    /**
     * 判断是否高通平台
     */
    public void detectQualcomm() {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> msmTm = Class.forName("android.telephony.MSimTelephonyManager");

            Object MSimTelephonyManagerobject = context
                    .getSystemService("phone_msim");
            simId1 = 0;
            simId2 = 1;
            Method getStatebuilder = msmTm.getMethod("getDataState");
            tm.getDataState();
            Method getDefaultbuilder = msmTm.getMethod("getDefault");
            Method getIMEIbuilder = msmTm.getMethod("getDeviceId", int.class);//双卡双待双通双显时 获取IMEI
            Method getIMSIbuilder = msmTm.getMethod("getSubscriberId", int.class);
            Method getPhoneType = msmTm.getMethod("getPhoneType");

            imei1 = (String) getIMEIbuilder.invoke(
                    MSimTelephonyManagerobject, simId1);
            imei2 = (String) getIMEIbuilder.invoke(
                    MSimTelephonyManagerobject, simId2);

            imsi1 = (String) getIMSIbuilder.invoke(
                    MSimTelephonyManagerobject, simId1);
            imsi2 = (String) getIMSIbuilder.invoke(
                    MSimTelephonyManagerobject, simId2);

            Object dataState = getStatebuilder.invoke(MSimTelephonyManagerobject);
            // A null "phone_msim" service or a non-Integer data state makes this block throw, and
            // the catch treats it as "not Qualcomm".
            Logger.i("tag", tm.getDataState()+"---"+((Integer) dataState).intValue());


        } catch (Exception e) {
            Logger.d(TAG, "not Qualcomm platform");
            isQualcomm = false;
            return;
        }
        Logger.d(TAG, "Qualcomm platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
        isQualcomm = true;
    }

    /**
     * 判断是否MTK平台
     */
    private void detectMtk() {
        try {
            //MTK平台
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");

            Field fields1 = phoneClass.getField("GEMINI_SIM_1");
            fields1.setAccessible(true);
            simId1 = (Integer) fields1.get(null);

            Field fields2 = phoneClass.getField("GEMINI_SIM_2");
            fields2.setAccessible(true);
            simId2 = (Integer) fields2.get(null);

            Method getIMSIbuilder = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
            imsi1 = (String) getIMSIbuilder.invoke(tm, simId1);
            imsi2 = (String) getIMSIbuilder.invoke(tm, simId2);

            Method getIMEIbuilder = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
            imei1 = (String) getIMEIbuilder.invoke(tm, simId1);
            imei2 = (String) getIMEIbuilder.invoke(tm, simId2);

            Method getPhoneType = TelephonyManager.class.getDeclaredMethod("getPhoneTypeGemini", int.class);
            phoneType1 = (Integer) getPhoneType.invoke(tm, simId1);
            phoneType2 = (Integer) getPhoneType.invoke(tm, simId2);

            // For example, imsi1 empty and imsi2 non-empty gives imsi = imsi2. When both are set
            // or both are empty, imsi is left as it was.
            if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2)) {
                imsi = imsi2;
            }

            if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1)) {
                imsi = imsi1;
            }
        } catch (Throwable e) {
            isMtk = false;
            Logger.d(TAG, "not MTK platform");
            return;
        }
        Logger.d(TAG, "MTK platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
        isMtk = true;
    }

    //spreadtum平台
    private void detectSpreadtrum() {
        try {

            Class<?> clazz = Class.forName("com.android.internal.telephony.PhoneFactory");

            Method method = clazz.getMethod("getServiceName",String.class,int.class);

            //调用静态方法
            serviceName = (String) method.invoke(clazz,Context.TELEPHONY_SERVICE,1);

            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            imsi1 = tm.getSubscriberId();
            imei1 = tm.getDeviceId();
            phoneType1 = tm.getPhoneType();

            // An unknown service name makes getSystemService return null. The calls below then
            // throw, and the catch reports "not Spread platform".
            TelephonyManager tm1 = (TelephonyManager)
                    context.getSystemService(serviceName);

            imsi2 = tm1.getSubscriberId();
            imei2 = tm1.getDeviceId();
            phoneType2 = tm1.getPhoneType();

            if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2)) {
                imsi = imsi2;
            }

            if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1)) {
                imsi = imsi1;
            }

        } catch (Exception e) {
            isSpreadtrum = false;
            Logger.d(TAG, "not Spread platform");
            return;
        }

        Logger.d(TAG, "Spread platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
        isSpreadtrum = true;
    }


    /**
     * Matches the leading country-plus-network digits of the IMSI against three literal prefixes.
     * A null or empty value gives false.
     */
    private boolean isChinaMobileImsi(String imsi) {
        if (imsi == null || imsi.length() == 0) {
            return false;
        }
        return imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007");
    }

    /**
     * When several detections succeeded, MTK wins over Spreadtrum, which wins over Qualcomm.
     */
    public Platform getPlatform() {
        if (isMtk) {
            return Platform.Mtk;
        } else if (isSpreadtrum) {
            return Platform.Spream;
        } else if (isQualcomm){
            return Platform.Qualcomm;
        } else {
            return Platform.none;
        }
    }

    /**
     * Checks both per-slot IMSIs as left by the last detection that wrote them, not the
     * single-card imsi field.
     */
    public boolean isCmccSim(){
        return isChinaMobileImsi(imsi1) || isChinaMobileImsi(imsi2);
    }

    public boolean isSimPlatform(){
        return isMtk || isSpreadtrum || isQualcomm;
    }

    /**
     * Clears the static instance, so the next getInstance builds a new object and reruns all
     * detections. This object loses its context, so running detectQualcomm on it afterwards throws
     * inside the try and reports false.
     */
    public void release(){
        if (instance != null)
            instance = null;
        if (context != null)
            context = null;
    }
}
