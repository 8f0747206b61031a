/*
 * Hosts two tabs, produced ringtones and produced videos, in a swipe-back screen with a white
 * status bar. onCreate builds the fragment list before initViews because the pager adapter reads
 * it for its count and its pages. Tab labels come from tabTitles at the same index.
 */
package com.soldaren.ui.makering;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldaren.ringdyd.R;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ui.makevideo.MakeVideoFragment;
import com.soldaren.ui.mine.MakeRingFragment;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyProductionActivity extends SwipeBackActivity {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private String[] tabTitles = {"制作的铃声", "制作的视频"};
	private List<Fragment> fragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, ResourceUtil.getColor(com.soldaren.ringdyd.R.color.white), 0);
		// Dark status bar icons are requested only on API 23 and up, and only outside dark mode,
		// so they stay readable on the white bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		setContentView(com.soldaren.ringdyd.R.layout.activity_my_production);
		initFragments();
		initViews();
	}

	private void initFragments(){
		fragments = new ArrayList<>(2);
		// Order must match tabTitles: index 0 is ringtones, index 1 is videos.
		fragments.add(new MakeRingFragment());
		fragments.add(new MakeVideoFragment());
	}

	private void initViews(){
		findViewById(R.id.back).setOnClickListener(this::onBackClicked);
		tabLayout = findViewById(com.soldaren.ringdyd.R.id.tabView);
		viewPager = findViewById(com.soldaren.ringdyd.R.id.viewPager);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setAdapter(new ProductionPagerAdapter(getSupportFragmentManager()));
	}

	private void onBackClicked(View view){
		finish();
	}

	private class ProductionPagerAdapter extends FragmentStatePagerAdapter {
		public ProductionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int i) {
			// Returns the prebuilt instances rather than creating new ones.
			return fragments.get(i);
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			// tabTitles must have at least as many entries as fragments, since both are read by
			// the same position.
			return tabTitles[position];
		}
	}
}
