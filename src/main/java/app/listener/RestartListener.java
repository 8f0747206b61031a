/*
 * Callback contract with one no-argument method, onRestart, extending ActivityEventListener.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface RestartListener extends ActivityEventListener {
    // 重新开始时
    void onRestart();
}
