package com.soldaren.ringtone.tim;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Shows a member's request to become room admin, with an agree button. A tap on the button hands
 * this view and the button to the click listener; getMessageInfo tells which request it was.
 */
public class RequestAdminView extends LinearLayout {

    private final TextView messageText;
    private final TextView agreeButton;
    private MessageInfo messageInfo;

    public RequestAdminView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        messageText = new TextView(context);
        messageText.setTextColor(0xff3a3a3a);
        addView(messageText);
        agreeButton = new TextView(context);
        agreeButton.setText("同意");
        agreeButton.setTextColor(Color.parseColor("#fa3a70"));
        agreeButton.setGravity(Gravity.END);
        agreeButton.setPadding(0, padding, 0, 0);
        addView(agreeButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnMessageClickListener(DualViewListener listener) {
        agreeButton.setOnClickListener(listener == null ? null : v -> listener.onViewPair(this, agreeButton));
    }

    /**
     * Shows "name: message" of the request; a message without a RoomMessageExtra shows nothing.
     */
    public void setMessageInfo(MessageInfo info) {
        messageInfo = info;
        if (info != null && info.getExtra() instanceof RoomMessageExtra) {
            RoomMessageExtra extra = (RoomMessageExtra) info.getExtra();
            messageText.setText(extra.getName() + ": " + extra.getMessage());
        } else {
            messageText.setText(null);
        }
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }
}
