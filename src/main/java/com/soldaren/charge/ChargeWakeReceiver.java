package com.soldaren.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 来电秀服务启动时发来的唤醒广播（com.soldaren.ringtone.ACTION_WAKE_CHARGE_SERVICE）：
 * 充电提示音服务不在运行时把它启动。
 */
public class ChargeWakeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			context.startService(new Intent(context, DuoChargeService.class));
		} catch (Exception e) {
			// 8.0 起后台不能启动服务
			e.printStackTrace();
		}
	}
}
