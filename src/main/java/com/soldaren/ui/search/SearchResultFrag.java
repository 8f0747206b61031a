/*
 * Hosts the tabbed search results. It builds one child fragment per result category and registers
 * each with a title in two parallel lists, then binds a tab indicator to a ViewPager. onCreateView
 * reads the carrier, ad settings, server config and arguments to decide which tabs exist and in
 * what order. showResult must run after onCreateView, because it pushes the keyword and source
 * into every child fragment and chooses the page to show. Keyword clicks inside the ring list are
 * forwarded through resultListener. The pager adapter, tab navigator and page-change analytics all
 * index both lists by position, so fragments and titles must stay the same length and order.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.base.log.Logger;
import app.concern.RingList;
import app.concern.UserList;

import com.melnodex.duonewslib.ui.fragment.SearchResultFragment;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.sheet.SearchSheetFragment;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.ui.video.SearchVideoFragment;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class SearchResultFrag extends Fragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = "SearchResultFrag";

    private ViewPager viewPager;
    private ResultPagerAdapter pagerAdapter;
    /**
     * Parallel to titles: index i of each list describes the same tab.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private SearchRingListFragment ringFragment;
    private SearchResultFragment toutiaoFragment;
    private DDListFragment userListFragment;
    private DDListFragment colorRingFragment;
    private SearchVideoFragment videoFragment;
    private SearchSheetFragment sheetFragment;

    private String keyword;
    private String searchSource;
    private boolean feedAdEnabled;
    private boolean toutiaoSearchEnabled;

    /**
     * Stays true only when there are no arguments; with arguments, an absent show_ring key reads
     * as false and hides the tab strip.
     */
    private boolean showRing = true;
    private boolean fromVideo;
    private boolean fromSheetSquare;

    /**
     * Turned on in onCreateView only for the cm carrier; it decides whether the colour-ring tab is
     * added.
     */
    private boolean cailingEnabled = false;

    private SearchRingListFragment.KeywordClickListener resultListener;

    /**
     * Lets the automatic jump to the video tab happen at most once. selectVideoPage clears it
     * after switching, and setUserVisibleHint clears it when the fragment is hidden.
     */
    private boolean autoSwitchEnabled = true;
    /**
     * Page used when switchToFirstPage is requested. It stays 0 unless selectVideoPage sets it to
     * the video tab's index.
     */
    private int defaultPage = 0;

    /**
     * Builds the tab strip from the same fragments and titles lists as the pager. Out-of-range
     * indexes get no title view.
     */
    private CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            if (index < 0 || index >= titles.size()) {
                return null;
            }
            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
            simplePagerTitleView.setNormalColor(ResourceUtil.getColor(R.color.text_black));
            simplePagerTitleView.setSelectedColor(ResourceUtil.getColor(R.color.text_green));
            simplePagerTitleView.setText(titles.get(index));
            simplePagerTitleView.setMinWidth(CommonUtils.dpToPx(63.0F));
            simplePagerTitleView.setOnClickListener(view -> onTabClick(index, view));
            return simplePagerTitleView;
        }

        private void onTabClick(int index, View view) {
            // Switches pages without the scroll animation.
            viewPager.setCurrentItem(index, false);
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(1);
            indicator.setColors(ResourceUtil.getColor(R.color.text_green));
            return indicator;
        }
    };

    public SearchResultFrag() {
        // Required empty public constructor
    }

    /**
     * Forwards a keyword clicked inside the ring list to the outer listener; without a listener
     * the click is dropped.
     */
    private void dispatchSearch(String text) {
        if (resultListener != null) {
            resultListener.onKeywordClick(text);
        }
    }

    /**
     * Moves to the first SearchSheetFragment page, or to page 0 if none is found. Unlike the video
     * switch it is not limited to once, so it applies on every showResult that asks for the first
     * page.
     */
    private boolean selectSheetPage() {
        if (fromSheetSquare) {
            int page = 0;
            for (int i = 0; i < fragments.size(); ++i) {
                if (fragments.get(i) instanceof SearchSheetFragment) {
                    page = i;
                    break;
                }
            }

            viewPager.setCurrentItem(page, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * For example, without the colour-ring tab the video page is index 1, so defaultPage becomes 1
     * and later first-page requests return to it.
     */
    private boolean selectVideoPage() {
        if (fromVideo && autoSwitchEnabled) {
            // 视频搜索时，默认跳转到视频页面
            int page = 0;
            for (int i = 0; i < fragments.size(); ++i) {
                if (fragments.get(i) instanceof SearchVideoFragment) {
                    page = i;
                    break;
                }
            }

            viewPager.setCurrentItem(page, false);
            autoSwitchEnabled = false;
            defaultPage = page;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs the view pager that onCreateView creates.
     */
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    public void setResultListener(SearchRingListFragment.KeywordClickListener listener) {
        resultListener = listener;
    }

    /**
     * Every child fragment gets the new keyword, including ones whose tab was not added. Each call
     * also logs one show_search analytics event.
     */
    public void showResult(String keyword, String searchSource, boolean switchToFirstPage) {
        Logger.log(TAG, "showResult");
        this.keyword = keyword;
        this.searchSource = searchSource;

        ringFragment.startSearch(keyword, searchSource);

        //彩铃
        colorRingFragment.setRingList(new RingList(ListType.LIST_TYPE.list_ring_search, keyword, searchSource, RingList.ListSource.cailing));
        userListFragment.setRingList(new UserList(UserList.UserListType.search, this.keyword));
        videoFragment.setList(new RingList(ListType.LIST_TYPE.list_search_small_video, keyword, searchSource, RingList.ListSource.small_video));
        // This child receives the source with a "search_" prefix; the others receive it unchanged.
        toutiaoFragment.search(keyword, "search_" + this.searchSource);
        sheetFragment.search(keyword, this.searchSource);

        Logger.log(TAG, "refreshList");
        // An automatic video switch takes priority. Otherwise switchToFirstPage goes to the sheet
        // page when opened from the sheet square, else to defaultPage, which is 0 unless the
        // video switch changed it.
        if(!selectVideoPage() && switchToFirstPage && !selectSheetPage()) {
            viewPager.setCurrentItem(defaultPage);
        }

        // Both the pager and the tab strip are refreshed so they reflect the current lists.
        viewPager.getAdapter().notifyDataSetChanged();
        navigatorAdapter.notifyDataSetChanged();

        MobclickAgent.onEvent(RingDDApp.getAppContext(), "show_search");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_search_result, container, false);

        // Pages are added to the activity's fragment manager, not this fragment's child manager.
        pagerAdapter = new ResultPagerAdapter(getActivity().getSupportFragmentManager());
        viewPager = (ViewPager) root.findViewById(R.id.vp_search_result);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one alive, so lazily loaded tabs are
        // not torn down while the user swipes between neighbouring tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(this);

        MagicIndicator magicIndicator = (MagicIndicator) root.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setAdjustMode(false);
        magicIndicator.setNavigator(commonNavigator);
        magicIndicator.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        ViewPagerHelper.bind(magicIndicator, viewPager);

        if (CommonUtils.getCarrier().equals(CommonUtils.Carrier.cm)) {
            cailingEnabled = true;
        }
        feedAdEnabled = AdUtils.isFeedAdShown();
        toutiaoSearchEnabled = ServerConfig.getInstance().getBoolean("toutiao_search_enable");

        Bundle args = getArguments();
        if (args != null) {
            // The from value is compared with "video" and "sheetSquare" below; any other value, or
            // none, leaves both flags false.
            showRing = args.getBoolean("show_ring");
            String from = args.getString("from");
            fromVideo = "video".equals(from);
            fromSheetSquare = "sheetSquare".equals(from);
        }

        if (!showRing) {
            magicIndicator.setVisibility(View.GONE);
        }

        ringFragment = new SearchRingListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("adapter_type", "ring_list_adapter");
        bundle.putBoolean("support_lazy_load", true);

        // The ring tab gets feed ads only when feed ads are enabled and the online config list is
        // blank or contains "search". For example, "home,search" enables them, while "home" does
        // not.
        String adList = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "feed_ad_list_id");
        if ((StringUtils.isBlank(adList) || adList.contains("search")) && feedAdEnabled) {
            bundle.putBoolean("support_feed_ad", true);
        }

        bundle.putBoolean("support_play_controller", true);
        bundle.putBoolean("support_pull_refresh", true);
        ringFragment.setArguments(bundle);
        ringFragment.setKeywordClickListener(text -> dispatchSearch(text));


        // 搜索头条类容
        toutiaoFragment = new SearchResultFragment();
        Bundle bundleToutiao = new Bundle();
        bundleToutiao.putInt("search_type", 1);
        toutiaoFragment.setArguments(bundleToutiao);

        // 彩铃
        colorRingFragment = new DDListFragment();
        Bundle bundleColorRing = new Bundle();
        bundleColorRing.putBoolean("support_lazy_load", true);
        bundleColorRing.putBoolean("support_play_controller", true);
        bundleColorRing.putString("adapter_type", "ring_list_adapter");
        bundleColorRing.putBoolean("support_feed_ad", feedAdEnabled);
        colorRingFragment.setArguments(bundleColorRing);

        // 用户
        userListFragment = new DDListFragment();
        Bundle bundleUserList = new Bundle();
        bundleUserList.putBoolean("support_lazy_load", true);
        bundleUserList.putString("adapter_type", "user_list_adapter");
        userListFragment.setArguments(bundleUserList);

        sheetFragment = SearchSheetFragment.newInstance();
        videoFragment = SearchVideoFragment.newInstance();

        // Tab order is: ring, video, optional colour ring, sheet, user, optional search video. For
        // example, with both optional tabs off there are four tabs and the sheet tab is index 2.
        fragments.add(ringFragment);
        titles.add("铃声");

        fragments.add(videoFragment);
        titles.add("来电视频·壁纸");

        if (cailingEnabled) {
            fragments.add(colorRingFragment);
            titles.add("彩铃");
        }

        fragments.add(sheetFragment);
        titles.add("铃单");

        fragments.add(userListFragment);
        titles.add("用户");

        if (toutiaoSearchEnabled) {
            fragments.add(toutiaoFragment);
            titles.add("视频");
        }

        pagerAdapter.notifyDataSetChanged();

        Logger.log(TAG, "onCreateView");

        return root;
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        super.onDestroy();
    }

    /**
     * onCreateView appends new child fragments and titles each time it runs, so clearing the lists
     * here stops a recreated view from showing duplicate tabs.
     */
    @Override
    public void onDestroyView() {
        Logger.log(TAG, "onDestroyView");
        super.onDestroyView();

        if (fragments != null) {
            fragments.clear();
        }
        if (titles != null) {
            titles.clear();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Maps the selected tab's title to an analytics type. A title with no case here, such as the
     * sheet tab, sends the event with an empty map.
     */
    @Override
    public void onPageSelected(int position) {
        if (position < fragments.size()) {
            String title = titles.get(position);
            Logger.log(TAG, "view pager select: " + position + ", title:" + title);

            HashMap<String, String> map = new HashMap<>();
            switch (title) {
                case "铃声":
                    map.put("type", "ring");
                    break;

                case "视频":
                    map.put("type", "video");
                    break;

                case "彩铃":
                    map.put("type", "cailing");
                    break;

                case "来电视频·壁纸":
                    map.put("type", "smallvideo");
                    break;

                case "用户":
                    map.put("type", "user");
                    break;

                default:
                    break;
            }

            MobclickAgent.onEvent(RingDDApp.getAppContext(), "search_slide", map);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Once the fragment is hidden, a later showResult no longer jumps to the video tab on its own.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser) {
            autoSwitchEnabled = false;
        }
    }

    /**
     * Reads the outer fragments and titles lists directly, so it must be notified after those
     * lists change.
     */
    private class ResultPagerAdapter extends FragmentPagerAdapter {

        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
