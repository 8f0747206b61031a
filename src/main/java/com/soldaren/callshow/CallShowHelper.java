/*
 * Stores and reads call-show settings, either for one phone number or for a reserved row whose
 * _phone is "globalphone", and starts or wakes the call-show service. PhoneCallShow and
 * GlobalCallShow are thin public facades. Each of their setters builds ContentValues in a private
 * writer and then goes through upsertValues, which normalizes the phone key and then tries an
 * update before falling back to an insert. Reads go through the same content URI and turn each row
 * into a CallShowInfo in parseCursor. Slot 2 means all slots: the writers then fill the base
 * column and both slot columns, while slot 0 or 1 touches only that slot's columns.
 */
package com.soldaren.callshow;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.soldaren.callshow.model.CallShowInfo;
import com.soldaren.callshow.service.CallShowPresenter;
import com.soldaren.callshow.service.CallShowService;
import com.soldaren.callshow.ui.AbstractContentView;
import com.soldaren.callshow.ui.ContactContentView;
import com.soldaren.callshow.ui.PhoneButtonView;

import java.util.ArrayList;
import java.util.List;

public class CallShowHelper {
	private static final String KEY_SLOT_DISTINGUISH_ENABLE = "slot_distinguish_enable";

	private static final String TAG = "CallShowHelper";
	private CallShowHelper() {}

	/**
	 * 是否区分卡槽
	 */
	public static boolean isSlotDistinguishEnabled(Context context) {
		// Reads the "module_call_show" preferences file and returns false when the key has never
		// been written.
		SharedPreferences sp = context.getSharedPreferences("module_call_show", Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_SLOT_DISTINGUISH_ENABLE, false);
	}

	/**
	 * Per-number settings. The setters that take no slot pass 2, so they write the base column and
	 * both slot columns at once.
	 */
	public static class PhoneCallShow {
		private PhoneCallShow() {

		}

		public static List<CallShowInfo> getAll(Context context) {
			return queryAll(context);
		}

		public static CallShowInfo getByPhone(Context context, String phone) {
			return queryByPhone(context, phone);
		}

		public static boolean setButtonConfig(Context context, String phone,
				Class<? extends PhoneButtonView> viewClass,
				String viewConf) {
			return setButtonConfigForSlot(context, phone, viewClass, viewConf, 2);
		}

		public static boolean setButtonConfigForSlot(Context context, String phone,
				Class<? extends PhoneButtonView> viewClass, String viewConf,
				int slot) {
			return CallShowHelper.setButtonConfig(context, phone, viewClass, viewConf, slot);
		}

		public static boolean setContentConfig(Context context, String phone,
				Class<? extends AbstractContentView> viewClass,
				String viewConf) {
			return setContentConfigForSlot(context, phone, viewClass, viewConf, 2);
		}

		public static boolean setContentConfigForSlot(Context context, String phone,
				Class<? extends AbstractContentView> viewClass, String viewConf,
				int slot) {
			return CallShowHelper.setContentConfig(context, phone, viewClass, viewConf, slot);
		}

		public static boolean setEnable(Context context, String phone, boolean enable) {
			return setEnableForSlot(context, phone, enable, 2);
		}

		public static boolean setEnableForSlot(Context context, String phone, boolean enable,
				int slot) {
			return CallShowHelper.setEnable(context, phone, enable, slot);
		}


		public static boolean setFlash(Context context, String phone, boolean enable) {
			return setFlashForSlot(context, phone, enable, 2);
		}

		public static boolean setFlashForSlot(Context context, String phone, boolean enable,
				int slot) {
			return CallShowHelper.setFlash(context, phone, enable, slot);
		}

		public static boolean setInfoConfig(Context context, String phone,
				Class<? extends ContactContentView> viewClass,
				String viewConf) {
			return setInfoConfigForSlot(context, phone, viewClass, viewConf, 2);
		}

		public static boolean setInfoConfigForSlot(Context context, String phone,
				Class<? extends ContactContentView> viewClass, String viewConf,
				int slot) {
			return CallShowHelper.setInfoConfig(context, phone, viewClass, viewConf, slot);
		}

		public static boolean upsertValues(Context context, String phone,
				@NonNull ContentValues values) {
			// upsertValues reads the key from the values themselves, so this overwrites any _phone
			// the caller put in and changes the caller's ContentValues object.
			values.put("_phone", phone);
			return CallShowHelper.upsertValues(context, values);
		}
	}

