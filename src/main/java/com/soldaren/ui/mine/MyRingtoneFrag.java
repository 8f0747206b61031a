/*
 * Builds and drives a personal-page list: row 0 is a user header and the other rows are menu
 * entries, all held as MineItem objects in menuItems by initData and drawn by MineAdapter from
 * live user info and user list sizes taken from ModuleManager. Row clicks and header sub-view
 * clicks open other activities, and the login screen is opened instead where an entry needs a
 * logged-in user. Observers registered in onCreateView and removed in onDestroyView react to scan,
 * VIP, login, list and ring events by recounting rows or redrawing the list. When the user is
 * logged in, view creation and pull-to-refresh send the getuserinfo and getfeeds requests; their
 * callbacks set the red-point flags, update the stored UserInfo and redraw. Two loading flags keep
 * these requests from overlapping.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.LocalMusic.LocalMusicActivity;
import com.soldaren.ui.mine.changering.CurrentRingSettingActivity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserCenterActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.TestBtnBkg;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.ViewUtils;
import com.soldaren.util.cmcc.CmccVipActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.listener.IndexListener;
import app.listener.ListLoadListener;
import app.listener.PageListener;
import app.listener.ResultListener;
import app.listener.SearchListener;
import app.module.ModuleManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * "我的"页面，Fragment
 */

public class MyRingtoneFrag extends Fragment implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {
    /**
     * Serves as the log tag and also as the page name passed to MobclickAgent.onPageStart and
     * onPageEnd.
     */
    private static final String TAG = "MyRingtoneFrag";

    private ListView mListView;
    /**
     * The spinner is stopped only by the requestUserInfo callbacks, or at once in onRefresh when
     * no user is logged in.
     */
    private PullRefreshLayout refreshLayout;
    /**
     * Kept from onCreateView because the adapter inflates every row with it, so the adapter must
     * not draw before onCreateView has run.
     */
    private LayoutInflater layoutInflater;
    private MineAdapter adapter;
    /**
     * List order is the on-screen row order, and the adapter treats index 0 as the header.
     * initData always adds the user_center item first.
     */
    private ArrayList<MineItem> menuItems = new ArrayList<>();

    /**
     * Set by requestFeeds when the feed has entries; cleared by a click on the notification area
     * or by the logout callback. It is also sent to the message page as need_refresh.
     */
    private boolean hasNotification;
    /**
     * Only applyUserData sets this; it is cleared by opening the follow page or by the logout
     * callback.
     */
    private boolean showFollowRedPoint; //是否显示有关注的红点
    private boolean showFansRedPoint; //是否显示有新粉丝的红点
    private boolean showPrivateSmsRedPoint; // 是否显示私信的红点
    /**
     * Keeps the last successfully parsed getuserinfo response.
     */
    private UserData userData; //用户个人信息
    /**
     * Set just before getuserinfo is sent and cleared in both of its callbacks; isRequesting reads
     * it together with isFeedsLoading.
     */
    private volatile boolean isUserInfoLoading; //userinfo是否正在请求
    private volatile boolean isFeedsLoading;
    /**
     * Pairs each analytics page start with one page end, so repeated onPause calls, including
     * those made from setUserVisibleHint, send no extra end events.
     */
    private boolean isPageStarted;

    /**
     * The item click switch picks the target screen from these values. main_page and notification
     * are handled there, but initData creates no item with either type.
     */
    private enum MineItemType {
        user_center,
        vip_center,
        ring_favorite, ///用户喜欢的铃声列表
        video_favorite,
        ring_download, //用户下载的铃声列表
        current_ring, //用户当前的铃声列表
        notification,
        collect,
        work,
        setting,
        main_page,
        local_music,
    }

    /**
     * Model for one list row. For VIP and header rows the adapter builds the text from live user
     * state rather than from title and description; count is the text shown at the row's right
     * edge.
     */
    private class MineItem {
        String title;
        String description;
        String count;
        int iconRes;
        MineItemType type;
        boolean loggedIn;

        /**
         * loggedIn starts as true, while description and count stay null until their setters run.
         */
        MineItem(String title, int iconRes, MineItemType type) {
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
            this.loggedIn = true;
        }

        public void setDescription(String desc) {
            this.description = desc;
        }

        /**
         * Stores the decimal text, so 3 becomes "3" and 0 becomes "0". A zero count is therefore a
         * non-empty string and is still displayed.
         */
        public void setCount(int count) {
            this.count = "" + count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setLoggedIn(boolean isLoggedIn) {
            this.loggedIn = isLoggedIn;
        }
    }

