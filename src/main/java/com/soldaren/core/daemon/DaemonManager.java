package com.soldaren.core.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keeps the call show service running: it restarts the service when asked and remembers the
 * application context it was started with.
 */
public class DaemonManager {
	private static final String TAG = "DaemonManager";
	private static final DaemonManager INSTANCE = new DaemonManager();
	private Context context;

	public static DaemonManager getInstance() {
		return INSTANCE;
	}

	public void init(Context base) {
		context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
	}

	/**
	 * Starts the service again so that it keeps running after its task is removed.
	 */
	public void startDualProcess(Service service) {
		try {
			service.startService(new Intent(service, service.getClass()));
		} catch (RuntimeException e) {
			// background start not allowed
			Log.w(TAG, "restart failed: " + e.getMessage());
		}
	}

	/**
	 * No one-pixel keep-alive window is kept here, so there is nothing to release.
	 */
	public void releaseOnePixel() {
		Log.d(TAG, "releaseOnePixel, context set: " + (context != null));
	}
}
