/*
 * Drives the bottom play-controller bar from the shared PlayerService, which is fetched again from
 * PlayerServiceManager on each use. The constructor binds the views, starts a Timer that runs a
 * ProgressUpdateTask every 250 ms, and syncs the buttons to the current play state. After that,
 * state changes arrive through statusListener once registerStatusObserver has been called, and
 * onDestroy undoes both the listener and the timer. Clicks map to play, pause, next, opening the
 * full player, or download. Download chooses between a normal download and the VIP high-quality
 * one.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.PlayModeDialog;
import com.soldaren.ui.utils.ProgressUpdateTask;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.DownloadRewardManager;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.cmcc.CmccRingMonthUtil;
import com.soldaren.util.cmcc.CmccVipActivity;
import com.soldaren.util.cmcc.VipRingDownloadManager;
import com.soldaren.util.widget.DownloadChoiceDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.concern.RingList;
import app.listener.PlayerListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.Timer;

/**
 * 播放控制区域：显示当前铃声，以及播放、暂停、下一首和下载按钮
 */
public class PlayControllerView implements View.OnClickListener {

	/**
	 * The container is hidden in the constructor. It is shown only when the service is playing at
	 * construction or later reports STATUS_PLAYING, and no shown code hides it again.
	 */
	private LinearLayout container;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ProgressBar playProgress;
	/**
	 * The spinner shown during STATUS_PREPARING, in place of playProgress and both buttons.
	 */
	private ProgressBar downloadProgress;
	private TextView songName;
	private ImageView cover;

	private Activity activity;
	/**
	 * Lives together with progressTask, from startTimer until stopTimer.
	 */
	private Timer timer;
	private ProgressUpdateTask progressTask;

	private RingList listener;

	private boolean updatesEnabled = true;
	private boolean hasWindowFocus = false;
	/**
	 * Corner radius in pixels for the cover image: 2dp, converted once when the instance is
	 * created.
	 */
	private int cornerRadius = CommonUtils.dp2px(2f);

	private static final String TAG = "PlayControllerView";

