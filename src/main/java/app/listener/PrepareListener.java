/*
 * Callback contract with one no-argument method, onPrepared, extending ActivityEventListener.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface PrepareListener extends ActivityEventListener {
    // 加载完成了
    void onPrepared();
}
