/*
 * Runs a listen-together chat room for the sheet passed in the launching intent. onCreate reads
 * the sheet (finishing at once when it is absent), binds the views, picks an owner or guest
 * presenter from the logged-in user, registers for playback changes and starts joining the room's
 * chat group. The join callback posts to ChatHandler, which builds the chat tab (and, for owners,
 * the ring-list tab) on the main thread. The chosen roomPresenter decides which tabs exist and
 * whether typed text is forwarded, and onResume enters the live radio room once a player service
 * exists. onDestroy undoes each registration, leaves the room and the group, and restores the
 * playback state saved at creation.
 */
package com.soldaren.ui.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ringtone.tim.ChatFragment;
import com.soldaren.ringtone.tim.ChatMessageListener;
import com.soldaren.ringtone.tim.ChatParams;
import com.soldaren.ringtone.tim.MessageTypeHelper;
import com.soldaren.ringtone.tim.ResultCallback;
import com.soldaren.ui.home.SheetSquareActivity;
import com.soldaren.ui.player.RingPlaylistObserver;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.sheet.detail.SheetDetailEditActivity;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.LiveRadioManager;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.ShareHelper;
import com.soldaren.util.widget.ToastUtils;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import app.core.base.log.Logger;
import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.listener.FinishListener;
import app.listener.SheetListener;
import app.concern.RadioRingList;
import app.favorite.FavoriteRingList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the screen itself, the activity receives three callbacks: ring changes update the ring
 * name and like button, play-mode changes spin the cover, and chat events from the group handler
 * forward their text through the presenter.
 */
