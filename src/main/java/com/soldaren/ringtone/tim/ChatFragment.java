/*
 * Hosts the chat panel for one single or group conversation, built from the ChatInfo, owner ID and
 * no-title flag that newInstance packs into the arguments. The view is inflated in onCreateView,
 * and onViewCreated attaches a layout-change hook to the input area. onResume reads the arguments,
 * wires up the title bar, message clicks, @-mention picking and replies, then applies styling and,
 * for group chats, custom message drawing. Hosts react through the layout, user-info and
 * custom-message listeners and can send text, custom or group-tip messages. Pausing stops audio,
 * destroying the view removes the hook, and destroying the fragment exits the chat.
 */
package com.soldaren.ringtone.tim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.soldaren.ringdyd.R;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.List;

/**
 * 单聊或群聊界面的 Fragment。
 */
public class ChatFragment extends Fragment {

    public static final String KEY_CHAT_INFO = "chat_info";
    public static final String KEY_GROUP_USER_ID = "chat_group_user_id";
    public static final String KEY_NO_TITLE = "chat_no_title";
    private static final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Kept in a field so onDestroyView removes the same instance that onViewCreated added.
     */
    private final View.OnLayoutChangeListener layoutChangeListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    private ChatLayout chatLayout;
    private ChatInfo chatInfo;
    private View rootView;
    private TitleBarLayout titleBar;
    private LayoutChangeListener layoutListener;
    private UserInfoListener userInfoListener;
    /**
     * Defaults to true when the argument is absent.
     */
    private boolean noTitle;
    private String groupUserId;
    private DualViewListener customMessageListener;

    private int getAtInfoType(List<V2TIMGroupAtInfo> atInfos) {
        if (atInfos == null || atInfos.isEmpty()) {
            return 0;
        }
        boolean atMe = false;
        boolean atAll = false;
        for (V2TIMGroupAtInfo atInfo : atInfos) {
            if (atInfo.getAtType() == V2TIMGroupAtInfo.TIM_AT_ME) {
                atMe = true;
            } else if (atInfo.getAtType() == V2TIMGroupAtInfo.TIM_AT_ALL) {
                atAll = true;
            } else if (atInfo.getAtType() == V2TIMGroupAtInfo.TIM_AT_ALL_AT_ME) {
                atAll = true;
                atMe = true;
            }
        }
        if (atAll && atMe) {
            return 3;
        } else if (atAll) {
            return 2;
        } else if (atMe) {
            return 1;
        }
        return 0;
    }

    /**
     * Fills the input with "@" plus the sender's nickname and the sender's ID, then shows the
     * keyboard 100 ms later through a post on the input layout. A message with no underlying TIM
     * message does nothing.
     */
    private void insertAtText(int position, MessageInfo messageInfo) {
        if (messageInfo == null || messageInfo.getTimMessage() == null) {
            return;
        }
        String name = messageInfo.getTimMessage().getNickName();
        String atName = "@" + name;
        String atId = messageInfo.getFromUser();
        if (TextUtils.isEmpty(atName) || TextUtils.isEmpty(atId)) {
            return;
        }
        InputLayout inputLayout = chatLayout.getInputLayout();
        chatLayout.getInputLayout().updateInputText(atName, atId);
        inputLayout.postDelayed(() -> showInputKeyboard(inputLayout), 100);
    }

