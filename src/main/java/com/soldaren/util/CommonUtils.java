package com.soldaren.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.BuildConfig;
import com.soldaren.ui.utils.ViewHolderHelper;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import app.core.base.log.Logger;

/**
 * 通用工具：应用、设备、运营商、格式化等
 */
public class CommonUtils {
	private static final String TAG = "CommonUtils";

	// 应用的英文标识，与日志key前缀 ringDD_ar 一致
	private static final String ENGLISH_NAME = "ringDD_ar";
	// 渠道号在 manifest 的 meta-data 中
	private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";
	private static final String PREF_DEVICE_UID = "device_uid";
	private static final String MAC_UNAVAILABLE = "MAC_ADDR_UNAVAILABLE";

	// 两次评论至少间隔30秒，记住最近5条评论用于查重
	private static final long COMMENT_INTERVAL = 30 * 1000;
	private static final int RECENT_COMMENT_COUNT = 5;

	// 手机号段
	private static final List<String> CM_PREFIXES = Arrays.asList("134", "135", "136", "137", "138", "139",
			"147", "148", "150", "151", "152", "157", "158", "159", "165", "172", "178", "182", "183", "184",
			"187", "188", "195", "197", "198", "1703", "1705", "1706");
	private static final List<String> CU_PREFIXES = Arrays.asList("130", "131", "132", "145", "146", "155",
			"156", "166", "167", "171", "175", "176", "185", "186", "196", "1704", "1707", "1708", "1709");
	private static final List<String> CT_PREFIXES = Arrays.asList("133", "1349", "149", "153", "162", "173",
			"174", "177", "180", "181", "189", "190", "191", "193", "199", "1700", "1701", "1702");

	static Context appContext;
	private static String channel;
	private static String uid;

	private static final List<String> recentComments = new ArrayList<>();
	private static String pendingComment;
	private static long lastCommentTime;

	/**
	 * 运营商：移动、电信、联通，未知为 none
	 */
	public enum Carrier {
		cm, ct, cu, none
	}

	public static void setAppContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	// ---------------- 进程 ----------------

	public static String getCurrentProcessName(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return android.app.Application.getProcessName();
		}
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	public static boolean isMainProcess(Context context) {
		return context.getPackageName().equals(getCurrentProcessName(context));
	}

	// ---------------- 渠道与版本 ----------------

