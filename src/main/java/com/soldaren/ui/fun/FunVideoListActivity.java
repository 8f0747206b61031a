/*
 * Shows three video lists as tabs over a ViewPager and opens on the tab chosen by an intent extra.
 * onCreate reads the extra and inflates the layout. It then builds the fragments and attaches an
 * adapter that serves them with titles from tabTitles. Finally it links the tabs to the pager and
 * selects the start page. Opening and closing skip the transition animation.
 */
package com.soldaren.ui.fun;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.ui.video.VideoHomeFragment;
import com.soldaren.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class FunVideoListActivity extends SwipeBackActivity {
	private TabLayout tabLayout;
	private ViewPager viewPager;

	public final static String EXTRA_VIDEO_LIST_ID = "video_list_id";
	/**
	 * These values serve two purposes: they are passed as list ids to VideoHomeFragment and
	 * compared against EXTRA_VIDEO_LIST_ID to pick the start tab.
	 */
	public final static int LIST_TYPE_DEFAULT = 3;
	public final static int LIST_TYPE_SECOND = 2;
	public final static int LIST_TYPE_THIRD = 101;

	private int listType = LIST_TYPE_DEFAULT;

	private List<Fragment> fragments;
	/**
	 * Index-aligned with the order in initFragments; getPageTitle indexes this array directly, so
	 * both must have the same length and order.
	 */
	private String[] tabTitles = new String[]{"来电视频", "动态壁纸", "充电视频"};

	private void initFragments() {
		fragments = new ArrayList<>(3);
		fragments.add(VideoHomeFragment.newInstanceWithId("fun", LIST_TYPE_DEFAULT));
		fragments.add(VideoHomeFragment.newInstanceWithId("fun", LIST_TYPE_SECOND));
		fragments.add(VideoHomeFragment.newInstanceWithId("fun", LIST_TYPE_THIRD));
	}

	private void onBackClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0,0);
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
		// android6.0设置状态栏字体和图标为深色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isLightStatusBarUnsupported(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		Intent intent = getIntent();
		if (intent != null) {
			// getIntExtra falls back to LIST_TYPE_DEFAULT when the extra is absent.
			listType = intent.getIntExtra(EXTRA_VIDEO_LIST_ID,LIST_TYPE_DEFAULT);
		}
		setContentView(R.layout.activity_fun_video_list);
		tabLayout = findViewById(R.id.tabView);
		viewPager = findViewById(R.id.viewPager);
		findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));

		// Must run before setAdapter, because the adapter's getCount reads fragments.
		initFragments();
		viewPager.setAdapter(new VideoPagerAdapter(getSupportFragmentManager()));
		// Tabs are built from the adapter's count and page titles, so the adapter must be set
		// first.
		tabLayout.setupWithViewPager(viewPager);

		// Example: extra 101 opens page 2 and extra 2 opens page 1; any other value, such as 5,
		// falls back to page 0.
		if (listType == LIST_TYPE_SECOND) {
			viewPager.setCurrentItem(1);
		} else if (listType == LIST_TYPE_THIRD) {
			viewPager.setCurrentItem(2);
		} else {
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Hands out the prebuilt instances from fragments instead of creating new ones per position.
	 */
	private class VideoPagerAdapter extends FragmentStatePagerAdapter {


		public VideoPagerAdapter(FragmentManager fm) {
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
			return tabTitles[position];
		}
	}

}
