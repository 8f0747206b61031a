/*
 * Styles a TIM UI kit chat screen in one pass. applyStyle reads the message layout and the input
 * layout from the given ChatLayout. On the message layout it sets avatars, names, bubbles, fonts,
 * timestamps and tip bubbles; on the input layout it hides voice and extra inputs but keeps emoji.
 * The Context held from construction is used only to load the bubble drawables.
 */
package com.soldaren.ringtone.tim;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.soldaren.ringdyd.R;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayoutUI;

class ChatLayoutStyler {

    private static final String TAG = "u";
    /**
     * ContextCompat.getDrawable needs this context to load the three bubble backgrounds, and the
     * styler keeps it for its whole life.
     */
    private Context context;

    public ChatLayoutStyler(Context context) {
        this.context = context;
    }

    public void applyStyle(ChatLayout chatLayout, boolean selfMessageLayout) {
        MessageLayoutUI messageLayoutUI = chatLayout.getMessageLayout();
        //设置头像
        messageLayoutUI.setAvatar(R.drawable.default_head);
        messageLayoutUI.setAvatarRadius(18);
        // The radius of 18 is just over half of the 35 side set here.
        messageLayoutUI.setAvatarSize(new int[]{35, 35});

        // 设置显示名称
        messageLayoutUI.setNameFontSize(12);
        // This ARGB int has alpha 0xb3 (179 of 255, about 70%) over white. The names always use
        // it, and the timestamp uses it when selfMessageLayout is false.
        int nameColor = 0xb3ffffff;
        messageLayoutUI.setNameFontColor(nameColor);
        messageLayoutUI.setRightNameVisibility(View.VISIBLE);
        messageLayoutUI.setLeftNameVisibility(View.VISIBLE);

        //设置气泡背景
        messageLayoutUI.setRightBubble(ContextCompat.getDrawable(context, R.drawable.tim_shape_right_bubble_bkg));
        messageLayoutUI.setLeftBubble(ContextCompat.getDrawable(context, R.drawable.tim_shape_left_bubble_bkg));
        //self: 右+左； Opposite: 左+右
        messageLayoutUI.setSelfPosition(0);

        //设置聊天内容字体大小
        messageLayoutUI.setChatContextFontSize(14);
        // Both sides use the same opaque dark grey, so only the bubble drawables set sent messages
        // apart from received ones.
        messageLayoutUI.setRightChatContentFontColor(0xff3a3a3a);
        messageLayoutUI.setLeftChatContentFontColor(0xff3a3a3a);

        //设置聊天时间
        messageLayoutUI.setChatTimeFontSize(10);
        // The flag picks only the timestamp colour: 70% black when true, and the same 70% white as
        // the names when false.
        if (selfMessageLayout) {
            messageLayoutUI.setChatTimeFontColor(0xb3000000);
        } else {
            messageLayoutUI.setChatTimeFontColor(nameColor);
        }

        //设置中间提示
        messageLayoutUI.setTipsMessageBubble(ContextCompat.getDrawable(context, R.drawable.tim_shape_group_tip_bkg));
        messageLayoutUI.setTipsMessageFontSize(12);
        messageLayoutUI.setTipsMessageFontColor(Color.WHITE);

        /**
         * InputLayout示例
         */
        InputLayout inputLayout = chatLayout.getInputLayout();
        //隐藏录音按钮
        inputLayout.disableAudioInput(true);
        //显示表情按钮
        inputLayout.disableEmojiInput(false);
        //隐藏更多按钮，包括发图片、视频文件、视频通话和音频通话
        inputLayout.disableMoreInput(true);
    }
}
