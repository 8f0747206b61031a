/*
 * One callback, onRefreshToggled, passing whether refreshing is now enabled.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface RefreshToggleListener extends ActivityEventListener {
    // 刷新开关变化
    void onRefreshToggled(boolean enable);
}
