package com.soldaren.core.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keeps the call show service running: startDualProcess starts DaemonService in its own process,
 * which binds the service so that the system brings it back when its process is killed.
 */
public class DaemonManager {
	private static final String TAG = "DaemonManager";
	private static final DaemonManager INSTANCE = new DaemonManager();
	private Context context;
	private boolean dualProcessStarted;

	public static DaemonManager getInstance() {
		return INSTANCE;
	}

	public void init(Context base) {
		context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
	}

	/**
	 * Starts the daemon process once per process; later calls (every onStartCommand) do nothing.
	 */
	public void startDualProcess(Service service) {
		if (dualProcessStarted) {
			return;
		}
		Intent intent = new Intent(service, DaemonService.class);
		intent.putExtra(DaemonService.EXTRA_SERVICE_CLASS, service.getClass().getName());
		try {
			service.startService(intent);
			dualProcessStarted = true;
		} catch (RuntimeException e) {
			// background start not allowed
			Log.w(TAG, "daemon start failed: " + e.getMessage());
		}
	}

	/**
	 * No one-pixel keep-alive window is kept here, so there is nothing to release.
	 */
	public void releaseOnePixel() {
		Log.d(TAG, "releaseOnePixel, context set: " + (context != null));
	}
}