public class RingChatActivity extends SwipeBackActivity
        implements RingPlaylistObserver.RingChangeListener, RingPlaylistObserver.ModeChangeListener,
        GroupCustomEventHandler.MessageListener {
    private static final String TAG = "RingChatActivity";

    public static final String EXTRA_SHEET_INFO = "extra_sheet_info";
    public static final String EXTRA_IN_CREATE = "extra_in_create";

    private TextView titleText;
    private TextView ringNameText;
    private TextView onlineNumText;
    private ImageView backgroundImage;
    private ImageView newMessageTip;
    private TextView msgCountText;
    private LikeButton favButton;
    private ImageView moreButton;
    private ImageView editButton;
    private ImageView coverImage;
    private TextView addRingButton;
    private TextView errorTipView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View newMessageTipLayout;
    private View bottomButtonContainer;
    private TextView focusButton;
    private View buttonContainer;
    private ValueAnimator rotateAnimator;

    private List<Fragment> fragments = new ArrayList<>();
    private MideRexInfo sheetInfo;
    private RoomPresenter roomPresenter;
    private ChatFragment chatFragment;
    private ChatRingListFragment ringListFragment;
    private ChatHandler uiHandler;
    /**
     * saveState is called first thing in onCreate and restoreState last in onDestroy's cleanup, so
     * whatever it holds spans the whole stay in the room, including an early finish when the sheet
     * extra is missing.
     */
    private final PlaybackStateSaver lifecycleHelper = new PlaybackStateSaver();
    private RingPlaylistObserver playerHolder;
    private RingFavoriteHelper likeHelper;
    /**
     * Converted once when the activity is constructed; adjustBottomMargin adds it to the chat
     * input's height each time that layout changes.
     */
    private final int defaultMargin = CommonUtils.dp2px(30.0f);
    /**
     * Read from the intent; when true and the user is the owner, the pager opens on the ring list,
     * and back press warns if the list is not complete.
     */
    private boolean inCreate;
    /**
     * Set only after initLiveRadio has entered the room; while false, every onResume with a player
     * service retries the entry.
     */
    private boolean liveRadioReady;
    private GroupCustomEventHandler ringRoomHelper;
    /**
     * Counts incoming non-group messages since the badge was last cleared; onMessageClicked resets
     * it to zero.
     */
    private int unreadCount;
    /**
     * Added to the chat context in initTabs and removed in onDestroy, so badge updates only happen
     * after the group join has succeeded.
     */
    private final ChatMessageListener imMessageListener = new ChatMessageListener() {
        @Override
        public void onMessageReceived(MessageInfo msg) {
            // 外部消息做一次红点提醒
            if (!msg.isSelf() && TextUtils.isEmpty(msg.getGroupId())) {
                unreadCount++;
                // The badge shows the exact count up to 99; the 100th and later messages all show
                // "99+".
                if (unreadCount < 100) {
                    msgCountText.setText(String.valueOf(unreadCount));
                } else {
                    msgCountText.setText("99+");
                }
                msgCountText.setVisibility(View.VISIBLE);
                // An already attached animation is restarted rather than replaced, so repeated
                // messages keep one pulse running: alpha goes 1.0 to 0.5 and back, one second each
                // way, until onMessageClicked cancels it.
                Animation anim = newMessageTip.getAnimation();
                if (anim == null) {
                    anim = new AlphaAnimation(1.0f, 0.5f);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setDuration(1000);
                    anim.setRepeatCount(Animation.INFINITE);
                    newMessageTip.setAnimation(anim);
                }
                anim.start();
                // The tip icon is replaced by the sender's avatar; onMessageClicked puts the
                // default message icon back.
                ImageLoader.loadAvatar(RingChatActivity.this, msg.getFaceUrl(), newMessageTip);
            }
        }
    };

    /**
     * Listens to the user's sheet-list events and reacts only to the "favorite" filter:
     * onSheetsLoaded is treated as the result of a follow and onSheetsRefreshed as the result of
     * an unfollow, so both also reset the follow label.
     */
    private final ActivityEventListener sheetObserver = new SheetListener() {
        @Override
        public void onSheetsLoaded(String filter, @Nullable List<MideRexInfo> sheetList) {
            if ("favorite".equals(filter)) {
                if (sheetList == null || sheetList.isEmpty()) {
                    ToastUtils.showShort("关注失败");
                } else {
                    // Only the first returned sheet is checked, and it must carry this room's
                    // sheet id; results for any other sheet are ignored without a toast.
                    MideRexInfo sheetInfo = sheetList.get(0);
                    if (sheetInfo != null && RingChatActivity.this.sheetInfo != null
                            && sheetInfo.getSheetId() == RingChatActivity.this.sheetInfo.getSheetId()) {
                        ToastUtils.showShort("关注成功");
                        // The local sheet copy takes the server's favorite count so later screens
                        // built from sheetInfo show the updated number.
                        RingChatActivity.this.sheetInfo.setFavCount(sheetInfo.getFavCount());
                        focusButton.setText("已关注");
                    }
                }
            }
        }

        @Override
        public void onSheetLoaded(String filter, MideRexInfo newInfo) {

        }

        @Override
        public void onSheetsAppended(String filter, @NonNull List<MideRexInfo> sheetList) {
            if ("favorite".equals(filter)) {
                // refreshRoleView also rebuilds roomPresenter and the follow label from the
                // current favorite state.
                refreshRoleView();
            }
        }

        @Override
        public void onSheetsRefreshed(String filter, @Nullable List<MideRexInfo> sheetList) {
            if ("favorite".equals(filter)) {
                if (sheetList == null || sheetList.isEmpty()) {
                    ToastUtils.showShort("取消关注失败");
                } else {
                    MideRexInfo sheetInfo = sheetList.get(0);
                    if (sheetInfo != null && RingChatActivity.this.sheetInfo != null
                            && sheetInfo.getSheetId() == RingChatActivity.this.sheetInfo.getSheetId()) {
                        ToastUtils.showShort("取消关注成功");
                        RingChatActivity.this.sheetInfo.setFavCount(sheetInfo.getFavCount());
                        focusButton.setText("关注房间");
                    }
                }
            }
        }
    };

    /**
     * After login info arrives, the role is recomputed and the room is joined again as a logged-in
     * user.
     */
    private final ActivityEventListener loginObserver = (FinishListener) () -> onLoginInfoChanged();

    public static void startChat(Context context, MideRexInfo sheetInfo) {
        startChatWithCreate(context, sheetInfo, false);
    }

    /**
     * The sheet goes in as a parcelable extra; inCreate defaults to false when startChat is used.
     */
    public static void startChatWithCreate(Context context, MideRexInfo sheetInfo, boolean inCreate) {
        Intent intent = new Intent(context, RingChatActivity.class);
        intent.putExtra(EXTRA_SHEET_INFO, sheetInfo);
        intent.putExtra(EXTRA_IN_CREATE, inCreate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleHelper.saveState();
        uiHandler = new ChatHandler(this);
        likeHelper = new RingFavoriteHelper();
        // Swipe-back is turned off for this screen, which leaves the back button and the
        // back-press dialogs as the ways out.
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_ring_chat);
        sheetInfo = getIntent().getParcelableExtra(EXTRA_SHEET_INFO);
        inCreate = getIntent().getBooleanExtra(EXTRA_IN_CREATE, false);
        // Everything after this line dereferences sheetInfo, so without it the activity closes
        // before any view or listener is set up.
        if (sheetInfo == null) {
            finish();
            return;
        }
        initViews();
        // Must run before the instanceof checks below and before joinChatRoom, because it is what
        // assigns roomPresenter.
        refreshRoleView();
        initPlayer();
        // The pager has no adapter yet at this point; initTabs sets it and repeats this same page
        // switch once the tabs exist.
        if (inCreate && roomPresenter instanceof MideRexListener) {
            // 创建一起听时打开铃声列表
            viewPager.setCurrentItem(1, false);
        }
        // Joining is asynchronous; the tabs appear only when the callback posts MSG_INIT_CHAT to
        // uiHandler.
        joinChatRoom();
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LOGIN_GET_INFO, loginObserver);
        // Chat events from this helper arrive in onChatEvent.
        ringRoomHelper = new GroupCustomEventHandler(this);
        // The handler drops every event until it knows the room.
        ringRoomHelper.setGroupId(sheetInfo.getRoomId());
        ringRoomHelper.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both observers were registered unconditionally in onCreate only after the sheet check,
        // but unregistering here also runs after an early finish.
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LOGIN_GET_INFO, loginObserver);
        if (ringRoomHelper != null) {
            ringRoomHelper.destroy();
        }
        if (playerHolder != null) {
            playerHolder.unregister();
        }
        if (uiHandler != null) {
            // Drops any pending MSG_INIT_CHAT or MSG_ERROR so a late join result cannot build tabs
            // or show the error tip after destruction.
            uiHandler.removeCallbacksAndMessages(null);
        }
        LiveRadioManager.getInstance().exitRoom();
        // sheetInfo is null only on the early-finish path, where no group was joined; the second
        // argument tells exitGroup whether the user was in the owner role.
        if (sheetInfo != null) {
            AppContext.getInstance().exitGroup(sheetInfo.getRoomId(), roomPresenter instanceof MideRexListener);
        }
        AppContext.getInstance().removeMessageListener(imMessageListener);
        lifecycleHelper.restoreState();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Live radio is entered only when a player service exists and either the current list is
        // not a radio list or the room was never entered. With no service nothing happens, and
        // because liveRadioReady stays false the next resume tries again.
        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        if (service != null) {
            if (!(service.getCurrentList() instanceof RadioRingList) || !liveRadioReady) {
                Logger.log(TAG, "onResume: init live radio");
                initLiveRadio();
            }
        }
    }

    private void initViews() {
        bottomButtonContainer = findViewById(R.id.bottomButtonContain);
        newMessageTipLayout = findViewById(R.id.newMessageTipLayout);
        buttonContainer = findViewById(R.id.buttonContainer);
        focusButton = findViewById(R.id.focusButton);
        errorTipView = findViewById(R.id.errorTip);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        newMessageTip = findViewById(R.id.newMessageTip);
        msgCountText = findViewById(R.id.msgCount);
        findViewById(R.id.backButton).setOnClickListener(this::onBackClicked);
        backgroundImage = findViewById(R.id.backgroundImage);
        favButton = findViewById(R.id.favButton);
        moreButton = findViewById(R.id.moreButton);
        editButton = findViewById(R.id.editButton);
        coverImage = findViewById(R.id.coverImage);
        titleText = findViewById(R.id.title);
        ringNameText = findViewById(R.id.ringName);
        onlineNumText = findViewById(R.id.onlineNum);
        titleText.setText(sheetInfo.getSheetTitle());
        addRingButton = findViewById(R.id.addRingBtn);
        // Integer addition runs before string concatenation, so an online count of 4 shows "5人在线",
        // one more than the server figure.
        onlineNumText.setText(sheetInfo.getOnline() + 1 + "人在线");
        moreButton.setVisibility(View.GONE);
        // Both handlers act on the ring the player service currently holds; with no service or no
        // current ring they do nothing, and the button keeps its toggled look.
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                Logger.log(TAG, "liked: ");
                PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
                if (service != null) {
                    RingData ringData = service.getCurrentRingData();
                    if (ringData != null) {
                        likeHelper.toggleFavorite(ringData);
                    }
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                Logger.log(TAG, "unLiked: ");
                PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
                if (service != null) {
                    RingData ringData = service.getCurrentRingData();
                    if (ringData != null) {
                        ModuleManager.getUserListManager().removeRingFromList(ringData, "favorite_ring_list");
                    }
                }
            }
        });
        focusButton.setOnClickListener(this::onFocusClicked);
        addRingButton.setOnClickListener(this::onAddRingClicked);
        findViewById(R.id.selectRing).setOnClickListener(this::onSelectRingClicked);
        editButton.setOnClickListener(this::onEditClicked);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only acts once initTabs has made the bottom buttons visible. On page 1 they are
                // fully hidden and unclickable; while dragging from page 0, alpha falls with the
                // offset, for example offset 0.25 gives alpha 0.75.
                if (bottomButtonContainer.getVisibility() == View.VISIBLE) {
                    if (position == 1) {
                        // 铃单页隐藏底部按钮
                        bottomButtonContainer.setAlpha(0);
                        bottomButtonContainer.setClickable(false);
                    } else {
                        bottomButtonContainer.setAlpha(1 - positionOffset);
                        bottomButtonContainer.setClickable(true);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The edit buttons show only on the ring-list page and only while that list is in
                // edit mode; every other selection hides them.
                if (position == 1 && ringListFragment != null && ringListFragment.isEditMode()) {
                    // 如果处于编辑模式，显示下方按钮
                    buttonContainer.setVisibility(View.VISIBLE);
                } else {
                    buttonContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        newMessageTipLayout.setOnClickListener(this::onMessageClicked);
        findViewById(R.id.shareButton).setOnClickListener(this::onShareClicked);
    }

    /**
     * Registers this activity for ring and play-mode callbacks; initTabs later adds the ring-list
     * fragment to the same observer, and onDestroy unregisters it.
     */
    private void initPlayer() {
        playerHolder = new RingPlaylistObserver(false);
        playerHolder.register();
        playerHolder.addRingListener(this);
        playerHolder.addModeListener(this);
    }

    /**
     * The radio room is keyed by the sheet id as a string, not by the chat room id. Its listener
     * keeps the online count, the sheet's order mode and the background image in step with the
     * room.
     */
    private void initLiveRadio() {
        LiveRadioManager.getInstance().enterRoom(String.valueOf(sheetInfo.getSheetId()));
        LiveRadioManager.getInstance().setRadioListener(new LiveRadioManager.RadioListener() {
            @Override
            public void onRadioInfo(String roomId, int online, long startTime, long startPlayTime, ArrayList<RingData> historyRings) {
                // The view may not be bound yet if radio info arrives early, so the count is only
                // written when the view exists.
                if (onlineNumText != null) {
                    onlineNumText.setText(online + 1 + "人在线");
                }
            }

            @Override
            public void onOrderModeChanged(String roomId, int mode) {
                // update mode
                sheetInfo.setOrderMode(mode);
            }

            @Override
            public void onRoomImageChanged(String roomId, String roomImage) {
                // An empty image falls back to the default background, and a failed load falls
                // back to the same drawable.
                if (TextUtils.isEmpty(roomImage)) {
                    backgroundImage.setImageResource(R.drawable.img_chat_room_default_bg);
                } else {
                    ImageLoader.loadUrlWithErrorOptions(RingChatActivity.this, roomImage,
                            backgroundImage, R.drawable.img_chat_room_default_bg);
                }
            }
        });
        // Marked ready right after requesting entry, without waiting for any radio callback.
        liveRadioReady = true;
    }

    private void gotoLogin() {
        startActivity(new Intent(this, UserLoginActivity.class));
    }

    /**
     * A user who is not logged in gets a tourist chat fragment in its own container instead of a
     * group join, so initTabs never runs on that path; text typed there still goes through
     * sendChatMessage. A logged-in user joins with their profile, and both outcomes are posted to
     * uiHandler, created on the main thread, so tab building and the error tip run there.
     */
    private void joinChatRoom() {
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        if (info == null || !info.isLogin()) {
            // 未登录用户
            TouristChatFragment fragment = TouristChatFragment.newInstance(sheetInfo.getRoomId());
            fragment.setUserListener(this::sendChatMessage)
                    .showIn(getSupportFragmentManager(), R.id.touristContainer);
            return;
        }
        String roomId = sheetInfo.getRoomId();

        AppContext.getInstance().joinGroup(info.getUid(), info.getUserName(), info.getHeadPic(), info.getLevel(), roomId, new ResultCallback() {
            @Override
            public void onSuccess() {
                Logger.log(TAG, "join onSuccess: ");
                notifyJoined();
            }

            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "login onError: errCode = " + code + " , msg = " + message);
                if (code == 10013) {
                    // 10013 视为加入成功
                    Logger.log(TAG, "join onSuccess: ");
                    notifyJoined();
                } else {
                    // A missing room adds a toast; any failure other than the accepted code then
                    // shows the generic error tip, which also lets back press exit without a
                    // dialog.
                    if (code == 10010) {
                        // 房间不存在
                        ToastUtils.showShort("房间不存在");
                    }
                    if (uiHandler != null) {
                        Message msg = uiHandler.obtainMessage(ChatHandler.MSG_ERROR);
                        msg.obj = "进入房间失败";
                        uiHandler.sendMessage(msg);
                    }
                }
            }

            // Shared by the success path and the accepted error code, so both lead to the same
            // initTabs call.
            private void notifyJoined() {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(ChatHandler.MSG_INIT_CHAT);
                }
            }
        });
    }

    /**
     * Builds the chat fragment with no title bar and the sheet author's IM id as owner, and wires
     * its layout changes to the bottom margin and its user taps to the user dialog.
     */
    private void initTabs() {
        bottomButtonContainer.setVisibility(View.VISIBLE);
        ChatParams params = new ChatParams();
        params.setChatName(sheetInfo.getSheetTitle());
        params.setChatId(sheetInfo.getRoomId());
        params.setChatType(2);
        params.setNoTitle(true);
        params.setOwner(MessageTypeHelper.toImId(sheetInfo.getAuthorId()));
        chatFragment = ChatFragment.newInstance(params);
        chatFragment.setLayoutChangeListener(this::adjustBottomMargin);
        chatFragment.setUserInfoListener(this::showUserOperationDialog);

        // Cleared first because initTabs runs again after a re-login, and the adapter reads this
        // list directly.
        fragments.clear();
        fragments.add(chatFragment);
        // Owners get a second page with the ring list; guests keep only the chat page and the tab
        // strip is hidden.
        if (roomPresenter instanceof MideRexListener) {
            // 房主才支持添加铃声
            ringListFragment = ChatRingListFragment.newInstance(sheetInfo);
            ringListFragment.setOnRingAddListener(this::addRingToSheet);
            ringListFragment.setOnEditListener(new ChatRingListFragment.OnEditListener() {
                @Override
                public void onAddRingClick() {
                    openAddRing();
                }

                @Override
                public void onEditStart() {
                    // 显示到之前的列表页的时候，要显示下方编辑按钮
                    if (viewPager.getCurrentItem() == 1) {
                        buttonContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            fragments.add(ringListFragment);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        // A new adapter is set on each call, reading the fragments list just rebuilt.
        viewPager.setAdapter(new RingPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // For guests ringListFragment is still null here and is passed as it stands.
        playerHolder.addRingListener(ringListFragment);
        playerHolder.addModeListener(ringListFragment);
        AppContext.getInstance().addMessageListener(imMessageListener);
        if (inCreate && roomPresenter instanceof MideRexListener) {
            // 创建一起听时打开铃声列表
            viewPager.setCurrentItem(1, false);
        }
    }

    private void openAddRing() {
        AddRingActivity.start(RingChatActivity.this, sheetInfo);
    }

    /**
     * Called on create, on sheet-list appends and on login changes; each call replaces
     * roomPresenter, so later instanceof checks follow the latest role. The follow label reads
     * "已关注" only for a logged-in user who already favorites this sheet.
     */
    private void refreshRoleView() {
        if (isRoomOwner()) {
            editButton.setVisibility(View.VISIBLE);
            focusButton.setVisibility(View.GONE);

            roomPresenter = new OwnerRoomPresenter();
        } else {
            editButton.setVisibility(View.GONE);
            focusButton.setVisibility(View.VISIBLE);

            roomPresenter = new GuestRoomPresenter();
        }
        if (ModuleManager.getUserInfoManager().isLoggedIn() && ModuleManager.getMideRexListManager().isFavoriteSheet(sheetInfo)) {
            focusButton.setText("已关注");
        } else {
            focusButton.setText("关注房间");
        }
    }

    private void showErrorTip(String msg) {
        errorTipView.setText(msg);
        errorTipView.setVisibility(View.VISIBLE);
    }

    /**
     * True only for a logged-in user with a non-null uid equal to the sheet's author id.
     */
    private boolean isRoomOwner() {
        UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        return userInfo != null && userInfo.isLogin() && userInfo.getUid() != null
                && userInfo.getUid().equals(sheetInfo.getAuthorId());
    }

    /**
     * An empty or null id never matches the author.
     */
    private boolean isAuthor(String id) {
        return !TextUtils.isEmpty(id) && id.equals(sheetInfo.getAuthorId());
    }

    private void onLoginInfoChanged() {
        // 重新登录，需要清除之前的缓存fragment
        TouristChatFragment.removeFromManager(getSupportFragmentManager());
        // Runs before joinChatRoom so the presenter checked in initTabs reflects the new user.
        refreshRoleView();
        joinChatRoom();
    }

    /**
     * Three outcomes: a failed join exits at once, an unfinished creation asks for confirmation
     * with a warning, and otherwise a dialog offers exiting or leaving for the room square.
     */
    @Override
    public void onBackPressed() {
        // 如果一起听初始化未成功，直接退出即可
        if (errorTipView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            return;
        }
        if (inCreate && ringListFragment != null && !ringListFragment.isCreateComplete()) {
            // 创建界面，当前未完成铃声选择，确认退出
            SimpleTipDialogFragment.newInstance("您添加的铃声不足30首，还未成功创建一起听，确定退出吗？")
                    .setPositiveButton("退出", (dialog) -> onConfirmExit(dialog))
                    .show(getSupportFragmentManager());
            return;
        }
        SimpleTipDialogFragment.newInstance("确定退出一起听吗？", true)
                .setPositiveButton("退出", (dialog) -> exitAfterConfirm(dialog))
                .setNegativeButton("更多房间", (dialog) -> openSquareAndExit(dialog))
                .show(getSupportFragmentManager());
    }

    /**
     * The dialog argument is unused; confirming simply performs the normal back press.
     */
    private void onConfirmExit(DialogFragment dialog) {
        super.onBackPressed();
    }

    private void exitAfterConfirm(DialogFragment dialog) {
        super.onBackPressed();
    }

    /**
     * Opens the square screen with a fixed "show_id" extra and then closes this room through the
     * normal back press.
     */
    private void openSquareAndExit(DialogFragment dialog) {
        Intent intent = new Intent(this, SheetSquareActivity.class);
        intent.putExtra("show_id", 77);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Keeps the bottom buttons above the chat input: with a 150px input and defaultMargin of 90px
     * the bottom margin becomes 240px. The parent layout request is posted so it runs after the
     * current layout pass.
     */
    private void adjustBottomMargin(View chatView) {
        int height = chatView.getHeight();
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) bottomButtonContainer.getLayoutParams();
        params.bottomMargin = height + defaultMargin;
        bottomButtonContainer.setLayoutParams(params);
        bottomButtonContainer.post(this::requestParentLayout);
    }

    private void showUserOperationDialog(@NonNull String userId, @NonNull String userName,
                                         @NonNull String headPic, @NonNull String userType) {
        // Without a user type or avatar no dialog is created.
        if (TextUtils.isEmpty(userType) || TextUtils.isEmpty(headPic)) {
            return;
        }
        UserOperationDialog dialog = UserOperationDialog.newInstance(getSupportFragmentManager(), sheetInfo.getRoomId(),
                userId, userName, headPic, userType);
        dialog.setShutUpListener(this::showMuteNotice);
    }

    /**
     * muteTime is divided by 60 with integer division, so 90 gives 1 minute in the tip and
     * anything under 60 gives 0; isAdmin picks which role is named as the one who muted.
     */
    private void showMuteNotice(String userId, boolean isAdmin, int muteTime) {
        if (chatFragment != null) {
            chatFragment.sendGroupTipMessage(userId, "被" + (isAdmin ? "管理" : "铃主") + "禁言" + muteTime / 60 + "分钟");
        }
    }

    /**
     * Despite its name this runs when the user confirms unfollowing, removing this one sheet from
     * the "favorite" sheets.
     */
    private void onConfirmFollow(DialogFragment dialog) {
        List<MideRexInfo> sheetList = new ArrayList<>(1);
        sheetList.add(sheetInfo);
        MideRexListUtil.deleteSheetsByType("favorite", sheetList);
    }

    /**
     * Only the ring-list fragment calls this, and that fragment is created only when the presenter
     * is a MideRexListener, so the cast matches the owner role.
     */
    private void addRingToSheet(RingData data) {
        ((MideRexListener) roomPresenter).onMideRex(sheetInfo, data);
    }

    /**
     * Update listener of rotateAnimator, copying each animated angle onto the cover.
     */
    private void rotateCover(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        coverImage.setRotation(value);
    }

    /**
     * Guest and owner text is forwarded only when the current presenter accepts group messages,
     * keyed by the sheet id as a string.
     */
    private void sendChatMessage(String text) {
        if (roomPresenter instanceof GroupMessageListener) {
            ((GroupMessageListener) roomPresenter).onGroupMessage(String.valueOf(sheetInfo.getSheetId()), text);
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Not logged in opens login; otherwise an existing follow asks before unfollowing and a new
     * follow is requested straight away, with the result toasted by sheetObserver.
     */
    private void onFocusClicked(View v) {
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            if (ModuleManager.getMideRexListManager().isFavoriteSheet(sheetInfo)) {
                showCancelFollowTip();
            } else {
                followRoom();
            }
        } else {
            gotoLogin();
        }
    }

    private void followRoom() {
        MideRexListUtil.addUserFavoriteSheet(sheetInfo, "chat_room");
    }

    private void showCancelFollowTip() {
        SimpleTipDialogFragment.newInstance("确定取消关注‘一起听’吗？")
                .setPositiveButton("确定", (dialog) -> onConfirmFollow(dialog))
                .show(getSupportFragmentManager());
    }

    private void onAddRingClicked(View v) {
        openAddRing();
    }

    private void onSelectRingClicked(View v) {
        if (ringListFragment != null) {
            ringListFragment.selectRing();
        }
    }

    private void onEditClicked(View v) {
        SheetDetailEditActivity.start(this, sheetInfo);
    }

    /**
     * Clears the badge state set by imMessageListener: count, pulse, avatar and count text, then
     * opens the conversation list.
     */
    private void onMessageClicked(View v) {
        unreadCount = 0;
        Animation anim = newMessageTip.getAnimation();
        if (anim != null) {
            anim.cancel();
        }
        newMessageTip.setImageResource(R.drawable.ic_ring_chat_msg);
        msgCountText.setText("0");
        msgCountText.setVisibility(View.GONE);
        startActivity(new Intent(this, ConversationActivity.class));
    }

    private void onShareClicked(View v) {
        ShareHelper.getInstance().showSheetShareBoard(this, sheetInfo);
    }

    private void requestParentLayout() {
        bottomButtonContainer.getParent().requestLayout();
    }

    @Override
    public void onModeChanged(int newMode) {
        if (coverImage == null) {
            return;
        }
        // Each start spins one full turn from the current angle over 25 seconds, repeating;
        // reusing the animator with fresh values resumes where a pause left off, so a cover
        // stopped at 120 degrees animates 120 to 480. Any other mode cancels, leaving the cover at
        // its current angle.
        if (newMode == PlayerService.STATUS_PLAYING) {
            float startValue = coverImage.getRotation();
            float endValue = coverImage.getRotation() + 360;
            if (rotateAnimator == null) {
                rotateAnimator = ValueAnimator.ofFloat(startValue, endValue);
                rotateAnimator.setDuration(25 * 1000);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.addUpdateListener(this::rotateCover);
            }
            rotateAnimator.setFloatValues(startValue, endValue);
            rotateAnimator.start();
        } else {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
        }
    }

    @Override
    public void onRingChanged(RingData ringData) {
        // The like button mirrors whether the new ring's rid is in the favorite ring list, so it
        // stays correct when playback moves on.
        if (ringData != null && ringNameText != null) {
            ringNameText.setText(ringData.name);
            FavoriteRingList list = (FavoriteRingList) ModuleManager.getUserListManager().getListById("favorite_ring_list");
            favButton.setLiked(list.containsRid(ringData.rid));
        }
    }

    /**
     * Only text events are acted on, and only when the presenter accepts group messages; other
     * event types are ignored.
     */
    @Override
    public void onChatEvent(ChatEvent event) {
        if (event instanceof TextChatEvent) {
            if (roomPresenter instanceof GroupMessageListener) {
                ((GroupMessageListener) roomPresenter).onGroupMessage(String.valueOf(sheetInfo.getSheetId()), ((TextChatEvent) event).getText());
            }
        }
    }

    /**
     * Reads the activity's fragments list on every call, so its count is one for guests and two
     * for owners; any page after the first is titled as the ring list.
     */
    private class RingPagerAdapter extends FragmentStatePagerAdapter {
        public RingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "聊天";
            } else {
                return "铃单";
            }
        }
    }

    /**
     * Holds the activity weakly so a join result arriving late does not keep a destroyed activity
     * alive; onDestroy also removes pending messages.
     */
    private static class ChatHandler extends Handler {
        public static final int MSG_INIT_CHAT = 3;
        public static final int MSG_ERROR = 4;
        private final WeakReference<RingChatActivity> activityRef;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            RingChatActivity activity = activityRef.get();
            // Once the activity has been collected, messages are dropped; unknown codes fall
            // through the switch and do nothing.
            if (activity != null) {
                switch (msg.what) {
                    case MSG_INIT_CHAT:
                        activity.initTabs();
                        break;
                    case MSG_ERROR:
                        activity.showErrorTip((String) msg.obj);
                        break;
                }
            }
        }

        private ChatHandler(RingChatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
