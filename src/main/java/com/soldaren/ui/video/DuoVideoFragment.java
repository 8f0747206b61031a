package com.soldaren.ui.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;

import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The video tab of the main screen: the home video grid, plus the videos of followed users when
 * logged in and the admin lists for super users. The tab strip shows only with more than one list.
 */
public class DuoVideoFragment extends Fragment {
	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_duo_video, container, false);
		initPages();
		ViewPager viewPager = root.findViewById(R.id.duoVideoPager);
		TabLayout tabLayout = root.findViewById(R.id.duoVideoTabs);
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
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
		});
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
		return root;
	}

	private void initPages() {
		fragments.clear();
		titles.clear();
		fragments.add(VideoHomeFragment.newInstance(VideoHomeFragment.TYPE_COMMON));
		titles.add("推荐");
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		if (userInfo != null && userInfo.isLogin()) {
			fragments.add(VideoHomeFragment.newInstance(VideoHomeFragment.TYPE_FOLLOW));
			titles.add("关注");
			if (userInfo.isSuperUser()) {
				fragments.add(VideoHomeFragment.newInstance(VideoHomeFragment.TYPE_ADMIN));
				titles.add("审核");
				fragments.add(VideoHomeFragment.newInstance(VideoHomeFragment.TYPE_ADMIN_HOT_NEW));
				titles.add("热门/最新");
			}
		}
	}
}