    /**
     * Uses two view types so that header and menu rows are recycled separately and a convertView
     * always has the layout its position needs.
     */
    private class MineAdapter extends BaseAdapter {
        private int userViewType = 0;
        private int menuViewType = 1;

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The choice depends only on the position, not on the item type. This is why menuItems
            // must keep the header item at index 0.
            if (position == 0) {
                return userViewType;
            } else {
                return menuViewType;
            }
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a recycled or newly inflated view. Every visible field is set on each call so that
         * a reused view shows none of its old state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (getItemViewType(position) == userViewType) {
                if (convertView == null) {
                    view = layoutInflater.inflate(R.layout.listitem_user, parent, false);
                } else {
                    view = convertView;
                }

                ImageView iv_userhead = view.findViewById(R.id.iv_userhead);
                TextView title = view.findViewById(R.id.tv_title);
                TextView tv_des = view.findViewById(R.id.tv_des);
                Button btnMainPage = (MyButton) view.findViewById(R.id.btn_mainpage);
                LinearLayout divider_line = view.findViewById(R.id.divider_line);
                LinearLayout divider_gray = view.findViewById(R.id.divider_gray);
                // The lower-half views are looked up through ViewUtils.findViewCached, while the
                // upper-half views use plain findViewById.
                TextView tvMessageNum = (TextView) ViewUtils.findViewCached(view, R.id.tv_message_num);
                TextView tvFollowNum = (TextView) ViewUtils.findViewCached(view, R.id.tv_follow_num);
                TextView tvFansNum = (TextView) ViewUtils.findViewCached(view, R.id.tv_fans_num);
                LinearLayout llNotificationLayout = (LinearLayout) ViewUtils.findViewCached(view, R.id.notification_layout);
                LinearLayout llFansLayout = (LinearLayout) ViewUtils.findViewCached(view, R.id.fans_layout);
                LinearLayout llFollowLayout = (LinearLayout) ViewUtils.findViewCached(view,R.id.follow_layout);
                LinearLayout llPrivateLettersLayout = (LinearLayout) ViewUtils.findViewCached(view, R.id.private_letters_layout);

                // Listeners are set again on each bind and all of them route to the fragment's
                // onClick, which dispatches by view id. The red-point visibility that follows
                // reflects the four flags at bind time, so a changed flag appears only after
                // notifyDataSetChanged.
                llNotificationLayout.setOnClickListener(MyRingtoneFrag.this);
                llFansLayout.setOnClickListener(MyRingtoneFrag.this);
                llFollowLayout.setOnClickListener(MyRingtoneFrag.this);
                btnMainPage.setOnClickListener(MyRingtoneFrag.this);
                llPrivateLettersLayout.setOnClickListener(MyRingtoneFrag.this);

                ((ImageView) ViewUtils.findViewCached(view, R.id.iv_red_point_notification))
                        .setVisibility(hasNotification ? View.VISIBLE : View.INVISIBLE);
                ((ImageView) ViewUtils.findViewCached(view, R.id.iv_red_point_fans))
                        .setVisibility(showFansRedPoint ? View.VISIBLE : View.INVISIBLE);
                ((ImageView) ViewUtils.findViewCached(view, R.id.iv_red_point_follow))
                        .setVisibility(showFollowRedPoint ? View.VISIBLE : View.INVISIBLE);
                ((ImageView) ViewUtils.findViewCached(view,R.id.iv_red_point_private_sms))
                        .setVisibility(showPrivateSmsRedPoint ? View.VISIBLE : View.INVISIBLE);

                MineItem item = menuItems.get(position);
                // The header always uses the gray section separator under it.
                divider_line.setVisibility(View.INVISIBLE);
                divider_gray.setVisibility(View.VISIBLE);
                // The header text comes from the current UserInfo and not from the MineItem made
                // in initData, so a login or logout shows up on the next redraw without menuItems
                // being rebuilt.
                UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
                if (userInfo.isLogin()) {
                    btnMainPage.setVisibility(View.VISIBLE);
                    title.setText(userInfo.getUserName());
                    // 头像
                    String headurl = userInfo.getHeadPic();
                    // If there is no head picture URL, the item's default icon is used.
                    if (!StringUtils.isEmpty(headurl)) {
                        ImageLoader.getInstance().displayImage(headurl, iv_userhead, ImageOptions.getInstance().getUserHeadOptions());
                    } else {
                        iv_userhead.setImageResource(item.iconRes);
                    }
                    // vip 状态
                    if (userInfo.isVip()) {
                        // For VIP users the description is hidden and the VIP badge is shown.
                        // INVISIBLE keeps the space each view takes up in the layout.
                        tv_des.setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.iv_vip_show).setVisibility(View.VISIBLE);
                    } else {
                        tv_des.setVisibility(View.VISIBLE);
                        tv_des.setText("已登录，尚未开通VIP");
                        view.findViewById(R.id.iv_vip_show).setVisibility(View.INVISIBLE);
                    }
                    // 粉丝和关注数量
                    tvFansNum.setText(ModuleManager.getUserInfoManager().getUserInfo().getFansNum() + "");
                    // These stored counts also serve as the baseline that applyUserData compares
                    // server counts against when it decides on red points.
                    tvFollowNum.setText(ModuleManager.getUserInfoManager().getUserInfo().getFollowNum() + "");
                } else {
                    // 未登录隐藏个人主页按钮
                    btnMainPage.setVisibility(View.INVISIBLE);

                    // For the logged-out state the counts are cleared to empty text, so a recycled
                    // header shows no numbers from an earlier login.
                    title.setText("点击登录");
                    tv_des.setText("登录开启云端收藏");
                    tv_des.setVisibility(View.VISIBLE);
                    iv_userhead.setImageResource(item.iconRes);
                    tvFansNum.setText("");
                    tvFollowNum.setText("");
                    view.findViewById(R.id.iv_vip_show).setVisibility(View.INVISIBLE);
                }
            } else {
                if (convertView == null) {
                    // Menu rows share a single layout, and the fields below are set from the
                    // MineItem at this position.
                    view = layoutInflater.inflate(R.layout.listitem_mine, parent, false);
                } else {
                    view = convertView;
                }

                ImageView icon = view.findViewById(R.id.iv_icon);
                TextView title = view.findViewById(R.id.tv_title);
                TextView description = view.findViewById(R.id.tv_des);
                TextView count = view.findViewById(R.id.tv_number);
                LinearLayout divider_line = view.findViewById(R.id.divider_line);
                LinearLayout divider_gray = view.findViewById(R.id.divider_gray);
                ImageView rightArrow = view.findViewById(R.id.iv_right_arrow);
                MineItem item = menuItems.get(position);

                // Only the VIP row closes its section with the gray separator; every other menu
                // row shows the thin line and hides the gray one.
                if (item.type == MineItemType.vip_center) {
                    divider_line.setVisibility(View.INVISIBLE);
                    divider_gray.setVisibility(View.VISIBLE);
                } else {
                    divider_line.setVisibility(View.VISIBLE);
                    divider_gray.setVisibility(View.GONE);
                }

                // The VIP row's title, text and icon are chosen here from live login and VIP
                // state, so a vipObserver redraw updates the row without changing the item.
                if (item.type == MineItemType.vip_center) {
                    rightArrow.setVisibility(View.VISIBLE);
                    description.setVisibility(View.VISIBLE);
                    UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
                    if (userInfo.isLogin() && userInfo.isVip()) {
                        title.setText("我的VIP特权");
                        description.setText("已享VIP特权");
                        icon.setImageResource(R.drawable.icon_vip_opened);
                    } else {
                        title.setText("开通VIP会员");
                        description.setText("立即开通享特权");
                        icon.setImageResource(R.drawable.icon_vip_not_open);
                    }
                } else {
                    title.setText(item.title);
                    // A row with an empty description has the field hidden completely (GONE), so
                    // the title takes up the row.
                    if (!StringUtils.isEmpty(item.description)) {
                        description.setText(item.description);
                    } else {
                        description.setVisibility(View.GONE);
                    }
                    icon.setImageResource(item.iconRes);
                }

                // For these four types the count is read again from the user list manager on every
                // bind, overwriting whatever count was stored before. The mapping is ring_favorite
                // to favorite_ring_list, work to make_ring_list, collect to collect_ring_list and
                // ring_download to download_ring_list.
                if (item.type == MineItemType.ring_favorite) {
                    item.count = ModuleManager.getUserListManager().getListById("favorite_ring_list").size() + "";
                } else if (item.type == MineItemType.work) {
                    item.count = ModuleManager.getUserListManager().getListById("make_ring_list").size() + "";
                } else if (item.type == MineItemType.collect) {
                    item.count = ModuleManager.getUserListManager().getListById("collect_ring_list").size() + "";
                } else if (item.type == MineItemType.ring_download) {
                    item.count = ModuleManager.getUserListManager().getListById("download_ring_list").size() + "";
                } else if (item.type == MineItemType.local_music) {
                    // After a scan, the local music count is the number of scanned songs plus the
                    // number of favorites, for example 40 + 5 shows "45". Before any scan the
                    // count is empty and hidden. If either list is null, the previous count stays.
                    if (ModuleManager.getScanMusicManager().hasScanned()) {
                        ArrayList<RingData> musicList = ModuleManager.getScanMusicManager().getMusicList(); //本地歌曲
                        ArrayList<RingData> favoriteList = ModuleManager.getScanMusicManager().getFavoriteList();
                        if (musicList != null && favoriteList != null) {
                            item.count = "" + (musicList.size() + favoriteList.size());
                        }
                    } else {
                        item.count = "";
                    }
                }
                // Only a non-empty count is shown. INVISIBLE is used instead of GONE so that rows
                // keep the same alignment.
                if (!StringUtils.isEmpty(item.count)) {
                    count.setText(item.count);
                    count.setVisibility(View.VISIBLE);
                } else {
                    count.setVisibility(View.INVISIBLE);
                }
            }

