package com.soldaren.util;

import android.content.Context;

import com.soldaren.ringtone.RingDDApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import app.core.base.log.Logger;

/**
 * 第三方 sdk 的初始化。用户同意隐私政策之前只做 preInit，不启动统计和推送；同意后由 initAll 启动。
 * 友盟的 appkey 只在这里交给 sdk，不写进 manifest 的 UMENG_APPKEY，否则 sdk 会在同意之前自行启动。
 */
public class SdkInitializer {
	private static final String TAG = "SdkInitializer";

	public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

	/**
	 * 为 1 表示用户已同意隐私政策，之后的启动都不再是“首次启动”
	 */
	private static final String PREF_PRIVACY_AGREED = "pref_privacy_agreed";

	private static boolean umengInited;
	private static boolean pushInited;

	/**
	 * 用户还没有同意隐私政策时为 true
	 */
	public static boolean isFirstStart() {
		return PrefsUtils.getIntPref(RingDDApp.getAppContext(), PREF_PRIVACY_AGREED, 0) == 0;
	}

	/**
	 * 同意之前也要做的设置：不收集任何数据，只关掉友盟的崩溃捕获，等同意后再打开。
	 */
	public static void preInit() {
		MobclickAgent.setCatchUncaughtExceptions(false);
	}

	/**
	 * 用户同意隐私政策后调用：记下同意，启动统计和推送。
	 */
	public static void initAll() {
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), PREF_PRIVACY_AGREED, 1);
		initUmeng();
		initPush();
	}

	/**
	 * 启动友盟统计（含崩溃捕获），未同意隐私政策时不启动。每个进程只启动一次。
	 */
	public static synchronized void initUmeng() {
		if (umengInited || isFirstStart()) {
			return;
		}
		umengInited = true;
		Context context = RingDDApp.getAppContext();
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, UMENG_APP_KEY,
				CommonUtils.getUmengChannel(), MobclickAgent.EScenarioType.E_UM_NORMAL, true));
		Logger.d(TAG, "umeng started, channel:" + CommonUtils.getUmengChannel());
	}

	/**
	 * 注册友盟推送，未同意隐私政策时不注册。每个进程只注册一次。
	 */
	public static synchronized void initPush() {
		if (pushInited || isFirstStart()) {
			return;
		}
		pushInited = true;
		PushAgent.getInstance(RingDDApp.getAppContext()).register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				Logger.d(TAG, "push registered, device token:" + deviceToken);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				Logger.w(TAG, "push register failed:" + errorCode + " " + errorMessage);
			}
		});
	}
}
