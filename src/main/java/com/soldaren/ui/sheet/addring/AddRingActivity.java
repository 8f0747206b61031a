/*
 * Hosts a tabbed pager of ring pages for one sheet, opened through static launch helpers that put
 * the sheet info and mode flags into the Intent. onCreate reads those extras, builds a tab list
 * and a fragment list in the same order, and hands both to a ViewPager whose tabs come from a
 * TabLayout. The search button lays a search fragment over the tabs in a separate container and
 * pushes it on the back stack. In choose-only mode the pages return the tapped ring as the
 * activity result under chooseRingKey and roomIdKey.
 */
package com.soldaren.ui.sheet.addring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加铃声界面
 */
public class AddRingActivity extends SwipeBackActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * tabs and fragments are index-aligned: the pager adapter reads the same position from both,
     * so they must keep the same order and length.
     */
    private List<AddTab> tabs;
    private List<Fragment> fragments;
    /**
     * Created on the first search tap and reused for every later tap.
     */
    private Fragment searchFragment;

    private MideRexInfo sheetInfo;
    /**
     * True only when launched through startForResult; it drops the third tab and makes pages
     * return the tapped ring instead of acting on it.
     */
    private boolean choseOnly;

    private static final String sheetInfoKey = "sheet_info";
    private static final String listenEnableKey = "listen_enable";
    private static final String choseOnlyKey = "chose_only";

    /**
     * Result extras filled by the child pages when a ring is chosen and read by the caller of
     * startForResult.
     */
    public static final String chooseRingKey = "choose_ring"; // 选择的铃声
    public static final String roomIdKey = "room_id";

    /**
     * Must run before initData, which reads sheetInfo and choseOnly; a missing sheet extra makes
     * onCreate throw here rather than fail later in tab building.
     */
    private void readIntentExtras() {
        sheetInfo = getIntent().getParcelableExtra(sheetInfoKey);
        choseOnly = getIntent().getBooleanExtra(choseOnlyKey, false);
        if (sheetInfo == null) {
            throw new IllegalArgumentException("Sheet info must not be null !");
        }
    }

    private void setupViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Tab titles come from the adapter's getPageTitle once it is set below.
        tabLayout.setupWithViewPager(viewPager);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabs, fragments);
        viewPager.setAdapter(adapter);
        // Using the page count as the offscreen limit keeps every page alive while swiping, so no
        // tab is rebuilt and reloaded when revisited.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    private void setupListeners() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchFragment == null) {
                    searchFragment = AddRingSearchFragment.newInstance(sheetInfo, choseOnly);
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Added over the tabs in its own container and pushed on the back stack, so Back
                // or the search page's back button pops it and shows the tabs again.
                fragmentTransaction.add(R.id.searchFragmentContain, searchFragment, "search_fragment");
                fragmentTransaction.addToBackStack("search_fragment");
                // commitAllowingStateLoss lets the tap commit even after the activity state has
                // been saved, at the cost that this transaction may be lost on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Plain launch: listening on, choose mode off.
     */
    public static void start(@NonNull Context context, @NonNull MideRexInfo sheetInfo) {
        startWithListen(context, sheetInfo, true);
    }

    public static void startWithListen(@NonNull Context context, @NonNull MideRexInfo sheetInfo, boolean listenEnable) {
        Intent intent = new Intent(context, AddRingActivity.class);
        intent.putExtra(sheetInfoKey, sheetInfo);
        intent.putExtra(listenEnableKey, listenEnable);
        intent.putExtra(choseOnlyKey, false);
        context.startActivity(intent);
    }

    /**
     * Choose mode: the caller receives the picked ring and the sheet's room id in onActivityResult
     * with this requestCode.
     */
    public static void startForResult(@NonNull Activity activity, @NonNull MideRexInfo sheetInfo, int requestCode) {
        Intent intent = new Intent(activity, AddRingActivity.class);
        intent.putExtra(sheetInfoKey, sheetInfo);
        intent.putExtra(listenEnableKey, true);
        intent.putExtra(choseOnlyKey, true);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initData() {
        tabs = new ArrayList<>(2);
        tabs.add(new AddTab("我的收藏", 2, "my_favorite"));
        tabs.add(new AddTab("我的上传", 1, "my_upload"));
        // 有房间且非仅选择时增加我的铃单
        if (!TextUtils.isEmpty(sheetInfo.getRoomId()) && !choseOnly) {
            tabs.add(new AddTab("我的铃单", 3, "my_miderex"));
        }
        // 创建 fragments
        fragments = new ArrayList<>(tabs.size());
        for (AddTab tab : tabs) {
            // Tab id 3 gets its own page type; ids 1 and 2 share AddRingFragment, which tells them
            // apart by id.
            if (tab.getId() != 3) { // 我的铃单
                fragments.add(AddRingFragment.newInstance(sheetInfo, tab, choseOnly));
            } else {
                fragments.add(AddSheetFragment.newInstance(sheetInfo));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ring);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

        // Order matters: extras feed initData, and initData fills the lists that setupViews gives
        // to the adapter.
        readIntentExtras();
        initData();
        setupViews();
        setupListeners();
    }

    /**
     * Positions map straight into the two lists from initData; the count comes from fragments, so
     * tabs must be at least as long for getPageTitle to succeed.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<AddTab> tabs;
        private List<Fragment> fragments;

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
            return tabs.get(position).getTitle();
        }

        private TabPagerAdapter(FragmentManager fm, List<AddTab> tabs, List<Fragment> fragments) {
            super(fm);
            this.tabs = tabs;
            this.fragments = fragments;
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }
}
