package com.soldaren.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.core.base.log.Logger;

/**
 * 网络状态监听：init 后随网络变化更新，其余方法读取最近一次的状态
 */
@SuppressWarnings("deprecation")
public class NetworkStateUtil {
	private static final String TAG = "NetworkStateUtil";

	public static final String TYPE_NONE = "none";
	public static final String TYPE_WIFI = "wifi";
	public static final String TYPE_MOBILE = "mobile";

	private static volatile boolean available;
	private static volatile boolean mobile;
	private static volatile String networkType = TYPE_NONE;
	private static volatile String networkState = TYPE_NONE;
	private static BroadcastReceiver receiver;

	public static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext();
		updateNetworkState(appContext);
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				updateNetworkState(ctx);
			}
		};
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(receiver, filter);
		}
	}

	public static synchronized void release(Context context) {
		if (receiver != null) {
			try {
				context.getApplicationContext().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			receiver = null;
		}
	}

	/**
	 * 立即从系统读取当前网络状态
	 */
	public static void updateNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null) {
			available = false;
			mobile = false;
			networkType = TYPE_NONE;
			networkState = TYPE_NONE;
		} else {
			available = info.isConnected();
			mobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = TYPE_WIFI;
			} else if (mobile) {
				networkType = mobileGeneration(info.getSubtype());
			} else {
				networkType = info.getTypeName().toLowerCase();
			}
			networkState = networkType + ":" + info.getState().name().toLowerCase();
		}
		Logger.d(TAG, "network state: " + networkState);
	}

	public static void refreshNetworkState(Context context) {
		updateNetworkState(context);
	}

	public static boolean isNetworkAvailable() {
		return available;
	}

	/**
	 * 移动数据网络（非wifi）
	 */
	public static boolean isMobileNetwork() {
		return available && mobile;
	}

	/**
	 * none、wifi、2g、3g、4g、5g、mobile 等
	 */
	public static String getNetworkType() {
		return networkType;
	}

	/**
	 * 网络类型和连接状态，如 wifi:connected；没有网络时为 none
	 */
	public static String getNetworkState() {
		return networkState;
	}

	private static String mobileGeneration(int subtype) {
		switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "4g";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5g";
			default:
				return TYPE_MOBILE;
		}
	}
}
