package com.soldaren.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.ad.cache.AdCacheHelper;
import app.core.base.log.Logger;

import java.util.HashMap;

public class MarketInstallUtil {
	private static final String TAG = "MarketInstall";

	private static final String OPPO_MARKET = "com.oppo.market";
	private static final String HEYTAP_MARKET = "com.heytap.market";
	private static final String VIVO_MARKET = "com.bbk.appstore";
	private static final String HUAWEI_MARKET = "com.huawei.appmarket";
	private static final String XIAOMI_MARKET = "com.xiaomi.market";
	private static final String LENOVO_MARKET = "com.lenovo.leos.appstore";
	private static final String GIONEE_MARKET = "com.gionee.aora.market";
	private static final String MEIZU_MARKET = "com.meizu.mstore";
	private static final String LETV_MARKET = "com.letv.app.appstore";
	private static final String TENCENT_MARKET = "com.tencent.android.qqdownloader";

	private static final String BAIDU_MARKET = "com.baidu.appsearch";
	private static final String QIHOO_MARKET = "com.qihoo.appstore";
	private static final String WANDOUJIA_MARKET = "com.wandoujia.phoenix2";
	private static final String PP_MARKET = "com.pp.assistant";
	private static final String ANZHI_MARKET = "cn.goapk.market";//安智应用商店

	/**
	 * Shows a toast, queues the APK with ApkDownloader at immediate priority, then logs
	 * CLICK_SEARCH_AD_DOWN with the app name; nothing is returned, so download failures are not
	 * seen here.
	 */
	public static void downloadAdApp(String url, String appName) {
		ToastUtils.show("开始下载\"" + appName + "\"");
		ApkDownloader.getInstance(RingDDApp.getAppContext()).download(url, appName,
				ApkDownloader.Priority.immediatelly, true);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("app", appName);
		MobclickAgent.onEvent(RingDDApp.getAppContext(), "CLICK_SEARCH_AD_DOWN", map);
	}

	/**
	 * Ad placement keys; resetAdCache maps the first three to file extensions, and child_learn
	 * gets none.
	 */
	public enum AdLocation {
		search,
		feedad,
		popupad,
		child_learn,
	}

	// true: 为空、为 "all" 或包含指定的字符串
	private static boolean matchesChannel(String testKey, @NonNull String channel) {
		// A null, empty or "all" key lets every store through. Otherwise this is a substring test,
		// so "vivo,huawei" matches "vivo" but not "oppo".
		if (StringUtils.isEmpty(testKey) || "all".equals(testKey)) {
			return true;
		}
		return testKey.contains(channel);
	}

	public static void openMarketWithSource(String packageId, String prex, String source) {
		openMarketWithSourceAndTag(packageId, prex, source, null);
	}

	/**
	 * Only packageId and market reach openMarketDetail; prex and source are not used here.
	 */
	public static void openMarketWithSourceAndTag(String packageId, String prex, String source, String market) {
		openMarketDetail(packageId, market);
	}

	public static boolean openMarket(final String packageName) {
		return openMarketDetail(packageName, null);
	}

