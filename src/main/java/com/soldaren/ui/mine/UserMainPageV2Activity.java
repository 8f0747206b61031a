/*
 * Shows one user's profile page as three swipeable tabs for the user id passed in the launching
 * Intent, with a collapsing header whose floating bar fades in as the header collapses. onCreate
 * reads the id and start tab, then builds the fragments, binds the views and wires the listeners
 * in that order, because the adapter and the listeners read the fragment list and the views. The
 * video tab reports delete-mode and selection changes through a listener that drives the bottom
 * edit bar, and the back key leaves delete mode before closing the page. On creation the page
 * announces itself to the single-task observer, so any other open instance of this page finishes.
 */
package com.soldaren.ui.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.player.PlayerService;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;

import app.listener.ActivityListener;
import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.concern.RingList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserMainPageV2Activity extends SwipeBackActivity implements UserListFragment.ListModelListener{
	/**
	 * Intent extra keys read in onCreate; EXTRA_KEY_TUID is also the argument key handed to the
	 * ring fragment.
	 */
	public static final String EXTRA_KEY_SELECT_INDEX = "extra_key_select_index";
	public static final String EXTRA_KEY_TUID = "extra_key_tuid";
	public static final String EXTRA_KEY_FANS_NUM = "extra_key_fansNum";
	public static final String EXTRA_KEY_FOLLOW_NUM = "extra_key_followNum";
	/**
	 * Tab indices in pager order; initFragments adds the fragments in the same order, so these
	 * values are also ViewPager positions.
	 */
	public static final int TAB_RING = 0;
	public static final int TAB_VIDEO = 1;
	public static final int TAB_SHEET = 2;

	private int selectIndex = 0;
	private ViewPager viewPager;
	private List<String> tabTitles;
	private List<Fragment> fragments;
	private AppBarLayout appBarLayout;
	private CollapsingToolbarLayout collapsingToolbar;
	private Toolbar toolbar;
	private View floatAppBar, editBtnContainer;
	private TextView cancelText, deleteText;
	private String userTuid;
	private UserInfoView pageHelper;
	private UserVideoFragment videoFragment;
	/**
	 * Shared by initFragments and the adapter's instantiateItem, so a video fragment that the
	 * FragmentManager restores still reports to this page's edit bar.
	 */
	private final UserVideoFragment.SelectionListener videoSelectionListener = new UserVideoFragment.SelectionListener() {
		@Override
		public void onSelectedCountChanged(int count) {
			// The delete button label carries the selection count, e.g. count 3 shows "删除(3)".
			deleteText.setText("删除(" + count + ")");
		}

		@Override
		public void onDeleteModeChanged(boolean deleteMode) {
			if (deleteMode) {
				showEditBar();
			} else {
				// Leaving delete mode hides the bar at once, without the slide animation.
				editBtnContainer.setVisibility(View.GONE);
			}
		}
	};
	private FrameLayout controllerView;
	private int statusBarHeight;
	/**
	 * Built on the first showEditBar and reused afterwards; cancelling it during a page swipe
	 * hides the container through its cancel listener.
	 */
	private Animator editBtnAnimator;

	private void showEditBar() {
		editBtnContainer.setVisibility(View.VISIBLE);
		if (editBtnAnimator == null) {
			// Slides the bar up from 50dp below its resting place to zero offset over 250 ms.
			editBtnAnimator = ObjectAnimator.ofFloat(editBtnContainer, "translationY", CommonUtils.dp2px(50.0F), 0);
			editBtnAnimator.setDuration(250);
			editBtnAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					editBtnContainer.setVisibility(View.GONE);
				}
			});
		}
		editBtnAnimator.start();
	}

	/**
	 * Builds the pages in tab order; the ring page gets the user id and the feed-ad flag through a
	 * Bundle, and the other two get the id directly.
	 */
	private void initFragments() {
		tabTitles = Arrays.asList("音频", "视频", "铃单");
		fragments = new ArrayList<>(3);

		Bundle args = new Bundle();
		args.putString(EXTRA_KEY_TUID, userTuid);
		args.putBoolean("extra_ad_config_enable", AdUtils.isFeedAdShown());

		fragments.add(UserRingFragment.newInstanceWithArgs(args));
		// Kept in a field so the edit bar buttons can reach the video page without looking it up
		// in the pager.
		videoFragment = UserVideoFragment.newInstance(userTuid);
		videoFragment.setSelectionListener(videoSelectionListener);
		fragments.add(videoFragment);
		fragments.add(UserMideRexFragment.newInstance(userTuid));
	}

	/**
	 * Registered under OBSERVER_ACTIVITY_SINGLE_TASK in onCreate and removed in onDestroy.
	 */
	private ActivityEventListener activityFinishListener =
			(ActivityListener) activity -> finishIfOtherActivity(activity);

	private void finishIfOtherActivity(Activity activity) {
		// The announcing instance ignores itself, so only an older profile page closes when a new
		// one is announced.
		if (activity instanceof UserMainPageV2Activity && activity != this) {
			finish();
		}
	}

	private void initListeners() {
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Example: collapsing height 600 and status bar 60 give 540; toolbar 120 gives a
				// threshold of 240. verticalOffset is 0 when expanded and negative when
				// collapsing, so at -300 the sum reaches 240 and alpha is 0, at -360 alpha is
				// 60/120 = 0.5, and at -420 alpha is 1.
				int curToolBarLayoutHeight = collapsingToolbar.getHeight() - statusBarHeight;
				int toolBarLayoutHeight = toolbar.getHeight();
				int bottomMinToolBarLayoutHeight = toolBarLayoutHeight * 2;
				// fade in the floating bar as the header collapses
				if (curToolBarLayoutHeight + verticalOffset <= bottomMinToolBarLayoutHeight) {
					if (floatAppBar.getVisibility() == View.GONE) {
						floatAppBar.setVisibility(View.VISIBLE);
					}
					floatAppBar.setAlpha((float) (bottomMinToolBarLayoutHeight - (curToolBarLayoutHeight + verticalOffset)) / (float)toolBarLayoutHeight);
				} else {
					if (floatAppBar.getVisibility() == View.VISIBLE) {
						floatAppBar.setVisibility(View.GONE);
					}
				}
			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// When a swipe starts, the edit bar is hidden and its animation cancelled; once
				// the pager settles, the bar is shown again only if the current page is a video
				// page still in delete mode.
				if (state != ViewPager.SCROLL_STATE_IDLE) {
					editBtnContainer.setVisibility(View.GONE);
					if (editBtnAnimator != null) {
						editBtnAnimator.cancel();
					}
				} else {
					int index = viewPager.getCurrentItem();
					Fragment currentFragment = fragments.get(index);
					if (currentFragment instanceof UserVideoFragment) {
						if (((UserVideoFragment)currentFragment).isInDeleteMode()) {
							showEditBar();
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The player controller is only moved while a player service exists and is
				// playing; otherwise its visibility is left as it is.
				PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
				if (ps == null || !ps.isPlayingNow()) {
					return;
				}
				if (position == 0) {//1st item
					controllerView.setVisibility(View.VISIBLE);
					// Dragging from the first tab fades the controller out, e.g. positionOffset
					// 0.25 gives alpha 0.75.
					controllerView.setAlpha(1 - positionOffset);
				} else {
					controllerView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageSelected(int position) {
				PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
				if (ps == null || !ps.isPlayingNow()) {
					return;
				}
				controllerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoFragment != null) {
					videoFragment.setDeleteMode(false);
				}
			}
		});

		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoFragment != null) {
					videoFragment.deleteSelected();
				}
			}
		});
	}

	/**
	 * @param tuid   用户ID
	 * @param selectIndex    选择哪个tab展示
	 * @param fansNum 该用户的粉丝数量，可以传0
	 * @param followNum 该用户关注的人的数量，可以传0
	 */
	public static void launch(@NonNull Context context, @NonNull String tuid, int selectIndex, int fansNum, int followNum) {
		Intent intent = new Intent(context, UserMainPageV2Activity.class);
		intent.putExtra(EXTRA_KEY_TUID, tuid);
		intent.putExtra(EXTRA_KEY_SELECT_INDEX, selectIndex);
		intent.putExtra(EXTRA_KEY_FANS_NUM, fansNum);
		intent.putExtra(EXTRA_KEY_FOLLOW_NUM, followNum);
		context.startActivity(intent);
	}

	/**
	 * Convenience launchers that open a given tab and pass zero for both counts.
	 */
	public static void launchRing(@NonNull Context context, @NonNull String tuid) {
		launch(context, tuid, TAB_RING, 0, 0);
	}

	public static void launchSheet(@NonNull Context context, @NonNull String tuid) {
		launch(context, tuid, TAB_SHEET, 0, 0);
	}

	public static void launchVideo(@NonNull Context context, @NonNull String tuid) {
		launch(context, tuid, TAB_VIDEO, 0, 0);
	}

	private void initView() {
		editBtnContainer = findViewById(com.soldaren.ringdyd.R.id.editBtnContain);
		cancelText = (TextView) findViewById(R.id.cancel);
		deleteText = (TextView) findViewById(com.soldaren.ringdyd.R.id.delete);
		controllerView = (FrameLayout) findViewById(com.soldaren.ringdyd.R.id.controllerView);
		controllerView.setClickable(true);
		toolbar = (Toolbar) findViewById(com.soldaren.ringdyd.R.id.user_pager_tool_bar);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(com.soldaren.ringdyd.R.id.user_pager_collapsing_layout);
		floatAppBar = findViewById(com.soldaren.ringdyd.R.id.user_pager_float_app_bar);

		appBarLayout = (AppBarLayout) findViewById(com.soldaren.ringdyd.R.id.user_pager_app_bar_layout);

		viewPager = (ViewPager) findViewById(com.soldaren.ringdyd.R.id.user_main_pager_vp);
		// With three tabs, a limit of 3 keeps every page alive, so switching tabs does not
		// recreate them or lose delete-mode state.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		TabLayout tabLayout = (TabLayout) findViewById(com.soldaren.ringdyd.R.id.user_main_pager_tab);
		// Below Lollipop statusBarHeight stays 0, so the header fade uses the full collapsing
		// height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			statusBarHeight = CommonUtils.getStatusBarHeight(this);
		}
		tabLayout.setupWithViewPager(viewPager);
		// Called after setupWithViewPager so the tab strip and the pager open on the same tab.
		viewPager.setCurrentItem(selectIndex);
	}

	@Override
	public void finish() {
		super.finish();
		// Removes the exit transition, matching the zero transition set at the start of onCreate.
		overridePendingTransition(0,0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (pageHelper != null) {
			pageHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (viewPager != null) {
			int index = viewPager.getCurrentItem();
			// The bounds check guards the case where onCreate finished early and no fragments were
			// built.
			if (fragments != null && fragments.size() > 0 && index < fragments.size()) {
				Fragment currentFragment = fragments.get(index);
				if (currentFragment instanceof  UserVideoFragment) {
					// In delete mode, back only leaves delete mode; a second press closes the
					// page.
					if (((UserVideoFragment)currentFragment).isInDeleteMode()) {
						((UserVideoFragment)fragments.get(index)).setDeleteMode(false);
						return;
					}
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the entry transition is suppressed from the start.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);

		setContentView(com.soldaren.ringdyd.R.layout.activity_user_main_page_v2);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!CommonUtils.isDarkMode(this)) {
				//change the status bar icon and text color
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}

		Intent data = getIntent();
		// Finishing here returns before any view or fragment is set up, which is why onBackPressed
		// and onDestroy check their fields for null.
		if (data == null) {
			finish();
			return;
		}

		userTuid = data.getStringExtra(EXTRA_KEY_TUID);
		if (TextUtils.isEmpty(userTuid)) {
			finish();
			return;
		}

		selectIndex = data.getIntExtra(EXTRA_KEY_SELECT_INDEX, 0);

		pageHelper = new UserInfoView(this);

		initFragments();
		initView();
		initListeners();

		// For the video and sheet tabs the controller starts hidden; the pager listeners only
		// change it while the player is playing.
		if (selectIndex == TAB_VIDEO || selectIndex == TAB_SHEET) { // 视频、铃单tab隐藏 播放器播放控制
			controllerView.setVisibility(View.GONE);
		}

		// Registering before notifying means this instance is notified too, and
		// finishIfOtherActivity skips it.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityFinishListener);
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK,
				new ObserverCenter.ObserverCallback<ActivityListener>() {
					@Override
					public void call() {
						observer.onActivityBound(UserMainPageV2Activity.this);
					}
				});

		AdStatistics.reportPage("15");
	}

	@Override
	protected void onDestroy() {
		if (pageHelper != null) {
			pageHelper.clearCallbacks();
		}
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityFinishListener);

		super.onDestroy();
	}

	@Override
	public void onListModelReady(RingList listModel) {

	}

	/**
	 * Serves the prebuilt fragment list, so getCount and getItem follow the order set in
	 * initFragments.
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter {
		TabPagerAdapter(FragmentManager fm) {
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

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// After a state restore the FragmentManager can return an existing fragment instead of
			// calling getItem. Storing it back keeps fragments and videoFragment pointing at the
			// live instances that onBackPressed, the edit bar and the swipe handling use.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			if (fragment instanceof UserVideoFragment && fragment != videoFragment) {
				videoFragment = (UserVideoFragment) fragment;
				videoFragment.setSelectionListener(videoSelectionListener);
			}
			return fragment;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}
	}
}
