package app.listener;

import app.event.ActivityEventListener;

// 数据变化时
public interface UpdateListener extends ActivityEventListener {
    // 更新了
    void onUpdate();
}
