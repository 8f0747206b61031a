/*
 * Defines the shared names for the call show config provider: its authority and content Uri, the
 * config table and column names, intent actions and extras, and the mode and flag values.
 * getAuthority and getContentUri cache their results in static fields the first time they get a
 * non-null Context. getContentUri builds on getAuthority, so once both are cached they use the
 * same package-based authority.
 */
package com.soldaren.callshow;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 来电秀的provider契约
 */

public final class CallShowContract {
	public static final String CONFIG_TABLE = "callshow_config";
	public static final String MODULE_NAME = "module_call_show";
	public static final String GLOBAL_PHONE_FLAG = "globalphone";

	public static final String ACTION_FOREGROUND_SERVICE = "com.soldaren.ringtone.callshow.action.FOREGROUND_SERVICE";
	public static final String ACTION_WAKE_PROCESS = "com.soldaren.ringtone.callshow.action.WAKE_PROCESS";
	public static final String EXTRA_WAKE_PROCESS = "cs_wake_process_extra";
	public static final String EXTRA_PHONE_NUMBER = "cs_phone_number";
	public static final String EXTRA_IS_FOREGROUND_SERVICE = "is_foreground_service";

	/**
	 * Returns the cached authority when one is set; otherwise derives it from the package name, so
	 * package p gives p.callshow.provider. A null Context returns the fixed fallback without
	 * caching it, so a later call with a Context can still cache the package-based value.
	 */
	public static String getAuthority(Context context) {
		if (!TextUtils.isEmpty(sAuthority))
			return sAuthority;
		if (context == null) {
			return "com.soldaren.ringtone.callshow.provider";
		}
		sAuthority = context.getPackageName() + ".callshow.provider";
		return sAuthority;
	}

	private static String sAuthority;


	public static Uri getContentUri(Context context){
		Uri uriForConfig = sCachedUri;
		if (uriForConfig != null){
			return uriForConfig;
		}
		if (context == null) {
			return Uri.parse("content://" + getAuthority(null) + "/" + CONFIG_TABLE);
		}
		sCachedUri = Uri.parse("content://" + getAuthority(context) + "/" + CONFIG_TABLE);
		return sCachedUri;
	}
	private static Uri sCachedUri;


	/**
	 * Column names for the config table; each _slot0 and _slot1 variant is the base name with a
	 * slot suffix, giving one value per slot alongside the base column.
	 */
	public static final class ColumnNames {
		public static final String PHONE = "_phone";
		public static final String EXTRA_SUFFIX = "_extra";
		public static final String ENABLE = "_enable";
		public static final String ENABLE_SLOT0 = ENABLE + "_slot0";
		public static final String ENABLE_SLOT1 = ENABLE + "_slot1";
		public static final String FLASH = "_flash";
		public static final String FLASH_SLOT0 = FLASH + "_slot0";
		public static final String FLASH_SLOT1 = FLASH + "_slot1";

		public static final String INFO_VIEW = "info_view";
		public static final String INFO_CONF = "info_conf";
		public static final String INFO_VIEW_SLOT0 = INFO_VIEW + "_slot0";
		public static final String INFO_CONF_SLOT0 = INFO_CONF + "_slot0";
		public static final String INFO_VIEW_SLOT1 = INFO_VIEW + "_slot1";
		public static final String INFO_CONF_SLOT1 = INFO_CONF + "_slot1";
		public static final String BUTTON_VIEW = "button_view";
		public static final String BUTTON_CONF = "button_conf";
		public static final String BUTTON_VIEW_SLOT0 = BUTTON_VIEW + "_slot0";
		public static final String BUTTON_CONF_SLOT0 = BUTTON_CONF + "_slot0";
		public static final String BUTTON_VIEW_SLOT1 = BUTTON_VIEW + "_slot1";
		public static final String BUTTON_CONF_SLOT1 = BUTTON_CONF + "_slot1";
		public static final String CONTENT_VIEW = "content_view";
		public static final String CONTENT_CONF = "content_conf";
		public static final String CONTENT_VIEW_SLOT0 = CONTENT_VIEW + "_slot0";
		public static final String CONTENT_CONF_SLOT0 = CONTENT_CONF + "_slot0";
		public static final String CONTENT_VIEW_SLOT1 = CONTENT_VIEW + "_slot1";
		public static final String CONTENT_CONF_SLOT1 = CONTENT_CONF + "_slot1";
	}

	public static final String EXTRA_CHANGE_CONTENT = "extra_callshow_change_content";


	public static final int MODE_NONE = 0;
	public static final int MODE_VIEW = 1;
	public static final int MODE_CONF = 2;
	/**
	 * MODE_LAST equals MODE_CONF, the highest mode value.
	 */
	public static final int MODE_LAST = 2;

	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;
}
