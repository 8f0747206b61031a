/*
 * Shows a one-to-one chat with the user whose id and name arrive as the intent extras tuid and
 * username. onCreate adds a DDListFragment whose list is backed by a RingtoneCallback adapter tied
 * to that id. The footer button requests more messages through getmessage, the commit button posts
 * through setmessage, and the block_user button opens a menu to block or report the user. Paging
 * and sending share the loading flag, so while one request is in flight further paging or send
 * taps are ignored. Both requests send the adapter's last time as tb.
 */
package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.concern.RingtoneCallback;
import app.core.base.log.Logger;
import app.module.ModuleManager;

import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 个人聊天界面
 */
public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "ChatActivity";
    private MyEditText inputEditText;
    private String username;
    private String targetUid;
    /**
     * True while a getmessage or setmessage request is pending; each callback clears it on both
     * success and failure.
     */
    private boolean loading;
    private boolean hasText;
    private Button commitButton;
    private RingtoneCallback chatAdapter;
    /**
     * Rebuilt on each block_user tap; the menu item listeners dismiss whichever instance is
     * current.
     */
    private MessageDialog menuDialog;
    /**
     * Turns the send button green when the box has text and gray when it is empty, recording the
     * state in hasText.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != s && s.length() > 0) {
                commitButton.setTextColor(getResources().getColor(R.color.text_green));
                hasText = true;
            } else {
                commitButton.setTextColor(getResources().getColor(R.color.text_gray));
                hasText = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        inputEditText = (MyEditText) findViewById(R.id.et_write_letters);
        inputEditText.addTextChangedListener(textWatcher);

        // block_user, btn_commit and the footer button all route to this activity's onClick, which
        // switches on view id.
        findViewById(R.id.block_user).setOnClickListener(this);
        commitButton = (Button) findViewById(R.id.btn_commit);

        Intent intent = getIntent();
        if (null != intent) {
            // The target id feeds the adapter and every request below; the name only sets the
            // title.
            targetUid = intent.getStringExtra("tuid");
            username = intent.getStringExtra("username");
        }

        Logger.info(TAG, "username:" + username + ", uid:" + targetUid);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(username);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity.this.finish();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(this);

        DDListFragment chatListFragment = new DDListFragment();
        Bundle args = new Bundle();
        args.putString("adapter_type", "chat_adapter");
        args.putBoolean("bottom_show_mode", true);
        chatListFragment.setArguments(args);
        chatAdapter = new RingtoneCallback();
        // 聊天详情adapter，需要设置目标user的uid信息
        chatAdapter.setTargetUid(targetUid);
        chatListFragment.setRingList(chatAdapter);

        // Inflated without a parent, so its root layout parameters are not applied; its button
        // reaches loadMoreMessages through onClick.
        View footerView = LayoutInflater.from(this).inflate(R.layout.chat_footer_view, null, false);
        footerView.findViewById(R.id.btn_load_more_chat).setOnClickListener(this);
        chatListFragment.setFooterView(footerView);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.list_frag_layout, chatListFragment);
        fragmentTransaction.commit();
    }

    /**
     * Requests more messages from getmessage with tuid and the URL-encoded tb, then appends any
     * parsed ChatData via addChatList. It returns at once while another request holds loading. An
     * empty body, an empty list and a failure all end with the same no-new-messages toast.
     */
    private void loadMoreMessages() {
        if (loading) {
            return;
        }

        loading = true;

        ModuleManager.getUserInfoManager().getUserInfo();
        // communication request time
        String tb = chatAdapter.getLastTime();
        Logger.info(TAG, "get more chat message, tb:" + tb);
        String param = "&tuid=" + targetUid;
        param += "&tb=" + ValueUtils.urlEncode(tb);

        HttpClient2.requestWithUserCallback("getmessage", param, new HttpClient2.StringResultCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.info(TAG, "get more chat message, success");
                loading = false;

                if (!StringUtils.isEmpty(response)) {
                    ArrayList<ChatData> chatList = UserDataParser.parseChatList(response);
                    if (chatList != null && chatList.size() > 0) {
                        chatAdapter.addChatList(chatList);
                    } else {
                        ToastUtils.show("没有新的消息");
                    }
                } else {
                    Logger.info(TAG, "get message list return null");
                    ToastUtils.show("没有新的消息");
                }
            }

            @Override
            public void onFailure(String code, String response) {
                loading = false;
                Logger.info(TAG, "get message list fail, code:" + code + ", msg:" + response);
                ToastUtils.show("没有新的消息");
            }
        });
    }


    /**
     * Turns the setmessage body into a ChatResponse. A JSON object yields its msg, result and tb
     * strings (empty when absent), plus any reply object parsed into ChatData. A top-level value
     * that is not an object throws ClassCastException and, like malformed JSON, falls through to a
     * failed response.
     */
    private ChatResponse parseResponse(String response) {
        JSONObject json = null;
        JSONTokener jsonTokener = new JSONTokener(response);
        try {
            json = (JSONObject) jsonTokener.nextValue();
            if (json != null) {
                ChatResponse chatResponse = new ChatResponse();
                // Starts as an empty list, so a response without reply still gives a non-null,
                // empty list.
                chatResponse.replies = new ArrayList<ChatData>();
                chatResponse.msg = json.optString("msg");
                chatResponse.result = json.optString("result");
                chatResponse.tb = json.optString("tb");
                JSONObject replyJson = json.optJSONObject("reply");
                if (replyJson != null) {
                    chatResponse.replies = UserDataParser.parseChatList(replyJson.toString());
                }

                return chatResponse;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback leaves replies null and result "failed", so isSuccess is false and the send
        // toast shows this message.
        return new ChatResponse("failed", "发表失败!", "");
    }

    @Override
    public void onClick(final View view) {
        final UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        switch (view.getId()) {
            case R.id.btn_commit:
                final String input = inputEditText.getText().toString();
                // Checked before loading, so an empty tap shows the toast even while a request is
                // pending.
                if (StringUtils.isEmpty(input)) {
                    ToastUtils.show("发送内容为空");
                    return;
                }

                if (loading) {
                    return;
                }

                loading = true;

                // The body carries the sender uid, target uid and text; the query string repeats
                // tuid and adds tb.
                JSONObject postData = new JSONObject();
                try {
                    postData.put("uid", userInfo.getUid());
                    postData.put("tuid", targetUid);
                    postData.put("msg", input);
                } catch (JSONException e) {
                    // A put failure is only printed; the request still goes out with whatever
                    // fields were added.
                    e.printStackTrace();
                }

                Logger.info(TAG, "postdata:" + postData.toString());
                // communication request time
                String tb = chatAdapter.getLastTime();
                Logger.info(TAG, "set message, tb:" + tb);
                String url = "setmessage";
                String param = "&tuid=" + targetUid;
                param += "&tb=" + ValueUtils.urlEncode(tb);

                HttpClient2.postAsync(url, param, postData, new HttpClient2.StringResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        loading = false;
                        Logger.info(TAG, "setmessage success, res:" + response);
                        ChatResponse chatResponse = parseResponse(response);
                        if (chatResponse.isSuccess()) {
                            // The input is cleared only after a confirmed send, so a failure
                            // leaves the text in the box for another try.
                            inputEditText.setText("");
                            ChatData chatData = new ChatData();
                            chatData.username = userInfo.getUserName();
                            chatData.uid = userInfo.getUid();
                            chatData.headurl = userInfo.getHeadPic();
                            chatData.msg = input;
                            // The server's tb serves as the sent time when present; otherwise the
                            // current local time string is used.
                            chatData.date = StringUtils.isEmpty(chatResponse.tb) ? CommonUtils.getCurrentTimeString() : chatResponse.tb;
                            chatData.tuid = targetUid;

                            // When the server returns new replies, the local message is appended
                            // after them and the whole batch is added in one addChatList call.
                            // Otherwise only the local message is added.
                            if (null != chatResponse.replies && chatResponse.replies.size() > 0) {
                                chatResponse.replies.add(chatData);
                                chatAdapter.addChatList(chatResponse.replies);
                            } else {
                                chatAdapter.addChat(chatData);
                            }
                        } else {
                            ToastUtils.show("发送失败 " + chatResponse.msg);
                        }
                    }

                    @Override
                    public void onFailure(String code, String response) {
                        loading = false;
                        Logger.info(TAG, "setmessage fail, res:" + response);
                        ToastUtils.show("发送失败！");
                    }
                });
                break;

            case R.id.btn_load_more_chat:
                loadMoreMessages();
                break;

            case R.id.block_user:
                // A fresh menu view and dialog are built on each tap. menuDialog is assigned
                // before show, so the item listeners see the dialog they belong to.
                View dialogView = LayoutInflater.from(this).inflate(R.layout.private_message_menu, null, false);
                dialogView.findViewById(R.id.block_list).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != menuDialog) {
                            menuDialog.dismiss();
                        }

                        // Blocking sends only tuid; success shows a toast, while failure is only
                        // logged.
                        String param = "&tuid=" + targetUid;
                        HttpClient2.requestWithUserCallback("blockuser", param, new HttpClient2.StringResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Logger.info(TAG, "block success");
                                ToastUtils.show("已加入黑名单，不会收到该用户新的私信");
                            }

                            @Override
                            public void onFailure(String code, String response) {
                                Logger.warn(TAG, "block fail, msg:" + response);
                            }
                        });
                    }
                });

                // 隐藏移除会话按钮
                dialogView.findViewById(R.id.del_session).setVisibility(View.GONE);

                // 举报人
                dialogView.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != menuDialog) {
                            menuDialog.dismiss();
                        }

                        // The report names the source as message, leaves roomid and txid empty,
                        // and adds the current user's uid.
                        String my_uid = ModuleManager.getUserInfoManager().getUid();
                        String param = "&tuid=" + targetUid;
                        param += "&from=message";
                        param += "&roomid=";
                        param += "&txid=";
                        param += "&uid=" + my_uid;
                        HttpClient2.requestWithUserCallback("chatReportUser", param, new HttpClient2.StringResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Logger.info(TAG, "block success");
                                ToastUtils.show("举报成功");
                            }

                            @Override
                            public void onFailure(String code, String response) {
                                Logger.warn(TAG, "block fail, msg:" + response);
                            }
                        });
                    }
                });

                // 取消按钮
                dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != menuDialog) {
                            menuDialog.dismiss();
                        }
                    }
                });

                MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(this);
                builder.setView(dialogView);
                menuDialog = builder.create();
                menuDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Result of a setmessage call; fields default to empty strings, and replies stays null unless
     * the success parse sets it.
     */
    private class ChatResponse {
        String result = "";
        String msg = "";
        String tb = "";
        ArrayList<ChatData> replies;

        public ChatResponse() {
        }

        public ChatResponse(String result, String msg, String tb) {
            this.msg = msg;
            this.result = result;
            this.tb = tb;
        }

        public boolean isSuccess() {
            // Case-sensitive exact match against "success"; any other result, including empty,
            // counts as failure.
            return "success".equals(result);
        }
    }

}
