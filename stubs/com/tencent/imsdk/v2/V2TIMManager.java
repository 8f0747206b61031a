// A stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk), which no registry this project uses
// serves. Only what the project's code calls is here. There is no IM service behind it: nobody is
// ever logged in, and every request reports failure "IM service unavailable" through its callback
// on the main thread, as the SDK reports its errors.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    public static final String GROUP_TYPE_AVCHATROOM = "AVChatRoom";

    static final int ERR_UNAVAILABLE = 6013;
    static final String DESC_UNAVAILABLE = "IM service unavailable";

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMFriendshipManager FRIENDSHIP_MANAGER = new V2TIMFriendshipManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static Handler mainHandler;

    private final List<V2TIMGroupListener> groupListeners = new ArrayList<>();

    V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    static void fail(final V2TIMCallback callback) {
        if (callback != null) {
            post(() -> callback.onError(ERR_UNAVAILABLE, DESC_UNAVAILABLE));
        }
    }

    static void fail(final V2TIMValueCallback<?> callback) {
        if (callback != null) {
            post(() -> callback.onError(ERR_UNAVAILABLE, DESC_UNAVAILABLE));
        }
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /**
     * Null while nobody is logged in, which with no service is always.
     */
    public String getLoginUser() {
        return null;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        fail(callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        fail(callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        fail(callback);
    }

    public String createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        fail(callback);
        return null;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        fail(callback);
    }

    /**
     * Listeners are kept, but with no service no group event ever reaches them.
     */
    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null && !groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }
}
