/*
 * Callback contract with one no-argument method, onTimeout, extending ActivityEventListener.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface TimeoutListener extends ActivityEventListener {
    // 超时了
    void onTimeout();
}
