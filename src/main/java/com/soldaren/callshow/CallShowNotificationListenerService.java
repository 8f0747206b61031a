package com.soldaren.callshow;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.util.Log;

/**
 * 通知使用权的监听服务。本身不处理通知：系统绑定它之后，本应用才能取得其他应用的媒体会话
 * （MediaSessionManager.getActiveSessions），用耳机键接听来电。
 */
public class CallShowNotificationListenerService extends NotificationListenerService {
	private static final String TAG = "CallShowNotifyListener";

	/**
	 * 系统当前是否绑定着本服务
	 */
	private static volatile boolean connected;

	/**
	 * 已有通知使用权但系统没有绑定本服务时，请系统重新绑定。没有使用权时什么都不做。
	 * 7.0 起用 requestRebind；之前的版本把组件禁用再启用，系统会随之重新绑定。
	 */
	public static void start(Context context) {
		if (connected) {
			return;
		}
		ComponentName component = new ComponentName(context, CallShowNotificationListenerService.class);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				requestRebind(component);
			} else {
				PackageManager pm = context.getPackageManager();
				pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			}
		} catch (Exception e) {
			// 没有通知使用权时系统会拒绝绑定
			Log.w(TAG, "start: " + e.getMessage());
		}
	}

	@Override
	public void onListenerConnected() {
		super.onListenerConnected();
		connected = true;
		Log.d(TAG, "onListenerConnected");
	}

	@Override
	public void onListenerDisconnected() {
		super.onListenerDisconnected();
		connected = false;
		Log.d(TAG, "onListenerDisconnected");
	}
}