	// 打开应用商店的应用主页
	public static boolean openMarketDetail(final String packageName, String market) {
		try {
			final Intent mIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("market://details?id=" + packageName);
			mIntent.setData(uri);
			HashMap<String, String> map = new HashMap<String, String>();
			// Order matters because the first installed, matching store wins. With market null, an
			// installed OPPO store is chosen even if a Huawei store is also present.
			if (CommonUtils.isPackageInstalled(OPPO_MARKET) && matchesChannel(market, "oppo")) {
				map.put("market", "oppo");
				mIntent.setPackage(OPPO_MARKET);//针对oppo手机
				Logger.d(TAG,"oppo market installed");
			} else if (CommonUtils.isPackageInstalled(HEYTAP_MARKET) && matchesChannel(market, "oppo")){
				map.put("market", "oppo");
				mIntent.setPackage(HEYTAP_MARKET);//针对oppo手机
				Logger.d(TAG,"oppo2 market installed");
			} else if (CommonUtils.isPackageInstalled(VIVO_MARKET) && matchesChannel(market, "vivo")) {
				map.put("market", "vivo");
				mIntent.setPackage(VIVO_MARKET);//针对vivo手机
				Logger.d(TAG,"vivo market installed");
			} else if (CommonUtils.isPackageInstalled(HUAWEI_MARKET) && matchesChannel(market, "huawei")) {
				map.put("market", "huawei");
				mIntent.setPackage(HUAWEI_MARKET);//针对华为手机
				Logger.d(TAG,"huawei market installed");
			} else if (CommonUtils.isPackageInstalled(XIAOMI_MARKET) && matchesChannel(market, "xiaomi")) {
				map.put("market", "xiaomi");
				mIntent.setPackage(XIAOMI_MARKET);//针对小米手机
				Logger.d(TAG,"xiaomi market installed");
			} else if (CommonUtils.isPackageInstalled(LENOVO_MARKET) && matchesChannel(market, "lenovo")) {
				map.put("market", "lenovo");
				mIntent.setPackage(LENOVO_MARKET);//针对联想手机
				Logger.d(TAG,"lenovo market installed");
			} else if (CommonUtils.isPackageInstalled(LETV_MARKET) && matchesChannel(market, "letv")){
				map.put("market", "letv");
				mIntent.setPackage(LETV_MARKET);//针对乐视手机
				Logger.d(TAG,"letv market installed");
			} else if (CommonUtils.isPackageInstalled(GIONEE_MARKET) && matchesChannel(market, "jinli")) {
				map.put("market", "jinli");
				mIntent.setPackage(GIONEE_MARKET); //针对金立手机
				Logger.d(TAG,"jinli market installed");
			} else if (CommonUtils.isPackageInstalled(MEIZU_MARKET) && matchesChannel(market, "meizu")) {
				map.put("market", "meizu");
				mIntent.setPackage(MEIZU_MARKET); //针对魅族手机
				Logger.d(TAG,"meizu market installed");
			} else if (CommonUtils.isPackageInstalled(TENCENT_MARKET) && matchesChannel(market, "gdt")) {
				map.put("market", "gdt");
				mIntent.setPackage(TENCENT_MARKET); //应用宝
				Logger.d(TAG,"gdt market installed");
			} else {
				Logger.d(TAG,"no market installed");
				map.put("market", "others");

				HashMap<String, String> brandStat = new HashMap<>();
				brandStat.put("brand", Build.BRAND);
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "market_install_not_match_brand", brandStat);

				HashMap<String, String> marketStat = new HashMap<>();
				// This chain only labels the analytics event; none of these stores is set on the
				// intent.
				if (CommonUtils.isPackageInstalled(BAIDU_MARKET)) {
					marketStat.put("market", "baidu");
				} else if (CommonUtils.isPackageInstalled(QIHOO_MARKET)) {
					marketStat.put("market", "qh360");
				} else if (CommonUtils.isPackageInstalled(WANDOUJIA_MARKET)) {
					marketStat.put("market", "wdj");
				} else if (CommonUtils.isPackageInstalled(PP_MARKET)) {
					marketStat.put("market", "pp");
				} else if (CommonUtils.isPackageInstalled(ANZHI_MARKET)) {
					marketStat.put("market", "anzhi");
				} else {
					marketStat.put("market", "other");
				}
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "market_install_not_match_market", marketStat);
			}
			// Sent on every path, and before launch, so it is also recorded when startActivity
			// then throws.
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "market_install_market", map);
			RingToneMelnodexActivity.getInstance().startActivity(mIntent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void resetAdCache(String packageId, AdLocation loc) {
		// The package id is appended directly to the directory path, so that path must end in a
		// separator for the id to become its own folder.
		String dir = DirManager.getDirPath(DirManager.GAME_ACTIVE_DIR_ID) + packageId;
		FileUtils2.createDir(dir);
		FileUtils2.createNoMediaFile(dir);
		String extension = "";
		// child_learn falls through with an empty extension, so its file is named by the host
		// package name alone.
		switch (loc) {
			case feedad:
				extension = ".feedad";
				break;
			case search:
				extension = ".search";
				break;
			case popupad:
				extension = ".popupad";
				break;
		}
		String filePath = dir + "/" + CommonUtils.getPackageName() + extension;
		FileUtils2.cleanup(filePath, 0L);
		// Clears the in-memory or persisted ad cache for this package in addition to the file
		// above.
		AdCacheHelper.getInstance().clearAdCache(RingDDApp.getAppContext(), packageId);
	}
}
