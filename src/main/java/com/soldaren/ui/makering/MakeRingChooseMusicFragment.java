/*
 * Shows two swipeable tabs for picking local audio, one for single songs and one for folders.
 * ScanMusicFrag and ScanFolderFrag are added to fragments in onCreateView after the pager adapter
 * and the indicator are attached, and then both adapters are told to refresh. The indicator is
 * bound to the pager so swipes and taps stay in sync.
 */
package com.soldaren.ui.makering;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 从本地选择音乐作为铃声的父fragment。
 * 主要包括两个tab，分别为：单曲，文件夹
 */
public class MakeRingChooseMusicFragment extends Fragment {
    private static final String logTag = "MakeRingChooseMusicFragment";

    /**
     * The order must match the fragments list, because both adapters index titles and fragments by
     * the same position.
     */
    private String titles[] = { "单曲", "文件夹" };
    private ViewPager pager;
    /**
     * Filled in onCreateView. The pager adapter returns its entries by position.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /** 指示器适配器 */
    private CommonNavigatorAdapter indicatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(1);
            indicator.setColors(ResourceUtil.getColor(R.color.text_green));
            return indicator;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Gives no title view while the list is still empty, before onCreateView has added the
            // pages.
            if(fragments.size() > 0) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(ResourceUtil.getColor(R.color.text_black));
                titleView.setSelectedColor(ResourceUtil.getColor(R.color.text_green));
                titleView.setText(titles[index]);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title switches the pager to that page.
                        pager.setCurrentItem(index);
                    }
                });
                return titleView;
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two, matching titles and the two pages added in onCreateView.
            return 2;
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_makering_choose_music, container, false);

        pager = (ViewPager) v.findViewById(R.id.vPager);
        // The child fragment manager keeps the tab pages nested inside this fragment.
        pager.setAdapter(new MusicPagerAdapter(getChildFragmentManager()));

        MagicIndicator magicIndicator = (MagicIndicator) v.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(indicatorAdapter);
        // Adjust mode spreads the titles evenly across the width.
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        magicIndicator.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        ViewPagerHelper.bind(magicIndicator, pager);

        fragments.add(new ScanMusicFrag());
        fragments.add(new ScanFolderFrag());

        // Both adapters were attached while the list was empty, so they are refreshed once it is
        // filled.
        pager.getAdapter().notifyDataSetChanged();
        indicatorAdapter.notifyDataSetChanged();

        // Opens on the single-song tab.
        pager.setCurrentItem(0);
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * tab切换用的适配器
     */
    private class MusicPagerAdapter extends FragmentPagerAdapter {
        MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