	/**
	 * 安装渠道，取自 manifest 的 UMENG_CHANNEL；没有配置时为构建的 flavor
	 */
	public static String getChannelInfo() {
		if (channel != null) {
			return channel;
		}
		String value = null;
		if (appContext != null) {
			try {
				ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
						appContext.getPackageName(), PackageManager.GET_META_DATA);
				Bundle meta = info.metaData;
				if (meta != null && meta.get(CHANNEL_META_KEY) != null) {
					value = String.valueOf(meta.get(CHANNEL_META_KEY));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(value)) {
			value = BuildConfig.FLAVOR;
		}
		// 只缓存从 manifest 读到的结果
		if (appContext != null) {
			channel = value;
		}
		return value;
	}

	public static String getUmengChannel() {
		return getChannelInfo();
	}

	public static String getInstallSource() {
		return getChannelInfo();
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		if (info != null && info.versionName != null) {
			return info.versionName;
		}
		return BuildConfig.VERSION_NAME;
	}

	public static String getAppVersion() {
		return getVersionName();
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : BuildConfig.VERSION_CODE;
	}

	private static PackageInfo getPackageInfo() {
		if (appContext == null) {
			return null;
		}
		try {
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * "8.8.60.0" 按每段两位数转为 8086000，最多四段，非数字的段当作0
	 */
	public static int versionStringToInt(String version) {
		if (TextUtils.isEmpty(version)) {
			return 0;
		}
		String[] parts = version.trim().split("\\.");
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int part = 0;
			if (i < parts.length) {
				try {
					part = Integer.parseInt(parts[i].trim());
				} catch (NumberFormatException e) {
					part = 0;
				}
			}
			value = value * 100 + Math.min(Math.max(part, 0), 99);
		}
		return value;
	}

	public static String getEnglishName() {
		return ENGLISH_NAME;
	}

	public static String getPackageName() {
		return appContext != null ? appContext.getPackageName() : BuildConfig.PACKAGE_NAME;
	}

	// ---------------- 设备 ----------------

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	/**
	 * IMEI，无权限或系统不允许读取时为空串
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId() {
		TelephonyManager tm = getTelephonyManager();
		if (tm == null) {
			return "";
		}
		try {
			String id = tm.getDeviceId();
			return id != null ? id : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 请求参数里的设备号：IMEI，读不到时用 ANDROID_ID
	 */
	public static String getDeviceIdRaw() {
		String id = getDeviceId();
		if (TextUtils.isEmpty(id)) {
			id = getAndroidId();
		}
		return id;
	}

	public static String getAndroidId() {
		if (appContext == null) {
			return "";
		}
		String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	/**
	 * 本机的用户标识，首次生成后保存在配置中
	 */
	public static String getUid() {
		if (uid != null) {
			return uid;
		}
		if (appContext == null) {
			return "";
		}
		String value = PrefsUtils.getStringPref(appContext, PREF_DEVICE_UID);
		if (TextUtils.isEmpty(value)) {
			value = getAndroidId();
			if (TextUtils.isEmpty(value)) {
				value = UUID.randomUUID().toString().replace("-", "");
			}
			PrefsUtils.putStringPref(appContext, PREF_DEVICE_UID, value);
		}
		uid = value;
		return uid;
	}

	public static String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(ni.getName())) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					break;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02x", b));
				}
				// 新系统对应用隐藏真实MAC
				if ("02:00:00:00:00:00".equals(sb.toString())) {
					break;
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return MAC_UNAVAILABLE;
	}

	@SuppressWarnings("deprecation")
	public static String getImsi() {
		TelephonyManager tm = getTelephonyManager();
		if (tm == null) {
			return "";
		}
		try {
			String imsi = tm.getSubscriberId();
			return imsi != null ? imsi : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 本机号码（去掉+86），读不到时为空串
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneNumber() {
		TelephonyManager tm = getTelephonyManager();
		if (tm == null) {
			return "";
		}
		try {
			String number = tm.getLine1Number();
			if (number == null) {
				return "";
			}
			number = number.replace(" ", "").replace("-", "");
			if (number.startsWith("+86")) {
				number = number.substring(3);
			}
			return number;
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager getTelephonyManager() {
		if (appContext == null) {
			return null;
		}
		return (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// ---------------- 运营商 ----------------

	/**
	 * 本机sim卡的运营商，根据sim卡的 MCC+MNC 判断
	 */
	public static Carrier getCarrier() {
		TelephonyManager tm = getTelephonyManager();
		String operator = null;
		if (tm != null) {
			try {
				operator = tm.getSimOperator();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(operator)) {
			String imsi = getImsi();
			if (imsi.length() >= 5) {
				operator = imsi.substring(0, 5);
			}
		}
		return carrierFromOperator(operator);
	}

	private static Carrier carrierFromOperator(String operator) {
		if (operator == null) {
			return Carrier.none;
		}
		switch (operator) {
			case "46000":
			case "46002":
			case "46004":
			case "46007":
			case "46008":
			case "46020":
				return Carrier.cm;
			case "46001":
			case "46006":
			case "46009":
				return Carrier.cu;
			case "46003":
			case "46005":
			case "46011":
				return Carrier.ct;
			default:
				return Carrier.none;
		}
	}

	/**
	 * 按手机号号段判断运营商，不是有效手机号时为 none
	 */
	public static Carrier getCarrierFromPhone(String phone) {
		if (phone == null) {
			return Carrier.none;
		}
		phone = phone.trim();
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		if (!isValidPhoneNumber(phone)) {
			return Carrier.none;
		}
		// 170 号段按第四位区分运营商
		String prefix = phone.startsWith("170") || phone.startsWith("1349") ? phone.substring(0, 4) : phone.substring(0, 3);
		if (CM_PREFIXES.contains(prefix)) {
			return Carrier.cm;
		}
		if (CU_PREFIXES.contains(prefix)) {
			return Carrier.cu;
		}
		if (CT_PREFIXES.contains(prefix)) {
			return Carrier.ct;
		}
		return Carrier.none;
	}

	public static Carrier getCarrier(String phone) {
		return getCarrierFromPhone(phone);
	}

	public static Carrier getCurrentCarrier() {
		return getCarrier();
	}

	public static Carrier getServiceType() {
		return getCarrier();
	}

	public static boolean isCmcc() {
		return getCarrier() == Carrier.cm;
	}

	public static boolean isCtcc() {
		return getCarrier() == Carrier.ct;
	}

	public static boolean isCucc() {
		return getCarrier() == Carrier.cu;
	}

	// 彩铃按本机运营商提供
	public static boolean isCmccCailingEnabled() {
		return isCmcc();
	}

	public static boolean isCtccCailingEnabled() {
		return isCtcc();
	}

	public static boolean isCuccCailingEnabled() {
		return isCucc();
	}

	public static boolean canShowCuCailing() {
		return isCucc();
	}

	public static boolean isUnicomSim() {
		return isCucc();
	}

	/**
	 * 联通取号（unikey 换手机号）要走联通的移动数据网络，不在移动网络时排除
	 */
	public static boolean isUnicomExcluded() {
		return !NetworkStateUtil.isMobileNetwork();
	}

	public static boolean isValidPhoneNumber(String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isPhoneNumber(String phone) {
		return isValidPhoneNumber(phone);
	}

	public static String randomDigits(int count) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * 开通包月的自动续费提示
	 */
	public static void setupAutoPayTips(Context context, TextView view) {
		if (view == null) {
			return;
		}
		String text = "开通后按月自动续费，可随时退订";
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int index = text.indexOf("自动续费");
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), index, index + 4,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		view.setText(builder);
		view.setVisibility(View.VISIBLE);
	}

	// ---------------- 安装包 ----------------

	public static boolean isPackageInstalled(String packageName) {
		if (appContext == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			appContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isAppInstalled(String packageName) {
		return isPackageInstalled(packageName);
	}

	/**
	 * 已安装某个视频应用时上报
	 */
	public static void checkVideoPackage(String packageName) {
		if (isPackageInstalled(packageName)) {
			MobclickAgent.onEvent(appContext, "video_package_installed", packageName);
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean hasWriteSettingsPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(context);
		}
		return true;
	}

	/**
	 * Android 7.0 起通过 FileProvider（authority 为 包名.fileprovider）给出文件uri
	 */
	public static Uri getFileUri(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	public static Uri getFileUriFromPath(String path) {
		return getFileUri(new File(path));
	}

	public static void installApk(String path) {
		if (appContext == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
			Logger.w(TAG, "installApk, file not found: " + path);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getFileUriFromPath(path), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		appContext.startActivity(intent);
	}

	public static void scanMediaFile(String path) {
		if (appContext == null || TextUtils.isEmpty(path)) {
			return;
		}
		MediaScannerConnection.scanFile(appContext, new String[]{path}, null, null);
	}

	// ---------------- 界面 ----------------

	public static int dp2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(float dp) {
		return dp2px(dp);
	}

	public static int dpToPx(float dp) {
		return dp2px(dp);
	}

	public static int px2dp(float px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return dp2px(24);
	}

	public static boolean isDarkMode(Context context) {
		int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return mode == Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * 配置变化(如旋转屏幕)后按新的屏幕大小重新设置 helper 中对话框的大小。
	 * ViewHolderHelper 不带对话框，主界面也没有赋值(传入 null)，所以没有要调整的。
	 */
	public static void setDialogLayout(ViewHolderHelper helper) {
	}

	public static boolean isNightMode() {
		return appContext != null && isDarkMode(appContext);
	}

	/**
	 * 状态栏深色文字需要 Android 6.0；深色模式下也不使用
	 */
	public static boolean isLightStatusBarUnsupported(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isDarkMode(context);
	}

	public static boolean skipLightStatusBar(Context context) {
		return isLightStatusBarUnsupported(context);
	}

	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftInput(View view) {
		hideKeyboard(view);
	}

	public static void showKeyboard(View view) {
		if (view == null) {
			return;
		}
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showSoftInput(View view) {
		showKeyboard(view);
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(appContext != null ? appContext.getResources() : Resources.getSystem(), bitmap);
	}

	public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, quality, out);
			out.flush();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	// ---------------- 格式化 ----------------

	/**
	 * 时长（秒）显示为 mm:ss
	 */
	public static String formatDuration(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 次数超过一万显示为“x.x万”，超过一亿显示为“x.x亿”
	 */
	public static String formatPlayCount(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		if (count < 100000000) {
			return trimZero(count / 10000.0) + "万";
		}
		return trimZero(count / 100000000.0) + "亿";
	}

	public static String formatCount(int count) {
		return formatPlayCount(count);
	}

	private static String trimZero(double value) {
		String s = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	/**
	 * 相对时间：刚刚、x分钟前、x小时前、昨天、MM-dd、yyyy-MM-dd
	 */
	public static String formatRelativeTimeAgo(Date date) {
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (isSameDay(date, new Date())) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		if (isYesterday(date)) {
			return "昨天";
		}
		if (isSameYear(date, new Date())) {
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String formatChineseDate(Date date) {
		return formatRelativeTimeAgo(date);
	}

	public static String formatCommentTime(Date date) {
		return formatRelativeTimeAgo(date);
	}

	/**
	 * 聊天时间：今天 HH:mm，昨天 HH:mm，M月d日 HH:mm，更早的带年份
	 */
	public static String formatDateTime(Date date) {
		if (date == null) {
			return "";
		}
		Date now = new Date();
		String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (isSameDay(date, now)) {
			return time;
		}
		if (isYesterday(date)) {
			return "昨天 " + time;
		}
		if (isSameYear(date, now)) {
			return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA).format(date);
	}

	public static String getCurrentTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static boolean isSameDay(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return false;
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean isYesterday(Date date) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);
		return isSameDay(date, c.getTime());
	}

	private static boolean isSameYear(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	// ---------------- 评论防刷 ----------------

	/**
	 * 与最近几条评论相比，去掉空白和标点后相同，或只差很少几个字，都算重复。
	 * 没有重复时记下这条，等 checkCommentInterval 通过后再计入最近评论。
	 */
	public static synchronized boolean isRepeatedComment(String comment) {
		String text = normalizeComment(comment);
		for (String recent : recentComments) {
			int distance = editDistance(text, recent);
			int limit = Math.max(text.length(), recent.length()) / 5;
			if (distance <= limit) {
				return true;
			}
		}
		pendingComment = text;
		return false;
	}

	public static boolean isSimilarToRecent(String comment) {
		return isRepeatedComment(comment);
	}

	public static synchronized boolean checkCommentInterval(long now) {
		if (lastCommentTime > 0 && now - lastCommentTime < COMMENT_INTERVAL) {
			return false;
		}
		lastCommentTime = now;
		if (pendingComment != null) {
			recentComments.add(pendingComment);
			if (recentComments.size() > RECENT_COMMENT_COUNT) {
				recentComments.remove(0);
			}
			pendingComment = null;
		}
		return true;
	}

	public static boolean tryAcquire(long now) {
		return checkCommentInterval(now);
	}

	private static String normalizeComment(String comment) {
		if (comment == null) {
			return "";
		}
		return comment.replaceAll("[\\s\\p{P}\\p{S}]", "");
	}

	private static int editDistance(String a, String b) {
		int[] prev = new int[b.length() + 1];
		int[] cur = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			prev[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			cur[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
			}
			int[] tmp = prev;
			prev = cur;
			cur = tmp;
		}
		return prev[b.length()];
	}

	// ---------------- 文件名与编码 ----------------

	/**
	 * 文件名安全的 Base64（URL_SAFE，无换行）
	 */
	public static String base64Encode(String text) {
		if (text == null) {
			return "";
		}
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * 歌名-歌手，去掉文件名中不允许的字符；有一项为空时只用另一项
	 */
	public static String buildFileName(String name, String artist) {
		String n = name == null ? "" : name.trim();
		String a = artist == null ? "" : artist.trim();
		String fileName;
		if (n.length() == 0) {
			fileName = a;
		} else if (a.length() == 0) {
			fileName = n;
		} else {
			fileName = n + "-" + a;
		}
		return fileName.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
	}

	/**
	 * 铃声下载后的文件名（不含扩展名）：歌名-歌手，两者都为空时为 rid，与 DownloadManager 的缓存文件同名
	 */
	public static String buildRingFileName(RingData ring) {
		String fileName = buildFileName(ring.name, ring.artist);
		return fileName.length() == 0 ? ring.rid : fileName;
	}

	/**
	 * 下载缓存文件重名时用的文件名（不含扩展名）：歌名-歌手截短后加 "_rid"，与 DownloadManager 的规则相同
	 */
	public static String buildFileNameForRing(RingData ring) {
		String id = "_" + ring.rid;
		return truncateUtf8(buildFileName(ring.name, ring.artist), 250 - id.length()) + id;
	}

	/**
	 * 铃声的封面：铃声自己的封面，没有时用视频封面，都没有时为空串
	 */
	public static String getCoverUrl(RingData ring) {
		if (ring == null) {
			return "";
		}
		if (!TextUtils.isEmpty(ring.ringCover)) {
			return ring.ringCover;
		}
		return ring.coverUrl == null ? "" : ring.coverUrl;
	}

	/**
	 * 带视频的铃声（有视频地址）
	 */
	public static boolean isVideoRing(RingData ring) {
		return ring != null && !TextUtils.isEmpty(ring.getVideoUrl());
	}

	/**
	 * 列表中正在播放的铃声所在的行；列表为空时为 0
	 */
	public static int getCurrentPlayIndex(int position, DDList list) {
		if (list == null || list.size() == 0 || position < 0) {
			return 0;
		}
		return position;
	}

	/**
	 * 截短到UTF-8编码不超过 maxBytes 字节，不截断字符
	 */
	public static String truncateUtf8(String text, int maxBytes) {
		if (text == null) {
			return "";
		}
		int bytes = 0;
		int i = 0;
		while (i < text.length()) {
			int cp = text.codePointAt(i);
			int len = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
			if (bytes + len > maxBytes) {
				break;
			}
			bytes += len;
			i += Character.charCount(cp);
		}
		return text.substring(0, i);
	}

	/**
	 * 只保留汉字、字母、数字和空格
	 */
	public static String filterAllowedChars(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 与 HttpClient2.encryptParam 相同：开启DES时加密后再做URL编码
	 */
	public static String encryptIfEnabled(String param) {
		if (TextUtils.isEmpty(param) || !NativeDES.isDesEnabled()) {
			return param;
		}
		try {
			return URLEncoder.encode(new NativeDES().Encrypt(param), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return param;
		}
	}

	// ---------------- 配置 ----------------

	/**
	 * 连续播放：搜索 playmode2 会关闭，playmode1 恢复
	 */
	public static boolean isContinuousPlay() {
		return PrefsUtils.getIntPref(appContext, "playmode", 1) != 2;
	}

	/**
	 * 视频功能是否开启，服务器配置 video_enable
	 */
	public static boolean isVideoEnabled() {
		return ServerConfig.getInstance().getBoolean(ServerConfig.VIDEO_ENABLE);
	}

	/**
	 * 系统设置里有 mms_sound 项的ROM，短信铃声要同时写这一项
	 */
	public static boolean shouldSetMmsSound() {
		if (appContext == null) {
			return false;
		}
		try {
			return Settings.System.getString(appContext.getContentResolver(), "mms_sound") != null;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------- 统计 ----------------

	public static void reportError(String error) {
		Logger.e(TAG, error);
		if (appContext != null) {
			MobclickAgent.reportError(appContext, error);
		}
	}

	public static void logEventValue(Context context, String eventId, Map<String, String> map, int value) {
		MobclickAgent.onEventValue(context, eventId, map, value);
	}

	public static void reportEventWithDuration(Context context, String eventId, Map<String, String> map, int value) {
		logEventValue(context, eventId, map, value);
	}

	/**
	 * 用户反馈：内容和联系方式作为 user_feedback 日志发到服务器
	 */
	public static void sendDefaultFeedback(String feedback, String contact) {
		HttpClient2.sendLogAsync("user_feedback", feedback == null ? "" : feedback,
				"&contact=" + HttpClient2.urlEncode(contact == null ? "" : contact));
	}

	// ---------------- 客服 ----------------

	/**
	 * 显示客服QQ（服务器配置 common_service_qq），可复制到剪贴板
	 */
	public static void showQqGroupDialog(final FragmentActivity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final String qq = ServerConfig.getInstance().getString(ServerConfig.COMMON_SERVICE_QQ);
		new MessageDialog.DialogBuilder(activity)
				.setTitle("联系客服")
				.setMessage("客服QQ：" + qq)
				.setPositiveButton("复制QQ号", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboard != null) {
							clipboard.setPrimaryClip(ClipData.newPlainText("qq", qq));
							ToastUtils.show("已复制QQ号");
						}
					}
				})
				.setNegativeButton("取消", null)
				.create()
				.show();
	}

	// ---------------- xml属性 ----------------

	/**
	 * 属性不存在时返回空串
	 */
	public static String getStringAttr(NamedNodeMap attrs, String name) {
		String value = getAttr(attrs, name);
		return value != null ? value : "";
	}

	/**
	 * 属性不存在时返回默认值；存在但为空时返回空串
	 */
	public static String getStringAttrWithDefault(NamedNodeMap attrs, String name, String def) {
		String value = getAttr(attrs, name);
		return value != null ? value : def;
	}

	public static String getStringAttrOrDefault(NamedNodeMap attrs, String name, String def) {
		return getStringAttrWithDefault(attrs, name, def);
	}

	public static int getIntAttr(NamedNodeMap attrs, String name, int def) {
		String value = getAttr(attrs, name);
		if (TextUtils.isEmpty(value)) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long getLongAttr(NamedNodeMap attrs, String name, long def) {
		String value = getAttr(attrs, name);
		if (TextUtils.isEmpty(value)) {
			return def;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String getAttr(NamedNodeMap attrs, String name) {
		if (attrs == null) {
			return null;
		}
		Node node = attrs.getNamedItem(name);
		return node != null ? node.getNodeValue() : null;
	}
}
