// A stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk), which no registry this project uses
// serves. Only what the project's code calls, and the group history TUIKit's chat view pages, is here.
// Messages go to the in-memory IM service TIMServer, which delivers them to the other members.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    void deliver(V2TIMMessage message) {
        for (V2TIMAdvancedMsgListener listener : listeners) {
            listener.onRecvNewMessage(message);
        }
    }

    public V2TIMMessage createTextMessage(String text) {
        return V2TIMMessage.text(text);
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return V2TIMMessage.custom(data);
    }

    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (message == null || user == null) {
            V2TIMManager.fail(callback, TIMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        message.setReceiver(receiver, groupID);
        int code = TIMServer.send(message, user, groupID);
        if (code != 0) {
            V2TIMManager.fail(callback, code, "send failed");
            return null;
        }
        V2TIMManager.done(callback, message);
        return String.valueOf(message.getSeq());
    }

    /**
     * A page of the group's history before lastMsg (the newest page when null), newest first.
     */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMMessage> all = TIMServer.groupMessages(groupID, 0);
        List<V2TIMMessage> page = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
            V2TIMMessage message = all.get(i);
            if (lastMsg == null || message.getSeq() < lastMsg.getSeq()) {
                message.setSelf(message.getSender() != null && message.getSender().equals(user));
                page.add(message);
            }
        }
        V2TIMManager.done(callback, page);
    }
}
