/*
 * Reads and writes the phone's ringtone, notification and alarm choices. Static methods write a
 * chosen Uri into Settings.System, adding extra keys for particular brands and dual-SIM slots, and
 * return false when a write throws. Other static methods send a RingData to one of two set-ring
 * dialogs, first adding it to a favourite list if asked. Instance methods use the constructor's
 * Context to query RingtoneManager and the MediaStore audio table. They then match the current
 * default Uri's file path against the queried rows, internal volume before external. When nothing
 * matches, a RingtoneInfo with an empty path and a localised "unknown" title is returned.
 */
package com.soldaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.ui.settings.SetRingV2Dialog;
import com.soldaren.util.widget.ToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SystemRingtoneUtils {
	private static final String LOG_TAG = "SystemRingtoneUtils";
	/**
	 * Filled only by getDefaultRingtones, which sets every field, using an empty-path RingtoneInfo
	 * with an "unknown" title when no row matched. As an inner class it can be created only with
	 * an enclosing SystemRingtoneUtils.
	 */
	public class DefaultRingtones {
		public RingtoneInfo ringtone = null;
		public RingtoneInfo notification = null;
		public RingtoneInfo alarm = null;
	}
	/**
	 * One audio row as read by queryRingtoneItems, which turns a null path or title into an empty
	 * string. The duration comes from the MediaStore duration column read as an int, and is 0 in
	 * the "unknown" fallbacks.
	 */
	public class RingtoneInfo {
		public String path;
		public String title;
		public int duration;
		
		public RingtoneInfo() {}
		public RingtoneInfo(String path, String title, int duration) {
			this.path = path;
			this.title = title;
			this.duration = duration;
		}
	}
	
	/**
	 * Supplies the content resolver and resources for every instance method; the static methods
	 * take their own Context instead.
	 */
	private Context context;
	
	public SystemRingtoneUtils(Context context) {
		this.context = context;
	}

	/**
	 * Returns the file path behind a Uri. A file-scheme Uri gives its path directly; any other Uri
	 * is queried for the MediaStore DATA column of its first row. A null Uri, a null cursor or a
	 * thrown exception gives an empty string.
	 */
	private String getPathFromUri(Uri uri) {
		if (null == uri) {
			return "";
		}
		if (uri.toString().startsWith("file") && uri.toString().length() > 8) {
			return uri.getPath();
		}

		String path = "";
		String[] filePathColumn = { Media.DATA };

		ContentResolver contentResolver = context.getContentResolver();
		try {
			Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
			if (cursor == null) {
				return "";
			}
			// The inner finally closes the cursor even when reading throws; the outer catch then
			// turns that failure into an empty string.
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(Media.DATA);
					if (columnIndex != -1) {
						path = cursor.getString(columnIndex);
					}
				}
			} finally {
				cursor.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Requests the write-system-settings permission first and opens the set-ring dialog only when
	 * it is granted; on denial it shows a toast and nothing else. The callbacks run later, after
	 * this method has returned.
	 */
	private static void setRingWithPermission(final Context context, final RingData data, final String from, final boolean isFavoriteRing) {
		AndPermission.with(context).setting().write()
			.onGranted(new Action<Void>() {
				@Override
				public void onAction(Void v) {
					showSetRingDialog(context, data, from, isFavoriteRing);
				}
			})
			.onDenied(new Action<Void>() {
				@Override
				public void onAction(Void data) {
					ToastUtils.showToast("修改铃声需开启‘修改系统设置’权限");
				}
			})
			.start();
	}

	/**
	 * 设置闹铃
	 * @return 调用设置接口是否成功
	 */
	public static boolean setAlarmRingtone(Context context, Uri newUri, String title) {
		// Only OPPO and vivo brands get a write; on any other brand nothing is written and true is
		// still returned. A null Uri stores null under the brand key, and the brand is compared
		// ignoring case.
		try {
			if (Build.BRAND.equalsIgnoreCase("OPPO")) {
				String alarmName;
				// The key name depends on RomUtils.isOplus(), so the same brand can get either of
				// two keys.
				if (com.soldaren.tools.os.RomUtils.isOplus()) {
					alarmName = "oplus_customize_default_alarm";
				} else {
					alarmName = "oppo_default_alarm";
				}

				Settings.System.putString(context.getContentResolver(), alarmName, newUri != null ? newUri.toString() : null);
			}

			if (Build.BRAND.equalsIgnoreCase("vivo")) {
				String alarmName = "bbk_alarm_alert";
				Settings.System.putString(context.getContentResolver(), alarmName, newUri != null ? newUri.toString() : null);
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 设置来电铃声
	 */
	public static boolean setSystemRingtone(Context context, Uri out, String path, String title) {
		// A write that throws gives false, and keys written before it stay set.
		try {
			if (out != null) {
				Logger.log(LOG_TAG, "setManufacturerRingtoneRing, ringtone uri:" + out.toString());
			}
			// The standard RINGTONE key is written only for a non-null Uri, while each brand key
			// below stores null when the Uri is null.
			if (out != null) {
				Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, out.toString());
			}

			if (Build.BRAND.equalsIgnoreCase("OPPO")) {
				Settings.System.putString(context.getContentResolver(), "ringtone_sim2", out != null ? out.toString() : null);
			}
			if (Build.BRAND.equalsIgnoreCase("vivo")) {
				Logger.log(LOG_TAG, "修改 Settings.System：ringtone_sim2 字段 ");
				Settings.System.putString(context.getContentResolver(), "ringtone_sim2", out != null ? out.toString() : null);
			}

			// This check uses MANUFACTURER, while the other checks use BRAND.
			if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
				Settings.System.putString(context.getContentResolver(), "ringtone2", out != null ? out.toString() : null);
			}

			if (Build.BRAND.equalsIgnoreCase("samsung")) {
				Settings.System.putString(context.getContentResolver(), "ringtone_2", out != null ? out.toString() : null);
				// Besides the Uri, this brand also gets a query string built from the URL-encoded
				// path and title plus two fixed flags, stored under a second key.
				String params = "?path=" + StringUtils.urlEncode(path) + "&title=" + StringUtils.urlEncode(title) + "&is_drm=0&is_cached=1";
				Logger.log(LOG_TAG, "params:" + params);
				Settings.System.putString(context.getContentResolver(), "ringtone_2_CONSTANT_PATH", params);
			}
			if (Build.BRAND.equalsIgnoreCase("TCT")) {
				Settings.System.putString(context.getContentResolver(), "ringtone2", out != null ? out.toString() : null);
			}

			// A non-empty property value other than the default "unknow" leads to per-SIM writes
			// for subscription ids 0 and 1. Their results are ignored, so a failed reflective call
			// still ends in true.
			String result = SystemPropertyUtils.get("ro.qiku.product.type", "unknow");
			if (!StringUtils.isEmpty(result) && !result.equals("unknow")) {
				setRingtoneForSubId(context, 0, out);
				setRingtoneForSubId(context, 1, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

    /**
     * 设置短信铃声
     * @return 调用设置接口是否成功
     */
    public static boolean setMessageSounds(Context context, Uri newUri, String path, String title) {
        try {
            if (Build.BRAND.equalsIgnoreCase("vivo")) {
				String sunkey = "message_sound";
				Settings.System.putString(context.getContentResolver(), sunkey, newUri != null ? newUri.toString() : null);
				sunkey = "message_sound_sim2";
				Settings.System.putString(context.getContentResolver(), sunkey, newUri != null ? newUri.toString() : null);
			}
            if (Build.BRAND.equalsIgnoreCase("OPPO")) {
                Settings.System.putString(context.getContentResolver(),"notification_sim2" , newUri != null ? newUri.toString() : null);
                String alarmName;
                if (com.soldaren.tools.os.RomUtils.isOplus()) {
                    alarmName = "oplus_customize_sms_notification_sound";
                } else {
                    alarmName = "oppo_sms_notification_sound";
                }
                Settings.System.putString(context.getContentResolver(), alarmName, newUri != null ? newUri.toString() : null);
			}
			if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
				Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_1", newUri != null ? newUri.toString() : null);
				Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_2", newUri != null ? newUri.toString() : null);
				Settings.System.putString(context.getContentResolver(), "sms_received_sound", newUri != null ? newUri.toString() : null);
			}
			//对应MMS
			if (CommonUtils.shouldSetMmsSound()) {
				Settings.System.putString(context.getContentResolver(), "mms_sound", newUri != null ? newUri.toString() : null);
				Settings.System.putString(context.getContentResolver(), "mms_sound_file_path", path);
			}

			//三星通知铃声设置
			if (Build.BRAND.equalsIgnoreCase("samsung")) {
				Settings.System.putString(context.getContentResolver(), "notification_sound_2", newUri != null ? newUri.toString() : null);
				String params = "?path=" + StringUtils.urlEncode(path) + "&title=" + StringUtils.urlEncode(title) + "&is_drm=0&is_cached=1";
				Settings.System.putString(context.getContentResolver(), "notification_sound_2_CONSTANT_PATH", params);
			}
        } catch (Exception e) {
            e.printStackTrace();
			return false;
        }

        return true;
    }

	/**
	 * Returns false when RingtoneManager has no public setActualRingtoneUriBySubId method or the
	 * call throws; the method is static, hence the null receiver passed to invoke.
	 */
	private static boolean setRingtoneForSubId(Context context,int subId, Uri uri) {
		// 通过反射调用按SIM卡设置铃声的隐藏接口
		try {
			Class<?> classRingtone = RingtoneManager.class;
			Method method = classRingtone.getMethod("setActualRingtoneUriBySubId", Context.class, int.class, Uri.class);
			method.invoke(null, context, subId, uri);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setAsRingtone(Context context, final RingData ring, String from) {
		setRingtoneMaybeFavorite(context, ring, from, false);
	}

	/**
	 * A null ring is ignored; otherwise the dialog opens straight away, without the permission
	 * request that setRingWithPermission makes.
	 */
	public static void setRingtoneMaybeFavorite(Context context, final RingData ring, String from, boolean isFavoriteRing) {
		if (ring == null) {
			return;
		}
		showSetRingDialog(context, ring, from, isFavoriteRing);
	}

	/**
	 * The ring is added to the favourite list before the dialog opens, so it stays there even if
	 * the dialog is closed without setting anything. RingtoneUtil.isNewSetMethodEnabled chooses
	 * between the V2 dialog and the older one.
	 */
	private static void showSetRingDialog(Context context, RingData ring, String from, boolean isFavoriteRing) {
		if (isFavoriteRing) {
			ModuleManager.getUserListManager().addRingToList(ring, "favorite_ring_list");
		}
		if (RingtoneUtil.isNewSetMethodEnabled(context)) {
			new SetRingV2Dialog(context, ring, from).show();
		} else {
			new SetRingDialog(context, ring, from).show();
		}
	}
	
	public Ringtone getDefaultRingtone(int type) {
		return RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, type));
	}

	/**
	 * 获取第i个铃声
	 * @param i 第i个铃声
	 * @return 第i个铃声
	 */
	public Ringtone getRingtoneAt(int type, int i) {
		// A new manager is built on each call, so i indexes a freshly loaded list for the given
		// type every time.
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(type);
		return manager.getRingtone(i);
	}

	/**
	 * 根据uri获取铃声
	 * @param uriStr 指定铃声位置
	 * @return 相应的铃声
	 */
	public Ringtone getRingtoneFromUri(int type, String uriStr) {
		new RingtoneManager(context).setType(type);
		Uri uri = Uri.parse(uriStr);
		return RingtoneManager.getRingtone(context, uri);
	}

	public List<Ringtone> getAllRingtones(int type) {
		List<Ringtone> ringtones = new ArrayList<Ringtone>();
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(type);
		// Builds one Ringtone per cursor row for indexes 0 to count-1; the finally block closes
		// the cursor even if building one throws.
		Cursor cursor = manager.getCursor();
		try {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				ringtones.add(manager.getRingtone(i));
			}
		} finally {
			cursor.close();
		}
		return ringtones;
	}

	public List<String> getRingtoneTitles(int type) {
		List<String> titles = new ArrayList<String>();
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(type);
		Cursor cursor = manager.getCursor();
		try {
			// Titles are read in cursor order from the manager's title column; an empty cursor
			// gives an empty list.
			if (cursor.moveToFirst()) {
				do {
					titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return titles;
	}

	/**
	 * 获取第i个铃声的Uri字符串表示
	 * @param i 指定第i个铃声
	 * @param defReturn 没有找到铃声的情况下的默认返回值
	 * @return 该铃声的Uri，可以通过Uri.parse来转换
	 */
	public String getRingtoneUriString(int type, int i, String defReturn) {
		// defReturn is returned unchanged when the manager has no Uri for index i.
		String res = defReturn;
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(type);
		Uri uri = manager.getRingtoneUri(i);
		if (uri != null) {
			res = uri.toString();
		}
		return res;
	}

	/**
	 * Lists the audio rows flagged for the given type in ascending _ID order; isSdkStatus set to
	 * true queries the internal volume, and false queries the external one. Returns null when the
	 * query throws or yields no cursor, and an empty list when no row matches.
	 */
	public List<RingtoneInfo> queryRingtoneItems(int type, boolean isSdkStatus) {
		String selection = "";

		List<RingtoneInfo> out = new ArrayList<>();

		ContentResolver resolver = context.getContentResolver();
		// Each flag is tested with != ? bound to "0", so any non-zero flag selects a row. TYPE_ALL
		// ORs the three flags and needs three "0" arguments, which is why it gets its own query
		// call below.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				selection = Media.IS_RINGTONE + " != ?";
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				selection = Media.IS_NOTIFICATION + " != ?";
				break;
			case RingtoneManager.TYPE_ALARM:
				selection = Media.IS_ALARM + " != ?";
				break;
			case RingtoneManager.TYPE_ALL:
				selection = Media.IS_RINGTONE + " != ? or " + Media.IS_NOTIFICATION + " != ? or " + Media.IS_ALARM + " != ?";
				break;
		}

		Cursor cursor = null;
		try {
			if (type != RingtoneManager.TYPE_ALL) {
				cursor = resolver.query(
						isSdkStatus ? Media.INTERNAL_CONTENT_URI : Media.EXTERNAL_CONTENT_URI,
						new String[]{Media._ID, Media.DATA, Media.TITLE, Media.DURATION},
						selection,
						new String[]{"0"},
						Media._ID + " asc");
			} else {
				cursor = resolver.query(
						isSdkStatus ? Media.INTERNAL_CONTENT_URI : Media.EXTERNAL_CONTENT_URI,
						new String[]{Media._ID, Media.DATA, Media.TITLE, Media.DURATION},
						selection,
						new String[]{"0", "0", "0"},
						Media._ID + " asc");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor == null) {
			return null;
		}

		// Null paths and titles become empty strings so that matching code can call
		// equalsIgnoreCase on them without a null check.
		while (cursor.moveToNext()) {
			RingtoneInfo item = new RingtoneInfo();
			item.path = cursor.getString(cursor.getColumnIndex(Media.DATA));
			if (item.path == null) {
				item.path = "";
			}
			item.title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
			if (item.title == null) {
				item.title = "";
			}
			item.duration = cursor.getInt(cursor.getColumnIndex(Media.DURATION));
			out.add(item);
		}
		cursor.close();

		return out;
	}

	/**
	 * Finds the row for the current default of a type by comparing file paths case-insensitively,
	 * first on the internal volume and then on the external one; the first match wins. For
	 * example, a default whose DATA path is /system/media/audio/a.ogg returns the internal row
	 * with that path before the external list is queried.
	 */
	public RingtoneInfo getDefaultRingtoneItem(int type) {
		String path = "";
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
		if (null == uri) {
			path = "";
		}
		else {
			path = getPathFromUri(uri);
		}

		// 先查system分区的铃声，再查外置存储的铃声
		List<RingtoneInfo> ringtones = queryRingtoneItems(type, true);
		if (null != ringtones) {
			for (RingtoneInfo ringtone : ringtones) {
				// The uri check stops a null default from matching rows whose path is empty, since
				// path is also empty in that case.
				if (uri != null && ringtone.path.equalsIgnoreCase(path)) {
					return ringtone;
				}
			}
		}

		ringtones = queryRingtoneItems(type, false);
		if (null != ringtones) {
			for (RingtoneInfo ringtone : ringtones) {
				if (uri != null && ringtone.path.equalsIgnoreCase(path)) {
					return ringtone;
				}
			}
		}

		// Any type other than these three cases keeps an empty title.
		String title = "";
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				title = context.getResources().getString(R.string.unknown_ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				title = context.getResources().getString(R.string.unknown_notification);
				break;
			case RingtoneManager.TYPE_ALARM:
				title = context.getResources().getString(R.string.unknown_alarm);
				break;
		}
		RingtoneInfo unknown = new RingtoneInfo("", title, 0);
		return unknown;
	}

	/**
	 * Resolves all three defaults to paths, then scans the TYPE_ALL rows of the internal volume
	 * and then the external one. Later matches overwrite earlier ones, so an external row with the
	 * same path wins over an internal one, which is the reverse of getDefaultRingtoneItem.
	 */
	public DefaultRingtones getDefaultRingtones() {
		String defRingtonePath = "";
		String defNotificationPath = "";
		String defAlarmPath = "";
		// 首先得到当前默认的铃声，闹铃和通知
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		if (null == uri) {
			defRingtonePath = "";
		}
		else {
			defRingtonePath = getPathFromUri(uri);
		}

		// On OPPO the notification default is read from a brand key rather than through
		// RingtoneManager; an empty or null value counts as no default.
		if (Build.BRAND.equalsIgnoreCase("OPPO")) {
			String notification = Settings.System.getString(context.getContentResolver(), "oppo_sms_notification_sound");
			if (StringUtils.isEmpty(notification)) {
				uri = null;
			} else {
				uri = Uri.parse(notification);
			}
		} else {
			uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		}
		if (null == uri) {
			defNotificationPath = "";
		}
		else {
			defNotificationPath = getPathFromUri(uri);
		}

		uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
		if (null == uri) {
			defAlarmPath = "";
		}
		else {
			defAlarmPath = getPathFromUri(uri);
		}

		Logger.log(LOG_TAG, "def Ringtone: " + defRingtonePath);
		Logger.log(LOG_TAG, "def notification: " + defNotificationPath);
		Logger.log(LOG_TAG, "def alarm: " + defAlarmPath);

		DefaultRingtones result = new DefaultRingtones();


		// 先查system分区的铃声，再查外置存储的铃声
		List<RingtoneInfo> ringtones = queryRingtoneItems(RingtoneManager.TYPE_ALL, true);
		if (null != ringtones) {
			for (RingtoneInfo ringtone : ringtones) {
				// Empty default paths are skipped so that rows with an empty path are never taken
				// as a match.
				if (!StringUtils.isEmpty(defRingtonePath) && ringtone.path.equalsIgnoreCase(defRingtonePath)) {
					result.ringtone = ringtone;
				}
				if (!StringUtils.isEmpty(defNotificationPath) && ringtone.path.equalsIgnoreCase(defNotificationPath)) {
					result.notification = ringtone;
				}
				if (!StringUtils.isEmpty(defAlarmPath) && ringtone.path.equalsIgnoreCase(defAlarmPath)) {
					result.alarm = ringtone;
				}
			}
		}

		ringtones = queryRingtoneItems(RingtoneManager.TYPE_ALL, false);
		if (null != ringtones) {
			for (RingtoneInfo ringtone : ringtones) {
				if (!StringUtils.isEmpty(defRingtonePath) && ringtone.path.equalsIgnoreCase(defRingtonePath)) {
					result.ringtone = ringtone;
				}
				if (!StringUtils.isEmpty(defNotificationPath) && ringtone.path.equalsIgnoreCase(defNotificationPath)) {
					result.notification = ringtone;
				}
				if (!StringUtils.isEmpty(defAlarmPath) && ringtone.path.equalsIgnoreCase(defAlarmPath)) {
					result.alarm = ringtone;
				}
			}
		}

		// Any default left unmatched gets an empty-path entry with its "unknown" title, so no
		// field is null on return.
		if (result.alarm == null) {
			result.alarm = new RingtoneInfo("", context.getResources().getString(R.string.unknown_alarm), 0);
		}
		if (result.notification == null) {
			result.notification = new RingtoneInfo("", context.getResources().getString(R.string.unknown_notification), 0);
		}
		if (result.ringtone == null) {
			result.ringtone = new RingtoneInfo("", context.getResources().getString(R.string.unknown_ringtone), 0);
		}

		return result;
	}

	/**
	 * Sets the default for the type through RingtoneManager. A failure is printed and logged but
	 * not passed on, so callers can't tell whether it worked.
	 */
	public void setDefaultRingtone(int type, Uri newUri, String path, String title) {
		try {
			RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
		}
		catch(Exception e) {
			e.printStackTrace();
			Logger.logException(e);
		}
        // Runs only for notifications, and runs even when the call above failed.
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            setMessageSounds(context, newUri, path, title);
        }
	}
}