	/**
	 * Same operations applied to the "globalphone" row. queryAll leaves that row out, so global
	 * settings are read only through getGlobal.
	 */
	public static class GlobalCallShow {
		private GlobalCallShow() {}

		public static CallShowInfo getGlobal(Context context) {
			return queryByPhone(context, "globalphone");
		}

		public static boolean setGlobalButtonConfig(Context context,
				Class<? extends PhoneButtonView> viewClass,
				String viewConf) {
			return setGlobalButtonConfigForSlot(context, viewClass, viewConf, 2);
		}

		public static boolean setGlobalButtonConfigForSlot(Context context,
				Class<? extends PhoneButtonView> viewClass,
				String viewConf, int slot) {
			return CallShowHelper.setButtonConfig(
					context,
					"globalphone",
					viewClass,
					viewConf,
					slot);
		}

		public static boolean setGlobalContentConfig(Context context,
				Class<? extends AbstractContentView> viewClass,
				String viewConf) {
			return setGlobalContentConfigForSlot(context, viewClass, viewConf, 2);
		}

		public static boolean setGlobalContentConfigForSlot(Context context,
				Class<? extends AbstractContentView> viewClass,
				String viewConf, int slot) {
			return CallShowHelper.setContentConfig(
					context,
					"globalphone",
					viewClass,
					viewConf,
					slot);
		}

		public static boolean setGlobalEnable(Context context, boolean enable) {
			return setGlobalEnableForSlot(context, enable, 2);
		}

		public static boolean setGlobalEnableForSlot(Context context, boolean enable, int slot) {
			return CallShowHelper.setEnable(
					context,
					"globalphone",
					enable,
					slot);
		}

		public static boolean setGlobalFlash(Context context, boolean enable) {
			return setGlobalFlashForSlot(context, enable, 2);
		}

		public static boolean setGlobalFlashForSlot(Context context, boolean enable, int slot) {
			return CallShowHelper.setFlash(context,
					"globalphone",
					enable,
					slot);
		}

		public static boolean setGlobalInfoConfig(Context context,
				Class<? extends ContactContentView> viewClass,
				String viewConf) {
			return setGlobalInfoConfigForSlot(context, viewClass, viewConf, 2);
		}

		public static boolean setGlobalInfoConfigForSlot(Context context,
				Class<? extends ContactContentView> viewClass,
				String viewConf, int slot) {
			return CallShowHelper.setInfoConfig(context,
					"globalphone",
					viewClass,
					viewConf,
					slot);
		}

		public static boolean upsertGlobal(Context context, @NonNull ContentValues values) {
			// upsertValues also rejects a null context; this check only returns before values is
			// changed.
			if (context == null) {
				return false;
			}
			values.put("_phone", "globalphone");
			return CallShowHelper.upsertValues(context, values);
		}
	}

