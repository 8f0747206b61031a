/*
 * Hosts the IM UI kit InputLayout as a separate text-entry panel for a TimChatLayout, with audio
 * and the more panel turned off and emoji left on. showInternal, reached through show or
 * showWithText, clears the text, copies the chat info, makes the panel visible and binds it to the
 * given layout, so sent messages go to that layout's inner ChatLayout. It then either opens the
 * emoji group or focuses the text field and raises the soft keyboard. The @-member picker is
 * started with request code 1, and its result must be passed to onActivityResult to insert the
 * chosen user.
 */
package com.soldaren.ringtone.tim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.soldaren.ringdyd.R;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;

public class TimInputLayout extends FrameLayout {

    private InputLayout inputLayout;

    public TimInputLayout(@NonNull Context context) {
        this(context, null);
    }

    public TimInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public TimInputLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.tim_layout_tim_input, this);

        inputLayout = findViewById(R.id.sinputLayout);

        // 禁用掉录音和更多功能
        inputLayout.disableAudioInput(true);
        inputLayout.disableMoreInput(true);
        inputLayout.disableEmojiInput(false);

        InputLayout.onStartActivityListener startActivityListener = new InputLayout.onStartActivityListener() {
            @Override
            public boolean handleStartGroupLiveActivity() {
                // Returns true without starting any activity.
                return true;
            }

            @Override
            public void onStartGroupMemberSelectActivity() {
                // Starts the picker only when the input has chat info and the context is an
                // Activity. Otherwise the request is dropped.
                ChatInfo chatInfo = inputLayout.getChatInfo();
                if (chatInfo != null && getContext() instanceof Activity) {
                    Intent intent = new Intent(AppContext.getInstance().getAppContext(),
                            StartGroupMemberSelectActivity.class);
                    ChatInfo groupInfo = new GroupInfo();
                    groupInfo.setId(chatInfo.getId());
                    groupInfo.setChatName(chatInfo.getChatName());
                    intent.putExtra("groupInfo", groupInfo);
                    ((Activity) TimInputLayout.this.getContext()).startActivityForResult(intent, 1);
                }
            }
        };
        inputLayout.setStartActivityListener(startActivityListener);
    }

    private void focusInputText() {
        showSoftKeyboard(inputLayout.getInputText());
    }

    /**
     * Focus is requested only when an InputMethodManager is available. Without one, neither focus
     * nor the keyboard changes.
     */
    private void showSoftKeyboard(@NonNull View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    public void hideKeyboard() {
        inputLayout.hideSoftInput();
    }

    /**
     * Acts only on request code 1 together with result code 3, and then inserts the picked name
     * card and user id into the text through updateInputText.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1 && resultCode == 3) {
            String selectUserId = data.getStringExtra("user_id_select");
            String selectName = data.getStringExtra("user_namecard_select");
            inputLayout.updateInputText(selectName, selectUserId);
        }
    }

    public void showWithText(TimChatLayout chatLayout, String userName, String userId) {
        showInternal(chatLayout, false, userName, userId);
    }

    public void show(TimChatLayout chatLayout, boolean emoji) {
        showInternal(chatLayout, emoji, null, null);
    }

    public void showInternal(TimChatLayout chatLayout, boolean emoji, String userName, String userId) {
        inputLayout.getInputText().setText(""); //先把输入框内容清空
        ChatInfo chatInfo = chatLayout.getChatLayout().getChatInfo();
        // With no chat info, the InputLayout keeps the chat info it was given on an earlier call.
        if (chatInfo != null) {
            inputLayout.setChatInfo(chatInfo);
        }
        setVisibility(VISIBLE);
        setTimChatLayout(chatLayout); // reset the ChatLayout and sendMessageHandler

        // The emoji path returns early, so any userName and userId passed in are ignored and the
        // keyboard is not raised.
        if (emoji) {
            inputLayout.showEmojiGroup();
            return;
        }

        // 用户昵称和id有效，更新@用户列表缓存
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)) {
            inputLayout.updateInputText(userName, userId);

            // 延迟后让输入框获得焦点并弹出软键盘
            inputLayout.postDelayed(this::focusInputText, 100);
        } else {
            //设置Edittext获得焦点
            showSoftKeyboard(inputLayout.getInputText());
        }
    }

    /**
     * The lambda captures the inner ChatLayout at call time. Each call sends messages to that
     * layout, with false as the second argument, until the next call.
     */
    public void setTimChatLayout(TimChatLayout chatLayout) {
        ChatLayout innerChatLayout = chatLayout.getChatLayout();
        inputLayout.setChatLayout(innerChatLayout);
        inputLayout.setMessageHandler(info -> innerChatLayout.sendMessage(info, false));
    }
}
