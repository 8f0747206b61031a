package app.listener;

import app.event.ActivityEventListener;

// 页面选项卡发生变化
public interface IndexListener extends ActivityEventListener {
    // 页面选项卡位置变化
    void onIndexChanged(int oldPosition);
}
