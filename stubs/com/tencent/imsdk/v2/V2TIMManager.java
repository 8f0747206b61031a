// A stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk), which no registry this project uses
// serves. Only what the project's code calls is here. It talks to the in-memory IM service TIMServer:
// login checks the user signature the app server hands out, groups are joined, left and made there,
// and what the service delivers reaches the listeners added here. Callbacks run on the main thread,
// as the SDK's do.
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final String GROUP_TYPE_AVCHATROOM = "AVChatRoom";

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMFriendshipManager FRIENDSHIP_MANAGER = new V2TIMFriendshipManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();

    private final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private volatile String loginUser;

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

    static void done(final V2TIMCallback callback, final int code, final String desc) {
        if (callback != null) {
            TIMServer.post(() -> {
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, desc);
                }
            });
        }
    }

    static <T> void done(final V2TIMValueCallback<T> callback, final T value) {
        if (callback != null) {
            TIMServer.post(() -> callback.onSuccess(value));
        }
    }

    static void fail(final V2TIMValueCallback<?> callback, final int code, final String desc) {
        if (callback != null) {
            TIMServer.post(() -> callback.onError(code, desc));
        }
    }

    /**
     * The signed-in IM id, null before login.
     */
    public String getLoginUser() {
        return loginUser;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userSig == null || !userSig.equals(TIMServer.userSig(userID))) {
            done(callback, TIMServer.ERR_SIG_EXPIRED, "userSig check failed");
            return;
        }
        loginUser = userID;
        TIMServer.signIn(this);
        done(callback, 0, null);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        String user = loginUser;
        if (user == null) {
            done(callback, TIMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (TIMServer.class) {
            TIMServer.Group group = TIMServer.group(groupID);
            if (group == null) {
                done(callback, TIMServer.ERR_NO_GROUP, "group not found");
                return;
            }
            if (group.members.containsKey(user)) {
                done(callback, TIMServer.ERR_ALREADY_MEMBER, "already group member");
                return;
            }
            group.members.put(user, new TIMServer.Member(user));
        }
        done(callback, 0, null);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        synchronized (TIMServer.class) {
            TIMServer.Group group = TIMServer.group(groupID);
            if (group == null || loginUser == null || group.members.remove(loginUser) == null) {
                done(callback, TIMServer.ERR_NOT_MEMBER, "not group member");
                return;
            }
        }
        done(callback, 0, null);
    }

    public String createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        if (loginUser == null) {
            fail(callback, TIMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        String id = TIMServer.createGroup(groupID, groupName, loginUser);
        if (id == null) {
            fail(callback, TIMServer.ERR_ALREADY_MEMBER, "group id in use");
        } else {
            done(callback, id);
        }
        return id;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) {
            done(callback, TIMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMServer.setProfile(loginUser, info.getNickName(), info.getFaceUrl());
        done(callback, 0, null);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null && !groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    void deliverMessage(V2TIMMessage message) {
        MESSAGE_MANAGER.deliver(message);
    }

    void deliverCustomData(String groupID, byte[] data) {
        for (V2TIMGroupListener listener : groupListeners) {
            listener.onReceiveRESTCustomData(groupID, data);
        }
    }
}
