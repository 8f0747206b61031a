package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ringtone.tim.TimChatLayout;
import com.soldaren.ringtone.tim.TimInputLayout;
import com.soldaren.ui.chat.AdminRequest;
import com.soldaren.ui.chat.LiveRingManager;
import com.soldaren.ui.chat.RoomStatusEvent;
import com.soldaren.ui.chat.UserOperationDialog;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.sheet.detail.SheetDetailEditActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ShareHelper;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.ToastUtils;

import app.module.ModuleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listen-together room screen: one page per room, swiped vertically, starting with the room
 * it was opened for; more rooms load from the room list as the user swipes on. RingChatSwitcher
 * runs the shown room and posts its results to this screen's handler.
 */
public class RingChatV2Activity extends FragmentActivity {

    private static final String EXTRA_SHEET_INFO = "extra_sheet_info";
    private static final int ROOM_PAGE_SIZE = 20;
    private static final int REQUEST_ORDER_RING = 101;

    private RingChatSwitcher switcher;
    private RingChatAdapter adapter;
    private TimInputLayout inputLayout;
    private TextView statusText;
    private ChatHandler handler;
    private MideRexInfo firstSheet;
    private final LoadMoreHelper loadMoreHelper = new LoadMoreHelper();

    public static void start(Context context, MideRexInfo sheetInfo) {
        if (context == null || sheetInfo == null) {
            return;
        }
        Intent intent = new Intent(context, RingChatV2Activity.class);
        intent.putExtra(EXTRA_SHEET_INFO, sheetInfo);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstSheet = getIntent().getParcelableExtra(EXTRA_SHEET_INFO);
        if (firstSheet == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_ring_chat_v2);
        statusText = findViewById(R.id.errorTip);
        inputLayout = findViewById(R.id.timInputLayout);
        inputLayout.setVisibility(View.GONE);

        handler = new ChatHandler(this);
        LiveRingManager.getInstance().startSession();
        switcher = new RingChatSwitcher(handler, this);
        UserInfo user = ModuleManager.getUserInfoManager().getUserInfo();
        if (user != null && user.isLogin()) {
            switcher.onNicknameEvent(user.getUserName());
        }

        adapter = new RingChatAdapter();
        adapter.setBackListener(this::finish);
        adapter.setMoreListener(this::showSettingMenu);
        adapter.setFollowListener(this::onFollowClick);
        adapter.setEditListener(sheet -> SheetDetailEditActivity.start(this, sheet));
        adapter.setInvitationListener(sheet -> ShareHelper.getInstance().showSheetShareBoard(this, sheet));
        adapter.setUserHeadListener(this::onUserHeadClick);
        adapter.setReplyUserListener(this::onReplyUser);
        adapter.setEmojiClickListener(chatLayout -> showInput(chatLayout, true));
        adapter.setInputClickListener(chatLayout -> showInput(chatLayout, false));
        adapter.setOrderListener(sheet -> AddRingActivity.startForResult(this, sheet, REQUEST_ORDER_RING));
        adapter.setVoteListener(this::onVote);
        adapter.addSheet(firstSheet);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        switcher.attachScrollListener(recyclerView);
        loadMoreHelper.setListener(this::loadRooms);
        loadMoreHelper.attachScrollListener(true, recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        switcher.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switcher.onActivityResult(requestCode, resultCode, data);
        inputLayout.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ORDER_RING && resultCode == RESULT_OK && data != null) {
            orderRing(data.getParcelableExtra(AddRingActivity.chooseRingKey), data.getStringExtra(AddRingActivity.roomIdKey));
        }
    }

    @Override
    public void onBackPressed() {
        if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.hideKeyboard();
            inputLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Leaving the screen keeps the room's radio playing; closing the room from the menu ends it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (switcher == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        switcher.onDestroy();
        switcher.restoreListVideo();
        LiveRingManager.getInstance().stopSession();
    }

    private void showSettingMenu() {
        new RoomSettingMenu().setListener(new RoomSettingMenu.RoomSettingListener() {
            @Override
            public void onClose() {
                LiveRingManager.getInstance().quitLiveRing();
                finish();
            }

            @Override
            public void onMinify() {
                finish();
            }

            @Override
            public void onLyricChanged(boolean enabled) {
                AppContext.getInstance().setLyricEnabled(enabled);
            }

            @Override
            public void onVideoChanged(boolean enabled) {
                switcher.setVideoVisible(enabled);
            }
        }).show(getSupportFragmentManager());
    }

