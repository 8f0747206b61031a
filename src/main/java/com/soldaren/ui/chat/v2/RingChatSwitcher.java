/*
 * Tracks which RingChatViewHolder in a RecyclerView is the first fully visible item and makes it
 * the one active chat room, using the holder field as the state every method checks before
 * touching views. Switching to a new holder detaches the old one (countdown, chat views, room
 * exit, cover animator, live radio) and binds the new one: logged-in users get group chat plus an
 * owner-only ring list, and others get polled tourist chat. Callbacks from the tourist poller,
 * live radio, playlist observer and chat event source are packed into small event objects and
 * posted to the shared Handler under fixed what codes. The public on*Event methods accept such
 * objects as plain Object and ignore any whose room or sheet id no longer matches the current
 * holder. onDestroy stops polling and unregisters the observers and listeners the constructor
 * registered.
 */
package com.soldaren.ui.chat.v2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.TouristMessage;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.player.SimpleVideoPlayer;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.tim.ChatParams;
import com.soldaren.ringtone.tim.MessageTypeHelper;
import com.soldaren.ui.chat.ChatEvent;
import com.soldaren.ui.chat.GroupCustomEventHandler;
import com.soldaren.ui.chat.GroupListEvent;
import com.soldaren.ui.chat.LiveRingManager;
import com.soldaren.ui.chat.RingFavoriteHelper;
import com.soldaren.ui.chat.RoomStatusEvent;
import com.soldaren.ui.chat.SystemTipQueue;
import com.soldaren.ui.chat.TextChatEvent;
import com.soldaren.ui.chat.TouristMsgPoller;
import com.soldaren.ui.player.RingPlaylistObserver;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.ui.utils.RingMultiEditActivity;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.LiveRadioManager;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.ListVideoManager;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.FinishListener;
import app.listener.RingListListener;
import app.listener.SheetListener;
import app.concern.RadioRingList;
import app.concern.RingList;
import app.module.ModuleManager;
import app.favorite.FavoriteRingList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * V2 版本聊天室切换控制逻辑
 */
