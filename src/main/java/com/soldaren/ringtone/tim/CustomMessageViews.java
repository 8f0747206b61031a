/*
 * Builds custom content views inside chat message holders. Both helpers act only when the parent
 * is a RecyclerView ViewHolder and do nothing otherwise.
 */
package com.soldaren.ringtone.tim;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

class CustomMessageViews {

    /**
     * Each call adds a fresh red TextView; no earlier view is looked up or reused.
     */
    public static void addTextMessage(ICustomMessageViewGroup parent, String text) {
        if (parent instanceof RecyclerView.ViewHolder) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) parent;
            Context context = holder.itemView.getContext();
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.RED);
            parent.addMessageContentView(textView);
        }
    }

    public static void addRequestAdminView(ICustomMessageViewGroup parent, MessageInfo info, DualViewListener listener){
        if (parent instanceof RecyclerView.ViewHolder) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) parent;
            View itemView = holder.itemView;
            // Recycled item views keep the view they were given, found by this id. So the view is
            // created and added once per item view, and after that it is only rebound.
            RequestAdminView requestAdminView = itemView.findViewById(R.id.tim_chat_request_admin);
            if(requestAdminView == null){
                requestAdminView = new RequestAdminView(itemView.getContext());
                requestAdminView.setId(R.id.tim_chat_request_admin);
                parent.addMessageContentView(requestAdminView);
                // The listener is attached only when the view is created, so a reused view keeps
                // the first listener it got.
                requestAdminView.setOnMessageClickListener(listener);
            }
            // This runs on every bind, so a recycled view always shows the current message.
            requestAdminView.setMessageInfo(info);
        }
    }
}