    private boolean checkLogin() {
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            return true;
        }
        startActivity(new Intent(this, UserLoginActivity.class));
        return false;
    }

    private void onFollowClick(MideRexInfo sheet) {
        if (!checkLogin()) {
            return;
        }
        if (ModuleManager.getMideRexListManager().isFavoriteSheet(sheet)) {
            SimpleTipDialogFragment.newInstance("确定取消关注‘一起听’吗？")
                    .setPositiveButton("确定", dialog -> {
                        List<MideRexInfo> sheets = new ArrayList<>(1);
                        sheets.add(sheet);
                        MideRexListUtil.deleteSheetsByType("favorite", sheets);
                    })
                    .show(getSupportFragmentManager());
        } else {
            MideRexListUtil.addUserFavoriteSheet(sheet, "chat_room");
        }
    }

    private void onUserHeadClick(MideRexInfo sheet, String userName, String userHead, String userId, String imId) {
        if (!checkLogin()) {
            return;
        }
        UserOperationDialog.newInstance(getSupportFragmentManager(), sheet.getRoomId(), userName, userHead, userId, imId)
                .setAdminListener((targetIsAdmin, groupId, timId) -> AdminRequest.send(groupId));
    }

    private void onReplyUser(TimChatLayout chatLayout, String userName, String uid) {
        inputLayout.showWithText(chatLayout, userName, uid);
    }

    private void showInput(TimChatLayout chatLayout, boolean emoji) {
        if (!chatLayout.isChatReady()) {
            return;
        }
        inputLayout.show(chatLayout, emoji);
    }

    /**
     * 点歌: the ring chosen in AddRingActivity is put to the room's vote; the server starts the vote
     * in the room (custom group data), where ChatVoteView shows it.
     */
    private void orderRing(RingData ring, String roomId) {
        HttpClient2.requestWithUserCallback(HttpClient2.INITIATE_VOTE_RING, "&roomId=" + roomId + "&rid=" + ring.rid,
                new RoomCallback("点歌失败") {
                    @Override
                    void onAnswer(JSONObject json) {
                    }
                });
    }

    /**
     * A member's 赞成/反对 goes to the server; the vote's counts it answers with (the "data" of a
     * vote, as the room's custom group data carries it) show while that vote is still shown.
     */
    private void onVote(RoomStatusEvent vote, boolean agree) {
        HttpClient2.requestWithUserCallback(HttpClient2.VOTE_RING,
                "&roomId=" + vote.getRoomId() + "&rid=" + vote.getLabel() + "&agree=" + (agree ? 1 : 0),
                new RoomCallback("投票失败") {
                    @Override
                    void onAnswer(JSONObject json) {
                        JSONObject data = json.optJSONObject("data");
                        RingChatView chatView = switcher.getChatView();
                        if (data != null && chatView != null) {
                            vote.setOnlineCount(data.optInt("agree"));
                            vote.setRingCount(data.optInt("disagree"));
                            chatView.getVoteView().updateCounts(vote);
                        }
                    }
                });
    }

    /**
     * A room action's answer: resCode 0 goes to onAnswer; otherwise the server's message, or the
     * failure text, is shown.
     */
    private abstract static class RoomCallback implements HttpClient2.StringResultCallback {
        private final String failure;

        RoomCallback(String failure) {
            this.failure = failure;
        }

        abstract void onAnswer(JSONObject json);

        @Override
        public void onSuccess(String response) {
            String msg = null;
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("resCode", -1) == 0) {
                    onAnswer(json);
                    return;
                }
                msg = json.optString("resMsg", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastUtils.show(msg != null ? msg : failure);
        }

        @Override
        public void onFailure(String code, String msg) {
            ToastUtils.show(failure);
        }
    }

    /**
     * More rooms to swipe to, a page at a time; the room the screen opened with is not repeated.
     */
    private void loadRooms(int page) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page).put("pageSize", ROOM_PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.postAsyncInternal(HttpClient2.GET_CHAT_ROOM_LIST, "", params, new HttpClient2.StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("resCode", -1) == 0) {
                        List<MideRexInfo> rooms = UserDataParser.parseSheetList(json.optJSONArray("list"));
                        List<MideRexInfo> newRooms = new ArrayList<>();
                        if (rooms != null) {
                            for (MideRexInfo room : rooms) {
                                if (room.getSheetId() != firstSheet.getSheetId()) {
                                    newRooms.add(room);
                                }
                            }
                        }
                        adapter.addSheets(newRooms);
                        if (json.optBoolean("hasMore", false) && rooms != null && !rooms.isEmpty()) {
                            loadMoreHelper.nextPage();
                        } else {
                            loadMoreHelper.markNoMoreData();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadMoreHelper.resetLoading();
            }

            @Override
            public void onFailure(String code, String msg) {
                loadMoreHelper.resetLoading();
            }
        }, true);
    }

    /**
     * Status 1 is a room switch; a text with it is an error to show.
     */
    private void onStatus(int status, String errorMsg) {
        if (errorMsg != null) {
            statusText.setText(errorMsg);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    /**
     * Delivers RingChatSwitcher's results on the main thread; the numbers are the ones the
     * switcher and its helpers post.
     */
    private static class ChatHandler extends Handler {
        private static final int MSG_JOIN_RESULT = 2;
        private static final int MSG_SHEET_RINGS = 3;
        private static final int MSG_TOURIST_MESSAGES = 4;
        private static final int MSG_BG_IMAGE = 6;
        private static final int MSG_RADIO_INFO = 7;
        private static final int MSG_STATUS = 8;
        private static final int MSG_ORDER_MODE = 9;
        private static final int MSG_TOP_MEMBERS = 10;

        private final WeakReference<RingChatV2Activity> activityRef;

        ChatHandler(RingChatV2Activity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            RingChatV2Activity activity = activityRef.get();
            if (activity == null || activity.switcher == null) {
                return;
            }
            RingChatSwitcher switcher = activity.switcher;
            switch (msg.what) {
                case MSG_JOIN_RESULT:
                    switcher.onJoinResult((String) msg.obj, msg.arg1 == 1, msg.arg2 == 1);
                    break;
                case MSG_SHEET_RINGS:
                    switcher.onSheetRingsEvent(msg.obj);
                    break;
                case MSG_TOURIST_MESSAGES:
                    switcher.onTouristMessagesEvent(msg.obj);
                    break;
                case MSG_BG_IMAGE:
                    switcher.onBgImageEvent(msg.obj);
                    break;
                case MSG_RADIO_INFO:
                    switcher.onRadioInfoEvent(msg.obj);
                    break;
                case MSG_STATUS:
                    activity.onStatus(msg.arg1, (String) msg.obj);
                    break;
                case MSG_ORDER_MODE:
                    switcher.applyOrderMode((String) msg.obj, msg.arg1);
                    break;
                case MSG_TOP_MEMBERS:
                    switcher.onTopMemberEvent(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
