package com.soldaren.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备相关判断
 */
public class DeviceUtils {

	/**
	 * 有两个sim卡槽
	 */
	public static boolean isDualSimPhone() {
		TelephonyManager tm = getTelephonyManager();
		if (tm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		return tm.getPhoneCount() >= 2;
	}

	/**
	 * sim卡可用；双卡手机上要求两张卡都可用，才能让用户选择卡
	 */
	public static boolean isSimReady() {
		TelephonyManager tm = getTelephonyManager();
		if (tm == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isDualSimPhone()) {
			return tm.getSimState(0) == TelephonyManager.SIM_STATE_READY
					&& tm.getSimState(1) == TelephonyManager.SIM_STATE_READY;
		}
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isLightStatusBarUnsupported(Context context) {
		return CommonUtils.isLightStatusBarUnsupported(context);
	}

	private static TelephonyManager getTelephonyManager() {
		Context context = CommonUtils.appContext;
		if (context == null) {
			return null;
		}
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
