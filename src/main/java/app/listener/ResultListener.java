/*
 * Five callbacks, which deliver a code, a message, a name with a show flag, a count, or a full
 * result with a change flag, a message and a sign.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface ResultListener extends ActivityEventListener {
    // 收到了代码
    void onCodeReceived(int code);

    // 收到了消息
    void onMessageReceived(String message);

    // 名字显示变化
    void onNameChanged(String name, boolean show);

    // 值发生了修改
    void onCountChanged(int count);

    // 更新结果。
    void onResultReceived(int result, boolean change, String message, String sign);
}
