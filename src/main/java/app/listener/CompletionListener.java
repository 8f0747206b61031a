/*
 * Callback contract with one no-argument method, onCompleted, extending ActivityEventListener.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface CompletionListener extends ActivityEventListener {
    // 完成了
    void onCompleted();
}
