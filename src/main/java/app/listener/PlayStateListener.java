package app.listener;

import app.event.ActivityEventListener;

// 播放状态变化监听
public interface PlayStateListener extends ActivityEventListener {
    // 播放状态变化
    void onPlayStateChanged(boolean playing);
}
