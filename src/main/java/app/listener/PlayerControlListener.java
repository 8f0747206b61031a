/*
 * Player callbacks for position, start, stop, seek and an error code; it does not extend
 * ActivityEventListener.
 */
package app.listener;

public interface PlayerControlListener {
    // 进度改变时
    void onPositionChanged(long position);

    // 开始播放
    void onStart();

    // 出错
    void onErrorCode(int errorCode);

    // 停止播放
    void onStop();

    // seek时调用
    void onSeek(long position);
}
