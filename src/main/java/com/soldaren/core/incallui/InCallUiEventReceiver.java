package com.soldaren.core.incallui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Base receiver of the system in-call UI's broadcasts (com.android.incallui.EVENT_*).
 */
public class InCallUiEventReceiver extends BroadcastReceiver {
	private static final String TAG = "InCallUiEventReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "in-call ui event: " + intent.getAction());
	}
}
