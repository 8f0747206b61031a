package com.soldaren.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.util.chatroom.ChatRoomCreator;
import com.soldaren.util.widget.ToastUtils;

/**
 * Asks for a title and creates a listen-together room with it; the new room opens in creation
 * mode, where the owner adds its rings.
 */
public class CreateChatRoomDialog extends DialogFragment {

    private View createButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.melnodex_dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_create_chat_room, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText titleInput = view.findViewById(R.id.titleInput);
        createButton = view.findViewById(R.id.sureButton);
        createButton.setOnClickListener(v -> onCreateClicked(titleInput.getText().toString().trim()));
        view.findViewById(R.id.cancelButton).setOnClickListener(v -> dismiss());
    }

    private void onCreateClicked(String title) {
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show("请输入房间名称");
            return;
        }
        // The button stays off while the room is being created, so one tap makes one room.
        createButton.setEnabled(false);
        ChatRoomCreator.createChatRoom(title, new ChatRoomCreator.ChatRoomCallback() {
            @Override
            public void onCreated(MideRexInfo info) {
                Context context = getActivity();
                if (context != null) {
                    RingChatActivity.startChatWithCreate(context, info, true);
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onError() {
                ToastUtils.show("创建房间失败");
                if (createButton != null) {
                    createButton.setEnabled(true);
                }
            }
        });
    }
}
