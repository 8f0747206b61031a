package com.soldaren.ui.mine.changering;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.SystemRingtoneUtils;

import app.concern.RingList;

/**
 * 我当前的铃声：上方显示当前的来电、通知和闹钟铃声，下方按类型列出系统铃声，可试听和设置。
 */
public class CurrentRingSettingActivity extends SwipeBackActivity {
	private final String[] titles = {"来电铃声", "通知铃声", "闹钟铃声"};
	private final ListType.LIST_TYPE[] listTypes = {
			ListType.LIST_TYPE.sys_ringtone, ListType.LIST_TYPE.sys_notify, ListType.LIST_TYPE.sys_alarm};
	private final Fragment[] fragments = new Fragment[3];

	private class SystemRingPagerAdapter extends FragmentPagerAdapter {
		SystemRingPagerAdapter(FragmentManager fm) {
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

	private void updateCurrentRings() {
		SystemRingtoneUtils.DefaultRingtones rings = new SystemRingtoneUtils(this).getDefaultRingtones();
		((TextView) findViewById(R.id.tv_current_ringtone)).setText(rings.ringtone.title);
		((TextView) findViewById(R.id.tv_current_notification)).setText(rings.notification.title);
		((TextView) findViewById(R.id.tv_current_alarm)).setText(rings.alarm.title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_ring_setting);
		findViewById(R.id.back).setOnClickListener(v -> finish());

		for (int i = 0; i < fragments.length; i++) {
			DDListFragment fragment = new DDListFragment();
			Bundle args = new Bundle();
			args.putString(DDListFragment.ARG_ADAPTER_TYPE, DDListFragment.SYSTEM_RING_LIST_ADAPTER);
			fragment.setArguments(args);
			fragment.setRingList(new RingList(listTypes[i], "", false));
			fragments[i] = fragment;
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(fragments.length);
		viewPager.setAdapter(new SystemRingPagerAdapter(getSupportFragmentManager()));
		((TabLayout) findViewById(R.id.tabView)).setupWithViewPager(viewPager);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 打开页面、关掉设置铃声的对话框或从系统设置回来时都会重新得到焦点，这时刷新
		if (hasFocus) {
			updateCurrentRings();
		}
	}
}