    /**
     * Only the view is forwarded, and the coordinates are discarded.
     */
    private void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (layoutListener != null) {
            layoutListener.onLayoutChanged(v);
        }
    }

    private void showInputKeyboard(InputLayout inputLayout) {
        showSoftInput(inputLayout.getInputText());
    }

    /**
     * 根据会话信息显示单聊或群聊界面
     * <p>
     * Show conversation UI with conversation info
     *
     * @param params 包含了会话的基本信息
     * @return 会话界面的 Fragment
     */
    public static ChatFragment newInstance(ChatParams params) {
        // Nothing is read back until onResume. The owner from params is stored under
        // KEY_GROUP_USER_ID and becomes groupUserId there.
        Bundle bundle = new Bundle();
        ChatInfo info = new ChatInfo();
        info.setId(params.getChatId());
        info.setChatName(params.getChatName());
        info.setType(params.getChatType());

        ChatFragment fragment = new ChatFragment();
        bundle.putSerializable(KEY_CHAT_INFO, info);
        bundle.putSerializable(KEY_GROUP_USER_ID, params.getOwner());
        // This is stored as a boxed Boolean, which getBoolean in onResume reads back.
        bundle.putSerializable(KEY_NO_TITLE, params.isNoTitle());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Focus is requested before showing the keyboard so that the input method targets this view.
     * If the input method service is unavailable, nothing happens.
     */
    private void showSoftInput(@android.support.annotation.NonNull final View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Turns the code from getAtInfoType into the banner text. Code 0, or any other value, hides
     * the banner.
     */
    private void updateAtInfoLayout() {
        int atInfoType = getAtInfoType(chatInfo.getAtInfoList());
        switch (atInfoType) {
            case 1:
                chatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                chatLayout.getAtInfoLayout().setText(AppContext.getInstance().getString(R.string.ui_at_me));
                break;
            case 2:
                chatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                chatLayout.getAtInfoLayout().setText(AppContext.getInstance().getString(R.string.ui_at_all));
                break;
            case 3:
                chatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                chatLayout.getAtInfoLayout().setText(AppContext.getInstance().getString(R.string.ui_at_all_me));
                break;
            default:
                chatLayout.getAtInfoLayout().setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads chatInfo, noTitle and groupUserId, so onResume must set them before calling this.
     */
    private void initView() {
        // 从布局文件中获取聊天面板组件
        chatLayout = rootView.findViewById(R.id.chat_layout);
        chatLayout.initDefault();

        // 传入 ChatInfo
        chatLayout.setChatInfo(chatInfo);

        titleBar = chatLayout.getTitleBar();
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // With a title bar shown, the right-hand group starts hidden. A single chat then shows it
        // again, though it stays invisible when noTitle hid the whole bar.
        if (noTitle) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.getRightGroup().setVisibility(View.GONE);
        }
        if (chatInfo.getType() == V2TIMConversation.V2TIM_C2C) {
            titleBar.getRightGroup().setVisibility(View.VISIBLE);
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfoListener != null) {
                        // The chat name is the display name and no avatar is passed, followed by
                        // the converted ID and the raw ID in UserInfoListener's order.
                        userInfoListener.onUserClick(chatInfo.getChatName(), null,
                                MessageTypeHelper.toUid(chatInfo.getId()), chatInfo.getId());
                    }

                }
            });
        }


        chatLayout.setBackgroundColor(Color.TRANSPARENT);

        MessageLayout messageLayout = chatLayout.getMessageLayout();
        // 设置点击消息监听
        messageLayout.setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageClick(View view, int position, MessageInfo messageInfo) {
                // 位置减 1 后弹出消息菜单
                messageLayout.showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // 位置减 1 后弹出消息菜单
                messageLayout.showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                if (messageInfo == null) {
                    return;
                }
                // Avatar taps act only in group or single chats, and other conversation types are
                // ignored.
                if (chatInfo.getType() != V2TIMConversation.V2TIM_GROUP && chatInfo.getType() != V2TIMConversation.V2TIM_C2C) {
                    return;
                }
                String id = messageInfo.getFromUser();
                V2TIMMessage v2TIMMessage = messageInfo.getTimMessage();
                String avatarUrl = messageInfo.getFaceUrl();
                // The display name is the nickname carried by the message itself.
                String nameCard = v2TIMMessage.getNickName();
                if (userInfoListener != null) {
                    userInfoListener.onUserClick(nameCard, avatarUrl,
                            MessageTypeHelper.toUid(id), id);
                }
            }
        });

        // 设置群user id
        chatLayout.getMessageLayout().setGroupUserId(groupUserId);

        // @ 成员时跳转到群成员选择页
        InputLayout inputLayout = chatLayout.getInputLayout();
        inputLayout.setStartActivityListener(new InputLayout.onStartActivityListener() {
            @Override
            public boolean handleStartGroupLiveActivity() {
                // Returns true for the live hook without starting anything.
                return true;
            }

            @Override
            public void onStartGroupMemberSelectActivity() {
                // The picker receives a GroupInfo holding only the conversation ID and name.
                // Request code 1 is what onActivityResult checks for.
                Intent intent = new Intent(AppContext.getInstance().getAppContext(), StartGroupMemberSelectActivity.class);
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setId(chatInfo.getId());
                groupInfo.setChatName(chatInfo.getChatName());
                intent.putExtra("groupInfo", groupInfo);
                startActivityForResult(intent, 1);
            }
        });
        // Choosing reply on a message's pop-up menu inserts an @ mention of that message's sender.
        messageLayout.setPopReplyClickCListener((position, messageInfo) -> {
            insertAtText(position, messageInfo);
        });
    }

    /**
     * 发送自定义消息
     */
    public void sendCustomMessage(String data) {
        // Null data is ignored. chatLayout is set only from onViewCreated, so the send methods
        // need the view to exist.
        if (data != null) {
            MessageInfo messageInfo = MessageInfoUtil.buildCustomMessage(data);
            chatLayout.sendMessage(messageInfo, false);
        }
    }

    /**
     * 发送群提示消息
     */
    public void sendGroupTipMessage(String messageType, String loginUser) {
        MessageInfo messageInfo = MessageInfoUtil.buildGroupTipMessage(messageType, loginUser);
        chatLayout.sendMessage(messageInfo, false);
    }

    public void sendTextMessage(String text) {
        if (text != null) {
            MessageInfo messageInfo = MessageInfoUtil.buildTextMessage(text);
            chatLayout.sendMessage(messageInfo, false);
        }
    }

    /**
     * layoutListener and userInfoListener are read each time an event fires, so they can be
     * changed at any point.
     */
    public void setLayoutChangeListener(LayoutChangeListener listener) {
        layoutListener = listener;
    }

    /**
     * Read only when onResume builds the group draw listener, so a change takes effect on the next
     * resume.
     */
    public void setCustomMessageListener(DualViewListener listener) {
        this.customMessageListener = listener;
    }

    public void setUserInfoListener(UserInfoListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the member picker started with code 1, returning result code 3, fills the input
        // with the chosen member's name card and user ID.
        if (requestCode == 1 && resultCode == 3) {
            String userId = data.getStringExtra("user_id_select");
            String nameCard = data.getStringExtra("user_namecard_select");
            chatLayout.getInputLayout().updateInputText(nameCard, userId);
        }
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept because onViewCreated and initView look up the chat layout through it.
        rootView = inflater.inflate(R.layout.tim_fragment_chat, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatLayout != null) {
            // Exits the chat when the fragment itself is destroyed, after the view teardown has
            // already removed the hook.
            chatLayout.exitChat();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (chatLayout != null) {
            // Removes the same listener instance attached in onViewCreated.
            chatLayout.getInputLayout().removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any audio playback when the fragment leaves the foreground.
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // The arguments are read on every resume, so initView, styling and the draw listener are
        // set up again each time the fragment returns. Missing arguments or a missing ChatInfo
        // leave the panel unconfigured.
        chatInfo = (ChatInfo) bundle.getSerializable(KEY_CHAT_INFO);
        groupUserId = bundle.getString(KEY_GROUP_USER_ID);
        noTitle = bundle.getBoolean(KEY_NO_TITLE, true);
        if (chatInfo == null) {
            return;
        }
        initView();
        ChatLayoutStyler styler = new ChatLayoutStyler(getActivity());
        // A group chat gets group styling and custom message drawing with customMessageListener.
        boolean isGroupChat = chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
        styler.applyStyle(chatLayout, isGroupChat);
        if (isGroupChat) {
            // Custom message drawing, and the clicks routed to customMessageListener, are set up
            // only for group chats.
            CustomMessageDrawListener customDrawListener = new CustomMessageDrawListener();
            customDrawListener.setClickListener(customMessageListener);
            chatLayout.getMessageLayout().setOnCustomMessageDrawListener(customDrawListener);
        }


    }

    @Override
    public void onViewCreated(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up here as well as in initView, so the layout hook is attached before onResume
        // runs.
        chatLayout = rootView.findViewById(R.id.chat_layout);
        chatLayout.getInputLayout().addOnLayoutChangeListener(layoutChangeListener);
    }

    public interface LayoutChangeListener {
        void onLayoutChanged(View v);
    }

    /**
     * In every call shown here, userName receives the converted ID and userId receives the raw ID.
     */
    public interface UserInfoListener {
         void onUserClick(String originUserName, String faceUrl, String userName, String userId);
    }
}
