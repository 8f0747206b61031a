/*
 * Two callbacks: onTitleChanged, which passes the new title, and onRetry, which takes no argument.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface TitleListener extends ActivityEventListener {
    // 更新标题
    void onTitleChanged(String title);

    // 重试
    void onRetry();
}
