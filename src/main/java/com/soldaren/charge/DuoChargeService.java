package com.soldaren.charge;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.soldaren.ringtone.DuoChargeInterface;

/**
 * 充电提示音服务：在存活期间注册 DuoChargeReceiver 接收充电和电量广播
 * （8.0 起这些广播不再发给 manifest 中静态注册的接收器）。由 ChargeServiceManager 启动并绑定。
 */
public class DuoChargeService extends Service {

	private final DuoChargeInterface.Stub binder = new DuoChargeInterface.Stub() {
	};

	private DuoChargeReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		receiver = new DuoChargeReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * 被系统杀掉后重新创建，继续接收充电广播。
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
