package com.soldaren.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.SetRingV2Dialog;
import com.soldaren.ui.sheet.MideRexSelectDialog;
import com.soldaren.ui.video.SameRingVideoActivity;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.DownloadRewardManager;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.ShareHelper;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.ToastUtils;

import app.module.ModuleManager;

/**
 * The full player: a DuoPlayerView bound to the playing ring through a RingPlaylistObserver, and
 * the actions its buttons ask for (download, add, set, ringback tone, share, record a video).
 * Extra "tab": 1 (lyrics) or 2 (comments) opens with the comment list in view.
 */
public class DuoPlayerActivity extends AppCompatActivity {
	private static final String EXTRA_TAB = "tab";
	public static final int TAB_LYRIC = 1;
	public static final int TAB_COMMENT = 2;

	private DuoPlayerView playerView;
	private RingPlaylistObserver playlistObserver;
	private MideRexSelectDialog sheetDialog;
	/** The play context sheetDialog was created with. */
	private String sheetPlayContext;
	/** The ring the screen's actions apply to. */
	private RingData currentRing;

	public static void start(Context context) {
		start(context, 0);
	}

	public static void start(Context context, int tab) {
		Intent intent = new Intent(context, DuoPlayerActivity.class);
		intent.putExtra(EXTRA_TAB, tab);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The player draws under the status bar; DuoPlayerView moves its bars below it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_duo_player);
		playerView = findViewById(R.id.playerView);
		bindListeners();

		playlistObserver = new RingPlaylistObserver(false);
		playlistObserver.register();
		playlistObserver.addRingListener(ring -> setCurrentRing(ring, true));
		playlistObserver.addModeListener(playerView);
		playlistObserver.addStatusListener(playerView);

		// The pager adds its pages on the first layout, so the tab is handled after it.
		final Intent intent = getIntent();
		playerView.post(() -> handleTab(intent));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleTab(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		if (service != null) {
			service.setUiPlaying(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		if (service != null) {
			service.setUiPlaying(false);
		}
	}

	@Override
	protected void onDestroy() {
		playlistObserver.unregister();
		if (sheetDialog != null) {
			sheetDialog.releaseObservers();
		}
		super.onDestroy();
	}

	/**
	 * @param updateView whether the player view shows the ring too; false when the view already
	 *                   follows the playing ring and only the actions move to this one.
	 */
	public void setCurrentRing(RingData ring, boolean updateView) {
		currentRing = ring;
		if (updateView) {
			playerView.onRingChanged(ring);
		}
	}

	private void handleTab(Intent intent) {
		int tab = intent == null ? 0 : intent.getIntExtra(EXTRA_TAB, 0);
		if (tab == TAB_LYRIC || tab == TAB_COMMENT) {
			PlayerCoverFragment cover = findCoverFragment();
			if (cover != null) {
				cover.showComments();
			}
		}
	}

	private PlayerCoverFragment findCoverFragment() {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag(DuoPlayerView.fragmentTag(R.id.testViewPager, DuoPlayerView.TAB_RINGTONE));
		return fragment instanceof PlayerCoverFragment ? (PlayerCoverFragment) fragment : null;
	}

	private void bindListeners() {
		playerView.setOnBackButtonClickListener(this::finish);
		playerView.setOnDownloadClickListener((ring, view) -> download(ring));
		playerView.setOnAdditionClickListener((ring, playContext) -> addToSheet(ring, playContext));
		playerView.setOnSetButtonClickListener((ring, playContext) ->
				new SetRingV2Dialog(this, ring, playContext).show());
		playerView.setOnCailingClickListener((ring, playContext) ->
				new CailingSetHelper(this).setCailing(ring, playContext));
		playerView.setOnSimpleControllerListener(() -> {
			PlayerCoverFragment cover = findCoverFragment();
			if (cover != null) {
				cover.showCover();
			}
		});
		playerView.setOnShareButtonListener(() -> {
			if (currentRing != null) {
				ShareHelper.getInstance().showRingShareBoardFrom(this, currentRing, getPlayingListId());
			}
		});
		playerView.setOnRecordButtonListener(() -> {
			if (currentRing != null) {
				SameRingVideoActivity.start(this, currentRing, getPlayingListId());
			}
		});
	}

	private String getPlayingListId() {
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		return service == null ? "" : service.getPlayingListId();
	}

	private void download(RingData ring) {
		if (DownloadRewardManager.getInstance().checkAndShowRewardAd(this)) {
			return;
		}
		RingData copy = ring.copy();
		if (DownloadManager.getInstance(RingDDApp.getAppContext()).downloadSong(this, copy)) {
			ToastUtils.show("已添加到我的下载");
			DownloadRewardManager.getInstance().onDownloaded();
		} else {
			ToastUtils.show("下载失败");
		}
		UserActionLog.logSetRing(copy.rid, 21, "&from=" + getPlayingListId() + "&cucid=" + copy.cucid
				+ "&tuid=" + copy.uid);
	}

	private void addToSheet(RingData ring, String playContext) {
		if (sheetDialog == null || !TextUtils.equals(sheetPlayContext, playContext)) {
			if (sheetDialog != null) {
				sheetDialog.releaseObservers();
			}
			sheetPlayContext = playContext;
			sheetDialog = new MideRexSelectDialog(this, true, playContext)
					.setOnSelectListener(rings -> {
						if (rings != null && !rings.isEmpty()) {
							ModuleManager.getUserListManager().addRingToList(rings.get(0), "favorite_ring_list");
							ToastUtils.show(getString(R.string.add_favorite_suc));
						}
					});
		}
		sheetDialog.setRingData(ring).show();
	}
}