            return view;
        }
    }

    /**
     * Only the search-start event redraws the list. That redraw recomputes the local music count
     * from the scan manager.
     */
    private SearchListener scanObserver = new SearchListener() {
        @Override
        public void onSearchEnd() {

        }

        @Override
        public void onSearchStart() {
            Logger.log(TAG, "onScanComplete");
            // The adapter is created in onCreateView before this observer is registered, so the
            // adapter is not null when this runs.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSearchError(String s) {

        }
    };

    /**
     * The clicked position indexes menuItems directly, which works because no header views are
     * added to the ListView. Items that need a login send logged-out users to UserLoginActivity.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MineItem item = menuItems.get(position);
            switch (item.type) {
                case user_center:
                    Logger.log(TAG, "open user center");
                    openUserMainPage();
                    break;

                // Logged out: open login. Logged in: an empty phone number, a carrier other than
                // Carrier.cm, or a phone equal to the bound phone opens UserCenterActivity; only a
                // Carrier.cm phone that differs from the bound phone opens CmccVipActivity.
                case vip_center: { // VIP开通页面
                    Intent vipIntent;
                    if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
                        vipIntent = new Intent(RingDDApp.getAppContext(), UserLoginActivity.class);
                    } else {
                        String curPhone = ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum();
                        if (TextUtils.isEmpty(curPhone) || CommonUtils.getCarrierFromPhone(curPhone) != CommonUtils.Carrier.cm
                                || curPhone.equals(ModuleManager.getUserInfoManager().getUserInfo().getBindedPhoneNum())) {
                            // 没有手机号，或者手机号是非移动运营商，或者手机号是移动运营商且已绑定，则进入会员中心activity
                            vipIntent = new Intent(RingDDApp.getAppContext(), UserCenterActivity.class);
                        } else {
                            // 手机号是移动运营商，且未绑定，则进入移动VIP页面
                            vipIntent = new Intent(RingDDApp.getAppContext(), CmccVipActivity.class);
                        }
                    }

                    startActivity(vipIntent);
                }
                break;

                // The favorite and download lists open without a login check, while the video
                // favorites entry below requires a login.
                case ring_favorite: // 我收藏的铃声
                    Intent favoriteIntent = new Intent(RingDDApp.getAppContext(), RingListActivity.class);
                    favoriteIntent.putExtra("list_id", "user_favorite");
                    favoriteIntent.putExtra("title", "我收藏的铃声");
                    startActivity(favoriteIntent);
                    break;

                case video_favorite: //我喜欢的视频
                    if (ModuleManager.getUserInfoManager().isLoggedIn()) {
                        Intent videoIntent = new Intent(RingDDApp.getAppContext(), RingListActivity.class);
                        videoIntent.putExtra("list_id", "user_video_fav");
                        videoIntent.putExtra("title", "我喜欢的视频");
                        startActivity(videoIntent);
                    } else {
                        startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
                    }
                    break;

                case ring_download: // 我下载的铃声
                    Intent downloadIntent = new Intent(RingDDApp.getAppContext(), RingListActivity.class);
                    downloadIntent.putExtra("list_id", "download_ring");
                    downloadIntent.putExtra("title", "我下载的铃声");
                    startActivity(downloadIntent);
                    break;

                case current_ring: //我当前的铃声
                    Intent currentRingIntent = new Intent(RingDDApp.getAppContext(), CurrentRingSettingActivity.class);
                    startActivity(currentRingIntent);
                    break;

                // The notification type opens TestBtnBkg.
                case notification: {
                    Intent testIntent = new Intent(RingDDApp.getAppContext(), TestBtnBkg.class);
                    startActivity(testIntent);
                }
                break;

                case collect: { //精选集
                    Intent intent = new Intent(RingDDApp.getAppContext(), RingListActivity.class);
                    intent.putExtra("list_id", "user_collect");
                    intent.putExtra("title", "我的精选集");
                    startActivity(intent);
                }
                break;

                case work: {
                    Intent intent = new Intent(RingDDApp.getAppContext(), RingListActivity.class);
                    intent.putExtra("list_id", "user_make");
                    intent.putExtra("title", "我制作的铃声");
                    startActivity(intent);
                }
                break;

                case setting: {
                    Intent settingIntent = new Intent(RingDDApp.getAppContext(), SettingActivity.class);
                    startActivity(settingIntent);
                }
                break;

                // Does the same as openUserMainPage. A null context, as when the fragment is
                // detached, leaves the click with no effect.
                case main_page: // 个人主页
                    if (ModuleManager.getUserInfoManager().isLoggedIn()) {
                        Context ctx = getContext();
                        if (ctx != null) {
                            String tuid = ModuleManager.getUserInfoManager().getUserInfo().getUid();
                            UserMainPageV2Activity.launchRing(ctx, tuid);
                        }
                    } else {
                        startActivity(new Intent(getActivity(), UserLoginActivity.class));
                    }
                    break;
                case local_music:
                    Intent localMusicIntent = new Intent(RingDDApp.getAppContext(), LocalMusicActivity.class);
                    startActivity(localMusicIntent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards any list-load event to refreshListCount, which ignores list ids it does not handle.
     */
    private ListLoadListener listObserver = new ListLoadListener() {

        @Override
        public void onListLoaded(DDList list, int ddlistState) {
            refreshListCount(list.getListId());
        }
    };

    /**
     * Any index change redraws the list, so the VIP row and the header badge are re-evaluated.
     */
    private IndexListener vipObserver = new IndexListener() {

        @Override
        public void onIndexChanged(int i) {
            Logger.log(TAG, "onVipStateChange");
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Login results, user info changes and name changes redraw the list. onCountChanged clears all
     * four red points. onMessageReceived is empty here, so the notifications this fragment posts
     * to the same observer type do not loop back into it.
     */
    private ResultListener userCenterObserver = new ResultListener() {

        @Override
        public void onResultReceived(int type, boolean isOk, String listId, String info) {
            if(isOk) {
                Logger.log(TAG, "onLogin");
                // Feeds are requested only when neither request is in flight, so a login during a
                // refresh does not start a second getfeeds.
                if (!isRequesting()) {
                    requestFeeds();
                }
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onCodeReceived(int code) {
            Logger.log(TAG, "onUserInfoUpdate");
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCountChanged(int isLogin) {
            Logger.log(TAG, "onLogout");
            showFansRedPoint = false;
            showFollowRedPoint = false;
            hasNotification = false;
            showPrivateSmsRedPoint = false;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onMessageReceived(String content) {

        }

        @Override
        public void onNameChanged(String name, boolean isOk) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * After a page of a user ring list loads, refreshListCount updates that list's row.
     */
    private PageListener userRingObserver = new PageListener() {

        @Override
        public void onPageLoaded(int i, List<RingData> list, String listID) {
            refreshListCount(listID);
        }

        @Override
        public void onKeywordChanged(String s) {

        }

        @Override
        public void onListCleared() {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: the inflater and menuItems must be ready before the adapter is
        // attached, because attaching may trigger getView.
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        layoutInflater = inflater;

        initData();
        mListView = rootView.findViewById(R.id.lv_mine_item);
        adapter = new MineAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);

        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this); //刷新用户数据

        // The first requests are sent only for a logged-in user. firstGet is true, so the name and
        // head picture are reported; tip is false, so no success toast appears.
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        if (info.isLogin()) {
            Logger.log(TAG, "user is login, get userinfo");
            Logger.log("getUserInfo", "MyRingtoneFrag, on CreateView");
            requestUserInfo(info.getUid(), true, false);
            requestFeeds();
        }

        // Observers are registered only after the adapter exists, because their callbacks call
        // adapter methods. Each registration here has a matching unregister in onDestroyView.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_VIP, vipObserver);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_RING, userRingObserver);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listObserver);

        return rootView;
    }

    /**
     * Unregisters the same five observers as onCreateView, so that their callbacks no longer reach
     * this fragment's adapter once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_VIP, vipObserver);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_RING, userRingObserver);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page-end event is sent only when a page start was recorded, and the flag is reset so
        // it is sent once.
        if (isPageStarted) {
            isPageStarted = false;
            MobclickAgent.onPageEnd(TAG);
            Logger.log("visible", "MyRingtoneFrag invisible");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Analytics counts the page as started only when the fragment is both resumed and marked
        // visible to the user.
        if (getUserVisibleHint()) {
            isPageStarted = true;
            MobclickAgent.onPageStart(TAG);
            Logger.log("visible", "MyRingtoneFrag visible");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The fragment's own lifecycle methods are called directly: becoming visible while resumed
        // starts the page, and any other change ends it. Because of the isPageStarted flag, ending
        // an already ended page does nothing.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onRefresh() {
        Logger.log(TAG, "onRefresh");
        if (ModuleManager.getUserInfoManager().isLoggedIn()) { //强制刷新用户数据
            Logger.log(TAG, "user is login");
            // While either request is in flight, no new request is sent.
            if (!isRequesting()) {
                Logger.log("getUserInfo", "MyRingtoneFrag, onRefresh");
                requestUserInfo(ModuleManager.getUserInfoManager().getUid(), true, true);
                requestFeeds();
            } else {
                Logger.log(TAG, "isRefreshing: true");
            }
        } else {
            Logger.log(TAG, "onrefresh, plesae login");
            refreshLayout.setRefreshing(false);
            ToastUtils.show("请先登录!");
        }
    }

    /**
     * Fetches up to 25 feed entries newer than the time stored in preferences, with "" as the
     * default. A stored value of "123" gives "&pagesize=25&tb=123&te=". This method only reads
     * that preference.
     */
    private void requestFeeds() {
        isFeedsLoading = true;
        String postfix = "&pagesize=25"
                + "&tb=" + PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "concern_feeds_newest_time", "")
                + "&te=";
        HttpClient2.requestWithUserCallback("getfeeds", postfix, new HttpClient2.StringResultCallback() {
            @Override
            public void onSuccess(String resp) {
                // The flag is cleared first, so the early return on an empty response also ends
                // the loading state.
                isFeedsLoading = false;
                if (StringUtils.isEmpty(resp)) {
                    Logger.log(TAG, "RingList: httpGetRingList Failed!");
                    return;
                }
                ByteArrayInputStream input = new ByteArrayInputStream(resp.getBytes());
                ListContent list = UserDataParser.parseListContent(input);
                if (list != null) {
                    // Because of the else-if, one response raises at most one flag: feed entries
                    // win over private letters.
                    if (list.data.size() > 0) {
                        hasNotification = true;
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
                            @Override
                            public void call() {
                                observer.onMessageReceived("message");
                            }
                        });
                    } else if (list.hasLetters) {
                        showPrivateSmsRedPoint = true;
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
                            @Override
                            public void call() {
                                observer.onMessageReceived("private_letter");
                            }
                        });
                    }
                    // The list is redrawn whenever either flag is set, including a flag left set
                    // by an earlier response.
                    if (showPrivateSmsRedPoint || hasNotification) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String errcode, String errmsg) {
                isFeedsLoading = false;
            }
        });
    }

    /**
     * 获取当前用户喜欢的视频列表，并保存到用户信息中
     */
    private void requestVideoFavorites() {
        // Runs on a background thread because requestWithUser returns the response directly. It
        // fetches page 0 with up to 200 entries and adds each rid to UserInfo's video favorites;
        // nothing is removed here.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String tuid = ModuleManager.getUserInfoManager().getUid();
                String param = "&tuid=" + tuid + "&page=0&pagesize=200";
                String resp = HttpClient2.requestWithUser("getvideofavorite", param);
                if (!StringUtils.isEmpty(resp)) {
                    ByteArrayInputStream input = new ByteArrayInputStream(resp.getBytes());
                    ListContent<RingData> listContent = UserDataParser.parseRingList(input);
                    if (listContent != null && listContent.data != null && listContent.data.size() > 0) {
                        for (RingData ringData : listContent.data) {
                            ModuleManager.getUserInfoManager().getUserInfo().addVideoFavorite(ringData.rid);
                        }
                    }
                }
            }
        });
    }

    /**
     * uid selects the user. firstGet adds the URL-encoded user name and head picture to the
     * request; tip shows a toast after a successful parse. The request string looks like
     * "&tuid=<uid>&username=<name>&headurl=<url>".
     */
    private void requestUserInfo(String uid, final boolean firstGet, final boolean tip) {
        isUserInfoLoading = true;
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();

        StringBuilder postStr = new StringBuilder();
        postStr.append("&tuid=").append(uid);
        if (firstGet) {
            // 上报用户名和头像
            String nickname = HttpClient2.urlEncode(info.getUserName());
            postStr.append("&username=").append(nickname);
            String headurl = HttpClient2.urlEncode(info.getHeadPic());
            postStr.append("&headurl=").append(headurl);
        }

        HttpClient2.requestWithUserCallback("getuserinfo", postStr.toString(), new HttpClient2.StringResultCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(TAG, "userinfo:" + response);

                // 解析userdata
                UserData newData = UserDataParser.parseUserData(response);
                if (newData == null) {
                    Logger.log(TAG, "user 解析失败");
                    // A response that cannot be parsed still stops the spinner, and the loading
                    // flag is cleared below.
                    refreshLayout.setRefreshing(false);
                } else {
                    // The parsed data is applied to UserInfo before the redraw, so the redraw
                    // shows the new name, avatar and counts.
                    userData = newData; // 解析成功，保存userdata
                    applyUserData(userData);
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    if (tip) {
                        ToastUtils.show("刷新成功!");
                    }
                }
                isUserInfoLoading = false;
            }

            @Override
            public void onFailure(String errcode, String errmsg) {
                // On failure the spinner is stopped and the loading flag is cleared, so a later
                // refresh can send again.
                refreshLayout.setRefreshing(false);
                isUserInfoLoading = false;
                Logger.log(TAG, "user 信息获取失败");
            }
        });
    }

    private void applyUserData(UserData userData) {
        // Server counts are compared with the locally stored counts before those are overwritten
        // below. For example, 10 local fans against 12 on the server raises the fans red point.
        // The flags are only ever set to true here.
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        if (userData.followerNum > info.getFansNum()) { //如果服务器返回的粉丝数量大于本地存储的粉丝数量，则显示有新粉丝的红点
            Logger.log(TAG, "show fans red point");
            showFansRedPoint = true;
        }
        if (userData.followingNum > info.getFollowNum()) { //如果服务器的关注数大于本地关注数，则显示关注有更新的红点
            Logger.log(TAG, "show follow red point");
            showFollowRedPoint = true;
        }

        // When uploadEnable is 1, the user's video favorites are fetched in the background.
        if (userData.uploadEnable == 1) {
            Logger.log(TAG, "具有上传资质，获取已经收藏的铃声列表");
            requestVideoFavorites();
        }

        // 更新用户信息
        if (!StringUtils.isEmpty(userData.phone)) {
            info.setBindedPhoneNum(userData.phone);
        }
        info.setUserName(userData.userName);
        info.setHeadPic(userData.headUrl);
        info.setFollowNum(userData.followingNum);
        info.setFansNum(userData.followerNum);
        // Compared before setFollowings replaces the old value; after that the comparison would
        // always find the lists equal.
        boolean followingsChanged = !isSameFollowings(info.getFollowings(), userData.followings);
        info.setFollowings(userData.followings);
        info.setIsSuperuser(userData.isSuperUser);
        info.setDDid(userData.ddid);
        info.setUploadEnable(userData.uploadEnable);
        info.setDDid(userData.ddid);
        // Saves the updated UserInfo through the user info manager.
        ModuleManager.getUserInfoManager().setUserInfo(info);

        // Observers are notified with an empty message when a red point is on, including one set
        // by an earlier call, or when the followings changed.
        if (showFollowRedPoint || showFansRedPoint || followingsChanged) {
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
                @Override
                public void call() {
                    observer.onMessageReceived("");
                }
            });
        }
    }

    private boolean isSameFollowings(String followings1, String followings2) {
        // If either string is null, the lists count as different, so followingsChanged becomes
        // true.
        if (followings1 == null || followings2 == null) {
            return false;
        }

        // 去掉末尾的|后再比较
        String trimmed1 = followings1;
        // Only one trailing '|' is removed, so "a|b|" and "A|B" compare equal ignoring case, but
        // "a||" and "a" do not.
        if (trimmed1.endsWith("|")) {
            trimmed1 = trimmed1.substring(0, trimmed1.length() - 1);
        }

        String trimmed2 = followings2;
        if (trimmed2.endsWith("|")) {
            trimmed2 = trimmed2.substring(0, trimmed2.length() - 1);
        }

        return trimmed1.equalsIgnoreCase(trimmed2);
    }


    private boolean isRequesting() {
        // True while either network request has not yet reached a callback.
        return isUserInfoLoading || isFeedsLoading;
    }

    /**
     * 点击用户个人主页，打开用户个人资料页
     */
    private void openUserMainPage() {
        // A logged-in user opens their own main page by uid; with no context the call does
        // nothing. A logged-out user is sent to login.
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            Context ctx = getContext();
            if (ctx != null) {
                String tuid = ModuleManager.getUserInfoManager().getUserInfo().getUid();
                UserMainPageV2Activity.launchRing(ctx, tuid);
            }
        } else {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    /**
     * Maps observer list ids to user list manager ids: user_favorite, user_collect, user_make and
     * download_ring. Any other id is ignored and does not redraw.
     */
    private void refreshListCount(String listId) {
        Logger.log(TAG, "onDataUpdate, listId:" + listId);
        if ("user_favorite".equals(listId)) {
            for (MineItem item : menuItems) {
                if (item.type == MineItemType.ring_favorite) {
                    item.count = ModuleManager.getUserListManager().getListById("favorite_ring_list").size() + "";
                    Logger.log(TAG, "user favorite ring size:" + item.count);
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("user_collect".equals(listId)) {
            // If no collect row exists, because initData skipped it, the loop changes nothing but
            // the list is still redrawn.
            for (MineItem item : menuItems) {
                if (item.type == MineItemType.collect) {
                    item.count = ModuleManager.getUserListManager().getListById("collect_ring_list").size() + "";
                    Logger.log(TAG, "user collect ring size:" + item.count);
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("user_make".equals(listId)) {
            for (MineItem item : menuItems) {
                if (item.type == MineItemType.work) {
                    item.count = ModuleManager.getUserListManager().getListById("make_ring_list").size() + "";
                    Logger.log(TAG, "user make ring size:" + item.count);
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("download_ring".equals(listId)) {
            for (MineItem item : menuItems) {
                if (item.type == MineItemType.ring_download) {
                    item.count = ModuleManager.getUserListManager().getListById("download_ring_list").size() + "";
                    Logger.log(TAG, "user download ring size:" + item.count);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开关注与粉丝的界面
     *
     * @param type 关系类型，粉丝或关注
     */
    private void openFollowFansPage(String type) {
        // The type string, "fans" or "follow", is sent together with the stored counts. Those
        // counts are the server values if applyUserData has already run.
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
            Intent intent = new Intent(RingDDApp.getAppContext(), FollowAndFansActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("tuid", info.getUid());
            intent.putExtra("fansNum", info.getFansNum());
            intent.putExtra("followNum", info.getFollowNum());
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    /**
     * 打开消息界面
     *
     */
    private void openMessagePage() {
        // Opens the message page for a logged-in user, with need_refresh carrying hasNotification.
        // onClick clears that flag only after this call, so the page receives the state from
        // before the click.
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
            Intent intent = new Intent(RingDDApp.getAppContext(), MessageActivity.class);
            intent.putExtra("type", android.R.attr.type);
            intent.putExtra("tuid", info.getUid());
            intent.putExtra("fansNum", info.getFansNum());
            intent.putExtra("followNum", info.getFollowNum());
            intent.putExtra("need_refresh", hasNotification);
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    /**
     * Builds the rows once, in this order: header, VIP, favorites, video, download, local music,
     * current ring, the collect row (only when collectCount is above 0), works, settings. A
     * missing collect row moves the rows after it up by one position.
     */
    private void initData() {
        UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();

        if (userInfo.isLogin()) {
            // The header and VIP title and description set here are overridden by the adapter,
            // which builds those rows from live user state.
            MineItem itemUserCenter = new MineItem(userInfo.getUserName(), R.drawable.user_head, MineItemType.user_center);
            itemUserCenter.setLoggedIn(true);
            itemUserCenter.setCount("个人主页");
            if (!userInfo.isVip()) {
                itemUserCenter.setDescription("已登录，尚未开通VIP");
            }
            menuItems.add(itemUserCenter);
        } else {
            MineItem itemLogin = new MineItem("点击登录", R.drawable.user_head, MineItemType.user_center);
            itemLogin.setLoggedIn(false);
            itemLogin.setCount("个人主页");
            itemLogin.setDescription("登录开启云端收藏铃声");
            menuItems.add(itemLogin);
        }

        if (userInfo.isVip() && userInfo.isLogin()) {
            MineItem itemVip = new MineItem("我的VIP特权", R.drawable.icon_vip_opened, MineItemType.vip_center);
            itemVip.setDescription("已享VIP特权");
            menuItems.add(itemVip);
        } else {
            MineItem itemVip = new MineItem("开通VIP", R.drawable.icon_vip_not_open, MineItemType.vip_center);
            itemVip.setDescription("立即开通享有特权");
            menuItems.add(itemVip);
        }

        // These counts are only starting values; the adapter reads the list sizes again on every
        // bind.
        int favouriteCount = ModuleManager.getUserListManager().getListById("favorite_ring_list").size();
        int collectCount = ModuleManager.getUserListManager().getListById("collect_ring_list").size();
        int makeCount = ModuleManager.getUserListManager().getListById("make_ring_list").size();

        MineItem itemFavourite = new MineItem("我收藏的铃声", R.drawable.icon_my_favorite, MineItemType.ring_favorite);
        itemFavourite.setCount(favouriteCount);
        menuItems.add(itemFavourite);

        MineItem videoItem = new MineItem("我喜欢的视频", R.drawable.icon_my_video_fav, MineItemType.video_favorite);
        menuItems.add(videoItem);

        MineItem itemDownload = new MineItem("我下载的铃声", R.drawable.icon_my_ring_download, MineItemType.ring_download);
        itemFavourite.setCount(0);
        menuItems.add(itemDownload);

        MineItem itemLocalMusic = new MineItem("本地音乐/铃声/视频", R.drawable.icon_local_music, MineItemType.local_music);
        menuItems.add(itemLocalMusic);

        MineItem itemCurrentRing = new MineItem("我的当前铃声", R.drawable.icon_my_current_ring, MineItemType.current_ring);
        menuItems.add(itemCurrentRing);

        // Whether the collect row exists is decided only here, so collections created later do not
        // add the row until initData runs again.
        if (collectCount > 0) {
            MineItem itemCollect = new MineItem("我的精选集", R.drawable.icon_my_collect, MineItemType.collect);
            itemCollect.setCount(collectCount);
            menuItems.add(itemCollect);
        }

        MineItem itemWork = new MineItem("我制作的铃声", R.drawable.icon_my_works, MineItemType.work);
        itemWork.setCount(makeCount);
        menuItems.add(itemWork);

        MineItem itemSetting = new MineItem("设置", R.drawable.icon_setting, MineItemType.setting);
        menuItems.add(itemSetting);
    }

    /**
     * Dispatches header sub-view clicks by view id. Each red point is cleared after its page is
     * opened, and the list is redrawn only if that flag was set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fans_layout:
                openFollowFansPage("fans");
                if (showFansRedPoint) {
                    showFansRedPoint = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.follow_layout:
                openFollowFansPage("follow");
                Logger.log(TAG, "open follow fans activity, mshowFollowed: " + false);
                if (showFollowRedPoint) {
                    showFollowRedPoint = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.notification_layout:
                openMessagePage();
                if (hasNotification) {
                    hasNotification = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_mainpage:
            // Both ids open the user's own main page, or login when logged out.
            case R.id.iv_userhead:
                openUserMainPage();
                break;
            case R.id.private_letters_layout:
                // Private letters require a login, and the red point is cleared only for a
                // logged-in user; a logged-out click just opens login.
                if (ModuleManager.getUserInfoManager().isLoggedIn()) {
                    Intent intent = new Intent(RingDDApp.getAppContext(), SessionActivity.class);
                    startActivity(intent);
                    if (showPrivateSmsRedPoint) {
                        showPrivateSmsRedPoint = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
