/*
 * Shows the user's favorites as two swipeable tabs, ringtones and videos. Each tab is a
 * DDListFragment built once in initFragments, and the pager adapter indexes the fragments list and
 * the fixed titles list by the same position. The ringtone tab gets a header with shuffle and
 * play-all buttons that hand the favorite ring list to the player service. The video tab is given
 * a list only when the user is logged in.
 */
package com.soldaren.ui.mine.v2;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.ui.utils.VideoListAdapter;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import app.module.ModuleManager;

import app.concern.RingList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFavoriteActivity extends SwipeBackActivity {
	private List<Fragment> fragments;
	/**
	 * Titles are matched to fragments by position, so both lists must keep the same order and the
	 * same length of two.
	 */
	private List<String> titles = Arrays.asList("收藏的铃声", "收藏的视频");

	private TabLayout tabLayout;
	private ViewPager viewPager;

	/**
	 * Reads the fragments list on every call, so it must be created only after initFragments has
	 * filled it.
	 */
	private class FavoritePagerAdapter extends FragmentStatePagerAdapter {
		public FavoritePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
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
			return titles.get(position);
		}
	}

	private void initFragments() {
		fragments = new ArrayList<>(2);

		DDListFragment listFragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString("adapter_type", "ring_list_adapter");
		// Feed ads are enabled unless reward ads are disabled; the ring list is taken from the
		// user list manager, not built here.
		args.putBoolean("support_feed_ad", !AdUtils.isRewardAdDisabled());
		DDList list = ModuleManager.getUserListManager().getListById("favorite_ring_list");
		args.putBoolean("support_play_controller", true);
		listFragment.setArguments(args);
		listFragment.setRingList(list);
		listFragment.setHeaderView(createPlayButtonView("user_favorite"));

		DDListFragment videoListFragment = new DDListFragment();
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		// A fresh Bundle, so nothing meant for the video tab lands in the ring tab's arguments.
		args = new Bundle();
		videoListFragment.setArguments(args);
		videoListFragment.setAdapter(new VideoListAdapter(this));
		// When logged out, the video tab gets its adapter but no list.
		if (userInfo.isLogin()) {
			RingList ringList = new RingList(ListType.LIST_TYPE.list_user_video_fav, userInfo.getUid(), false);
			videoListFragment.setRingList(ringList);
		}

		fragments.add(listFragment);
		fragments.add(videoListFragment);
	}

	private View createPlayButtonView(String listId) {
		View headerView = null;
		// Any id other than user_favorite returns null, giving no header.
		if ("user_favorite".equals(listId)) {
			headerView = LayoutInflater.from(this).inflate(R.layout.layout_two_model_play_button_container, null);
			headerView.findViewById(R.id.randomPlayButton).setOnClickListener(v -> onRandomPlayClick(v));
			headerView.findViewById(R.id.playAllButton).setOnClickListener(v -> onPlayAllClick(v));
		}
		return headerView;
	}

	private void onRandomPlayClick(View view) {
		DDList list = ModuleManager.getUserListManager().getListById("favorite_ring_list");
		// Shuffle starts only when the favorites list supports random mode and has items, and the
		// player is not already playing that list in random mode. Example: favorites playing in
		// order, a tap switches to the random list from index 0 and opens the player screen; a
		// second tap while it is random does nothing.
		if (list instanceof RandomAbilityList && list.size() > 0) {
			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			if (service != null) {
				String listId = service.getPlayingListId();
				DDList curList = service.getCurrentList();
				boolean isRandom = false;
				if (curList instanceof RandomAbilityList) {
					isRandom = ((RandomAbilityList) curList).isRandomModeList();
				}
				if (TextUtils.isEmpty(listId) || !listId.equals(list.getListId()) || !isRandom) {
					service.playFromList(((RandomAbilityList) list).getRandomRingList(), 0);
					DuoPlayerActivity.start(this);
					MobclickAgent.onEvent(this, "ring_sheet_play_button", "playRandom");
				}
			}
		}
	}

	private void onPlayAllClick(View view) {
		DDList list = ModuleManager.getUserListManager().getListById("favorite_ring_list");
		// Mirror of random play: starts from index 0 in order unless favorites are already playing
		// in order, and it does not open the player screen.
		if (list instanceof RandomAbilityList && list.size() > 0) {
			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			if (service != null) {
				String listId = service.getPlayingListId();
				DDList curList = service.getCurrentList();
				boolean isRandom = false;
				if (curList instanceof RandomAbilityList) {
					isRandom = ((RandomAbilityList) curList).isRandomModeList();
				}
				if (TextUtils.isEmpty(listId) || !listId.equals(list.getListId()) || isRandom) {
					service.playFromList(list, 0);
					MobclickAgent.onEvent(this, "ring_sheet_play_button", "playAll");
				}
			}
		}
	}

	private void onBackClick(View view) {
		finish();
	}

	private void initBackButton() {
		findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);

		// The status bar gets a white background; on API 23 and up, outside dark mode, dark icons
		// are requested so they stay visible on it.
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.bkg_white), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		tabLayout = (TabLayout) findViewById(R.id.tabView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// Fragments must exist before the pager adapter is set, because the adapter reads that
		// list for its count.
		initFragments();
		initBackButton();

		viewPager.setAdapter(new FavoritePagerAdapter(getSupportFragmentManager()));
		tabLayout.setupWithViewPager(viewPager);
	}
}
