/*
 * Holds MiPush identifiers and a check for whether the caller runs in the app's main process,
 * found by matching its pid and the package name among running processes; init() is empty.
 */
package com.soldaren.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.soldaren.ringtone.RingDDApp;

import java.util.List;

/**
 * MiPush 工具
 */
public class MiPushUtil {
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	private static final String TAG = "MiPushUtil";

	/**
	 * Returns false when the service or process list is null. A process is main only when its name
	 * equals the package name exactly, so ":remote" style processes fail.
	 */
	private static boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) RingDDApp.getAppContext().
				getSystemService(Context.ACTIVITY_SERVICE));
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
			if (processInfos != null) {
				String mainProcessName = RingDDApp.getAppContext().getPackageName();
				int myPid = Process.myPid();
				for (ActivityManager.RunningAppProcessInfo info : processInfos) {
					if (info.pid == myPid && mainProcessName.equals(info.processName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void init() {

	}
}