class RingChatSwitcher implements
        TouristMsgPoller.TouristMsgListener,
        LiveRadioManager.RadioListener,
        RingPlaylistObserver.RingChangeListener,
        RingPlaylistObserver.ModeChangeListener,
        GroupCustomEventHandler.MessageListener,
        CountdownTicker.TickListener,
        SystemTipQueue.SystemTipListener {

    private static final String TAG = "RingChatSwitcher";

    /**
     * Request code passed to RingMultiEditActivity; onActivityResult only acts on results that
     * carry this same value, 100.
     */
    private final int requestCode = 100;
    private final FragmentActivity activity;
    private final Handler handler;

    /**
     * The holder currently bound by bindHolder, or null before the first switch; each callback
     * checks it against incoming room or sheet ids, so events for a holder that has scrolled away
     * are dropped.
     */
    @Nullable
    private RingChatViewHolder holder;
    /**
     * Created lazily on the first playing state and bound to the cover ImageView of the holder
     * active at that moment; detachHolder and onDestroy cancel it and set it to null so the next
     * holder gets a fresh animator.
     */
    @Nullable
    private ValueAnimator coverAnimator;
    // 视频播放
    private boolean videoEnabled;
    /**
     * A single texture view built once in createVideoView and moved between holders by
     * attachVideo, so video output always follows the active chat view.
     */
    private CustomTextureView textureView;
    private FrameLayout.LayoutParams videoLayoutParams;
    // 业务类
    private final CountdownTicker countdownTicker;
    private final SystemTipQueue systemTipQueue;
    private final TopMemberLoader topMemberLoader;
    private final ChatRoomJoiner chatRoomJoiner;
    private final SheetDetailLoader sheetDetailLoader;
    private final RingFavoriteHelper favoriteHelper = new RingFavoriteHelper();
    /**
     * Polls tourist messages for the current room when no user is logged in; refreshChat and
     * onDestroy stop it.
     */
    private TouristMsgPoller chatRoomManager;
    private final RingPlaylistObserver playlistObserver;
    /**
     * Set by onNicknameEvent and copied into ChatParams when a group join succeeds; stays null
     * until a nickname event arrives.
     */
    private String nickname;     // 用户昵称

    public RingChatSwitcher(Handler handler, FragmentActivity activity) {
        this.activity = activity;
        this.handler = handler;
        // Starts from the saved room-video setting; setVideoVisible changes it later, and
        // onRingChanged and onResume only attach video while it is true.
        this.videoEnabled = SettingActivity.isRoomVideoEnabled();
        // 创建工作类
        this.countdownTicker = new CountdownTicker(handler);
        this.systemTipQueue = new SystemTipQueue(handler);
        // The ticker and tip queue share the handler and report back through onTick and
        // onTipDispatched on this object.
        this.countdownTicker.setTickListener(this);
        this.systemTipQueue.setListener(this);
        this.topMemberLoader = new TopMemberLoader(handler);
        this.chatRoomManager = new TouristMsgPoller();
        this.chatRoomManager.setListener(this);
        this.chatRoomJoiner = new ChatRoomJoiner();
        // 监听正在播放的电台列表是否切换
        this.playlistObserver = new RingPlaylistObserver(false);
        this.playlistObserver.register();
        this.playlistObserver.addRingListener(this);// 监听电台切换
        this.playlistObserver.addModeListener(this);// 监听播放模式
        this.sheetDetailLoader = new SheetDetailLoader();
        // 监听是否关注和取消关注
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_MY_RING_SHEET_LIST, this.sheetListener);
        // These three registrations are matched one for one by the unregister calls at the end of
        // onDestroy.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_SHEET_RING_LIST, this.ringListListener);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LOGIN_GET_INFO, this.finishListener);
        // The video view must exist before any ring change or resume can call attachVideo.
        createVideoView();// 视频支持
        // 设置监听
        LiveRingManager.getInstance().setChatListener(this);
    }

    /**
     * 添加音频
     */
    private void onAddRingClicked(View view) {
        // Does nothing before a holder is bound; the sheet passed on is the one shown in the
        // active room.
        if (holder != null) {
            MideRexInfo sheetInfo = holder.getSheetInfo();
            AddRingActivity.start(activity, sheetInfo);
        }
    }

    /**
     * 点击多选按钮
     */
    private void onSelectClicked(View view) {
        openMultiEdit();
    }

    /**
     * 更新电台列表
     */
    private void onClickRingList(MideRexInfo sheetInfo, View view) {
        // The loader's result goes through postSheetDetail to the handler, and onSheetRingsEvent
        // applies it only if the same sheet is still shown.
        sheetDetailLoader.loadSheetDetail(sheetInfo.getSheetId(), this::postSheetDetail);
    }

    /**
     * Only the "favorite" sheet type matters here: a load reports a follow, a refresh reports an
     * unfollow, and in both cases the first sheet of the list is taken as the affected room.
     */
    private final SheetListener sheetListener = new SheetListener() {
        // A null or empty list shows the failure toast; a non-empty list whose first entry is null
        // shows nothing at all.
        @Override
        public void onSheetsLoaded(String sheetType, @Nullable List<MideRexInfo> sheetInfoList) {
            if ("favorite".equals(sheetType)) {
                if (sheetInfoList != null && !sheetInfoList.isEmpty()) {
                    MideRexInfo sheetInfo = sheetInfoList.get(0);
                    if (sheetInfo != null) {
                        ToastUtils.show("关注成功");
                        updateFollowButton(true, sheetInfo);
                    }
                } else {
                    ToastUtils.show("关注失败");
                }
            }
        }

        @Override
        public void onSheetsAppended(String configType, @NonNull List<MideRexInfo> sheetInfoList) {

        }

        @Override
        public void onSheetLoaded(String configType, MideRexInfo sheetInfo) {

        }

        // Mirrors onSheetsLoaded for unfollowing, with the button set back to its unfollowed text.
        @Override
        public void onSheetsRefreshed(String sheetType, @Nullable List<MideRexInfo> sheetInfoList) {
            if ("favorite".equals(sheetType)) {
                if (sheetInfoList != null && !sheetInfoList.isEmpty()) {
                    MideRexInfo sheetInfo = sheetInfoList.get(0);
                    if (sheetInfo != null) {
                        ToastUtils.show("取消关注成功");
                        updateFollowButton(false, sheetInfo);
                    }
                } else {
                    ToastUtils.show("取消关注失败");
                }
            }
        }
    };

    /**
     * 电台音频列表变化时同步当前显示的列表
     */
    private final RingListListener ringListListener = new RingListListener() {
        // Ignored unless the load succeeded and the sheet id matches the active holder's sheet, so
        // lists for other rooms never change the visible list.
        @Override
        public void onRingListLoaded(boolean success, @NonNull List<RingData> appendList, @NonNull MideRexInfo sheetInfo) {
            if (holder == null) {
                return;
            }
            ChatRingListView ringListView = holder.getChatView().getChatRingListView();
            RingList ringList = ringListView.getCurrentRingList();
            MideRexInfo currSheetInfo = holder.getSheetInfo();
            if (!success || ringList == null || currSheetInfo == null || currSheetInfo.getSheetId() != sheetInfo.getSheetId()) {
                return;
            }
            // 去掉appendList 中已存在的音频
            List<RingData> newRings = new ArrayList<>(appendList);
            // Drops every appended ring whose rid is already in the list; for example a list [a,
            // b] with appendList [b, c] leaves newRings as [c], and the list becomes [c, a, b].
            for (Iterator<RingData> it = newRings.iterator(); it.hasNext();) {
                RingData ringData = it.next();
                for (int i = 0; i < ringList.size(); i++) {
                    if (ringList.get(i).rid.equals(ringData.rid)) {
                        it.remove();
                        break;
                    }
                }
            }
            // New rings go to the front of the list, not the end.
            ringList.insertAllData(0, newRings);
            ringListView.refreshList();
        }

        // Same guard as onRingListLoaded except there is no success flag to check.
        @Override
        public void onRingListRefreshed(@NonNull List<RingData> removeList, @NonNull MideRexInfo sheetInfo) {
            if (holder == null) {
                return;
            }
            ChatRingListView ringListView = holder.getChatView().getChatRingListView();
            RingList ringList = ringListView.getCurrentRingList();
            MideRexInfo currSheetInfo = holder.getSheetInfo();
            if (ringList == null || currSheetInfo == null || currSheetInfo.getSheetId() != sheetInfo.getSheetId()) {
                return;
            }
            // 找出当前列表中需要移除的音频
            List<RingData> toRemove = new ArrayList<>();
            // Collects the list's own entries whose rid matches a removed ring, so removeAllData
            // gets instances that are in the list; a rid not in the list is skipped.
            for (RingData removeRing : removeList) {
                for (int i = 0; i < ringList.size(); i++) {
                    RingData ringData = ringList.get(i);
                    if (ringData.rid.equals(removeRing.rid)) {
                        toRemove.add(ringData);
                        break;
                    }
                }
            }
            ringList.removeAllData(toRemove);
            ringListView.refreshList();
        }
    };

    /**
     * 重新刷新UI
     */
    private void refreshChat() {
        // Runs when login info arrives; polling is stopped first because a logged-in rebind
        // switches from tourist chat to group chat, then the same holder is bound again without a
        // detach.
        if (holder != null) {
            if (chatRoomManager != null) {
                chatRoomManager.stopPolling();
            }
            bindHolder(holder);
        }
    }

    /**
     * 显示关注房间按钮
     */
    private void updateFollowButton(boolean isFollow, MideRexInfo sheetInfo) {
        // Nothing is changed if either sheet is missing or no holder is bound.
        if (sheetInfo == null || holder == null || holder.getSheetInfo() == null) {
            return;
        }
        // Follow results for a sheet other than the one on screen are ignored.
        if (sheetInfo.getSheetId() != holder.getSheetInfo().getSheetId()) {
            return;
        }
        holder.getChatView().getFollowButton().setText(isFollow ? "已关注" : "关注房间");
    }

    /**
     * 发送电台详情信息
     *
     * @param sheetId  电台 ID
     * @param ringList 音频列表
     */
    private void postSheetDetail(long sheetId, RingList ringList) {
        // Posts under what code 3; any still-pending code 3 message is removed first, so only the
        // most recent sheet detail waits in the queue.
        if (handler != null) {
            handler.removeMessages(3);
            Message message = handler.obtainMessage(3);
            SheetRingsEvent sheetRingsEvent = new SheetRingsEvent();
            sheetRingsEvent.sheetId = sheetId;
            sheetRingsEvent.ringList = ringList;
            message.obj = sheetRingsEvent;
            handler.sendMessage(message);
        }
    }

    /**
     * 初始加载房间成员
     */
    private void requestTopMembers(@NonNull RingChatViewHolder chatHolder) {
        // Loads top members by both sheet id and room id; onJoinResult calls this once a group
        // join has succeeded.
        MideRexInfo sheetInfo = chatHolder.getSheetInfo();
        if (sheetInfo != null) {
            topMemberLoader.loadTopMembers(sheetInfo.getSheetId(), sheetInfo.getRoomId());
        }
    }

    /**
     * 切换视图，释放上一次聊天数据
     */
    private void switchHolder(@NonNull RingChatViewHolder newHolder) {
        // Runs only when moving away from another holder: posts status arg 1 with no error,
        // empties the tip queue, then detaches the old holder's views and rooms.
        if (holder != null && holder != newHolder) {// 移除上一次的创建的视图信息
            postStatusMessage(1, null);
            systemTipQueue.clearQueue();
            detachHolder(holder);
        }
        // Rebinding the holder that is already active is skipped, so repeated scroll checks on the
        // same item cost nothing.
        if (holder != newHolder) {
            bindHolder(newHolder);
        }
    }

    /**
     * 绑定当前显示的聊天视图
     */
    private void bindHolder(@NonNull RingChatViewHolder newHolder) {
        // The field is set first because the listeners and helpers called below all read holder.
        holder = newHolder;
        Logger.d(TAG, "onRingChatHolderFound: " + holder);
        RingChatView chatView = holder.getChatView();
        // One listener is shared by both like buttons; liking toggles the playing ring through the
        // favorite helper and unliking removes it from "favorite_ring_list", and either does
        // nothing if no player service or ring exists.
        OnLikeListener likeListener = new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
                if (playerService != null) {
                    RingData ringData = playerService.getCurrentRingData();
                    if (ringData != null) {
                        favoriteHelper.toggleFavorite(ringData);
                    }
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
                if (playerService != null) {
                    RingData ringData = playerService.getCurrentRingData();
                    if (ringData != null) {
                        ModuleManager.getUserListManager().removeRingFromList(ringData, "favorite_ring_list");
                    }
                }
            }
        };
        // The listeners are reset on every bind, so a view bound before carries none of the old
        // listeners.
        chatView.getLikeButton().setOnLikeListener(likeListener);
        chatView.getTopLikeButton().setOnLikeListener(likeListener);
        // The login state picks the chat mode: the group chat path joins the room and shows the
        // ring list view, and the tourist path hides it and starts polling.
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            // 已登录：使用群聊
            chatView.getTouristChatView().setVisibility(View.GONE);
            chatView.getChatRingListView().setVisibility(View.VISIBLE);
            joinChatRoom(newHolder);
            // Ownership means the logged-in uid equals the sheet's author id; only then is the
            // ring list shown with add, multi-select and item-tap actions.
            boolean isOwner = isSelfOwner(newHolder.getSheetInfo());
            chatView.getChatRingListView().setRingListVisible(isOwner);
            if (isOwner) {
                chatView.getChatRingListView().setAddButtonClickListener(view -> onAddRingClicked(view));
                chatView.getChatRingListView().setSelectButtonClickListener(view -> onSelectClicked(view));
                chatView.getChatRingListView().setOnRingItemClickListener(ringData -> changeRadioSong(ringData));
            } else {
                // Non-owners get all three click listeners cleared, so a view that earlier showed
                // an owned room keeps no owner actions.
                chatView.getChatRingListView().setAddButtonClickListener(null);
                chatView.getChatRingListView().setSelectButtonClickListener(null);
                chatView.getChatRingListView().setOnRingItemClickListener(null);
            }
            // The ring list view follows playlist changes while this holder is active;
            // detachHolder removes it again.
            playlistObserver.addRingListener(chatView.getChatRingListView());
            MideRexInfo sheetInfo = newHolder.getSheetInfo();
            // The ring list click reloads the sheet detail for the sheet captured at bind time.
            if (sheetInfo != null) {
                chatView.getChatRingListView().setClickRingListListener(view -> onClickRingList(sheetInfo, view));
            }
        } else {
            // 未登录：使用游客聊天
            chatView.getTouristChatView().setVisibility(View.VISIBLE);
            chatView.getChatRingListView().setVisibility(View.GONE);
            initTouristChat(newHolder);
        }
        // Both run for either login state: the player state is synced only if this sheet is the
        // live one, and the live radio room is entered for this sheet.
        refreshPlayerState(newHolder);
        initLiveRadio(newHolder);
    }

    /**
     * 发送音频顺序变化信息
     */
    private void postOrderChanged(RingList ringList, MideRexInfo sheetInfo) {
        // Needs both a list and a sheet; with no player service nothing is posted.
        if (ringList == null || sheetInfo == null) {
            return;
        }
        PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
        if (playerService != null) {
            int playId = playerService.getCurrentRid();
            int playPos = playerService.getCurrentPosition();
            // Sends the full reordered list to the sheet together with the playing rid, as a
            // string, and the playing position.
            MideRexListUtil.postAddRingsToSheet(ringList.getData(), sheetInfo,
                    ringList.getListId(), true, playId + "", playPos);
        }
    }

    /**
     * 打开多选界面支持音频删除操作
     */
    private void openMultiEdit() {
        // The edit screen needs both the active sheet and a loaded ring list; its result returns
        // through onActivityResult with the request code.
        if (holder != null) {// 支持音频删除
            ChatRingListView ringListView = holder.getChatView().getChatRingListView();
            MideRexInfo sheetInfo = holder.getSheetInfo();
            RingList ringList = ringListView.getCurrentRingList();
            if (ringList == null || sheetInfo == null) {
                return;
            }
            // The result returns through onActivityResult, which only acts on it when it carries
            // requestCode and the same sheet.
            RingMultiEditActivity.start(activity, ringList, sheetInfo, true, requestCode);
        }
    }

    /**
     * 发送状态信息
     */
    private void postStatusMessage(int arg, @Nullable String errorMsg) {
        // Posts under what code 8 with arg1 as the status and obj as an optional error text;
        // unlike the other posts, pending code 8 messages are not removed first.
        if (handler != null) {
            Message msg = handler.obtainMessage(8);
            msg.arg1 = arg;
            msg.obj = errorMsg;
            handler.sendMessage(msg);
        }
    }

    /**
     * 清空上次聊天页面的信息，如果 holder 用完之后切换到另一个holder上
     * 需要把当前holder View 做清空处理
     */
    private void detachHolder(@NonNull RingChatViewHolder lastHolder) {
        // 取消倒计时
        countdownTicker.cancel();
        // 清空上次聊天界面的相关信息
        RingChatView chatView = lastHolder.getChatView();
        // The chat view, ring list and tourist view of the old holder are cleared and the list is
        // hidden, so the view shows no stale data if it is bound again.
        chatView.resetView();
        chatView.getChatRingListView().clear();
        chatView.getTouristChatView().release();
        chatView.getChatRingListView().setVisibility(View.GONE);
        // The old room is exited with the ownership flag computed now, from the current login
        // state.
        MideRexInfo lastSheetInfo = lastHolder.getSheetInfo();
        if (lastSheetInfo != null) {
            // 退出聊天室组
            ChatRoomJoiner.exitRoom(lastSheetInfo.getRoomId(), isSelfOwner(lastSheetInfo));
        }
        // Detaching the ring list listener here keeps the observer from updating views that are no
        // longer active.
        playlistObserver.removeRingListener(chatView.getChatRingListView());
        // The animator still rotates the old cover image, so it is cancelled and dropped;
        // onModeChanged builds a new one for the next holder.
        if (coverAnimator != null) {
            coverAnimator.cancel();
            coverAnimator = null;
        }
        // 退出直播电台房间
        LiveRadioManager.getInstance().exitRoom();
    }

    /**
     * 修改直播电台内容
     */
    private void changeRadioSong(RingData ringData) {
        // Requires an active holder, a ring and a sheet; only the owner path in bindHolder wires
        // this to ring item taps.
        if (holder == null) {
            return;
        }
        MideRexInfo sheetInfo = holder.getSheetInfo();
        if (ringData == null || sheetInfo == null) {
            return;
        }
        // Asks the server to set the radio, identified by sheet id, to the tapped rid; both
        // success and failure are only logged, and the view is not changed here.
        HttpClient2.requestWithUserCallback("changeRadioSong",
                "&radioId=" + sheetInfo.getSheetId() + "&rid=" + ringData.rid,
                new HttpClient2.StringResultCallback() {
                    @Override
                    public void onFailure(String nativeErrorCode, String message) {
                        Logger.d(TAG, "onFailure: " + message);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Logger.d(TAG, "onSuccess: ");
                    }
                });
    }

    /**
     * 加载背景图
     *
     * @param chatHolder 切换视图
     * @param bgImage    大图
     */
    private void loadBackground(@NonNull RingChatViewHolder chatHolder, String bgImage) {
        ImageView bgImageView = chatHolder.getChatView().getBackgroundImageView();
        // A null or empty URL shows the default room background at once; a URL load falls back to
        // the same drawable on error.
        if (TextUtils.isEmpty(bgImage)) {
            bgImageView.setImageResource(R.drawable.img_chat_room_default_bg);
        } else {
            ImageLoader.loadUrlWithErrorOptions(activity, bgImage, bgImageView, R.drawable.img_chat_room_default_bg);
        }
    }

    /**
     * 创建视频窗口，用来接收视频显示
     */
    private void createVideoView() {
        // 创建 TextureView
        textureView = new CustomTextureView(activity);
        // 创建 FrameLayout.LayoutParams，并设置布局参数
        videoLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Match-parent size centred in the container; the same params are reused on every attach.
        videoLayoutParams.gravity = Gravity.CENTER;
    }

    /**
     * 把视频窗口挂到当前聊天视图
     */
    private void attachVideo(RingChatView chatView) {
        // Nothing happens if the texture view is already in this container, which avoids needless
        // re-adding and re-binding of the player output.
        FrameLayout videoContainer = chatView.getVideoContainer();
        ViewParent viewParent = textureView.getParent();
        // An Android view can have only one parent, so the view is removed from its old container
        // before being added to the new one.
        if (viewParent != videoContainer) {
            if(viewParent != null){
                ((ViewGroup)viewParent).removeView(textureView);
            }
            textureView.setVisibility(View.VISIBLE);
            videoContainer.addView(textureView, videoLayoutParams);
            // The player is pointed at the texture view only after it is in the new container.
            SimpleVideoPlayer.getInstance().setTextureDisplay(textureView);
        }
    }

    /**
     * 加入聊天组
     */
    private void joinChatRoom(@NonNull RingChatViewHolder chatHolder) {
        MideRexInfo sheetInfo = chatHolder.getSheetInfo();
        // Rooms without a room id are never joined, so no join result is posted for them.
        if (sheetInfo == null || TextUtils.isEmpty(sheetInfo.getRoomId())) {
            return;
        }
        // The join result comes back on this callback and is posted to the handler, not applied
        // here.
        chatRoomJoiner.joinRoom(sheetInfo.getRoomId(), isSelfOwner(sheetInfo),
                new ChatRoomJoiner.JoinCallback() {
                    @Override
                    public void onJoinFailed(String roomId) {
                        postResult(roomId, false, false);
                    }

                    @Override
                    public void onRoomExit(String roomId, boolean isOwner) {
                        postResult(roomId, isOwner, true);
                    }

                    // Posts under what code 2 with obj as the room id, arg2 as 1 or 0 for the join
                    // flag, and arg1 as the owner flag only when the join flag is 1.
                    private void postResult(String roomId, boolean isOwner, boolean joinSucc) {
                        if (handler != null) {
                            Message message = handler.obtainMessage(2);
                            message.arg2 = joinSucc ? 1 : 0;
                            message.obj = roomId;
                            if(joinSucc) {
                                message.arg1 = isOwner ? 1 : 0;
                            }
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * 进入当前电台对应的直播电台房间
     */
    private void initLiveRadio(@NonNull RingChatViewHolder chatHolder) {
        // Without a sheet neither the radio room nor the LiveRingManager sheet is set.
        MideRexInfo sheetInfo = chatHolder.getSheetInfo();
        if (sheetInfo == null) {
            return;
        }
        // 与电台交互
        LiveRadioManager.getInstance().enterRoom(String.valueOf(sheetInfo.getSheetId()));
        // The radio listener is set after entering, so onRadioInfo, onRoomImageChanged and
        // onOrderModeChanged now report for this room.
        LiveRadioManager.getInstance().setRadioListener(this);// 选择进入房间时设置
        // 初始化LiveRing电台状态
        LiveRingManager.getInstance().setSheet(sheetInfo);
    }

    /**
     * 刷新播放列表状态
     */
    private void refreshPlayerState(@NonNull RingChatViewHolder chatHolder) {
        MideRexInfo sheetInfo = chatHolder.getSheetInfo();
        if (sheetInfo == null) {
            return;
        }
        // Syncs only when LiveRingManager already holds this same sheet id, so a newly shown room
        // does not take the state of another radio.
        MideRexInfo liveMideRex = LiveRingManager.getInstance().getSheet();
        if (liveMideRex == null || sheetInfo.getSheetId() != liveMideRex.getSheetId()) {
            return;
        }
        PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
        // The player must also be playing a RadioRingList; any other list leaves the view as it
        // is.
        if (playerService == null || !(playerService.getCurrentList() instanceof RadioRingList)) {
            return;
        }
        // Calls the listener methods directly so the cover rotation, ring name, like state and
        // video match the player right away, then loads the live sheet's background.
        onModeChanged(playerService.getPlayState());
        onRingChanged(playerService.getCurrentRingData());
        loadBackground(chatHolder, liveMideRex.getBgImg());
    }

    /**
     * 初始化游客聊天功能
     */
    private void initTouristChat(@NonNull RingChatViewHolder chatHolder) {
        MideRexInfo sheetInfo = chatHolder.getSheetInfo();
        // Polling needs a non-empty room id; without one the tourist view stays empty.
        if (sheetInfo != null && !TextUtils.isEmpty(sheetInfo.getRoomId())) {
            chatRoomManager.startPolling(sheetInfo.getRoomId());
        }
    }

    /**
     * True only when a holder is bound, its sheet exists, roomId is non-empty and equals the
     * sheet's room id.
     */
    private boolean isCurrentRoom(String roomId) {
        if (holder != null) {
            MideRexInfo sheetInfo = holder.getSheetInfo();
            return sheetInfo != null && !TextUtils.isEmpty(roomId) && roomId.equals(sheetInfo.getRoomId());
        }
        return false;
    }

    /**
     * Compares the sheet id as text, for example sheet id 42 matches "42"; a null sheetId never
     * matches.
     */
    private boolean isCurrentSheet(String sheetId) {
        if (holder != null) {
            MideRexInfo sheetInfo = holder.getSheetInfo();
            return sheetInfo != null && String.valueOf(sheetInfo.getSheetId()).equals(sheetId);
        }
        return false;
    }

    /**
     * 监听是否切换电台封面，进而进行切换当前的holder对象的
     */
    private void checkFirstVisible(@NonNull RecyclerView recyclerView) {
        // Only a LinearLayoutManager can report the first fully visible item; other managers leave
        // the current holder in place.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof android.support.v7.widget.LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        // When no item is fully visible the position has no matching holder, and nothing is
        // switched unless the found holder is a RingChatViewHolder.
        int index = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        RecyclerView.ViewHolder visibleHolder = recyclerView.findViewHolderForAdapterPosition(index);
        // 当前显示的封面视图
        if (visibleHolder instanceof RingChatViewHolder) {
            RingChatViewHolder viewHolder = (RingChatViewHolder) visibleHolder;
            // 实现上拉或下拉切换效果
            switchHolder(viewHolder);
        }
    }

    /**
     * Posted once from attachScrollListener to pick the initial holder after the list has laid
     * out.
     */
    private void checkFirstVisibleLater(@NonNull RecyclerView recyclerView) {
        checkFirstVisible(recyclerView);
    }

    /**
     * 设置连接到 RecyclerView 的滑动监听器
     */
    public void attachScrollListener(RecyclerView mRecyclerView) {
        // The check runs only when scrolling settles, so holders passed during a fling are never
        // bound.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkFirstVisible(recyclerView);
                }
            }
        });
        // Posting delays the first check until after layout, when a first visible item exists.
        mRecyclerView.post(() -> this.checkFirstVisibleLater(mRecyclerView));
    }

    /**
     * 判断当前聊天室是否是自己的房间
     */
    public boolean isSelfOwner(MideRexInfo sheetInfo) {
        // Every part must hold: a user, logged in, with a non-null uid, a non-null sheet, and the
        // uid equal to the sheet's author id.
        UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        return (userInfo != null) && userInfo.isLogin() &&
                userInfo.getUid() != null && sheetInfo != null &&
                userInfo.getUid().equals(sheetInfo.getAuthorId());
    }

    /**
     * Null until a holder is bound.
     */
    @Nullable
    public RingChatView getChatView(){
        if(holder != null){
            return holder.getChatView();
        }
        return null;
    }

    /**
     * Null when no holder is bound or the holder has no sheet.
     */
    @Nullable
    public MideRexInfo getCurrentSheet(){
        return holder != null ? holder.getSheetInfo() : null;
    }

    /**
     * Carries one radio update from onRadioInfo; onRadioInfoEvent reads only sheetId and online.
     */
    static class RadioInfoEvent {
        String sheetId;
        int online;
        long changeTime;
        long seekTime;
        ArrayList<RingData> rings;
    }

    /**
     * Carries a room background change posted by onRoomImageChanged under what code 6.
     */
    static class BgImageEvent {
        String sheetId;
        String bgImg;
    }

    /**
     * Carries a loaded ring list posted by postSheetDetail under what code 3.
     */
    static class SheetRingsEvent {
        long sheetId;
        RingList ringList;
    }

    /**
     * Carries one polled message batch posted by onMessages under what code 4.
     */
    static class TouristMessagesEvent {
        String roomId;
        List<TouristMessage> messages;
    }

    /**
     * Carries one tourist message; onTouristMessageEvent passes its data to the live radio as a
     * command.
     */
    static class TouristMessageEvent {
        String roomId;
        TouristMessage touristMessage;
    }

    // 房间背景图变化
    public void onBgImageEvent(Object object) {
        // Applies only to the current sheet; the image is loaded and also stored on the sheet
        // object so its background field matches the screen.
        if (object instanceof BgImageEvent) {
            BgImageEvent event = (BgImageEvent) object;
            if (isCurrentSheet(event.sheetId)) {
                loadBackground(this.holder, event.bgImg);
                MideRexInfo sheetInfo = holder.getSheetInfo();
                if (sheetInfo != null) {
                    sheetInfo.setBgImg(event.bgImg);
                }
            }
        }
    }

    /**
     * A successful join is applied only if the room is still the active holder's room; otherwise
     * the room is exited again so no group stays joined behind the screen.
     */
    public void onJoinResult(String roomId, boolean isOwner, boolean successJoin) {
        if (successJoin) {
            if (holder != null) {
                MideRexInfo sheetInfo = holder.getSheetInfo();
                // The chat params name the room by sheet title, use the room id as chat id and
                // type 2, and carry the saved nickname and the author as owner.
                if (sheetInfo != null && roomId.equals(sheetInfo.getRoomId())) {
                    ChatRingListView ringListView = holder.getChatView().getChatRingListView();
                    // 创建配置参数
                    ChatParams params = new ChatParams();
                    params.setChatName(sheetInfo.getSheetTitle());
                    params.setChatId(sheetInfo.getRoomId());
                    params.setChatType(2);
                    params.setNoTitle(true);
                    params.setNickname(nickname);
                    params.setOwnerName(sheetInfo.getAuthorName());
                    params.setOwner(MessageTypeHelper.toImId(sheetInfo.getAuthorId()));
                    ringListView.initChat(params);
                    ringListView.setVisibility(View.VISIBLE);
                    // Top members are requested only after the ring list view has its chat set up.
                    requestTopMembers(holder);
                    return;
                }
            }
            ChatRoomJoiner.exitRoom(roomId, isOwner);
        } else {
            ToastUtils.show(roomId);
        }
    }

    /**
     * 切换UI界面之后需要切换播放内容
     */
    public void onResume() {
        // Does nothing before a holder is bound; otherwise the radio, video and chat layout are
        // brought back in step with the player.
        if (holder != null) {
            PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
            if (playerService != null) {
                // If the player has moved to a non-radio list while away, the current sheet's live
                // radio room is entered again.
                if (!(playerService.getCurrentList() instanceof RadioRingList)) {
                    Logger.d(TAG, "onResume: init live radio");
                    initLiveRadio(holder);
                }
                // Video is reattached only while it is enabled and the player reports video
                // playing.
                if (playerService.isVideoPlaying() && videoEnabled) {
                    attachVideo(holder.getChatView());
                }
            }
            // The chat layout is refreshed on every resume that has a bound holder, with or
            // without a player service.
            holder.getChatView().getChatRingListView().getTimChatLayout().refresh();
        }
    }

    /**
     * 多选列表发生变化之后，此处刷新列表
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Acts only on a successful result with data for this switcher's request code.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            MideRexInfo sheetInfo = data.getParcelableExtra("extra_key_sheet_info");
            if (sheetInfo != null && holder != null) {
                MideRexInfo currSheetInfo = holder.getSheetInfo();
                // The edited sheet must still be the one on screen and the order must have
                // changed; plain deletions without a reorder are not posted from here.
                if (currSheetInfo != null && currSheetInfo.getSheetId() == sheetInfo.getSheetId() &&
                        RingMultiEditActivity.isOrderChanged(data)) {
                    Logger.d(TAG, "onActivityResult: order changed !");
                    ChatRingListView ringListView = holder.getChatView().getChatRingListView();
                    // The view reorders first so getCurrentRingList returns the new order that
                    // postOrderChanged sends.
                    ringListView.refreshOrder();
                    RingList ringList = ringListView.getCurrentRingList();
                    postOrderChanged(ringList, currSheetInfo);
                }
            }
        }
    }

    /**
     * The ring list is replaced only if the event's sheet id equals the active sheet; results for
     * a room scrolled away are dropped.
     */
    public void onSheetRingsEvent(Object object) {
        if (object instanceof SheetRingsEvent) {
            if (holder != null) {
                MideRexInfo sheetInfo = holder.getSheetInfo();
                if (sheetInfo != null) {
                    SheetRingsEvent sheetRingsEvent = (SheetRingsEvent) object;
                    if (sheetRingsEvent.sheetId == sheetInfo.getSheetId()) {
                        holder.getChatView().getChatRingListView().updateRingList(sheetRingsEvent.ringList);
                    }
                }
            }
        }
    }

    /**
     * Points the player back at the list video's texture view, if one exists, instead of the chat
     * room's.
     */
    public void restoreListVideo() {
        CustomTextureView customTextureView = ListVideoManager.getInstance().getTextureView();
        if (customTextureView != null) {
            SimpleVideoPlayer.getInstance().setTextureDisplay(customTextureView);
        }
    }

    // 收到电台信息
    public void onRadioInfoEvent(Object object) {
        // Shows the online count for the current sheet and notifies LiveRingManager only when the
        // stored count differs, for example 12 stored and 15 received.
        if (object instanceof RadioInfoEvent) {
            RadioInfoEvent event = (RadioInfoEvent) object;
            if (isCurrentSheet(event.sheetId)) {
                holder.getChatView().setOnLineNum(event.online);
                MideRexInfo sheetInfo = holder.getSheetInfo();
                if (sheetInfo != null && sheetInfo.getOnline() != event.online) {
                    sheetInfo.setOnline(event.online);
                    LiveRingManager.getInstance().notifySheetUpdated(sheetInfo);
                }
            }
        }
    }

    // 昵称变化
    public void onNicknameEvent(Object object) {
        // Any object other than a String is ignored and the old nickname kept.
        if (object instanceof String) {
            this.nickname = (String) object;
        }
    }

    /**
     * Stores the order mode on the current sheet only if sheetId matches it.
     */
    public void applyOrderMode(String sheetId, int orderMode) {
        if (isCurrentSheet(sheetId)) {
            MideRexInfo sheetInfo = getCurrentSheet();
            if (sheetInfo != null) {
                sheetInfo.setOrderMode(orderMode);
            }
        }
    }

    /**
     * The whole batch goes to the tourist chat view only when the room matches.
     */
    public void onTouristMessagesEvent(Object object) {
        if (object instanceof TouristMessagesEvent) {
            TouristMessagesEvent event = (TouristMessagesEvent) object;
            if (isCurrentRoom(event.roomId)) {
                holder.getChatView().getTouristChatView().enqueueMessages(event.messages);
            }
        }
    }

    /**
     * Sets the top member list only if the result's room is still the active room.
     */
    public void onTopMemberEvent(Object object) {
        if (object instanceof TopMemberLoader.TopMemberResult) {
            TopMemberLoader.TopMemberResult result = (TopMemberLoader.TopMemberResult) object;
            if (isCurrentRoom(result.getRoomId())) {
                holder.getChatView().getChatRingListView().getTimChatLayout().setTopMemberList(result.getMembers());
            }
        }
    }

    /**
     * Forwards the message data to the live radio, keyed by the current sheet's id, when the room
     * matches.
     */
    public void onTouristMessageEvent(Object object) {
        if (object instanceof TouristMessageEvent) {
            TouristMessageEvent event = (TouristMessageEvent) object;
            if (isCurrentRoom(event.roomId)) {
                MideRexInfo sheetInfo = holder.getSheetInfo();
                LiveRadioManager.getInstance().handleCommand(String.valueOf(sheetInfo.getSheetId()), event.touristMessage.getData());
            }
        }
    }

    /**
     * 更新当前房间聊天成员信息
     */
    public void updateTimChatMember(MideRexInfo sheetInfo, String faceUrl, String memberNickname) {
        // Updates the chat layout's member info only when the given sheet is the one on screen.
        if (sheetInfo == null || holder == null) {
            return;
        }
        MideRexInfo currSheetInfo = holder.getSheetInfo();
        if (currSheetInfo != null && currSheetInfo.getSheetId() == sheetInfo.getSheetId()) {
            holder.getChatView().getChatRingListView().getTimChatLayout().updateMemberInfo(faceUrl, memberNickname);
        }
    }

    /**
     * 设置是否显示视频
     */
    public void setVideoVisible(boolean isVisible) {
        // The flag is stored at once; the view and content-hiding state change only when the
        // texture view is currently in a container.
        videoEnabled = isVisible;
        if (isVisible) {
            if (textureView != null && textureView.getParent() != null) {
                if (holder != null) {
                    holder.getChatView().setContentCanHidden(isVisible);
                }
                textureView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textureView != null && textureView.getParent() != null) {
                if (holder != null) {
                    holder.getChatView().setContentCanHidden(isVisible);
                }
                textureView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置聊天窗口标志
     */
    public void setChatLayoutFlag(boolean isVisible) {
        // Does nothing before a holder is bound.
        if(holder != null){
            holder.getChatView().getChatRingListView().getTimChatLayout().setChatFlag(isVisible);
        }
    }

    /**
     * Fires on login info, which rebinds the current holder for the new login state.
     */
    private final FinishListener finishListener = () -> refreshChat();

    /**
     * 当前播放的音频切换时更新界面
     *
     * @param data 当前播放的音频
     */
    @Override
    public void onRingChanged(RingData data) {
        // Updates name and like state from the new ring, then decides whether the video or the
        // normal content is shown.
        if (holder != null) {
            TextView tipTextView = holder.getChatView().getRingNameTextView();
            LikeButton likeButton = holder.getChatView().getLikeButton();
            LikeButton topLikeButton = holder.getChatView().getTopLikeButton();
            if (data != null && tipTextView != null) {
                tipTextView.setText(data.name);
                // Both like buttons show whether the ring's rid is in the favorite ring list.
                FavoriteRingList favoriteRingList = (FavoriteRingList) ModuleManager.getUserListManager().getListById("favorite_ring_list");
                likeButton.setLiked(favoriteRingList.containsRid(data.rid));
                topLikeButton.setLiked(favoriteRingList.containsRid(data.rid));
            }
            PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
            // Video is attached only when enabled and actually playing; content may then be hidden
            // behind it.
            if (videoEnabled && playerService != null && playerService.isVideoPlaying()) {
                attachVideo(holder.getChatView());
                holder.getChatView().setContentCanHidden(true);
            } else {
                // Otherwise the container is emptied, which also detaches the shared texture view,
                // and content stays visible.
                holder.getChatView().getVideoContainer().removeAllViews();
                holder.getChatView().setContentCanHidden(false);
            }
        }
    }

    /**
     * Rotates the cover while playing and stops it in any other state; nothing happens without a
     * holder or cover image.
     */
    @Override
    public void onModeChanged(int mode) {
        if (holder != null) {
            ImageView coverImage = holder.getChatView().getCoverImage();
            if (coverImage == null) {
                return;
            }
            // The rotation starts from the image's current angle and runs a full turn, for example
            // 90 to 450, so a restart resumes where the last one stopped.
            if (mode == PlayerService.STATUS_PLAYING) {
                // 开始旋转动画
                float fromDegrees = coverImage.getRotation();
                float toDegrees = fromDegrees + 360f;
                // One linear, endlessly restarting animator taking 25000 ms a turn is built on
                // first use and kept until detachHolder or onDestroy.
                if (coverAnimator == null) {
                    coverAnimator = ValueAnimator.ofFloat(fromDegrees, toDegrees);
                    coverAnimator.setDuration(25000);
                    coverAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    coverAnimator.setRepeatMode(ValueAnimator.RESTART);
                    coverAnimator.setInterpolator(new LinearInterpolator());
                    coverAnimator.addUpdateListener(
                            animation -> coverImage.setRotation((Float) animation.getAnimatedValue()));
                }
                // 如果正在运行，不必再次启动
                if (!coverAnimator.isRunning()) {
                    // A running animator is left alone; a stopped one gets new start and end
                    // values from the current rotation before starting.
                    coverAnimator.setFloatValues(fromDegrees, toDegrees);
                    coverAnimator.start();
                }
            } else {
                // Cancelling keeps the current rotation, which the next play state starts from.
                if (coverAnimator != null) {
                    coverAnimator.cancel();
                }
            }
        }
    }

    /**
     * Clears the current chat, stops the animator, then removes every listener and registration
     * the constructor set up.
     */
    public void onDestroy() {
        if (holder != null) {
            holder.getChatView().clearChat();
        }
        if (coverAnimator != null) {
            coverAnimator.cancel();
            coverAnimator = null;
        }
        // The poller listener is also cleared so no batch arrives after destroy.
        chatRoomManager.stopPolling();
        chatRoomManager.setListener(null);
        playlistObserver.removeRingListener(this);
        playlistObserver.removeModeListener(this);
        playlistObserver.unregister();
        systemTipQueue.clearQueue();
        chatRoomJoiner.markExitPending();
        // Each unregister matches a register call in the constructor, with the same listener
        // instance.
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetListener);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SHEET_RING_LIST, ringListListener);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LOGIN_GET_INFO, finishListener);
    }

    /**
     * 收到消息
     */
    @Override
    public void onMessages(String roomId, List<TouristMessage> messages) {
        // Posts under what code 4, removing any batch not yet handled, so only the latest batch
        // posted before the handler runs is delivered.
        if (handler != null) {
            handler.removeMessages(4);
            Message message = handler.obtainMessage(4);
            TouristMessagesEvent event = new TouristMessagesEvent();
            event.roomId = roomId;
            event.messages = messages;
            message.obj = event;
            handler.sendMessage(message);
        }
    }

    /**
     * 发送切换房间背景消息
     */
    @Override
    public void onRoomImageChanged(String sheetId, String url) {
        // Posts under what code 6; a still-pending code 6 message is removed first, so only the
        // newest URL waits in the queue.
        if (handler != null) {
            handler.removeMessages(6);
            Message message = handler.obtainMessage(6);
            BgImageEvent bgImageEvent = new BgImageEvent();
            bgImageEvent.sheetId = sheetId;
            bgImageEvent.bgImg = url;
            message.obj = bgImageEvent;
            handler.sendMessage(message);
        }
    }

    /**
     * 发送直播电台信息
     */
    @Override
    public void onRadioInfo(String radioId, int onlineNum, long lastChangeTime, long offsetTimeMs, ArrayList<RingData> radioInfoList) {
        // Posts under what code 7 with all radio fields; a pending code 7 update is removed first.
        if (handler != null) {
            handler.removeMessages(7);
            Message message = handler.obtainMessage(7);
            RadioInfoEvent radioInfoEvent = new RadioInfoEvent();
            radioInfoEvent.sheetId = radioId;
            radioInfoEvent.online = onlineNum;
            radioInfoEvent.changeTime = lastChangeTime;
            radioInfoEvent.seekTime = offsetTimeMs;
            radioInfoEvent.rings = radioInfoList;
            message.obj = radioInfoEvent;
            handler.sendMessage(message);
        }
    }

    /**
     * 处理聊天室消息
     */
    @Override
    public void onChatEvent(ChatEvent chatEvent) {
        // Text messages for the current room are passed to the live radio as commands; empty text
        // or no holder ends here.
        if (chatEvent instanceof TextChatEvent) {
            // 普通消息
            String content = ((TextChatEvent) chatEvent).getText();
            if (holder == null || StringUtils.isEmpty(content)) {
                return;
            }
            // 消息发送给直播电台
            MideRexInfo sheetInfo = holder.getSheetInfo();
            if (sheetInfo != null && sheetInfo.getRoomId() != null &&
                    sheetInfo.getRoomId().equals(chatEvent.getRoomId())) {
                // 与电台交互
                LiveRadioManager.getInstance().handleCommand(String.valueOf(sheetInfo.getSheetId()), content);
            }
        } else if (chatEvent instanceof RoomStatusEvent) {
            if (holder == null) {
                return;
            }
            // 房间状态信息
            MideRexInfo sheetInfo = holder.getSheetInfo();
            if (sheetInfo == null || sheetInfo.getRoomId() == null ||
                    !sheetInfo.getRoomId().equals(chatEvent.getRoomId())) {
                return;
            }
            RoomStatusEvent statusEvent = (RoomStatusEvent) chatEvent;
            int status = statusEvent.getKind();
            ChatVoteView voteView = holder.getChatView().getVoteView();
            // Kind 0 shows the vote, starts the countdown for this room and enables the tip queue;
            // kinds 1 and 2 enqueue tips, and other kinds do nothing.
            if (status == 0) {
                voteView.showVote(statusEvent);
                // 启动倒计时
                countdownTicker.start(chatEvent.getRoomId(), statusEvent.getTimestamp());
                // 启用系统提示队列
                systemTipQueue.enable();
            } else if (status == 1) {
                // Kind 1 cancels the countdown and queues a type 1 tip; the tip's text field holds
                // the room id so onTipDispatched can match the room.
                countdownTicker.cancel();
                // 投票结束
                SystemTipQueue.SystemTip systemTip = new SystemTipQueue.SystemTip();
                systemTip.setText(sheetInfo.getRoomId());
                systemTip.setType(1);
                systemTip.setTitle(chatEvent.getMessage());
                systemTipQueue.enqueue(systemTip);
            } else if (status == 2) {
                // 显示投票结果
                voteView.showVoteResult(statusEvent);
                // Kind 2 shows the vote result and queues a type 0 tip with the event message as
                // its title.
                SystemTipQueue.SystemTip systemTip = new SystemTipQueue.SystemTip();
                systemTip.setText(sheetInfo.getRoomId());
                systemTip.setType(0);
                systemTip.setTitle(chatEvent.getMessage());// 具体文字
                systemTipQueue.enqueue(systemTip);
            }
        } else if (chatEvent instanceof GroupListEvent) {
            // 设置房间成员
            topMemberLoader.updateTopMembers(chatEvent.getRoomId(), ((GroupListEvent) chatEvent).getGroups());
        }
    }

    /**
     * 倒计时回调
     */
    @Override
    public void onTick(String roomId, long totalTime, float leftTime) {
        // Progress updates only reach the vote view when the tick's room equals the current room.
        if (holder != null) {
            MideRexInfo sheetInfo = holder.getSheetInfo();
            if (sheetInfo != null && sheetInfo.getRoomId() != null && sheetInfo.getRoomId().equals(roomId)) {
                holder.getChatView().getVoteView().updateProgress(totalTime, leftTime);
            }
        }
    }

    /**
     * Logs every dispatched tip, then shows it only if its text, which holds a room id, equals the
     * current room id.
     */
    @Override
    public void onTipDispatched(SystemTipQueue.SystemTip systemTip) {
        Logger.d(TAG, "onSystemTipDequeue: " + systemTip.getTitle());
        // 需要显示系统提示
        if (holder != null && holder.getSheetInfo() != null) {
            // 需判断一下是否是同一房间
            String confirmedRoomId = holder.getSheetInfo().getRoomId();
            if (confirmedRoomId != null && confirmedRoomId.equals(systemTip.getText())) {
                // Type 2 dismisses the vote view; every other type shows the tip's title as the
                // vote message.
                if (systemTip.getType() == 2) {
                    holder.getChatView().getVoteView().dismissVote();
                } else {
                    holder.getChatView().getVoteView().setVoteMessage(systemTip.getTitle());
                }
            }
        }
    }

    /**
     * Posts under what code 9 with obj as the sheet id and arg1 as the mode; a pending code 9
     * message is removed first.
     */
    @Override
    public void onOrderModeChanged(String sheetId, int orderMode) {
        if (handler != null) {
            handler.removeMessages(9);
            Message message = handler.obtainMessage(9);
            message.obj = sheetId;
            message.arg1 = orderMode;
            handler.sendMessage(message);
        }
    }
}
