package com.soldaren.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.LinkedList;

/**
 * 持有已连接的辅助功能 Service，接收 AccessibilityServiceImpl 转交的事件和生命周期，
 * 并把它们交给当前的 AccessibilityCallback：每个事件先 onStep，再把当前窗口的节点逐个交给
 * onNodeMatch，直到它返回 true。
 */
public class AccessibilityServiceHolder {
    private static final String LOG_TAG = "AccessibilityHolder";

    private static final AccessibilityServiceHolder INSTANCE = new AccessibilityServiceHolder();

    /**
     * Set while the service is bound, null before it connects and after it unbinds.
     */
    private AccessibilityService service;
    private AccessibilityCallback callback;

    private AccessibilityServiceHolder() {
    }

    public static AccessibilityServiceHolder getInstance() {
        return INSTANCE;
    }

    public void onServiceConnected(AccessibilityService service) {
        this.service = service;
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * 设置接收事件的回调，null 表示不再接收
     */
    public void setCallback(AccessibilityCallback callback) {
        this.callback = callback;
        if (callback != null && service != null) {
            callback.onStart();
        }
    }

    /**
     * Events that arrive while no service is held are dropped.
     */
    public void dispatchEvent(AccessibilityEvent event) {
        if (service == null) {
            return;
        }
        Log.d(LOG_TAG, "dispatchEvent: " + event.getEventType() + " , " + event.getPackageName());
        AccessibilityCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onStep(event.getEventType());
        try {
            AccessibilityNodeInfo root = service.getRootInActiveWindow();
            if (root == null) {
                root = event.getSource();
            }
            // 广度优先，把每个节点交给回调
            LinkedList<AccessibilityNodeInfo> nodes = new LinkedList<>();
            if (root != null) {
                nodes.add(root);
            }
            while (!nodes.isEmpty()) {
                AccessibilityNodeInfo node = nodes.removeFirst();
                if (cb.onNodeMatch(node)) {
                    return;
                }
                for (int i = 0; i < node.getChildCount(); i++) {
                    AccessibilityNodeInfo child = node.getChild(i);
                    if (child != null) {
                        nodes.add(child);
                    }
                }
            }
        } catch (Exception e) {
            cb.onError(e);
        }
    }

    /**
     * 返回上一页
     */
    public boolean performBack() {
        return service != null && service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    public void onInterrupt() {
        Log.d(LOG_TAG, "onInterrupt: ");
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void onDestroy() {
        service = null;
        if (callback != null) {
            callback.onFinish();
        }
    }
}
