/*
 * Wraps the IM UI kit ChatLayout in a frame that adds a strip of top group members, an input-like
 * row and chat, emoji, order and invitation buttons, while the kit's own title bar and input row
 * stay hidden. The host must call setGroupInfo first. It builds a GroupInfo from ChatParams and
 * runs setupChatLayout, which initialises the kit and wires up message clicks, styling, the reply
 * menu action and the local group notice. Clicks on avatars, top members, reply, chat and emoji
 * buttons are only forwarded to listeners that the host sets. reset clears the chat state and
 * leaves the chat so the view can be reused.
 */
package com.soldaren.ringtone.tim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.soldaren.ringdyd.R;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.List;

public class TimChatLayout extends FrameLayout {
    /**
     * Set by setGroupInfo and cleared by reset. refresh reads null as "not configured yet".
     */
    private ChatInfo chatInfo;
    private String owner;
    private String ownerName;
    /**
     * Remembered so that every setupChatLayout run, including one from refresh, applies the last
     * chosen bubble style again.
     */
    private boolean transparentBubble;
    private String groupNotice;
    private TitleBarLayout titleBarLayout;
    private InputClickListener inputClickListener;
    private EmojiClickListener emojiClickListener;
    private UserHeadClickListener userHeadClickListener;
    private ReplyUserListener replyUserListener;

    private View orderButton;
    private View invitationButton;


    /**
     * setChatFlag toggles this row together with the message list, and setFakeInputVisible toggles
     * it on its own.
     */
    private View fakeInputLayout;
    private ChatLayout chatLayout;

    /**
     * Holds the top-member strip. Its adapter is created lazily by setTopMemberList and dropped by
     * reset.
     */
    private RecyclerView userListView;

    public TimChatLayout(@NonNull Context context) {
        this(context, null);
    }

