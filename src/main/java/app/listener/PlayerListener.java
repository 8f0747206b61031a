package app.listener;

import com.soldaren.player.PlayerService;

import app.event.ActivityEventListener;

// 播放相关监听
public interface PlayerListener extends ActivityEventListener {
    // 选择范围发生变化
    void onRangeChanged(String type, int start, int end);

    // 播放模式发生变化
    void onPlayModeChanged(PlayerService.PlayMode mode);

    // 显示提示
    void onNoticeShown(String keyword, int result);

    // 隐藏提示
    void onNoticeHidden(String tag, int index);
}
