/*
 * Callback contract with one no-argument method, onShareFinished, extending ActivityEventListener.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface ShareListener extends ActivityEventListener {
    // 分享完毕
    void onShareFinished();
}
