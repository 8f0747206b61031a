/*
 * One callback, onStatusChanged, with an int result, plus the constants STATUS_SUCCESS = 1 and
 * STATUS_FAILED = 2 defined alongside it.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface StatusListener extends ActivityEventListener {
    // 成功
    int STATUS_SUCCESS = 1;
    // 失败
    int STATUS_FAILED = 2;

    // 状态变化
    void onStatusChanged(int result);
}
