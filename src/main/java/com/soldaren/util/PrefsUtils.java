/*
 * Static wrapper around one private SharedPreferences file, with typed getters and setters. A
 * reader and an editor are created lazily on first use and then shared by all calls, so the
 * Context passed after that is ignored. A null context falls back to the one given to
 * setAppContext, which must already be set if the first call passes null. Most writes use apply(),
 * which saves in the background, and report true; commitStringPref writes synchronously and
 * returns commit()'s result.
 */
package com.soldaren.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置类
 *
 * 配置的存取基于Android自带的SharedPreferences。
 */
public class PrefsUtils {
	private static final String PREF_FILE_NAME = "ring.soldaren.com";
	/* 铃声设置相关的key */
	public static final String KEY_PHONE_SELECT = "user_ring_phone_select";
	public static final String KEY_PHONE_SELECT_NAME = "user_ring_phone_select_name";
	public static final String KEY_ALARM_SELECT = "user_ring_alarm_select";
	public static final String KEY_ALARM_SELECT_NAME = "user_ring_alarm_select_name";
	public static final String KEY_NOTIFICATION_SELECT = "user_ring_notification_select";
	public static final String KEY_NOTIFICATION_SELECT_NAME = "user_ring_notification_select_name";
	public static final String KEY_NOT_SET = "ringtoneduoduo_not_set";
	public static final String KEY_SPLASH_PIC = "cur_splash_pic";                            // 当前闪屏图片

	/**
	 * Created once from whichever context first reaches a getter, then reused for all reads.
	 */
	private static SharedPreferences sharedPrefs;
	private static Context appContext;
	/**
	 * One editor is shared by every write method; each call adds its change and then applies or
	 * commits the editor.
	 */
	private static SharedPreferences.Editor sharedEditor;

	/**
	 * Removal goes through the shared editor and is applied asynchronously, like the put methods.
	 */
	public static boolean removePref(Context context, String key) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedEditor == null) {
			sharedEditor = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
		}
		sharedEditor.remove(key);
		return applyEditor(sharedEditor);
	}

	public static float getFloatPref(Context context, String key, float defaultValue) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedPrefs == null) {
			sharedPrefs = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		}
		return sharedPrefs.getFloat(key, defaultValue);
	}

	public static int getIntPref(Context context, String key, int defaultValue) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedPrefs == null) {
			sharedPrefs = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		}
		return sharedPrefs.getInt(key, defaultValue);
	}

	public static long getLongPref(Context context, String key, long defaultValue) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedPrefs == null) {
			sharedPrefs = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		}
		return sharedPrefs.getLong(key, defaultValue);
	}

	/**
	 * Returns null when the key is missing.
	 */
	public static String getStringPref(Context context, String key) {
		return getStringPrefOrDefault(context, key, null);
	}

	public static String getStringPrefOrDefault(Context context, String key, String defaultValue) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedPrefs == null) {
			sharedPrefs = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		}
		return sharedPrefs.getString(key, defaultValue);
	}

	public static boolean putFloatPref(Context context, String key, float value) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedEditor == null) {
			sharedEditor = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
		}
		sharedEditor.putFloat(key, value);
		return applyEditor(sharedEditor);
	}

	public static boolean putIntPref(Context context, String key, int value) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedEditor == null) {
			sharedEditor = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
		}
		sharedEditor.putInt(key, value);
		return applyEditor(sharedEditor);
	}

	public static boolean putLongPref(Context context, String key, long value) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedEditor == null) {
			sharedEditor = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
		}
		sharedEditor.putLong(key, value);
		return applyEditor(sharedEditor);
	}

	public static boolean putStringPref(Context context, String key, String value) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedEditor == null) {
			sharedEditor = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
		}
		sharedEditor.putString(key, value);
		return applyEditor(sharedEditor);
	}

	public static boolean commitStringPref(Context context, String key, String value) {
		Context ctx = context;
		if (ctx == null) {
			ctx = appContext;
		}
		if (sharedEditor == null) {
			// Activity.MODE_PRIVATE is the same constant as Context.MODE_PRIVATE, since Activity
			// inherits it.
			sharedEditor = ctx.getSharedPreferences(PREF_FILE_NAME, android.app.Activity.MODE_PRIVATE).edit();
		}
		sharedEditor.putString(key, value);
		// commit() writes synchronously and returns whether the write succeeded, unlike the other
		// put methods.
		return sharedEditor.commit();
	}

	// 设置默认context，传入的context为null时使用
	public static void setAppContext(Context ctx) {
		// Used only when a caller passes null and the shared reader or editor has not yet been
		// created.
		appContext = ctx;
	}

	private static boolean applyEditor(SharedPreferences.Editor editor) {
		// apply() reports no outcome, so this returns true whether or not the disk write later
		// succeeds.
		editor.apply();
		return true;
	}

}
