/*
 * Builds the player screen: it inflates its layout, binds the views, adds the status-bar top
 * margin and sets this view as the click listener of each button. Clicks either call the
 * PlayerService, fetched from PlayerServiceManager on every use, or hand the current RingData to a
 * listener the host has set. A two-page ViewPager holds a cover fragment and a video fragment,
 * reused from the FragmentManager by tag so that rebuilding the pager after a configuration change
 * keeps the existing fragments. Playlist callbacks update the labels and icons, forward the ring
 * or play state to both fragments, and start or stop a repeating timer that moves the seek bar.
 * The context must be an AppCompatActivity, because setupViewPager casts it.
 */
package com.soldaren.ui.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.unicom.ChinaUnicomUtils;
import com.soldaren.util.widget.ToastUtils;

import app.module.ModuleManager;
import app.favorite.FavoriteRingList;
import app.core.base.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放页面的视图，顶部按钮以及底部播放按钮在这里处理，中间是一个viewpager
 */
public class DuoPlayerView extends FrameLayout implements View.OnClickListener, RingPlaylistObserver.RingChangeListener,
																   RingPlaylistObserver.ModeChangeListener, RingPlaylistObserver.PlayerStateListener {

	private static final String TAG = "DuoPlayerView";
	private OnBackButtonClickListener backClickListener;
	private OnDownloadClickListener downloadClickListener;
	private OnAdditionClickListener additionClickListener;
	private OnSetButtonClickListener setButtonClickListener;
	private OnCailingClickListener cailingClickListener;
	private OnSimpleControllerListener simpleControllerListener;
	private OnShareButtonListener shareButtonListener;
	private OnRecordButtonListener recordButtonListener;
	private OnPlayerContentChangeListener contentChangeListener;

	/**
	 * Status bar height in pixels, measured once; applyTopMargin uses it as the top margin of the
	 * app bar and the controller containers.
	 */
	private final int statusBarHeight;
	/**
	 * Minus 40dp, converted to pixels once at construction.
	 */
	private final int hiddenOffset;

	private ImageView backButton;
	private ImageView smallPlayPauseButton;
	private ImageView smallNextButton;
	private TextView smallRingName;
	private TextView smallAuthor;
	private ImageView favButton;
	private ImageView downloadButton;
	private ImageView addButton;
	private TextView cailingButton;
	private TextView setButton;
	private TextView recordVideoButton;
	private SeekBar seekBar;
	private TextView totalDuration;
	private TextView currentDuration;
	private ImageView playModeButton;
	private ImageView previousButton;
	private ImageView playPauseButton;
	private ImageView nextButton;
	private ImageView playTimingButton;
	/**
	 * Created on first start and set to null on detach, so a later start after reattaching builds
	 * a fresh timer.
	 */
	private RepeatingTimer progressTimer;

	/**
	 * After setupViewPager these fields are never null, either restored from the FragmentManager
	 * or newly created; onRingChanged calls them without a null check.
	 */
	private PlayerCoverFragment coverFragment;
	private PlayerVideoFragment videoFragment;

	private ImageView userIcon;
	View simpleControllerContainer;
	View ringButtonContainer;
	View appBar;
	private RadioGroup viewPagerTab;
	private RadioButton ringtoneTab;
	private RadioButton videoTab;
	ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	View bottomContainer;
	ImageView smallCover;

	public DuoPlayerView(@NonNull Context context) {
		this(context, null);
	}

	public DuoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The order matters: the layout must be inflated before findViewById can bind anything,
	 * statusBarHeight must be set before bindViews reads it in applyTopMargin, and the listeners
	 * can only be attached once bindViews has filled the fields.
	 */
	public DuoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.layout_duo_player_view, this);
		statusBarHeight = CommonUtils.getStatusBarHeight(context);
		hiddenOffset = -CommonUtils.dp2px(40.0F);
		bindViews();
		bindClickListeners();
	}

	/**
	 * Opens the profile page for the uid of the ring that is playing; it does nothing when there
	 * is no service or no current ring.
	 */
	private void openUserPage() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			RingData ring = service.getCurrentRingData();
			if (ring != null) {
				UserMainPageV2Activity.launchRing(getContext(), ring.uid);
			}
		}
	}

	private void playNext() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			service.playNext(false);
		}
	}

	/**
	 * Chooses the action from the play state. PREPARING ignores the tap, so repeated taps don't
	 * restart loading. ERROR replays the current list from the current index instead of resuming,
	 * and does nothing if the list is null. Any state not matched here falls through to play().
	 */
	private void togglePlayPause() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			if (service.getPlayState() == PlayerService.STATUS_PREPARING) {
				return;
			} else if (service.getPlayState() == PlayerService.STATUS_PLAYING) {
				service.pause();
			} else if (service.getPlayState() == PlayerService.STATUS_PAUSED) {
				service.resume();
			} else if (service.getPlayState() == PlayerService.STATUS_ERROR) {
				final DDList list = service.getCurrentList();
				int index = service.getCurrentIndex();
				if (list != null) {
					service.playFromList(list, index);
				}
			} else {
				service.play();
			}
		}
	}

	private void playPrevious() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			service.playPrevious();
		}
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		simpleControllerContainer.setOnClickListener(this);
		favButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		cailingButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		recordVideoButton.setOnClickListener(this);
		playModeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		playTimingButton.setOnClickListener(this);
		smallNextButton.setOnClickListener(this);
		smallPlayPauseButton.setOnClickListener(this);
		findViewById(R.id.shareButton).setOnClickListener(this);
		// Only the release of the thumb seeks, so dragging does not send a seek on every progress
		// step.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				final PlayerService service = getPlayerService();
				if (service != null) {
					int progress = seekBar.getProgress();
					// The progress is a percentage of the duration. For example, a duration of
					// 30000 and a progress of 40 give 30000 * 0.4 = 12000. A negative result is
					// skipped, and the video fragment gets the same position so both pages stay in
					// step.
					int seek = (int) (service.getDuration() * (progress / 100.0F));
					if (seek >= 0) {
						service.seekTo(seek);
						if (videoFragment != null) {
							videoFragment.seekTo(seek);
						}
					}
				}
			}
		});
	}

	/**
	 * Reuses the existing timer if there is one and starts it with 1000L, the period on which
	 * updateProgress runs.
	 */
	private void startProgressTimer() {
		if (progressTimer == null) {
			progressTimer = new RepeatingTimer(() -> updateProgress());
		}
		progressTimer.start(1000L);
	}

	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	/**
	 * The position is divided by 1000 before formatElapsedTime, which takes seconds. For example,
	 * a position of 12000 against a duration of 30000 shows "00:12" and sets progress to 40. The
	 * division is done in double, so a zero duration does not throw.
	 */
	private void updateProgress() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			int position = service.getCurrentPosition();
			currentDuration.setText(DateUtils.formatElapsedTime(position/1000));
			seekBar.setProgress((int) ((position*100.0)/service.getDuration()));
		}
	}

	private PlayerService getPlayerService() {
		return PlayerServiceManager.getInstance().getPlayerService();
	}

	/**
	 * The view's layout params must be MarginLayoutParams, or the cast throws; the margin pushes
	 * the view below the status bar.
	 */
	private void applyTopMargin(View view) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.topMargin = statusBarHeight;
		view.setLayoutParams(lp);
	}

	/**
	 * True when any one carrier applies: a non-empty cid with CMCC enabled, a non-empty ctcid with
	 * CTCC enabled, or CUCC and the Unicom helper both enabled with cuvip equal to 2. cid and
	 * ctcid must be non-null, because equals is called on them.
	 */
	private boolean shouldShowCailing(RingData ringData) {
		return (!ringData.cid.equals("") && CommonUtils.isCmccCailingEnabled())
				|| (!ringData.ctcid.equals("") && CommonUtils.isCtccCailingEnabled())
				|| (CommonUtils.isCuccCailingEnabled()
				&& (ChinaUnicomUtils.getInstance().isEnabled() && ringData.cuvip == 2));
	}

	/**
	 * FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager id>:<item id>",
	 * and the item id defaults to the position. Looking fragments up by that tag lets this method
	 * reuse ones already in the manager. The adapter would reattach those same instances, so the
	 * fields must point at them rather than at new copies.
	 */
	private void setupViewPager() {
		final FragmentManager manager = ((AppCompatActivity)getContext()).getSupportFragmentManager();
		final int viewId = R.id.testViewPager;
		Fragment coverFragmentInCache = manager.findFragmentByTag(fragmentTag(viewId, TAB_RINGTONE));
		Fragment videoFragmentInCache = manager.findFragmentByTag(fragmentTag(viewId, TAB_VIDEO));
		if (coverFragmentInCache instanceof PlayerCoverFragment) {
			coverFragment = (PlayerCoverFragment) coverFragmentInCache;
		}
		if (videoFragmentInCache instanceof PlayerVideoFragment) {
			videoFragment = (PlayerVideoFragment) videoFragmentInCache;
		}

		if (coverFragment == null) {
			coverFragment = new PlayerCoverFragment();
		}
		if (videoFragment == null) {
			videoFragment = new PlayerVideoFragment();
		}
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(coverFragment);
		fragments.add(videoFragment);
		RingPagerAdapter pagerAdapter = new RingPagerAdapter(fragments, manager);
		viewPager.setAdapter(pagerAdapter);
		// Always starts on the ringtone page. The last lines jump to the video page without
		// animation if a video is already playing.
		viewPager.setCurrentItem(TAB_RINGTONE);
		// This method runs again from onConfigurationChanged, so the old listener is removed
		// first; otherwise every page event would be handled twice.
		if (pageChangeListener != null) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A pixel offset of 0 means the pager has settled. The ringtone-only controls are
				// hidden on the video page and fully shown on the ringtone page. While scrolling
				// they fade with the offset: an offset of 0.25 gives alpha 0.75 and image alpha
				// (int)(0.75 * 255) = 191.
				if (positionOffsetPixels == 0) {
					if (position == TAB_VIDEO) {
						userIcon.setVisibility(INVISIBLE);
						recordVideoButton.setVisibility(INVISIBLE);
						ringButtonContainer.setVisibility(INVISIBLE);
					} else {
						if (position == TAB_RINGTONE) {
							userIcon.setVisibility(VISIBLE);
							recordVideoButton.setVisibility(VISIBLE);
							ringButtonContainer.setVisibility(VISIBLE);
							userIcon.setImageAlpha(255);
							recordVideoButton.setAlpha(1);
							ringButtonContainer.setAlpha(1);
						}
					}
				} else {
					userIcon.setVisibility(VISIBLE);
					recordVideoButton.setVisibility(VISIBLE);
					ringButtonContainer.setVisibility(VISIBLE);
					userIcon.setImageAlpha((int) ((1-positionOffset)*255));
					recordVideoButton.setAlpha(1-positionOffset);
					ringButtonContainer.setAlpha(1-positionOffset);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the radio tabs and text sizes matching the page and keeps the screen on
				// only on the video page. Checking the radio calls onTabChecked, which does
				// nothing because the pager is already on that page.
				if (position == TAB_RINGTONE) {
					ringtoneTab.setChecked(true);
					ringtoneTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					videoTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					setKeepScreenOn(false);
				} else {
					videoTab.setChecked(true);
					ringtoneTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					videoTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					setKeepScreenOn(true);
				}
				if (contentChangeListener != null) {
					contentChangeListener.onPageChanged(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPagerTab.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
		final PlayerService service = getPlayerService();
		if (service != null && service.isVideoPlaying()) {
			viewPager.setCurrentItem(TAB_VIDEO, false);
		}
	}

	/**
	 * 绑定viewpager，fragment中各种视图
	 */
	private void bindViews() {
		// The tabs and viewPager are bound before setupViewPager is called, since it uses them at
		// once; the other fields are read only later, inside callbacks.
		ringButtonContainer = findViewById(R.id.ringButtonContainer);
		viewPagerTab = findViewById(R.id.viewPagerTab);
		ringtoneTab = findViewById(R.id.ringtoneTab);
		videoTab = findViewById(R.id.videoTab);
		ringtoneTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		videoTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		viewPager = findViewById(R.id.testViewPager);
		setupViewPager();
		cailingButton = findViewById(R.id.cailingButton);
		setButton = findViewById(R.id.setButton);
		recordVideoButton = findViewById(R.id.recordVideo);
		seekBar = findViewById(R.id.seekBar);
		totalDuration = findViewById(R.id.totalDuration);
		currentDuration = findViewById(R.id.currentDuration);
		smallAuthor = findViewById(R.id.smallAuthor);
		smallRingName = findViewById(R.id.smallRingName);
		playTimingButton = findViewById(R.id.playTiming);
		nextButton = findViewById(R.id.nextButton);
		playPauseButton = findViewById(R.id.playPauseButton);
		previousButton = findViewById(R.id.previousButton);
		playModeButton = findViewById(R.id.playMode);
		addButton = findViewById(R.id.addButton);
		downloadButton = findViewById(R.id.downloadButton);
		favButton = findViewById(R.id.favButton);
		smallNextButton = findViewById(R.id.smallNextButton);
		backButton = findViewById(R.id.backButton);
		userIcon = findViewById(R.id.userIcon);
		smallPlayPauseButton = findViewById(R.id.smallPlayPauseButton);
		simpleControllerContainer = findViewById(R.id.simpleControllerContainer);
		appBar = findViewById(R.id.appBar);
		bottomContainer = findViewById(R.id.bottomContainer);
		smallCover = findViewById(R.id.smallCover);
		// The status-bar top margin is added only on API levels above KITKAT.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			applyTopMargin(appBar);
			applyTopMargin(simpleControllerContainer);
			applyTopMargin(findViewById(R.id.ringContainer));
		}
	}

	/**
	 * Changes the page only when the pager is not already on it, so this and onPageSelected, which
	 * checks the radio, don't trigger each other in a loop.
	 */
	private void onTabChecked(RadioGroup group, int checkedId) {
		if (checkedId == R.id.ringtoneTab && viewPager.getCurrentItem() != TAB_RINGTONE) {
			viewPager.setCurrentItem(TAB_RINGTONE);
		} else if (checkedId == R.id.videoTab && viewPager.getCurrentItem() != TAB_VIDEO) {
			viewPager.setCurrentItem(TAB_VIDEO);
		}
	}

	/**
	 * Needs the measured height of bottomContainer, so it must run after layout; onFinishInflate
	 * posts it for that reason.
	 */
	private void adjustCoverHeight() {
		coverFragment.setBottomContainerHeight(bottomContainer.getHeight());
	}

	/**
	 * Pages come from a fixed list in the order cover, then video, so positions 0 and 1 match
	 * TAB_RINGTONE and TAB_VIDEO.
	 */
	private static class RingPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> fragments;

		public RingPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	/**
	 * Rebuilds the tag FragmentPagerAdapter gives its fragments, with the position used as the id.
	 */
	static String fragmentTag(int viewPagerId, long id) {
		return "android:switcher:" + viewPagerId + ":" + id;
	}

	/**
	 * The full-size and small next buttons share one action, and so do the two play/pause buttons.
	 * Back, record, share and the small controller only call their listener, and do nothing if it
	 * is unset.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.favButton:
				onFavoriteClick();
				break;
			case R.id.backButton:
				if (backClickListener != null) {
					backClickListener.onBack();
				}
				break;
			case R.id.userIcon:
				openUserPage();
				break;
			case R.id.nextButton:
			case R.id.smallNextButton:
				playNext();
				break;
			case R.id.smallPlayPauseButton:
			case R.id.playPauseButton:
				togglePlayPause();
				break;
			case R.id.previousButton:
				playPrevious();
				break;
			case R.id.playMode:
				switchPlayMode();
				break;
			case R.id.addButton:
				onAddClick();
				break;
			case R.id.downloadButton:
				onDownloadClick();
				break;
			case R.id.cailingButton:
				onCailingClick();
				break;
			case R.id.setButton:
				onSetClick();
				break;
			case R.id.playTiming:
				showTimingDialog();
				break;
			case R.id.recordVideo:
				if (recordButtonListener != null) {
					recordButtonListener.onRecord();
				}
				break;
			case R.id.shareButton:
				if (shareButtonListener != null) {
					shareButtonListener.onShare();
				}
				break;
			case R.id.simpleControllerContainer:
				if (simpleControllerListener != null) {
					simpleControllerListener.onSimpleController();
				}
				break;
		}
	}

	/**
	 * Passes the current ring and the service's playing list id to the host; nothing happens
	 * without a service, a ring or a listener.
	 */
	private void onAddClick() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			RingData ringData = service.getCurrentRingData();
			if (ringData != null) {
				if (additionClickListener != null) {
					additionClickListener.onAddition(ringData, service.getPlayingListId());
				}
			}
		}
	}

	private void onCailingClick() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			RingData ringData = service.getCurrentRingData();
			if (ringData != null) {
				if (cailingClickListener != null) {
					cailingClickListener.onCailing(ringData, service.getPlayingListId());
				}
			}
		}
	}

	/**
	 * Cycles one_circle → random → circle → one_circle; any other mode is left unchanged.
	 */
	private void switchPlayMode() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			PlayerService.PlayMode mode = service.getPlayMode();
			switch (mode) {
				case one_circle:
					service.setPlayMode(PlayerService.PlayMode.random);
					break;
				case random:
					service.setPlayMode(PlayerService.PlayMode.circle);
					break;
				case circle:
					service.setPlayMode(PlayerService.PlayMode.one_circle);
					break;
				default:
					break;
			}
		}
	}

	private void onDownloadClick() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			RingData ringData = service.getCurrentRingData();
			if (ringData != null) {
				if (downloadClickListener != null) {
					downloadClickListener.onDownload(ringData, downloadButton);
				}
			}
		}
	}

	/**
	 * The seek bar is reset even for a null ring, and null is still forwarded to both fragments.
	 * ringData.duration goes to formatElapsedTime as seconds, so 95 shows "01:35". The heart icon
	 * reflects whether the favorite list holds this ring and shows as not favorited if the list is
	 * missing.
	 */
	@Override
	public void onRingChanged(RingData ringData) {
		seekBar.setProgress(0);
		if (ringData != null) {
			smallRingName.setText(ringData.name);
			smallAuthor.setText(ringData.artist);
			if (TextUtils.isEmpty(ringData.userHead)) {
				userIcon.setImageResource(R.drawable.icon_fans_def_head);
			} else {
				ImageLoader.loadAvatar(getContext(), ringData.userHead, userIcon);
			}
			FavoriteRingList favoriteRingList = (FavoriteRingList) ModuleManager.getUserListManager().getListById("favorite_ring_list");
			if (favoriteRingList != null && favoriteRingList.containsRing(ringData)) {
				favButton.setImageResource(R.drawable.ic_duo_player_view_fav);
			} else {
				favButton.setImageResource(R.drawable.ic_duo_player_view_fav_normal);
			}
			Logger.log(TAG, "onPlayerRingChange: " + ringData.duration);
			totalDuration.setText(DateUtils.formatElapsedTime(ringData.duration));
			cailingButton.setVisibility(shouldShowCailing(ringData) ? VISIBLE : GONE);
		}
		coverFragment.onRingChanged(ringData);
		videoFragment.onRingChanged(ringData);
	}

	/**
	 * Receives a play state rather than a mode. The video fragment gets every state. Any state
	 * other than PLAYING shows the play icons and stops the progress timer, while PLAYING shows
	 * pause and starts it.
	 */
	@Override
	public void onModeChanged(int state) {
		if (videoFragment != null) {
			videoFragment.onModeChanged(state);
		}
		// state 1 leaves the buttons as they are
		if (state != PlayerService.STATUS_PREPARING) {
			if (state != PlayerService.STATUS_PLAYING) {
				playPauseButton.setImageResource(R.drawable.ic_duo_player_view_play_btn);
				smallPlayPauseButton.setImageResource(R.drawable.ic_duo_player_view_simple_play);
				stopProgressTimer();
			} else {
				playPauseButton.setImageResource(R.drawable.ic_duo_player_view_pause_btn);
				smallPlayPauseButton.setImageResource(R.drawable.ic_duo_player_view_simple_pause);
				startProgressTimer();
			}
		}
	}

	/**
	 * Receives the play mode and sets the matching icon; a mode outside the three cases keeps the
	 * current icon.
	 */
	@Override
	public void onStatusChanged(PlayerService.PlayMode mode) {
		switch (mode) {
			case one_circle:
				playModeButton.setImageResource(R.drawable.ic_duo_player_view_mode_one_circle);
				break;
			case random:
				playModeButton.setImageResource(R.drawable.ic_duo_player_view_mode_random);
				break;
			case circle:
				playModeButton.setImageResource(R.drawable.ic_duo_player_view_mode_circle);
				break;
		}
	}

	/**
	 * The framework calls this only when this view is itself inflated from XML. post defers
	 * adjustCoverHeight until bottomContainer has been laid out and has a real height.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bottomContainer.post(() -> adjustCoverHeight());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.log(TAG, "onAttachedToWindow: ");
	}

	/**
	 * Stops the timer, clears its pending messages and drops it, so no progress update runs on a
	 * detached view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (progressTimer != null) {
			progressTimer.stop();
			progressTimer.removeCallbacksAndMessages(null);
			progressTimer = null;
		}
		super.onDetachedFromWindow();
		Logger.log(TAG, "onDetachedFromWindow: ");
	}

	/**
	 * Rebuilds the pager and its adapter; the cached fragments are found again by tag.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupViewPager();
	}

	/**
	 * Removing a favorite happens at once. Adding waits for storage permission, and only when it
	 * is granted is the ring added, a toast shown, the icon switched and the action logged with a
	 * query string built from the list id, the list type, cucid and uid. Both a current ring and a
	 * current list are required.
	 */
	private void onFavoriteClick() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			final RingData ring = service.getCurrentRingData();
			DDList playList = service.getCurrentList();
			if (ring != null && playList != null) {
				FavoriteRingList favoriteRingList = (FavoriteRingList) ModuleManager.getUserListManager().getListById("favorite_ring_list");
				if (favoriteRingList.containsRing(ring)) {
					favoriteRingList.removeRing(ring);
					favButton.setImageResource(R.drawable.ic_duo_player_view_fav_normal);
				} else {
					PermissionHelper.requestStoragePermission(getContext(), new PermissionHelper.PermissionCallback() {
						@Override
						public void onGranted() {
							ModuleManager.getUserListManager().addRingToList(ring, "favorite_ring_list");
							ToastUtils.showToast(R.string.add_favorite_suc, Toast.LENGTH_SHORT);
							favButton.setImageResource(R.drawable.ic_duo_player_view_fav);
							AdStatistics.onFavorite("7");

							String playContext = "&from=" + playList.getListId()
											+ "&listType=" + playList.getListType()
											+ "&cucid=" + ring.cucid
											+ "&tuid=" + ring.uid;
							UserActionLog.logSetRing(ring.rid, 0, playContext);
						}

						@Override
						public String getRationale() {
							return "收藏铃声需要使用存储权限，请您授予该权限";
						}

						@Override
						public void onDenied() {

						}

						@Override
						public String getDeniedMessage() {
							return "收藏失败，收藏铃声需要 [存储] 权限";
						}
					});
				}
			}
		}
	}

	private void onSetClick() {
		final PlayerService service = getPlayerService();
		if (service != null) {
			final RingData ring = service.getCurrentRingData();
			if (ring != null) {
				if (setButtonClickListener != null) {
					setButtonClickListener.onSet(ring, service.getPlayingListId());
				}
			}
		}
	}

	/**
	 * A new dialog is built on every tap.
	 */
	private void showTimingDialog() {
		TimingDialog timingDialog = new TimingDialog(getContext());
		timingDialog.show();
	}

	public interface OnBackButtonClickListener {

		void onBack();
	}

	public void setOnBackButtonClickListener(OnBackButtonClickListener listener) {
		this.backClickListener = listener;
	}

	public interface OnDownloadClickListener {

		void onDownload(RingData ringData, View view);
	}

	public void setOnDownloadClickListener(OnDownloadClickListener listener) {
		this.downloadClickListener = listener;
	}

	/**
	 * As called from onAddClick, the second argument is the service's playing list id.
	 */
	public interface OnAdditionClickListener {
		void onAddition(RingData ringData, String playContext);
	}

	public void setOnAdditionClickListener(OnAdditionClickListener listener) {
		this.additionClickListener = listener;
	}

	/**
	 * Receives the current ring and the playing list id from onSetClick.
	 */
	public interface OnSetButtonClickListener {
		void onSet(RingData ringData, String playContext);
	}

	public void setOnSetButtonClickListener(OnSetButtonClickListener listener) {
		this.setButtonClickListener = listener;
	}

	/**
	 * Receives the current ring and the playing list id from onCailingClick, only when the button
	 * is visible and tapped.
	 */
	public interface OnCailingClickListener {
		void onCailing(RingData ringData, String playContext);
	}

	public void setOnCailingClickListener(OnCailingClickListener listener) {
		this.cailingClickListener = listener;
	}

	public interface OnSimpleControllerListener {
		void onSimpleController();
	}

	public void setOnSimpleControllerListener(OnSimpleControllerListener listener) {
		this.simpleControllerListener = listener;
	}

	/**
	 * These values are the pager positions, which match the order of the fragments added in
	 * setupViewPager.
	 */
	public static final int TAB_RINGTONE = 0;
	public static final int TAB_VIDEO = 1;

	@Retention(RetentionPolicy.SOURCE)
	public @interface SourceRetained {}

	public interface OnPlayerContentChangeListener {
		void onPageChanged(int selected);
	}

	/**
	 * The new listener is called at once with the current page, so it doesn't have to wait for the
	 * next page change to learn it.
	 */
	public void setOnPlayerContentChangeListener(OnPlayerContentChangeListener listener) {
		this.contentChangeListener = listener;
		if (listener != null) {
			listener.onPageChanged(viewPager.getCurrentItem());
		}
	}

	public interface OnShareButtonListener {
		void onShare();
	}

	public void setOnShareButtonListener(OnShareButtonListener listener) {
		this.shareButtonListener = listener;
	}

	public interface OnRecordButtonListener {
		void onRecord();
	}

	public void setOnRecordButtonListener(OnRecordButtonListener listener) {
		this.recordButtonListener = listener;
	}

}
