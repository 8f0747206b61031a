/*
 * Shows the home screen as a row of tabs over a ViewPager, one page per entry of the cached top
 * list held by ModuleManager's top-list manager. onCreateView wires the pager, the MagicIndicator
 * tab strip and the loading, failed and content panels. It then either builds pages at once or
 * waits for the top-list observer to call onTopListLoaded. initPages turns each entry's type into
 * a configured child fragment in the shared fragments list, which both adapters read; the adapters
 * report no pages until the list is loaded and fragments is non-empty. The tab-manager button
 * opens CategoryExpandActivity with request code 1, and onActivityResult rebuilds or reselects
 * pages from its reply.
 */
package com.soldaren.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.TopListData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.home.expand.CategoryExpandActivity;
import com.soldaren.ui.sheet.square.SheetListFragment;
import com.soldaren.ui.sheet.square.SheetListInfo;
import com.soldaren.ui.utils.ActionCallback;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.HtmlFragment;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.ui.video.VideoHomeFragment;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ColorScaleTitleView;
import com.umeng.analytics.MobclickAgent;

import app.module.ModuleManager;
import app.listener.StatusListener;
import app.listener.NameListener;
import app.concern.CollectList;
import app.concern.ArtistList;
import app.concern.ConcernRingList;
import app.concern.RingList;
import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 首页彩铃列表，从左至右，分别代表不同的彩铃列表。
 */
public class HomepageFrag extends Fragment implements ActionCallback {
    private static final String TAG = "HomepageFrag";
    private ViewPager viewPager;
    private View tabMgrButton;
    /**
     * Child pages in tab order; rebuilt from scratch by initPages and read by the pager adapter,
     * onAction and onAreaChanged.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private CommonNavigatorAdapter navigatorAdapter;
    private MagicIndicator magicIndicator;
    private RelativeLayout failedView;
    private RelativeLayout loadingView;
    private RelativeLayout homeLists;
    /**
     * Records whether an analytics page start was reported, so onPause ends the page only once per
     * start.
     */
    private boolean pageVisible;
    /**
     * Set from outside through setSkipNextLoad and consulted only when initPages builds the follow
     * list.
     */
    private boolean skipNextLoad;
    /**
     * Status value that onTopListLoaded treats as success; any other value shows the failed panel.
     */
    private final int statusReady = 1;
    /**
     * List the tabs are built from; initPages may insert the chat entry at index 0, and
     * onExpandClick and onActivityResult index it by pager position.
     */
    private ArrayList<TopListData> topDataList;
    private StatusListener topListListener = (status) -> onTopListLoaded(status);
    /**
     * Read by initPages, so onCreateView sets it before its first initPages call.
     */
    private boolean supportFeedAd;
    /**
     * Called with the new area and the id of the list to switch, registered for OBSERVER_LIST_AREA
     * events.
     */
    private NameListener areaListener = this::onAreaChanged;

