/*
 * Callback contract with one no-argument method, onFinished, extending ActivityEventListener.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface FinishListener extends ActivityEventListener {
    // 结束了
    void onFinished();
}
