/*
 * Turns wake and phone-state broadcasts into a call to the call show service. A ringing call with
 * a number, or a wake broadcast that carries a bundle, starts the service with those extras. Every
 * other broadcast only wakes the service if it is stopped.
 */
package com.soldaren.callshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * 接收唤醒广播和来电状态广播，然后唤醒或启动来电秀服务
 */
public class CallShowWakeReceiver extends BroadcastReceiver {
	private static final String TAG = "CallShowWakeReceiver";

	public CallShowWakeReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive: ");
		String action = intent.getAction();
		Bundle extras = null;
		if (CallShowContract.ACTION_WAKE_PROCESS.equalsIgnoreCase(action)) {
			extras = intent.getBundleExtra(CallShowContract.EXTRA_WAKE_PROCESS);
		} else if ("android.intent.action.SUBSCRIPTION_PHONE_STATE".equals(action)) {
			// A missing slot extra defaults to -1, which sends the broadcast down the wake-only
			// path.
			int slot = intent.getIntExtra("slot", -1);
			String phone = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (slot != -1 && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phoneState) && phoneState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				extras = new Bundle();
				extras.putInt("slot", slot);
				extras.putString(CallShowContract.EXTRA_PHONE_NUMBER, phone);
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){
			String phone = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// For example, state RINGING with number 123 gives a bundle holding only
			// cs_phone_number; IDLE or an empty number leaves extras null.
			if (!TextUtils.isEmpty(phoneState) && phoneState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING) && !TextUtils.isEmpty(phone)){
				extras = new Bundle();
				extras.putString(CallShowContract.EXTRA_PHONE_NUMBER, phone);
			}
		}
		// Extras are null for unmatched actions, non-ringing states and a wake broadcast that has
		// no bundle.
		if (extras == null) {
			CallShowHelper.wakeServiceIfStopped(context);
		} else {
			CallShowHelper.startCallShowService(context, extras);
		}
	}
}
