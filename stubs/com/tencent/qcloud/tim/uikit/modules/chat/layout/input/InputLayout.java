// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar: a text field and a send button, with a hidden holder for the more-panel. This
 * stand-in has no voice, emoji or more panels, so the disable switches only record their flags.
 */
public class InputLayout extends LinearLayout {
    private final EditText inputText;
    private final FrameLayout moreView;
    private final List<String> atUserIds = new ArrayList<>();
    private ChatInfo chatInfo;
    private ChatLayout chatLayout;
    private MessageHandler messageHandler;
    private onStartActivityListener startActivityListener;
    private boolean audioInputDisabled;
    private boolean emojiInputDisabled;
    private boolean moreInputDisabled;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        inputText = new EditText(context);
        inputText.setMaxLines(4);
        bar.addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView sendButton = new TextView(context);
        sendButton.setText("发送");
        sendButton.setPadding(padding, padding, padding, padding);
        sendButton.setOnClickListener(v -> sendText());
        bar.addView(sendButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        moreView = new FrameLayout(context);
        moreView.setVisibility(GONE);
        addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void sendText() {
        String text = inputText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        MessageInfo info = MessageInfoUtil.buildTextMessage(text);
        if (messageHandler != null) {
            messageHandler.sendMessage(info);
        } else if (chatLayout != null) {
            chatLayout.sendMessage(info, false);
        }
        inputText.setText("");
        atUserIds.clear();
    }

    public void disableAudioInput(boolean disable) {
        audioInputDisabled = disable;
    }

    public void disableEmojiInput(boolean disable) {
        emojiInputDisabled = disable;
    }

    public void disableMoreInput(boolean disable) {
        moreInputDisabled = disable;
    }

    public View getInputMoreView() {
        return moreView;
    }

    public EditText getInputText() {
        return inputText;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    public void setChatLayout(ChatLayout chatLayout) {
        this.chatLayout = chatLayout;
    }

    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setStartActivityListener(onStartActivityListener listener) {
        this.startActivityListener = listener;
    }

    /**
     * Inserts the names at the cursor, followed by a space, and remembers the ids as mentioned
     * users of the next message.
     */
    public void updateInputText(String names, String ids) {
        if (TextUtils.isEmpty(names)) {
            return;
        }
        Editable editable = inputText.getText();
        int index = Math.max(inputText.getSelectionStart(), 0);
        editable.insert(index, names + " ");
        if (!TextUtils.isEmpty(ids)) {
            atUserIds.add(ids);
        }
    }

    /**
     * No emoji panel here; the text field takes focus with the keyboard instead.
     */
    public void showEmojiGroup() {
        showSoftInput();
    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            inputText.requestFocus();
            imm.showSoftInput(inputText, 0);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
        inputText.clearFocus();
    }

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    public interface onStartActivityListener {
        void onStartGroupMemberSelectActivity();

        boolean handleStartGroupLiveActivity();
    }
}