	/**
	 * The activity's content view must already contain play_controller_contain and its child
	 * views, because every view is looked up immediately.
	 */
	public PlayControllerView(Activity activity) {
		this.activity = activity;

		container = (LinearLayout) activity.findViewById(R.id.play_controller_contain);
		container.setVisibility(View.GONE);

		playButton = (ImageButton) container.findViewById(R.id.ringitem_play);
		playButton.setOnClickListener(this);

		pauseButton = (ImageButton) container.findViewById(R.id.ringitem_pause);
		pauseButton.setOnClickListener(this);

		container.findViewById(R.id.iv_download_ring).setOnClickListener(this);

		downloadProgress = (ProgressBar) container.findViewById(R.id.ringitem_download_progress);
		playProgress = (ProgressBar) container.findViewById(R.id.play_progress_bar);
		cover = (ImageView) container.findViewById(R.id.ringCover);
		cover.setOnClickListener(this);

		songName = (TextView) container.findViewById(R.id.tv_play_controller_song_text);
		songName.setOnClickListener(this);

		container.findViewById(R.id.iv_play_next).setOnClickListener(this);

		// startTimer creates progressTask and already binds it to playProgress, because
		// playProgress was found above.
		startTimer();

		if (progressTask != null) {
			progressTask.setProgressBar(playProgress);
		}

		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		// The bar becomes visible at construction only when the service reports isPlayingNow;
		// otherwise it waits for a STATUS_PLAYING event.
		if (ps != null && ps.isPlayingNow()) {
			container.setVisibility(View.VISIBLE);

			if (progressTask != null) {
				progressTask.setActive(true);
			}

			RingData curRing = ps.getCurrentRingData();
			String ringName = "";
			if (curRing != null) {
				ringName = curRing.name;
			}
			songName.setText(ringName);
			// Same mapping as statusListener.onRangeChanged. Preparing shows only the spinner,
			// playing shows pause and progress, and each stopped-like state shows play and
			// progress.
			switch (ps.getPlayState()) {
				case PlayerService.STATUS_PREPARING:
					playButton.setVisibility(View.INVISIBLE);
					downloadProgress.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					playProgress.setVisibility(View.INVISIBLE);
					break;
				case PlayerService.STATUS_PLAYING:
					playButton.setVisibility(View.INVISIBLE);
					pauseButton.setVisibility(View.VISIBLE);
					playProgress.setVisibility(View.VISIBLE);
					downloadProgress.setVisibility(View.INVISIBLE);
					break;
				case PlayerService.STATUS_PAUSED:
				case PlayerService.STATUS_COMPLETE:
				case PlayerService.STATUS_STOPPED:
				case PlayerService.STATUS_ERROR:
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					playProgress.setVisibility(View.VISIBLE);
					downloadProgress.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}
		// The cover is refreshed whenever a service exists, even when nothing is playing.
		if (ps != null) {
			onPlayInfo(ps.getPlayMode());

			loadCover(ps);
		}
	}

	/**
	 * Does nothing further when checkAndShowRewardAd returns true. Otherwise it downloads a copy
	 * of the current ring and logs action 21 together with the playing list id, cucid and uid.
	 */
	private void downloadCurrent(PlayerService ps) {
		if (!DownloadRewardManager.getInstance().checkAndShowRewardAd(activity)) {
			if (ps != null) {
				RingData curRing = ps.getCurrentRingData();
				if (curRing != null) {
					RingData ringData = curRing.copy();
					boolean bSuccess = DownloadManager.getInstance(RingDDApp.getAppContext()).downloadSong(activity, ringData);
					if (bSuccess) {
						ToastUtils.show("已添加到我的下载");
						// Only a successful download is reported to the reward manager.
						DownloadRewardManager.getInstance().onDownloaded();
					} else {
						ToastUtils.show("下载失败");
					}

					MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_download");

					String listId = ps.getPlayingListId();
					if (ringData != null) {
						String extra = "&from=" + listId + "&cucid=" + ringData.cucid + "&tuid=" + ringData.uid;
						UserActionLog.logSetRing(ringData.rid, 21, extra);
					}
				}
			} else {
				ToastUtils.show("播放服务异常，下载失败");
			}
		}
	}

	/**
	 * Always calls the VIP download with both flags true and no listener, so completion is not
	 * reported back to this class.
	 */
	private void downloadHighQuality(@android.support.annotation.NonNull RingData ringData) {
		Logger.d(TAG, "download Start : " + ringData);
		ToastUtils.show("开始下载高品质铃声");
		VipRingDownloadManager.getInstance().downloadRing(activity.getApplicationContext(), ringData, true, true, null);
	}

	public void disableUpdates() {
		updatesEnabled = false;
	}

	public void enableUpdates() {
		updatesEnabled = true;
	}

	/**
	 * The service is fetched again on every click, and most branches do nothing when it is null.
	 */
	@Override
	public void onClick(View view) {
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		switch (view.getId()) {
			case R.id.ringitem_play: { // 播放按钮
				if (ps == null) {
					break;
				}

				int playState = ps.getPlayState();
				// Paused resumes in place, error replays the current list from the current index,
				// and any other state calls play().
				if (playState == PlayerService.STATUS_PAUSED) {
					ps.resume();
				} else if (playState == PlayerService.STATUS_ERROR) {
					ps.playFromList(ps.getCurrentList(), ps.getCurrentIndex());
				} else {
					ps.play();
				}
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_play");
				break;
			}
			case R.id.ringitem_pause: // 暂停按钮
				if (ps != null) {
					ps.pause();
					MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_pause");
				}
				break;
			// Tapping the name or the cover does the same thing: log action 20, then open the full
			// player.
			case R.id.tv_play_controller_song_text:
			case R.id.ringCover:
				if (ps != null) {
					RingData ringData = ps.getCurrentRingData();
					if (ringData != null) {
						String extra = "&from=" + ps.getPlayingListId() + "&tuid=" + ringData.uid;
						UserActionLog.logSetRing(ringData.rid, 20, extra);
					}
					DuoPlayerActivity.start(activity);
					MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_name");
				}
				break;
			case R.id.iv_play_next:
				if (ps != null) {
					ps.playNext(true);
					MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_next");
				}
				break;
			case R.id.iv_download_ring: {
				final Activity activity = this.activity;
				final RingData ringData = ps != null ? ps.getCurrentRingData() : null;
				// The choice dialog appears only for a ring with a non-empty cid while cmcc
				// cailing is enabled. Otherwise, including when the service or ring is missing,
				// downloadCurrent runs and shows its own toast for a null service.
				if (ringData != null && !TextUtils.isEmpty(ringData.cid) && CommonUtils.isCmccCailingEnabled()) {
					// 普通铃声，需要弹框让用户选择
					int downloadOnlyVipOn = PrefsUtils.getIntPref(activity, "download_vip_ring_only", 0);
					boolean isVip = ModuleManager.getUserInfoManager().isLoggedIn() && ModuleManager.getUserInfoManager().getUserInfo().isVip();
					// A logged-in VIP whose download_vip_ring_only pref is 1 skips the dialog and
					// gets the high-quality version. The pref defaults to 0.
					if (isVip && downloadOnlyVipOn == 1) {
						downloadHighQuality(ringData);
					} else {
						new DownloadChoiceDialog(activity, new DownloadChoiceDialog.DownloadChoiceListener() {
							@Override
							public void onNormalDownload() {
								// ps is the service fetched when the button was clicked, not when
								// the user picks an option.
								downloadCurrent(ps);
							}

							@Override
							public void onVipDownload() {
								UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
								// A VIP download needs a logged-in user with a phone number.
								// Otherwise the login screen opens in phone-only mode.
								if (ModuleManager.getUserInfoManager().isLoggedIn() &&
										userInfo != null &&
										!TextUtils.isEmpty(userInfo.getPhoneNum())) {
									boolean canSyncMonthState = CmccRingMonthUtil.canSyncMonthState();
									// When canSyncMonthState() is false, the user gets a toast and
									// no VIP check or download follows.
									if (!canSyncMonthState) {
										ToastUtils.show("目前仅移动运营商支持");
										return;
									}

									if (ModuleManager.getUserInfoManager().getUserInfo().isVip()) {
										downloadHighQuality(ringData);
									} else {
										// Non-VIP users are sent to the VIP screen with source tag
										// download instead of receiving a file.
										CmccVipActivity.start(activity, true, 2, "download");
									}
								} else {
									Intent loginIntent = new Intent(activity, UserLoginActivity.class);
									loginIntent.putExtra("extra_phone_only", true);
									activity.startActivity(loginIntent);
								}
							}
						}).show(container);
					}
				} else {
					// 单独下载
					downloadCurrent(ps);
				}
				break;
			}
			case R.id.iv_play_mode:
			case R.id.tv_play_mode: {
				// With BOTTOM gravity, lp.y offsets the wrap-content dialog upward from the bottom
				// edge, here by 50dp.
				Dialog dialog = new PlayModeDialog(activity, R.style.MelnoDexDialog);
				Window win = dialog.getWindow();
				win.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams lp = win.getAttributes();
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.x = 0;
				lp.y = CommonUtils.dp2px(50f);
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				win.setAttributes(lp);
				dialog.show();
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_mode_new");
				break;
			}
			default:
				break;
		}
	}

	private void onPlayInfo(PlayerService.PlayMode mode) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// TODO 什么时候调用，调用的目的是什么？
		Logger.d(TAG, "onWindowFocusChanged: " + hasFocus);
		hasWindowFocus = true;
	}

