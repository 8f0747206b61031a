package com.soldaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import app.core.base.log.Logger;

/**
 * 网页与应用之间的url处理
 */
public class WebUrlUtils {
	private static final String TAG = "WebUrlUtils";

	/**
	 * 在网页url后加上与服务器请求相同的公共参数（用户、版本、设备、运营商）
	 */
	public static String addCommonParams(String url) {
		return StringUtils.appendQuerySeparator(url)
				+ "user=" + StringUtils.urlEncode(CommonUtils.getUid())
				+ "&prod=" + StringUtils.urlEncode(CommonUtils.getAppVersion())
				+ "&dev=" + StringUtils.urlEncode(CommonUtils.getDeviceIdRaw())
				+ "&vc=" + CommonUtils.getVersionCode()
				+ "&loc=" + Locale.getDefault().getCountry()
				+ "&sp=" + CommonUtils.getCarrier();
	}

	/**
	 * 不是网页地址（http、https 等），而是要交给应用处理的链接，如 ringddapp://、weixin://
	 */
	public static boolean isAppUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		if (scheme == null) {
			return false;
		}
		scheme = scheme.toLowerCase();
		return !scheme.equals("http") && !scheme.equals("https") && !scheme.equals("about")
				&& !scheme.equals("javascript") && !scheme.equals("data") && !scheme.equals("file");
	}

	/**
	 * 优先交给本应用的链接入口处理，本应用不处理时交给能处理它的其他应用
	 */
	public static void handleAppUrl(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		PackageManager pm = context.getPackageManager();
		intent.setPackage(context.getPackageName());
		if (intent.resolveActivity(pm) == null) {
			intent.setPackage(null);
		}
		if (intent.resolveActivity(pm) == null) {
			Logger.w(TAG, "no activity for url: " + url);
			return;
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
