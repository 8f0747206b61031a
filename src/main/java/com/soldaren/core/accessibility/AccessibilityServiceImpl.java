/*
 * An Android accessibility service that hands its events and lifecycle to the
 * AccessibilityServiceHolder singleton. On connection it passes itself, and each non-null event is
 * dispatched. Interrupts are forwarded, and unbinding triggers the holder's onDestroy, while the
 * service's own onDestroy only logs.
 */
package com.soldaren.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

/**
 * 把辅助功能的事件和生命周期转交给 AccessibilityServiceHolder 的 Service.
 * {@link android.accessibilityservice.AccessibilityService}
 */

@RequiresApi(api = 16)
public class AccessibilityServiceImpl extends AccessibilityService {

    private static final String LOG_TAG = "AccessibilityServiceImp";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) {
            return;
        }

        // Logs the event type next to the TYPE_WINDOW_STATE_CHANGED constant so the two can be
        // compared.
        Log.d(LOG_TAG, "onAccessibilityEvent: " + event.getEventType() + " , " + AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        AccessibilityServiceHolder.getInstance().dispatchEvent(event);
    }

    @Override
    public void onInterrupt() {
        Log.d(LOG_TAG, "onInterrupt: ");
        AccessibilityServiceHolder.getInstance().onInterrupt();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy: ");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind: ");
        // The holder is torn down on unbind, not in onDestroy, which only logs.
        AccessibilityServiceHolder.getInstance().onDestroy();
        return super.onUnbind(intent);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d(LOG_TAG, "onServiceConnected: " + Thread.currentThread().getName());
        // Registers this service instance with the holder; the logged thread name shows which
        // thread delivers the connection.
        AccessibilityServiceHolder.getInstance().onServiceConnected(this);
    }
}
