/*
 * One callback, onLoadingChanged, passing whether loading is now in progress.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface LoadingListener extends ActivityEventListener {
    // 加载状态发生变化
    void onLoadingChanged(boolean loading);
}
