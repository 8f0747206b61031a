/*
 * Decides whether the IM UI kit shows a message in the list. A custom-type message is shown only
 * when its payload parses into a CustomMessage, and the parsed object is stored on the MessageInfo
 * as its extra so later checks skip the JSON work. Any other message from the "duoduolyric" sender
 * is hidden while lyrics are turned off in AppContext. collectLastInvisibleMessage does nothing.
 */
package com.soldaren.ringtone.tim;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.CustomMessageVisibleController;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

class CustomMessageVisibility implements CustomMessageVisibleController {
    private boolean canShowLyric() {
        AppContext app = AppContext.getInstance();
        return app.isLyricEnabled();
    }

    /**
     * Returns true if the extra already holds a CustomMessage, or if the custom element's bytes
     * form a JSON object that CustomMessage.fromJson turns into a non-null result. A missing IM
     * message, element or data, a null fromJson result or a JSONException all give false.
     */
    private boolean parseCustomMessage(MessageInfo messageInfo) {
        // 如果MessageInfo中已保存了message，直接判断为有效消息
        if (messageInfo.getExtra() instanceof CustomMessage) {
            return true;
        }

        V2TIMMessage v2TIMMessage = messageInfo.getTimMessage();
        if (v2TIMMessage != null) {
            V2TIMCustomElem customElem = v2TIMMessage.getCustomElem();
            if (customElem != null) {
                byte[] data = customElem.getData();
                if (data != null) {
                    try {
                        // new String(data) decodes the bytes with the platform's default charset.
                        JSONObject obj = new JSONObject(new String(data));
                        CustomMessage customMessage = CustomMessage.fromJson(obj);
                        if (customMessage != null) {
                            // 临时保存解析结果，以节约时间
                            messageInfo.setExtra(customMessage);
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isMessageVisible(MessageInfo messageInfo) {
        boolean result = true;
        // Custom messages skip the sender check, so a custom message from the lyric sender depends
        // only on whether it parses.
        if (messageInfo.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM) {
            result = parseCustomMessage(messageInfo);
        } else {
            String username = messageInfo.getFromUser();
            if ("duoduolyric".equals(username) && !canShowLyric()) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void collectLastInvisibleMessage(MessageInfo messageInfo) {

    }
}
