// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {

    public static MessageInfo buildTextMessage(String text) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage(text);
        MessageInfo info = newOwnMessage(message, MessageInfo.MSG_TYPE_TEXT);
        info.setExtra(text);
        return info;
    }

    public static MessageInfo buildCustomMessage(String data) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(
                data.getBytes(StandardCharsets.UTF_8));
        return newOwnMessage(message, MessageInfo.MSG_TYPE_CUSTOM);
    }

    /**
     * A tip about a member, shown in the middle of the chat as the member's name followed by the
     * tip, e.g. "Tom" and " joined" give "Tom joined".
     */
    public static MessageInfo buildGroupTipMessage(String user, String tip) {
        String text = (user == null ? "" : user) + (tip == null ? "" : tip);
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(
                text.getBytes(StandardCharsets.UTF_8));
        MessageInfo info = newOwnMessage(message, MessageInfo.MSG_TYPE_TIPS);
        info.setExtra(text);
        return info;
    }

    /**
     * Turns a received IM message into a MessageInfo; custom data is left for the custom-message
     * handling to parse.
     */
    public static MessageInfo convertTIMMessage(V2TIMMessage message) {
        if (message == null) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        info.setTimMessage(message);
        info.setFromUser(message.getSender());
        info.setFaceUrl(message.getFaceUrl());
        info.setGroupId(message.getGroupID());
        info.setSelf(message.isSelf());
        info.setMsgTime(message.getTimestamp());
        info.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            info.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
        } else {
            info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
            if (message.getTextElem() != null) {
                info.setExtra(message.getTextElem().getText());
            }
        }
        return info;
    }

    private static MessageInfo newOwnMessage(V2TIMMessage message, int type) {
        MessageInfo info = new MessageInfo();
        info.setTimMessage(message);
        info.setSelf(true);
        info.setFromUser(V2TIMManager.getInstance().getLoginUser());
        info.setMsgType(type);
        info.setMsgTime(message.getTimestamp());
        info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        return info;
    }
}