	/**
	 * Required for the bar to follow play-state changes after construction; onDestroy unregisters
	 * the same listener.
	 */
	public void registerStatusObserver() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, statusListener);
	}

	public void setListener(RingList listener) {
		this.listener = listener;
	}

	/**
	 * Reuses any existing timer and task, and the poll starts immediately at a 250 ms period.
	 * Calling this again while the same task is still scheduled makes Timer.schedule throw
	 * IllegalStateException, so stopTimer must run in between.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (progressTask == null) {
			progressTask = new ProgressUpdateTask();
			if (playProgress != null) {
				progressTask.setProgressBar(playProgress);
			}
		}
		if (timer != null && progressTask != null) {
			Logger.d(TAG, "schedule timer");
			timer.schedule(progressTask, 0, 250);
		}
	}

	/**
	 * Both objects are nulled after cancel, because a cancelled Timer or TimerTask cannot be
	 * scheduled again; the next startTimer therefore builds fresh ones.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	/**
	 * Pairs with registerStatusObserver and with the startTimer call made by the constructor.
	 */
	public void onDestroy() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, statusListener);
		stopTimer();
	}

	/**
	 * A field initialiser runs before the constructor body, so this listener already exists when
	 * registerStatusObserver or onDestroy pass it to ObserverCenter.
	 */
	private PlayerListener statusListener = new PlayerListener() {

		@Override
		public void onPlayModeChanged(PlayerService.PlayMode mode) {
			onPlayInfo(mode);
		}

		@Override
		public void onNoticeShown(String type, int from) {
			Logger.i(TAG, "onSetPlay");
			PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
			if (ps != null) {
				RingCacheData curSong = ps.getCurrentSong();
				// Progress polling is activated and the name updated only when a current song
				// exists, but the cover reloads regardless.
				if (curSong != null) {
					Logger.d(TAG, "show play controller");
					if (progressTask != null) {
						progressTask.setActive(true);
					}
					songName.setText(curSong.name);
				}

				loadCover(ps);
			}
		}

		@Override
		public void onNoticeHidden(String type, int from) {
			// Hiding deactivates the progress task but leaves the timer scheduled.
			if (progressTask != null) {
				progressTask.setActive(false);
			}
		}

		@Override
		public void onRangeChanged(String type, int from, int status) {
			PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
			Logger.d(TAG, "onStatusChange, status:" + status);
			if (ps == null) {
				return;
			}
			// Only STATUS_PLAYING makes the container visible. The other statuses change buttons
			// inside a bar that may still be hidden.
			switch (status) {
				case PlayerService.STATUS_PAUSED:
				case PlayerService.STATUS_COMPLETE:
				case PlayerService.STATUS_STOPPED:
				case PlayerService.STATUS_ERROR:
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					playProgress.setVisibility(View.VISIBLE);
					downloadProgress.setVisibility(View.INVISIBLE);
					break;
				case PlayerService.STATUS_PLAYING:
					container.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.INVISIBLE);
					pauseButton.setVisibility(View.VISIBLE);
					playProgress.setVisibility(View.VISIBLE);
					downloadProgress.setVisibility(View.INVISIBLE);
					break;
				case PlayerService.STATUS_PREPARING:
					playButton.setVisibility(View.INVISIBLE);
					downloadProgress.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					playProgress.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * When there is no current ring, the previous cover is kept. An empty URL sets the bundled
	 * placeholder directly; otherwise the loader shows that placeholder while it fetches the URL
	 * with rounded corners.
	 */
	private void loadCover(PlayerService ps) {
		RingData ringData = ps.getCurrentRingData();
		if (ringData != null) {
			String coverUrl = CommonUtils.getCoverUrl(ringData);
			if (StringUtils.isEmpty(coverUrl)) {
				cover.setImageResource(R.drawable.ic_ring_play_controller_cover);
			} else {
				ImageLoader.loadUrlWithPlaceholder(activity, coverUrl,
						R.drawable.ic_ring_play_controller_cover, cover, cornerRadius);
			}
		}
	}
}
