/*
 * Declares the module contract for the current user's account. It covers reading and setting the
 * user info object, changing the avatar and followed users, checking login, membership and phone
 * status, reading counts such as points and fans, and logging out. It also keeps watched video
 * rids, handed out as a HashSet filter.
 */
package app.user;

import app.module.Module;

import com.soldaren.base.bean.UserInfo;

import java.util.HashSet;

public interface UserView extends Module {

    /**
     * 获得用户信息
     */
    UserInfo getUserInfo();

    /**
     * 设置用户对象信息
     */
    void setUserInfo(UserInfo user);

    /**
     * 关注用户
     */
    void addFollowing(String uid);

    /**
     * 取消关注用户
     */
    void removeFollowing(String uid);

    /**
     * 设置头像
     */
    void setAvatarUrl(String url);

    /**
     * Returns the current user's uid as a String, the same type as the uid arguments of
     * addFollowing and removeFollowing.
     */
    String getUid();

    /**
     * 获取昵称
     */
    String getNickname();

    /**
     * 获取头像
     */
    String getAvatarUrl();

    /**
     * 判断是否已经有头像
     */
    boolean hasAvatar();

    /**
     * 获取Vip的等级
     */
    int getVipLevel();


    /**
     * 判断是否登陆
     */
    boolean isLoggedIn();

    /**
     * 已登录的会员
     */
    boolean isVipActive();

    /**
     * 用手机号登录（登录方式 1）
     */
    boolean isLoginByPhone();

    /**
     * 用户的手机号是移动号码
     */
    boolean isCmccUser();

    /**
     * 获取积分
     */
    int getPoints();

    /**
     * 获取用户个人彩铃的数量
     */
    int getRingCount();

    /**
     * 判断是否为会员
     */
    boolean isMember();

    /**
     * 判断是否认证用户
     */
    boolean isVerified();

    /**
     * 判断是否在线
     */
    boolean isOnline();

    /**
     * 判断是否已经绑定手机号码
     */
    boolean isPhoneBound();

    /**
     * 退出登录
     */
    void logout();

    /**
     * 获取粉丝数量
     */
    int getFansCount();

    /**
     * 放弃等待登录后再做的操作
     */
    void clearPending();

    /**
     * 记下用户看过的视频
     */
    void addVideoWatched(String rid);

    /**
     * 看过的视频的 rid，列表按它过滤掉看过的视频
     */
    HashSet<String> getVideoWatchedFilter();
}
