package app.listener;

import app.event.ActivityEventListener;

// 刷新列表
public interface RefreshListener extends ActivityEventListener {
    // 列表开始刷新了
    void onRefreshStart();

    // 列表刷新完毕
    void onRefreshResult(boolean success, boolean hasNext);

    // 列表刷新结束；在 OBSERVER_APP 上表示应用退出（RingDDApp.exitApp）
    void onRefreshEnd();
}
