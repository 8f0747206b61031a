// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The look of the message list: avatars, names, bubbles, text sizes and colours. Sizes are in dp
 * and sp.
 */
public class MessageLayoutUI extends RecyclerView {
    int avatarResId;
    int avatarRadius;
    int[] avatarSize = {40, 40};
    int nameFontSize = 12;
    int nameFontColor = 0xff999999;
    int rightNameVisibility = View.GONE;
    int leftNameVisibility = View.VISIBLE;
    Drawable rightBubble;
    Drawable leftBubble;
    int selfPosition;
    int chatContentFontSize = 15;
    int rightChatContentFontColor = 0xff000000;
    int leftChatContentFontColor = 0xff000000;
    int chatTimeFontSize = 10;
    int chatTimeFontColor = 0xff999999;
    Drawable tipsMessageBubble;
    int tipsMessageFontSize = 12;
    int tipsMessageFontColor = 0xff999999;

    public MessageLayoutUI(Context context) {
        super(context);
    }

    public MessageLayoutUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(int resId) {
        avatarResId = resId;
    }

    public void setAvatarRadius(int radius) {
        avatarRadius = radius;
    }

    public void setAvatarSize(int[] size) {
        avatarSize = size;
    }

    public void setNameFontSize(int size) {
        nameFontSize = size;
    }

    public void setNameFontColor(int color) {
        nameFontColor = color;
    }

    public void setRightNameVisibility(int visibility) {
        rightNameVisibility = visibility;
    }

    public void setLeftNameVisibility(int visibility) {
        leftNameVisibility = visibility;
    }

    public void setRightBubble(Drawable bubble) {
        rightBubble = bubble;
    }

    public void setLeftBubble(Drawable bubble) {
        leftBubble = bubble;
    }

    /**
     * 0 puts the user's own messages on the right, anything else on the left.
     */
    public void setSelfPosition(int position) {
        selfPosition = position;
    }

    public void setChatContextFontSize(int size) {
        chatContentFontSize = size;
    }

    public void setRightChatContentFontColor(int color) {
        rightChatContentFontColor = color;
    }

    public void setLeftChatContentFontColor(int color) {
        leftChatContentFontColor = color;
    }

    public void setChatTimeFontSize(int size) {
        chatTimeFontSize = size;
    }

    public void setChatTimeFontColor(int color) {
        chatTimeFontColor = color;
    }

    public void setTipsMessageBubble(Drawable bubble) {
        tipsMessageBubble = bubble;
    }

    public void setTipsMessageFontSize(int size) {
        tipsMessageFontSize = size;
    }

    public void setTipsMessageFontColor(int color) {
        tipsMessageFontColor = color;
    }
}
