package com.soldaren.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

/**
 * 持有已连接的辅助功能 Service，接收 AccessibilityServiceImpl 转交的事件和生命周期。
 */
public class AccessibilityServiceHolder {
    private static final String LOG_TAG = "AccessibilityHolder";

    private static final AccessibilityServiceHolder INSTANCE = new AccessibilityServiceHolder();

    /**
     * Set while the service is bound, null before it connects and after it unbinds.
     */
    private AccessibilityService service;

    private AccessibilityServiceHolder() {
    }

    public static AccessibilityServiceHolder getInstance() {
        return INSTANCE;
    }

    public void onServiceConnected(AccessibilityService service) {
        this.service = service;
    }

    /**
     * Events that arrive while no service is held are dropped.
     */
    public void dispatchEvent(AccessibilityEvent event) {
        if (service == null) {
            return;
        }
        Log.d(LOG_TAG, "dispatchEvent: " + event.getEventType() + " , " + event.getPackageName());
    }

    public void onInterrupt() {
        Log.d(LOG_TAG, "onInterrupt: ");
    }

    public void onDestroy() {
        service = null;
    }
}
