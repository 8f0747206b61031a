// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.List;

/**
 * A chat screen: title bar, @ banner, message list and input bar. Setting the chat loads the last
 * page of its history and shows the conversation's new messages as they arrive. Sent messages go
 * into the list at once and are marked failed when the IM SDK reports an error.
 */
public class ChatLayout extends LinearLayout {
    private static final int HISTORY_PAGE = 20;
    private final TitleBarLayout titleBar;
    private final TextView atInfoLayout;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;
    private ChatManagerKit chatManager;
    private boolean exitChatWhenDetached = true;
    private final V2TIMAdvancedMsgListener incoming = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            ChatInfo info = chatInfo;
            if (chatManager == null || info == null) {
                return;
            }
            String id = info.getType() == V2TIMConversation.V2TIM_GROUP ? msg.getGroupID() : msg.getSender();
            if (info.getId() != null && info.getId().equals(id)) {
                messageLayout.addMessage(MessageInfoUtil.convertTIMMessage(msg));
            }
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        atInfoLayout = new TextView(context);
        atInfoLayout.setGravity(Gravity.CENTER);
        atInfoLayout.setVisibility(GONE);
        addView(atInfoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Wires the input bar to this chat.
     */
    public void initDefault() {
        inputLayout.setChatLayout(this);
        inputLayout.setMessageHandler(info -> sendMessage(info, false));
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        inputLayout.setChatInfo(chatInfo);
        if (chatInfo == null) {
            chatManager = null;
            return;
        }
        chatManager = new ChatManagerKit(chatInfo);
        titleBar.setTitle(chatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(incoming);
        if (chatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            loadHistory(chatInfo, null);
        }
    }

    /**
     * One page of the group's history older than the given message, put above what is shown.
     */
    private void loadHistory(final ChatInfo info, V2TIMMessage before) {
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(info.getId(), HISTORY_PAGE, before,
                new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> messages) {
                        if (chatInfo != info) {
                            return;
                        }
                        for (V2TIMMessage message : messages) {
                            messageLayout.addMessageAtTop(MessageInfoUtil.convertTIMMessage(message));
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
    }

    /**
     * Loads the page of history before the oldest message shown.
     */
    public void loadMoreHistory() {
        MessageInfo oldest = messageLayout.getOldestMessage();
        if (chatInfo != null && chatManager != null) {
            loadHistory(chatInfo, oldest == null ? null : oldest.getTimMessage());
        }
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public ChatManagerKit getChatManager() {
        return chatManager;
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public TextView getAtInfoLayout() {
        return atInfoLayout;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public void notExitChatWhenDetached() {
        exitChatWhenDetached = false;
    }

    /**
     * Leaves the conversation; nothing more is sent until chat info is set again.
     */
    public void exitChat() {
        chatManager = null;
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(incoming);
    }

    /**
     * Does nothing without a conversation. retry is accepted for the kit's signature; a failed
     * message stays in the list marked as failed.
     */
    public void sendMessage(final MessageInfo info, boolean retry) {
        ChatManagerKit manager = chatManager;
        if (info == null || manager == null) {
            return;
        }
        info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        messageLayout.addMessage(info);
        manager.sendMessage(info, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                info.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                messageLayout.updateMessage(info);
            }

            @Override
            public void onError(int code, String desc) {
                info.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                messageLayout.updateMessage(info);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (exitChatWhenDetached) {
            exitChat();
        }
    }
}
