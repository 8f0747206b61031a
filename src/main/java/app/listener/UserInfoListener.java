/*
 * Three account callbacks: info updated with a user id and an open id, cancelled with an open id,
 * and logged out.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface UserInfoListener extends ActivityEventListener {
    // 用户信息更新了
    void onUserInfoUpdated(String userId, String openId);

    // 用户取消了
    void onUserCancelled(String openId);

    // 用户登出了
    void onUserLoggedOut();
}