	/**
	 * 查询所有的数据（不包括全局）
	 *
	 * @return 数据列表
	 */
	public static @Nullable
	List<CallShowInfo> queryAll(Context context) {
		if (context == null) {
			return null;
		}
		// A null projection returns every column. The selection drops the global row.
		Cursor cursor = context.getContentResolver().query(CallShowContract.getContentUri(context),
				null,
				"_phone" + "!=?",
				new String[] {"globalphone"},
				null);
		// Returns null when the context is null or no cursor comes back, and an empty list when
		// the query matched nothing. If parsing throws partway, the rows already parsed are still
		// returned.
		List<CallShowInfo> dataList = null;
		if (cursor != null) {
			dataList = new ArrayList<>();
			try {
				while (cursor.moveToNext()) {
					CallShowInfo info = parseCursor(cursor);
					if (info != null) {
						dataList.add(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return dataList;
	}

	/**
	 * 查询该手机号
	 */
	private static @Nullable
	CallShowInfo queryByPhone(Context context, String phone) {
		if (context == null || TextUtils.isEmpty(phone)) {
			return null;
		}
		// Spaces are removed the same way upsertValues removes them when writing, so "12 34" finds
		// the row stored as "1234".
		phone = phone.replace(" ", "");
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		Cursor cursor = queryCursorByPhone(context, phone);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				String storedPhone = cursor.getString(cursor.getColumnIndex("_phone"));
				// The stored key must equal the normalized phone exactly before the row is parsed.
				if (TextUtils.isEmpty(storedPhone) || !storedPhone.equals(phone)) {
					return null;
				}
				return parseCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		// Also reached when no row matched or parsing threw.
		return null;
	}

	private static @Nullable
	Cursor queryCursorByPhone(@NonNull Context context, @NonNull String phone) {
		return context.getContentResolver().query(CallShowContract.getContentUri(context),
				null,
				"_phone" + "=?",
				new String[] {phone},
				null);
	}

	/**
	 * Compares class names against at most 10 running services reported by ActivityManager. A
	 * matching service beyond those 10 reads as not running, so wakeServiceIfStopped would try to
	 * start it again.
	 */
	private static boolean isServiceRunning(Context context, String serveName) {
		ActivityManager activityManager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
		List<ActivityManager.RunningServiceInfo> serviceList =
				activityManager.getRunningServices(10);
		for (int i = 0; i < serviceList.size(); i++) {
			if (TextUtils.equals(serviceList.get(i).service.getClassName(), serveName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for a row with an empty _phone, which queryAll skips. A flag is true only when
	 * its column holds 1; setEnable and setFlash store 2 for off, and any value other than 1 reads
	 * back as false.
	 */
	private static CallShowInfo parseCursor(@NonNull Cursor cursor) {
		String phone = cursor.getString(cursor.getColumnIndex("_phone"));
		CallShowInfo info = null;
		if (!TextUtils.isEmpty(phone)) {
			int enable = cursor.getInt(cursor.getColumnIndex("_enable"));

			Log.d(TAG, "parseCursorResult: " + enable);
			info = new CallShowInfo()
					.setPhone(phone)
					.setExtra(cursor.getString(cursor.getColumnIndex("_extra")))
					.setEnable(enable == 1)
					.setEnableSlot0(
							cursor.getInt(cursor.getColumnIndex("_enable_slot0"))
									== 1)
					.setEnableSlot1(
							cursor.getInt(cursor.getColumnIndex("_enable_slot1"))
									== 1)
					.setFlashEnable(
							cursor.getInt(cursor.getColumnIndex("_flash"))
									== 1)
					.setFlashEnableSlot0(
							cursor.getInt(cursor.getColumnIndex("_flash_slot0"))
									== 1)
					.setFlashEnableSlot1(
							cursor.getInt(cursor.getColumnIndex("_flash_slot1"))
									== 1)
					.setInfoView(
							cursor.getString(cursor.getColumnIndex("info_view")))
					.setInfoViewSlot0(
							cursor.getString(cursor.getColumnIndex("info_view_slot0")))
					.setInfoViewSlot1(
							cursor.getString(cursor.getColumnIndex("info_view_slot1")))
					.setInfoConfig(
							cursor.getString(cursor.getColumnIndex("info_conf")))
					.setInfoConfigSlot0(
							cursor.getString(cursor.getColumnIndex("info_conf_slot0")))
					.setInfoConfigSlot1(
							cursor.getString(cursor.getColumnIndex("info_conf_slot1")))
					.setButtonView(
							cursor.getString(cursor.getColumnIndex("button_view")))
					.setButtonViewSlot0(
							cursor.getString(cursor.getColumnIndex("button_view_slot0")))
					.setButtonViewSlot1(
							cursor.getString(cursor.getColumnIndex("button_view_slot1")))
					.setButtonConfig(
							cursor.getString(cursor.getColumnIndex("button_conf")))
					.setButtonConfigSlot0(
							cursor.getString(cursor.getColumnIndex("button_conf_slot0")))
					.setButtonConfigSlot1(
							cursor.getString(cursor.getColumnIndex("button_conf_slot1")))
					.setContentView(
							cursor.getString(cursor.getColumnIndex("content_view")))
					.setContentViewSlot0(
							cursor.getString(cursor.getColumnIndex("content_view_slot0")))
					.setContentViewSlot1(
							cursor.getString(cursor.getColumnIndex("content_view_slot1")))
					.setContentConfig(
							cursor.getString(cursor.getColumnIndex("content_conf")))
					.setContentConfigSlot0(
							cursor.getString(cursor.getColumnIndex("content_conf_slot0")))
					.setContentConfigSlot1(
							cursor.getString(cursor.getColumnIndex("content_conf_slot1")));
		}

		return info;
	}

	/**
	 * A null view class returns false and writes nothing. The config text is written only when it
	 * is non-empty, so null or "" changes the view class but keeps any config already stored.
	 */
	private static boolean setButtonConfig(Context context,
			String phone,
			Class<? extends PhoneButtonView> buttonViewClass,
			String buttonConf,
			int slot) {
		if (buttonViewClass == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("_phone", phone);
		String clazz = buttonViewClass.getName();
		// Example: slot 2 with conf "x" puts seven values (_phone, three view columns, three conf
		// columns). Slot 0 with an empty conf puts only _phone and button_view_slot0. Any slot
		// other than 0 or 2 writes the slot1 columns.
		if (slot == 2) { // 全卡
			values.put("button_view", clazz);
			values.put("button_view_slot0", clazz);
			values.put("button_view_slot1", clazz);
			if (!TextUtils.isEmpty(buttonConf)) {
				values.put("button_conf", buttonConf);
				values.put("button_conf_slot0", buttonConf);
				values.put("button_conf_slot1", buttonConf);
			}
		} else {
			values.put(
					slot == 0 ? "button_view_slot0" : "button_view_slot1",
					clazz);
			if (!TextUtils.isEmpty(buttonConf)) {
				values.put(
						slot == 0 ? "button_conf_slot0" : "button_conf_slot1",
						buttonConf);
			}
		}

		return upsertValues(context, values);
	}

	/**
	 * Works like setButtonConfig on the content columns, and also turns display on for the slots
	 * it writes.
	 */
	private static boolean setContentConfig(Context context,
			String phone,
			Class<? extends AbstractContentView> contentViewClass,
			@Nullable String contentConf,
			int slot) {
		if (contentViewClass == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("_phone", phone);
		String clazz = contentViewClass.getName();
		// _enable is set to 1 even when only one slot is written, so configuring content for slot
		// 1 also turns on the base flag.
		values.put("_enable", 1);
		if (slot == 2) {
			values.put("_enable_slot0", 1);
			values.put("_enable_slot1", 1);

			values.put("content_view", clazz);
			values.put("content_view_slot0", clazz);
			values.put("content_view_slot1", clazz);

			if (!TextUtils.isEmpty(contentConf)) {
				values.put("content_conf", contentConf);
				values.put("content_conf_slot0", contentConf);
				values.put("content_conf_slot1", contentConf);
			}
		} else {
			values.put(slot == 0
					? "_enable_slot0" : "_enable_slot1"
					, 1);

			values.put(slot == 0
					? "content_view_slot0" : "content_view_slot1",
					clazz);
			if (!TextUtils.isEmpty(contentConf)) {
				values.put(slot == 0
						? "content_conf_slot0" : "content_conf_slot1",
						contentConf);
			}
		}

		return upsertValues(context, values);
	}

	/**
	 * Stores 1 for on and 2 for off. Slot 2 writes only _enable and leaves both slot columns as
	 * they were. A single slot writes _enable and that slot's column; for example, enable false
	 * with slot 0 puts _enable=2 and _enable_slot0=2.
	 */
	private static boolean setEnable(Context context, String phone, boolean enable, int slot) {
		ContentValues values = new ContentValues();
		values.put("_phone", phone);
		if (slot == 2) {
			if (enable) {
				values.put("_enable", 1);
			} else {
				values.put("_enable", 2);
			}
		} else {
			values.put("_enable",
					enable ? 1 : 2);
			values.put(slot == 0
							? "_enable_slot0" : "_enable_slot1",
					enable ? 1 : 2);
		}

		return upsertValues(context, values);
	}

	/**
	 * Uses the same 1/2 encoding and slot rules as setEnable, applied to the flash columns.
	 */
	private static boolean setFlash(Context context, String phone, boolean enable, int slot) {
		ContentValues values = new ContentValues();
		values.put("_phone", phone);
		if (slot == 2) {
			if (enable) {
				values.put("_flash", 1);
			} else {
				values.put("_flash", 2);
			}
		} else {
			values.put("_flash",
					enable ? 1 : 2);
			values.put(slot == 0
							? "_flash_slot0" : "_flash_slot1",
					enable ? 1 : 2);
		}

		return upsertValues(context, values);
	}

	/**
	 * Follows the same rules as setButtonConfig, applied to the info_view and info_conf columns.
	 */
	private static boolean setInfoConfig(Context context,
			String phone,
			Class<? extends ContactContentView> infoViewClass,
			String infoConf,
			int slot) {
		if (infoViewClass == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("_phone", phone);
		String clazz = infoViewClass.getName();
		if (slot == 2) {
			values.put("info_view", clazz);
			values.put("info_view_slot0", clazz);
			values.put("info_view_slot1", clazz);
			if (!TextUtils.isEmpty(infoConf)) {
				values.put("info_conf", infoConf);
				values.put("info_conf_slot0", infoConf);
				values.put("info_conf_slot1", infoConf);
			}
		} else {
			values.put(
					slot == 0
							? "info_view_slot0" : "info_view_slot1",
					clazz);
			if (!TextUtils.isEmpty(infoConf)) {
				values.put(
						slot == 0
								? "info_conf_slot0" : "info_conf_slot1",
						infoConf);
			}
		}

		return upsertValues(context, values);
	}

	/**
	 * First tries a plain startService with the presenter flag and the extra both false. If that
	 * throws and the device runs API 26 or higher, it retries with startForegroundService after
	 * setting both to true. Below API 26 a failure is only logged.
	 */
	static void startCallShowService(@NonNull Context context,
			Bundle wakeBundle) {
		Intent serviceIntent = new Intent(context, CallShowService.class);
		// Uses the same extra key as sendWakeBroadcast, so a wake bundle arrives under one name on
		// either path.
		if (wakeBundle != null) {
			serviceIntent.putExtra("cs_wake_process_extra", wakeBundle);
		}
		try {
			// The presenter flag and the extra are set before each start call so that both match
			// the kind of start being attempted.
			CallShowPresenter.getInstance().setEnabled(false);
			serviceIntent.putExtra("is_foreground_service", false);
			context.startService(serviceIntent);
			Log.d(TAG, "startService: success");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "startService: setStartForeground");
			// 8.0以上在后台时不能启用服务，此时启动前台服务
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					CallShowPresenter.getInstance().setEnabled(true);
					serviceIntent.putExtra("is_foreground_service", true);
					context.startForegroundService(serviceIntent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Normalizes the key by trimming it and then removing every space, and writes it back into
	 * values so the stored key matches the query key. Returns false and writes nothing when the
	 * key is empty after either step. Returns true when the update changed at least one row or the
	 * insert returned a non-null Uri.
	 */
	private static boolean upsertValues(Context context, ContentValues values) {
		if (context == null || values == null) {
			return false;
		}
		String phone = values.getAsString("_phone");
		phone = phone.trim();
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		phone = phone.replace(" ", "");
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		values.put("_phone", phone);
		ContentResolver resolver = context.getContentResolver();
		int result = 0;
		try {
			result = resolver.update(CallShowContract.getContentUri(context),
					values,
					"_phone" + "=?",
					new String[] {phone});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// result stays 0 when the update threw, so the insert is also tried in that case.
		if (result <= 0) {
			try {
				Uri insertResult = resolver.insert(CallShowContract.getContentUri(context), values);
				if (insertResult != null) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result > 0;
	}

	public static void wakeProcess(@NonNull Context context) {
		sendWakeBroadcast(context, null);
	}

	public static void sendWakeBroadcast(@NonNull Context context, Bundle extra) {
		Intent intent = new Intent("com.soldaren.ringtone.callshow.action.WAKE_PROCESS");
		if (extra != null) {
			intent.putExtra("cs_wake_process_extra", extra);
		}
		// An explicit component limits delivery to CallShowWakeReceiver in this app's own package.
		intent.setComponent(
				new ComponentName(context.getPackageName(), CallShowWakeReceiver.class.getName()));
		context.sendBroadcast(intent);
	}

	static void wakeServiceIfStopped(@NonNull Context context) {
		// Starts the service only when isServiceRunning finds no running entry with
		// CallShowService's class name, passing no wake bundle.
		if (isServiceRunning(context, CallShowService.class.getName())) {
			Log.d(TAG, "wakeServiceIfStopped: alive");
		} else {
			Log.d(TAG, "wakeServiceIfStopped: start service");
			startCallShowService(context, null);
		}
	}
}
