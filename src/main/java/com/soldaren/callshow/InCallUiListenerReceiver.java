/*
 * Passes each broadcast to the parent InCallUiEventReceiver first. It then wakes the call show
 * service, if stopped, when the in-call UI reports that its service was created.
 */
package com.soldaren.callshow;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldaren.core.incallui.InCallUiEventReceiver;

/**
 * 监听来电UI的接收器，来电UI服务创建时唤醒来电秀服务
 */
public class InCallUiListenerReceiver extends InCallUiEventReceiver {
	private static final String TAG = "InCallUiListenerReceive";
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Log.d(TAG, "onReceive: " + intent.getAction());
		if ("com.android.incallui.EVENT_ON_SERVICE_CREATED".equals(intent.getAction())) {
			CallShowHelper.wakeServiceIfStopped(context);
		}
	}

}
