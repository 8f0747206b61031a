package com.soldaren.core.daemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

/**
 * 守护进程中的服务（在 manifest 中声明为单独的进程）：绑定被守护的服务，
 * 被守护服务的进程被杀后，系统会因为这个绑定把它重新拉起。
 */
public class DaemonService extends Service {
	private static final String TAG = "DaemonService";
	static final String EXTRA_SERVICE_CLASS = "daemon_service_class";

	private ServiceConnection connection;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String className = intent != null ? intent.getStringExtra(EXTRA_SERVICE_CLASS) : null;
		if (connection == null && !TextUtils.isEmpty(className)) {
			connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// 被守护的进程死了；绑定还在，系统会重新创建该服务
					Log.d(TAG, "guarded service disconnected: " + name);
				}
			};
			Intent guarded = new Intent();
			guarded.setComponent(new ComponentName(getPackageName(), className));
			try {
				bindService(guarded, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
			} catch (RuntimeException e) {
				Log.w(TAG, "bind failed: " + e.getMessage());
				connection = null;
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (connection != null) {
			unbindService(connection);
			connection = null;
		}
		super.onDestroy();
	}
}
