package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.DDListFragment;

import app.concern.UserList;

/**
 * 关注与粉丝列表。extras: "tuid" 用户id，"type" 为 "fans" 时先显示粉丝页，否则先显示关注页，
 * "fansNum" / "followNum" 显示在页签上。
 */
public class FollowAndFansActivity extends SwipeBackActivity {
	private static final int TAB_FOLLOW = 0;
	private static final int TAB_FANS = 1;

	private final Fragment[] fragments = new Fragment[2];
	private final String[] titles = new String[2];

	private class UserPagerAdapter extends FragmentPagerAdapter {
		UserPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	private DDListFragment createListFragment(UserList.UserListType type, String tuid) {
		DDListFragment fragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString(DDListFragment.ARG_ADAPTER_TYPE, DDListFragment.USER_LIST_ADAPTER);
		args.putString(DDListFragment.ARG_USERLIST_TUID, tuid);
		fragment.setArguments(args);
		fragment.setRingList(new UserList(type, tuid));
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_and_fans);

		String tuid = "";
		String type = "follow";
		int fansNum = 0;
		int followNum = 0;
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("tuid") != null) {
				tuid = intent.getStringExtra("tuid");
			}
			if (intent.getStringExtra("type") != null) {
				type = intent.getStringExtra("type");
			}
			fansNum = intent.getIntExtra("fansNum", 0);
			followNum = intent.getIntExtra("followNum", 0);
		}

		findViewById(R.id.back).setOnClickListener(v -> finish());

		fragments[TAB_FOLLOW] = createListFragment(UserList.UserListType.follow, tuid);
		fragments[TAB_FANS] = createListFragment(UserList.UserListType.fans, tuid);
		titles[TAB_FOLLOW] = "关注 " + followNum;
		titles[TAB_FANS] = "粉丝 " + fansNum;

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new UserPagerAdapter(getSupportFragmentManager()));
		((TabLayout) findViewById(R.id.tabView)).setupWithViewPager(viewPager);
		viewPager.setCurrentItem("fans".equals(type) ? TAB_FANS : TAB_FOLLOW);
	}
}
