package com.soldaren.util;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.telecom.TelecomManager;

/**
 * 默认拨号应用：来电秀要替换来电界面，需要本应用成为默认拨号应用
 */
public class DefaultDialerUtils {

	public static boolean isDefaultDialer() {
		Context context = CommonUtils.appContext;
		if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			RoleManager rm = context.getSystemService(RoleManager.class);
			return rm != null && rm.isRoleHeld(RoleManager.ROLE_DIALER);
		}
		TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		return tm != null && context.getPackageName().equals(tm.getDefaultDialerPackage());
	}

	/**
	 * 打开系统的默认拨号应用选择，结果回到 activity 的 onActivityResult
	 */
	public static void requestDefaultDialer(Activity activity, int requestCode) {
		if (activity == null) {
			return;
		}
		Intent intent = buildRequestIntent(activity);
		if (intent != null) {
			try {
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void requestDefaultDialerFromFragment(Fragment fragment, int requestCode) {
		if (fragment == null || fragment.getContext() == null) {
			return;
		}
		Intent intent = buildRequestIntent(fragment.getContext());
		if (intent != null) {
			try {
				fragment.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static Intent buildRequestIntent(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			RoleManager rm = context.getSystemService(RoleManager.class);
			if (rm == null || !rm.isRoleAvailable(RoleManager.ROLE_DIALER)) {
				return null;
			}
			return rm.createRequestRoleIntent(RoleManager.ROLE_DIALER);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
			intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.getPackageName());
			return intent;
		}
		return null;
	}
}
