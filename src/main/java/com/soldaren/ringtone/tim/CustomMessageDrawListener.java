/*
 * Draw hook for the chat list. For each message the UI kit draws, it adds the request-admin view
 * only when the SDK element is custom and the parsed extra is a RoomMessageExtra; other messages
 * get nothing added.
 */
package com.soldaren.ringtone.tim;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

class CustomMessageDrawListener implements IOnCustomMessageDrawListener {

    private final static String TAG = "CustomMessageDraw";
    /**
     * This is null until setClickListener is called. It reaches a view only when that view is
     * first created, so set it before messages are drawn.
     */
    private DualViewListener clickListener;

    public void setClickListener(DualViewListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onDraw(ICustomMessageViewGroup parent, MessageInfo msgInfo) {
        //如果是自定义消息
        if (msgInfo.getTimMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            if (msgInfo.getExtra() instanceof RoomMessageExtra) {
                // 添加自定义View
                CustomMessageViews.addRequestAdminView(parent, msgInfo, clickListener);
            }
        }
    }
}
