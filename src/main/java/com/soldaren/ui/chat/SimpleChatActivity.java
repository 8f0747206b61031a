package com.soldaren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.tim.ChatFragment;
import com.soldaren.ringtone.tim.ChatParams;
import com.soldaren.ringtone.tim.RequestAdminView;
import com.soldaren.ringtone.tim.RoomMessageExtra;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import app.core.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single IM conversation, shown by ChatFragment. In a private chat the room owner also gets the
 * members' admin requests, and agreeing makes the member an admin of that room.
 */
public class SimpleChatActivity extends FragmentActivity {

    private static final String TAG = "SimpleChatActivity";
    private static final String EXTRA_CHAT_ID = "extra_chat_id";
    private static final String EXTRA_CHAT_NAME = "extra_chat_name";
    private static final String EXTRA_CHAT_TYPE = "extra_chat_type";

    /**
     * @param chatId IM id of the user (type 1) or group (type 2)
     * @param type   V2TIMConversation.V2TIM_C2C (1) or V2TIM_GROUP (2)
     */
    public static void start(Context context, String chatId, String chatName, int type) {
        if (StringUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, SimpleChatActivity.class);
        intent.putExtra(EXTRA_CHAT_ID, chatId);
        intent.putExtra(EXTRA_CHAT_NAME, chatName);
        intent.putExtra(EXTRA_CHAT_TYPE, type);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_chat);
        if (savedInstanceState != null) {
            // The fragment manager brings the chat back by itself.
            ChatFragment fragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chatContainer);
            if (fragment != null) {
                fragment.setCustomMessageListener(this::onRequestAdminAgree);
            }
            return;
        }
        String chatId = getIntent().getStringExtra(EXTRA_CHAT_ID);
        if (StringUtils.isEmpty(chatId)) {
            finish();
            return;
        }
        ChatParams params = new ChatParams();
        params.setChatId(chatId);
        params.setChatName(getIntent().getStringExtra(EXTRA_CHAT_NAME));
        params.setChatType(getIntent().getIntExtra(EXTRA_CHAT_TYPE, 1));
        ChatFragment fragment = ChatFragment.newInstance(params);
        fragment.setCustomMessageListener(this::onRequestAdminAgree);
        getSupportFragmentManager().beginTransaction().replace(R.id.chatContainer, fragment).commit();
    }

    /**
     * The agree button of an admin request: asks the app server to give the member the admin
     * role (300) in the room the request names.
     */
    private void onRequestAdminAgree(View requestView, View button) {
        if (!(requestView instanceof RequestAdminView)) {
            return;
        }
        MessageInfo info = ((RequestAdminView) requestView).getMessageInfo();
        if (info == null || !(info.getExtra() instanceof RoomMessageExtra)) {
            return;
        }
        RoomMessageExtra request = (RoomMessageExtra) info.getExtra();
        JSONObject body = new JSONObject();
        try {
            body.put("txid", request.getTxid())
                    .put("roomId", request.getRoomId())
                    .put("role", 300)
                    .put("method", "post")
                    .put("name", request.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        button.setEnabled(false);
        HttpClient2.postAsyncInternal("setRoomMemberRole", "&method=post", body,
                new HttpClient2.StringResultCallback() {
                    @Override
                    public void onFailure(String code, String msg) {
                        button.setEnabled(true);
                        ToastUtils.showToast("设置管理失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        Logger.log(TAG, "setRoomMemberRole: " + response);
                        int resCode = -1;
                        String resMsg = null;
                        try {
                            JSONObject json = new JSONObject(response);
                            resCode = json.optInt("resCode", -1);
                            resMsg = json.optString("resMsg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (resCode == 0) {
                            ToastUtils.showToast("设置管理成功");
                            if (button instanceof TextView) {
                                ((TextView) button).setText("已同意");
                            }
                        } else {
                            button.setEnabled(true);
                            ToastUtils.showToast(StringUtils.isEmpty(resMsg) ? "设置管理失败" : resMsg);
                        }
                    }
                }, true);
    }
}