    public TimChatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimChatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.tim_layout_chat_view, this);

        userListView = findViewById(R.id.userList);
        // Removing the item animator means list changes from submitList are drawn without change
        // animations.
        userListView.setItemAnimator(null);
        userListView.setLayoutManager(new CustomLinearLayoutManager(context));

        fakeInputLayout = findViewById(R.id.fakeInputLayout);
        chatLayout = findViewById(R.id.chatLayout);
        chatLayout.notExitChatWhenDetached();
        titleBarLayout = chatLayout.getTitleBar();
        titleBarLayout.setVisibility(View.GONE);

        invitationButton = findViewById(R.id.invitationButton);
        orderButton = findViewById(R.id.orderButton);

        InputLayout inputLayout = chatLayout.getInputLayout();
        // The kit's input row stays hidden. Text is typed in TimInputLayout, which
        // setTimChatLayout points at this layout's inner ChatLayout.
        inputLayout.setVisibility(View.GONE);
        inputLayout.getInputMoreView().setId(R.id.tim_chat_more_holder);

        // click Listener
        findViewById(R.id.chatButton).setOnClickListener(this::onChatButtonClick);
        findViewById(R.id.faceButton).setOnClickListener(this::onFaceButtonClick);
    }

    /**
     * Needs chatInfo, owner and groupNotice set beforehand, which setGroupInfo does. Each run
     * calls initDefault again and then registers the click listeners, owner id, styler, reply
     * action, bubble style and notice once more.
     */
    private void setupChatLayout() {
        chatLayout.initDefault();
        chatLayout.setChatInfo(chatInfo);

        // Makes the chat list transparent so whatever lies behind this view shows through.
        chatLayout.setBackgroundColor(Color.TRANSPARENT);

        chatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageClick(View view, int position, MessageInfo messageInfo) {
                // The reported position is shifted down by one before the menu opens, so a click
                // at position 5 shows the menu for index 4. Short and long clicks behave the same.
                chatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                chatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // The kit can report an avatar click with no message, and such a click is ignored.
                if (messageInfo == null) {
                    return;
                }

                ChatInfo chatInfo = TimChatLayout.this.chatInfo;
                // Avatar clicks do anything only in group conversations. In any other chat type
                // nothing happens.
                if (chatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                    String userId = messageInfo.getFromUser();
                    V2TIMMessage v2TIMMessage = messageInfo.getTimMessage();
                    String headUrl = messageInfo.getFaceUrl();
                    // The face URL comes from MessageInfo, but the nickname is read from the raw
                    // IM message.
                    String userName = v2TIMMessage.getNickName();
                    if (userHeadClickListener != null) {
                        // The listener gets both the app uid from MessageTypeHelper and the raw IM
                        // user id.
                        String melnodexId = MessageTypeHelper.toUid(userId);
                        TimChatLayout.this.userHeadClickListener.onUserHeadClick(userName, headUrl, melnodexId, userId);
                    }
                }

            }
        });
        chatLayout.getMessageLayout().setGroupUserId(owner);
        new ChatLayoutStyler(getContext()).applyStyle(chatLayout, false);

        // 通过在消息右键增加回复按钮实现回复功能
        chatLayout.getMessageLayout().setPopReplyClickCListener(this::onReplyClick);
        // 自定义聊天界面的气泡样式
        setBubbleStyle(transparentBubble);

        // A null or empty groupNotice falls back to the tim_group_notice string resource. The
        // result is passed as a one-element array.
        String notice = TextUtils.isEmpty(groupNotice) ? getContext().getString(R.string.tim_group_notice) : groupNotice;
        chatLayout.getMessageLayout().setGroupLocalNotice(new String[]{notice});
    }

    /**
     * Forwards the sender's nickname and raw IM id to the reply listener. The position is unused.
     * Nothing happens without a listener, a message or its IM message.
     */
    private void onReplyClick(int position, MessageInfo messageInfo) {
        if (replyUserListener != null && messageInfo != null && messageInfo.getTimMessage() != null) {
            V2TIMMessage v2TIMMessage = messageInfo.getTimMessage();
            String userName = v2TIMMessage.getNickName();
            // The uid given here is the raw IM sender id, not converted through
            // MessageTypeHelper.toUid as avatar clicks are.
            replyUserListener.onReply(this, userName, messageInfo.getFromUser());
        }
    }

    private void onChatButtonClick(View view) {
        if (inputClickListener != null) {
            inputClickListener.onInputClick(this);
        }
    }

    private void onFaceButtonClick(View button) {
        if (emojiClickListener != null) {
            emojiClickListener.onEmojiClick(this);
        }
    }

    /**
     * A real member is reported through the same listener and with the same two ids as a message
     * avatar click, with no check on the chat type.
     */
    private void onTopMemberClick(GroupMemberInfo member) {
        // member为null，点击了更多成员
        if (member == null) {
            openGroupMembers();
        } else if (userHeadClickListener != null) {
            String melnodexId = MessageTypeHelper.toUid(member.getUserId());
            userHeadClickListener.onUserHeadClick(member.getNickName(), member.getFaceUrl(), melnodexId, member.getUserId());
        }
    }

    /**
     * Reads the chat info and chat manager back from the kit rather than using this class's
     * chatInfo field, so it reflects what the kit currently holds.
     */
    public boolean isChatReady() {
        ChatInfo chatInfo = chatLayout.getChatInfo();
        ChatManagerKit chatManagerKit = chatLayout.getChatManager();
        return chatInfo != null && chatManagerKit != null;
    }

    /**
     * Stores the flag for later setupChatLayout runs and swaps both bubble drawables and text
     * colours. Transparent mode uses white with alpha 0xb3 (179 of 255, about 70% opaque), and the
     * default mode uses opaque 0xff3a3a3a.
     */
    public void setBubbleStyle(boolean transparent) {
        this.transparentBubble = transparent;
        MessageLayout messageLayout = chatLayout.getMessageLayout();
        if (transparent) {
            messageLayout.setRightBubble(ContextCompat.getDrawable(getContext(), R.drawable.tim_shape_right_bubble_transparent_bkg));
            messageLayout.setLeftBubble(ContextCompat.getDrawable(getContext(), R.drawable.tim_shape_left_bubble_transparent_bkg));
            messageLayout.setRightChatContentFontColor(0xb3ffffff);
            messageLayout.setLeftChatContentFontColor(0xb3ffffff);
        } else {
            messageLayout.setRightBubble(ContextCompat.getDrawable(getContext(), R.drawable.tim_shape_right_bubble_bkg));
            messageLayout.setLeftBubble(ContextCompat.getDrawable(getContext(), R.drawable.tim_shape_left_bubble_bkg));
            messageLayout.setRightChatContentFontColor(0xff3a3a3a);
            messageLayout.setLeftChatContentFontColor(0xff3a3a3a);
        }
        // Rebinds the rows already shown so they pick up the new bubbles and colours. Before the
        // kit has an adapter, only the settings change.
        RecyclerView.Adapter adapter = messageLayout.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void exitChat() {
        if (chatLayout != null) {
            chatLayout.exitChat();
        }
    }

    public ChatLayout getChatLayout() {
        return chatLayout;
    }

    public View getInvitationButton() {
        return invitationButton;
    }

    public View getOrdeButton() {
        return orderButton;
    }

    /**
     * Always builds a GroupInfo, whatever chat type the params give, and stores owner, ownerName
     * and groupNotice for setupChatLayout and openGroupMembers before running setupChatLayout.
     */
    public void setGroupInfo(ChatParams params) {

        chatInfo = new GroupInfo();
        chatInfo.setId(params.getChatId());
        chatInfo.setChatName(params.getChatName());
        chatInfo.setType(params.getChatType());
        chatInfo.setChatName(params.getChatName());
        ownerName = params.getOwnerName();
        owner = params.getOwner();
        groupNotice = params.getGroupNotice();
        setupChatLayout();
    }

    /**
     * Does nothing until setGroupInfo has run, or after reset, because both cases leave chatInfo
     * null.
     */
    public void refresh() {
        if (chatInfo != null) {
            setupChatLayout();
        }
    }

    /**
     * Returns silently unless the kit holds chat info and the context is an Activity. The member
     * screen is found by class name at runtime, so if that class cannot be loaded the error is
     * only printed.
     */
    public void openGroupMembers() {
        ChatInfo chatInfo = chatLayout.getChatInfo();
        if (chatInfo == null || !(getContext() instanceof Activity)) {
            return;
        }

        try {
            Intent intent = new Intent(AppContext.getInstance().getAppContext(),
                    Class.forName("com.soldaren.ui.chat.GroupMemberActivity"));
            // A fresh GroupInfo carries the id and name from the kit plus the owner and ownerName
            // saved by setGroupInfo. It is started with request code 1.
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setId(chatInfo.getId());
            groupInfo.setChatName(chatInfo.getChatName());
            groupInfo.setOwner(owner);
            groupInfo.setOwnerName(ownerName);
            intent.putExtra("groupInfo", groupInfo);
            ((Activity) TimChatLayout.this.getContext()).startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the shown messages before leaving the chat and then drops the strip adapter, so the
     * next setTopMemberList builds a new one. The listeners, owner, ownerName and groupNotice are
     * kept.
     */
    public void reset() {
        chatInfo = null;
        transparentBubble = false;
        if (chatLayout != null) {
            chatLayout.getMessageLayout().clearCurrentMessage();
        }
        exitChat();
        userListView.setAdapter(null);
    }

    public void setEmojiClickListener(EmojiClickListener emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }

    public void setInputClickListener(InputClickListener inputClickListener) {
        this.inputClickListener = inputClickListener;
    }

    public void setOnReplyUserListener(ReplyUserListener replyUserListener) {
        this.replyUserListener = replyUserListener;
    }

    /**
     * Builds a TopMemberAdapter and wires its click handler only when the current adapter is
     * missing or of another type. Later calls just submit the new list to the same adapter.
     */
    public void setTopMemberList(List<GroupMemberInfo> members) {
        RecyclerView.Adapter adapter = userListView.getAdapter();
        if (!(adapter instanceof TopMemberAdapter)) {
            adapter = new TopMemberAdapter();
            ((TopMemberAdapter) adapter).setOnTopMemberClickListener(this::onTopMemberClick);
            userListView.setAdapter(adapter);
        }
        ((TopMemberAdapter) adapter).submitList(members);
    }

    public void setUserHeadClickListener(UserHeadClickListener userHeadClickListener) {
        this.userHeadClickListener = userHeadClickListener;
    }

    /**
     * Builds a group tip message and sends it through the kit with the same false flag that
     * TimInputLayout uses for typed messages. Nothing is sent without a chat layout.
     */
    public void sendGroupTip(String userName, String tip) {
        if (chatLayout != null) {
            MessageInfo messageInfo = MessageInfoUtil.buildGroupTipMessage(userName, tip);
            chatLayout.sendMessage(messageInfo, false);
        }
    }

    public void setFakeInputVisible(boolean visible) {
        fakeInputLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the message list with its input row; the top-member strip stays.
     */
    public void setChatFlag(boolean visible) {
        chatLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        fakeInputLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the user's new avatar and nickname on their own entry of the top-member strip. Nothing
     * changes while the strip is empty or the user is not signed in to IM.
     */
    public void updateMemberInfo(String faceUrl, String nickname) {
        RecyclerView.Adapter adapter = userListView.getAdapter();
        String selfId = V2TIMManager.getInstance().getLoginUser();
        if (adapter instanceof TopMemberAdapter && selfId != null) {
            ((TopMemberAdapter) adapter).updateMember(selfId, faceUrl, nickname);
        }
    }

    /**
     * Receives clicks on chatButton. This view opens no input itself.
     */
    public interface InputClickListener {
        void onInputClick(TimChatLayout chatLayout);
    }

    /**
     * Receives clicks on faceButton. This view opens no emoji panel itself.
     */
    public interface EmojiClickListener {
        void onEmojiClick(TimChatLayout chatLayout);
    }

    /**
     * melnodexId is the app uid from MessageTypeHelper; userId is the raw IM id.
     */
    public interface UserHeadClickListener {
        void onUserHeadClick(String username, String headUrl, String melnodexId, String userId);
    }

    /**
     * uid is the raw IM sender id of the message being replied to.
     */
    public interface ReplyUserListener {
        void onReply(TimChatLayout chatLayout, String userName, String uid);
    }
}