    {
        // Created in an instance initializer so the adapter exists before onCreateView hands it to
        // the CommonNavigator; its methods read fragments and viewPager only when the navigator
        // asks for them.
        navigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // The tab count follows the cached list size rather than fragments.size(), and
                // stays 0 until pages are built, matching HomePagerAdapter.getCount.
                if (ModuleManager.getTopListManager().isLoaded() && fragments.size() > 0) {
                    return ModuleManager.getTopListManager().getCachedTopList().size();
                } else {
                    return 0;
                }
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                if (ModuleManager.getTopListManager().isLoaded() && fragments.size() > 0) {
                    ColorScaleTitleView titleView = new ColorScaleTitleView(context);
                    // The name is read from the cached entry, so names that initPages or
                    // onAreaChanged rewrote show up here after a notify.
                    titleView.setText(ModuleManager.getTopListManager().getCachedTopList().get(index).name);
                    titleView.setTextSize(22);
                    titleView.setMinScale(0.636f);
                    TextPaint paint = titleView.getPaint();
                    paint.setFakeBoldText(true);
                    int padding = CommonUtils.dp2px(2);
                    titleView.setPadding(padding, 0, padding, 0);
                    titleView.setNormalColor(ResourceUtil.getColor(R.color.home_tab_text_color));
                    titleView.setSelectedColor(ResourceUtil.getColor(R.color.text_green));
                    // Clicking a title jumps straight to its page without the scroll animation;
                    // each title view captures its own index.
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(index, false);
                        }
                    });
                    return titleView;
                } else {
                    return null;
                }
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn under the tabs; only the title colors mark the selection.
                return null;
            }
        };
    }

    /**
     * Rebuilds every page from the cached top list and selects one: a given target is matched by
     * id and type, otherwise the default index is used. The chain of type checks decides which
     * fragment class and which Bundle flags each page gets, and entries of an unknown type are
     * logged and get no fragment. Must run after onCreateView, since it touches tabMgrButton and
     * viewPager.
     */
    private void initPages(TopListData target) {
        tabMgrButton.setVisibility(View.VISIBLE);
        fragments.clear();
        topDataList = ModuleManager.getTopListManager().getCachedTopList();
        // addChatItem returns true in every path, so the default index is always 1.
        boolean chatItemAdded = addChatItem();

        // 默认选中插入的"一起听"之后的第一个列表
        int index = chatItemAdded ? 1 : 0;
        for (TopListData listData : topDataList) {
            Logger.debug(TAG, "listname:" + listData.name + ", id:" + listData.id + ", type:" + listData.type);

            if (listData.type.equals(TopListData.list_type)) {
                DDListFragment listFragment;
                RingList listParam;

                // Picks the id the ring list loads, which can differ from listData.id.
                switch (listData.id) {
                    case 20: // 彩铃，和运营商一致
                    case 26:
                    case 21:
                        // Ids 20, 21 and 26 all load the carrier's own list: a ct carrier loads
                        // list 27, cu loads 26, and cm or any other carrier loads 20, whichever of
                        // the three ids the entry carried.
                        CommonUtils.Carrier carrier = CommonUtils.getServiceType();
                        Logger.debug(TAG, "cailing list, service type :" + carrier);
                        switch (carrier) {
                            case ct:
                                listParam = new RingList(ListType.LIST_TYPE.list_ring_normal, "27", false, "");
                                break;
                            case cu:
                                listParam = new RingList(ListType.LIST_TYPE.list_ring_normal, "26", false, "");
                                break;
                            case cm:
                            default:
                                listParam = new RingList(ListType.LIST_TYPE.list_ring_normal, "20", false, "");
                                break;
                        }
                        break;
                    case 24: // 根据用户的地区来显示
                        // An empty or missing user_area falls back to the nationwide chart with
                        // list 24. A stored province renames the tab to the province plus 榜 and
                        // loads list 25 filtered by that province.
                        String province = PrefsUtils.getStringPrefOrDefault(getContext(), "user_area", "");
                        if (province.equals("")) {
                            Logger.debug(TAG, "全国榜");
                            listData.name = "全国榜";
                            listParam = new RingList(ListType.LIST_TYPE.list_ring_normal, "24", false, "");
                        } else {
                            listData.name = province + "榜";
                            Logger.debug(TAG, "用户选择的地域榜:" + province);
                            listParam = new RingList(ListType.LIST_TYPE.list_ring_normal, "25", false, province);
                        }
                        break;
                    default:
                        // Any other id loads the list with the same id as a string, for example id
                        // 7 loads "7".
                        listParam = new RingList(ListType.LIST_TYPE.list_ring_normal, "" + listData.id, false, "");
                }

                // The fragment class depends on the entry id or the sheet-head check, independent
                // of the list id chosen above.
                if (listData.id == 1) {
                    listFragment = new FunHeadListFragment();
                } else if (TopListData.isSheetHeadList((listData))) {
                    listFragment = new SheetHeadListFragment();
                } else {
                    listFragment = new DDListFragment();
                }

                Bundle args = new Bundle();

                // The nationwide (24) and regional (25) chart pages both get area support.
                if (listData.id == 24 || listData.id == 25) {
                    args.putBoolean("support_area", true);
                }
                // add sheet ids for sheet head fragment
                if (TopListData.isSheetHeadList((listData))) {
                    args.putInt("top_list_id", listData.id);
                    args.putLong("top_list_sheet_id", listData.sheetListId);
                    args.putLong("top_list_sheet_id_v2", listData.sheetListIdv2);
                    // Pull refresh is on when either sheet id differs from -1, and off when both
                    // are -1.
                    args.putBoolean("support_pull_refresh", listData.sheetListId != -1 || listData.sheetListIdv2 != -1);
                }
                // The v3 sheet id is passed to any list-type entry, not only to sheet-head pages.
                if (listData.sheetListIdv3 != -1) {
                    args.putLong("top_list_sheet_id_v3", listData.sheetListIdv3);
                }
                if (supportFeedAd){
                    args.putBoolean("support_feed_ad", true);
                }
                args.putBoolean("support_lazy_load", true);
                args.putBoolean("support_quick_top", true);
                args.putString("adapter_type", "ring_list_adapter");
                listFragment.setArguments(args);
                listFragment.setRingList(listParam);

                fragments.add(listFragment);
            } else if (listData.type.equals(TopListData.concern_type)) {
                DDListFragment dynamicListFragment = new DDListFragment();
                // The follow list skips its next load only on a default rebuild (no target) while
                // this page's own skipNextLoad flag is set.
                dynamicListFragment.setSkipNextLoad(skipNextLoad && target == null);
                // Follow list of ring kind for the current user's uid.
                ConcernRingList dynamicRingList = new ConcernRingList(ModuleManager.getUserInfoManager().getUid(), ConcernRingList.ListKind.ring);
                Bundle args = new Bundle();
                if(supportFeedAd) {
                    args.putBoolean("support_feed_ad", true);
                }
                args.putString("adapter_type", "ring_list_adapter");
                args.putBoolean("support_lazy_load", true);
                args.putBoolean("support_pull_refresh", true);
                args.putBoolean("support_quick_top", true);
                dynamicListFragment.setArguments(args);
                dynamicListFragment.setRingList(dynamicRingList);

                fragments.add(dynamicListFragment);
            } else if (listData.type.equals(TopListData.collect_type)) {
                DDListFragment dynamicListFragment = new DDListFragment();
                CollectList dynamicRingList = new CollectList("collect");
                Bundle args = new Bundle();
                args.putString("adapter_type", "collect_list_adapter");
                args.putBoolean("support_lazy_load", true);
                dynamicListFragment.setArguments(args);
                dynamicListFragment.setRingList(dynamicRingList);

                fragments.add(dynamicListFragment);
            } else if (listData.type.equals(TopListData.artist_type)) {
                DDListFragment dynamicListFragment = new DDListFragment();

                Bundle args = new Bundle();
                args.putString("adapter_type", "artist_list_adapter");
                args.putBoolean("support_lazy_load", true);
                dynamicListFragment.setArguments(args);
                dynamicListFragment.setRingList(new ArtistList("artist"));

                fragments.add(dynamicListFragment);
            } else if (listData.type.equals(TopListData.html_type)) {
                HtmlFragment htmlFragment = new HtmlFragment();
                Bundle args = new Bundle();
                args.putString("url", listData.url);
                htmlFragment.setArguments(args);

                fragments.add(htmlFragment);
            } else if (listData.type.equals(TopListData.video_type)) {
                VideoHomeFragment fragment = new VideoHomeFragment();
                fragments.add(fragment);
            } else if (listData.type.equals(TopListData.chat_type)) {
                // Chat page: an embedded two-column sheet list with list id -1.
                SheetListInfo listInfo = new SheetListInfo();
                listInfo.setListId(-1);
                listInfo.setListType("sheetList");
                listInfo.setSpanCount(2);
                listInfo.setListName("一起听");
                BaseFragment sheetListFragment = SheetListFragment.newInstance(listInfo);
                sheetListFragment.setEmbedded(true);
                fragments.add(sheetListFragment);
            } else if (listData.type.equals(TopListData.taglist_type)) {
                SheetHeadListFragment listFragment;

                listFragment = new SheetHeadListFragment();

                Bundle args = new Bundle();

                // Tag pages use the entry id both as the tag id and as the list_ring_tag list id;
                // support_feed_ad is written here as either true or false.
                args.putLong("top_list_tag_id", listData.id);
                args.putString("top_list_sheet_from", "ringtag_" + listData.id);
                args.putBoolean("support_pull_refresh", true);
                args.putBoolean("support_play_controller", false);
                args.putBoolean("support_lazy_load", true);
                args.putBoolean("support_quick_top", true);
                args.putBoolean("support_feed_ad",supportFeedAd);
                args.putString("adapter_type", "ring_list_adapter");
                RingList listParam = new RingList(ListType.LIST_TYPE.list_ring_tag, "" + listData.id, false, "");


                listFragment.setArguments(args);
                listFragment.setRingList(listParam);

                fragments.add(listFragment);
            } else {
                Logger.info(TAG, "不支持的列表类型，跳过吧。");
            }
        }


        Logger.debug(TAG, "fragment size:" + fragments.size());
        // The target search scans topDataList by position and needs an equal id and a non-null
        // equal type; with no match the default index stays.
        if (target != null) {
            for (int i = 0; i < topDataList.size(); ++i) {
                TopListData data = topDataList.get(i);
                if (target.id == data.id && data.type != null && data.type.equals(target.type)) {
                    index = i;
                    break;
                }
            }
        }
        // Because getItemPosition returns POSITION_NONE, this notify recreates every page; both
        // adapters are notified before setCurrentItem so the new index exists.
        viewPager.getAdapter().notifyDataSetChanged();
        navigatorAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(index, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.homepage, container, false);

        tabMgrButton = contentView.findViewById(R.id.tabMgrBtn);
        // Hidden until initPages has built pages.
        tabMgrButton.setVisibility(View.GONE);

        // findViewById on a view returns the view itself when the id matches, so the listener
        // lands on tabMgrButton.
        tabMgrButton.findViewById(R.id.tabMgrBtn).setOnClickListener(v -> {
            onExpandClick(v);
        });

        viewPager = contentView.findViewById(R.id.vPager);
        // Keeps up to six pages on each side of the current one alive, so switching to nearby tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(6);
        // The child fragment manager ties the pages' lifecycle to this fragment.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        failedView = contentView.findViewById(R.id.failed_view);
        failedView.setOnClickListener(retryListener);

        loadingView = contentView.findViewById(R.id.loading_view);
        ImageView loading = loadingView.findViewById(R.id.loading);
        // The loading image's background must be an AnimationDrawable; it is started once here and
        // keeps running while the loading panel shows.
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.start();

        homeLists = contentView.findViewById(R.id.home_lists);

        magicIndicator = contentView.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        magicIndicator.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        // Binds the tab strip to the pager's scroll and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        supportFeedAd = !AdUtils.isNativeAdDisabled();
        // When the list is already cached, pages are built immediately; otherwise the loading
        // panel stays until onTopListLoaded runs.
        if (ModuleManager.getTopListManager().isLoaded()) {
            Logger.debug(TAG, "top list data is  ready");
            showContent();
            initPages(null);
        } else {
            showLoading();
            Logger.debug(TAG, "top list dat is not ready,just wait");
        }

        // Registered after the first build; both listeners are removed in onDestroyView, so a
        // destroyed view gets no events.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_AREA, areaListener);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_TOP_LIST, topListListener);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_AREA, areaListener);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_TOP_LIST, topListListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The pageVisible guard keeps a repeated pause from reporting a second page end.
        if (pageVisible) {
            pageVisible = false;
            MobclickAgent.onPageEnd("HomepageFrag");
            Logger.debug("visible", "Homepage invisible");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A page start is reported only when the fragment is marked visible to the user, so a
        // hidden tab is not counted.
        if (getUserVisibleHint()) {
            pageVisible = true;
            MobclickAgent.onPageStart("HomepageFrag");
            Logger.debug("visible", "Homepage visible");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes are routed through onResume and onPause so analytics follow tab
        // switches; any call that does not leave the page visible and resumed ends the page.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            onPause();
        }
    }

    private ArrayList<TopListData> getTopListData() {
        // Returns the cached list without storing it in topDataList.
        return ModuleManager.getTopListManager().getCachedTopList();
    }

    /**
     * Pager adapter over the shared fragments list; it creates no fragments and hands out the ones
     * initPages built.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Besides the default handling, the page's view is removed from the container while
            // the position is still inside fragments.
            super.destroyItem(container, position, object);

            if (position >= 0 && position < fragments.size()) {
                View v = fragments.get(position).getView();
                container.removeView(v);
            }
        }

        @Override
        public int getCount() {
            // Same rule as the navigator's count, so tabs and pages appear together.
            if (ModuleManager.getTopListManager().isLoaded() && fragments.size() > 0) {
                return ModuleManager.getTopListManager().getCachedTopList().size();
            } else
                return 0;
        }

        @Override
        public Fragment getItem(int position) {
            if (ModuleManager.getTopListManager().isLoaded() && fragments.size() > 0) {
                // The position is wrapped modulo fragments.size() before indexing.
                return fragments.get(position % fragments.size());
            } else {
                Logger.error(TAG, "return null fragment 2");
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles come from the cached list; before it loads, every title is empty.
            if (ModuleManager.getTopListManager().isLoaded()) {
                return ModuleManager.getTopListManager().getCachedTopList().get(position).name;
            } else {
                return "";
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes each notifyDataSetChanged drop and recreate all pages,
            // which initPages relies on since it replaces every fragment.
            return POSITION_NONE;
        }
    }

    /**
     * Retry from the failed panel shows loading and clears the cached list; the page leaves
     * loading only when the top-list observer calls onTopListLoaded.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "retry load top list data");
            showLoading();
            ModuleManager.getTopListManager().clearTopList();
        }
    };

    /**
     * Makes sure the list has a chat entry: if no entry has chat_type, inserts one at the front
     * with id Integer.MAX_VALUE - 1 and fixed set to 1. Returns true whether or not it inserted,
     * and needs topDataList set first.
     */
    private boolean addChatItem() {
        boolean hasChatItem = false;
        for (TopListData data : topDataList) {
            if (data.type.equals(TopListData.chat_type)) {
                hasChatItem = true;
                break;
            }
        }
        if (!hasChatItem) {
            TopListData data = new TopListData();
            data.type = TopListData.chat_type;
            data.id = Integer.MAX_VALUE - 1;
            data.name = "一起听";
            data.fixed = 1;
            topDataList.add(0, data);
            Logger.debug(TAG, "add chat");
        }
        return true;
    }

    /**
     * Same pattern for the follow entry, but only for a logged-in user following at least one
     * account; otherwise it returns false without changes. The inserted entry gets id
     * Integer.MAX_VALUE, one above the chat entry's id.
     */
    private boolean addConcernItem() {
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        if (!info.isLogin() || info.getFollowNum() <= 0) {
            return false;
        }
        boolean hasConcernItem = false;
        for (TopListData data : topDataList) {
            if (data.type.equals(TopListData.concern_type)) {
                hasConcernItem = true;
                break;
            }
        }
        if (!hasConcernItem) {
            TopListData data = new TopListData();
            data.type = TopListData.concern_type;
            data.id = Integer.MAX_VALUE;
            data.name = "关注";
            data.fixed = 1;
            topDataList.add(0, data);
            Logger.debug(TAG, "add concern");
        }
        return true;
    }


    /**
     * Top-list observer callback: status 1 shows content and rebuilds pages with the default
     * selection; any other status shows the failed panel, whose click retries.
     */
    private void onTopListLoaded(int status) {
        if (status == statusReady) {
            Logger.debug(TAG, "top list data is ready, init view pager and show data");
            showContent();
            initPages(null);
        } else {
            Logger.debug(TAG, "top list data load error, show failed view");
            showFailed();
        }
    }


    /**
     * Opens the category expander for the current tab with request code 1, and returns quietly
     * before pages exist or when the current index lies outside topDataList.
     */
    private void onExpandClick(View view) {
        if (topDataList == null) {
            return;
        }

        int current = viewPager.getCurrentItem();
        if (current < 0 || current >= topDataList.size()) {
            return;
        }

        CategoryExpandActivity.start(this, topDataList.get(current), 1);
    }

    /**
     * The three show methods keep exactly one of the failed, loading and content panels visible.
     */
    private void showContent() {
        failedView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        homeLists.setVisibility(View.VISIBLE);
    }

    private void showFailed() {
        failedView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        homeLists.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        failedView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        homeLists.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onAction() {
        // Forwards the action to the current page when its fragment implements ActionCallback; the
        // null and range checks make it a no-op before the view or pages exist.
        if (fragments != null && viewPager != null) {
            int size = fragments.size();
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < size) {
                Fragment fragment = fragments.get(currentItem);
                if (fragment instanceof ActionCallback) {
                    ((ActionCallback) fragment).onAction();
                }
            }
        }
    }

    /**
     * Area-change callback: stores the area as user_area so later initPages rebuilds use it. It
     * then renames the first chart with id 24 or 25 to the area plus 榜, and gives every
     * DDListFragment whose list id equals target a new list 25 filtered by the area. It works on
     * fragments and topDataList as they stand and rebuilds no pages.
     */
    public void onAreaChanged(String area, String target) {
        topDataList = ModuleManager.getTopListManager().getCachedTopList();

        PrefsUtils.putStringPref(getContext(), "user_area", area);
        for (TopListData data : topDataList) {
            if (data.id == 24 || data.id == 25) {
                data.name = area + "榜";
                navigatorAdapter.notifyDataSetChanged();
                break;
            }
        }

        for (int i = 0; i < fragments.size(); ++i) {
            Fragment f = fragments.get(i);

            if (f instanceof DDListFragment) {
                DDListFragment ddListFragment = (DDListFragment) f;
                String id = ddListFragment.getListId();
                // A page is switched only when its current list id equals target exactly, and the
                // tab strip is notified for each switched page.
                if (target.equals(id)) {
                    RingList ringList = new RingList(ListType.LIST_TYPE.list_ring_normal, "25", false, area);
                    ddListFragment.setRingList(ringList);
                    navigatorAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Takes effect only if set before initPages runs, since the flag is copied into the follow
     * list there.
     */
    public void setSkipNextLoad(boolean flag) {
        skipNextLoad = flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one onExpandClick passes to CategoryExpandActivity.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A changed selection rebuilds all pages and selects the returned entry; otherwise
                // a returned entry is only selected, by matching id and type in topDataList.
                boolean selectChanged = data.getBooleanExtra("result_data_select_change", false);
                TopListData target = data.getParcelableExtra("result_data_select_topdata");
                if (selectChanged) {
                    initPages(target);
                } else if (target != null) {
                    for (int i = 0; i < topDataList.size(); ++i) {
                        TopListData t = topDataList.get(i);
                        if (t.id == target.id && t.type != null && t.type.equals(target.type)) {
                            viewPager.setCurrentItem(i, false);
                            break;
                        }
                    }
                }
            }
        }
    }
}
