/*
 * Plays one local video full screen in a loop and lets the user turn its audio into a ringtone.
 * start passes the LocalVideoBean as an intent extra. Playback begins only once the TextureView's
 * surface exists, through startPlayback and prepareAndPlay, and it starts or pauses with the
 * resumed flag kept by onResume and onPause. Ringtone extraction runs on a background thread and
 * reports back through PlayerHandler on the main thread, which either hands the MP3 to
 * SystemRingtoneUtils or just closes the progress dialog. One play log is sent, at the first
 * completion or on destroy.
 */
package com.soldaren.ui.video.local;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.core.base.log.Logger;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.makevideo.media.AudioExtractor;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.settings.WallpaperSettings;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;

public class LocalVideoPlayActivity extends SwipeBackActivity implements TextureView.SurfaceTextureListener {
	private static final String TAG = "LocalVideoPlayActivity";
	private static final String EXTRA_LOCAL_VIDEO = "local_video";
	/**
	 * Also exposed as PlayerHandler.MSG_FAILED, so both names refer to the same message.
	 */
	private static final int MSG_FAILED_SPAN = 2;
	private static final int MSG_RESERVED = 3;
	private CustomTextureView textureView;
	private LocalVideoBean localVideo;
	private MediaPlayer mediaPlayer;
	private boolean resumed = false; // 该页面是否处于 resume 状态
	/**
	 * Set by the first sendPlayLog so the log goes out once per activity, even though playback
	 * loops.
	 */
	private boolean playLogSent = false;
	private ProgressDialog progressDialog;
	private PlayerHandler handler;
	private Surface videoSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_local_video_play);
		handler = new PlayerHandler(this);

		// Stops any ring audio playing in PlayerService so it does not play over the video.
		stopRingPlayback();
		readIntent();

		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent before the player is released because the log reads its current position and
		// duration; nothing is sent if a completion already logged.
		sendPlayLog(true);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Restarts a player paused in onPause. If the surface is not ready yet, mediaPlayer is
		// still null and onPrepared starts playback later instead.
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// 准备播放数据
		startPlayback(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Releases the Surface that startPlayback wrapped around this texture.
		if (videoSurface != null) {
			videoSurface.release();
			videoSurface = null;
		}
		// Returning true means the view releases the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	private void startPlayback(SurfaceTexture texture) {
		mediaPlayer = new MediaPlayer();
		videoSurface = new Surface(texture);
		mediaPlayer.setSurface(videoSurface);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.log(TAG, "play prepared ");
				// Starts only while the activity is resumed; otherwise onResume starts the
				// prepared player later.
				if (resumed) {
					mp.start();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Logger.log(TAG, "play completion");
				// Logs the first finished play, then re-prepares the same file, which makes the
				// video loop.
				sendPlayLog(false);
				prepareAndPlay();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.log(TAG, "play error what - " + what + " , extra - " + extra);
				// Returning false makes MediaPlayer also call the completion listener, which
				// re-prepares the file.
				return false;
			}
		});

		prepareAndPlay();
	}

	private void readIntent() {
		localVideo = getIntent().getParcelableExtra(EXTRA_LOCAL_VIDEO);
		Logger.log(TAG, "local video : " + localVideo);
	}

	private void stopRingPlayback() {
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		if (ps != null && ps.isPlayingNow()) {
			ps.stopPlayback();
		}
	}


	private float getVideoAspectRatio() {
		FileUtils2.VideoDimensions dimensions = FileUtils2.getVideoDimensions(localVideo.getPath());
		float width = dimensions.width;
		float height = dimensions.height;
		float aspect = 0;
		// The ratio is height over width, e.g. 1080 wide by 1920 high gives about 1.78; a zero
		// width yields 0.
		if (width != 0) {
			aspect = height / width;
		}
		return aspect;
	}


	private void setupViews() {
		textureView = (CustomTextureView) findViewById(R.id.local_video_texture);
		textureView.setSurfaceTextureListener(this);

		View back = findViewById(R.id.button_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View tvSet = findViewById(R.id.local_video_set);
		// The set-as-ringtone button is shown and wired only from Jelly Bean MR2 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			tvSet.setVisibility(View.VISIBLE);
			tvSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(LocalVideoPlayActivity.this, "click_local_video_set_ringtone");
					extractRingtone(localVideo.getPath());
				}
			});
		} else {
			tvSet.setVisibility(View.GONE);
		}

		float aspect = getVideoAspectRatio();
		textureView.setAspect(aspect);
	}

	private void extractRingtone(@NonNull final String path) {
		showProgress();
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				// The Base64 of the video path becomes the file name, so the same video always
				// maps to the same MP3 and a file from an earlier extraction is reused without
				// extracting again.
				String name = CommonUtils.base64Encode(path);
				String ringtonePath = DirManager.getDirPath(DirManager.RINGTONE_DIR_ID) + name + ".mp3";
				try {
					File file = new File(ringtonePath);
					boolean exist = file.exists();
					if (!exist) {
						exist = AudioExtractor.extractAudio(path, ringtonePath);
					}

					if (exist) {
						RingData r = new MakeRingData();
						r.localPath = ringtonePath;
						r.artist = "铃声多多";
						r.name = name;
						r.duration = localVideo.getDuration();

						// The result goes through the main-thread handler because the dialog and
						// the ringtone setting are UI work.
						Message message = handler.obtainMessage();
						message.obj = r;
						message.what = PlayerHandler.MSG_RINGTONE_READY;
						handler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached when extraction did not produce the file or threw; the handler then only
				// dismisses the dialog.
				handler.sendEmptyMessage(MSG_FAILED_SPAN);
			}
		});
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * are ignored once it is collected, and onDestroy removes pending ones.
	 */
	private static class PlayerHandler extends Handler {
		static final int MSG_RINGTONE_READY = 1;
		static final int MSG_FAILED = MSG_FAILED_SPAN;
		private final WeakReference<LocalVideoPlayActivity> activityRef;

		private PlayerHandler(LocalVideoPlayActivity activity) {
			super(Looper.getMainLooper());
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LocalVideoPlayActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_RINGTONE_READY:
						activity.onRingtoneReady((MakeRingData) msg.obj);
						break;

					case MSG_FAILED:
						activity.dismissProgress();
						break;
				}
			}
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	private void prepareAndPlay() {
		// A completion that arrives while the activity is finishing does not restart the player.
		if (isFinishing()) {
			return;
		}

		try {
			// reset returns the player to the idle state so setDataSource can be called again on
			// each loop.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(localVideo.getPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
			}
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendPlayLog(boolean quitPlay) {
		if (mediaPlayer != null && !playLogSent) {
			playLogSent = true;
			// Example: position 5000 and duration 30000 on quit give
			// &rid=&curpos=5000&duration=30000&from=local&quitplay=1.
			String extInfo = "&rid=&curpos=" + mediaPlayer.getCurrentPosition() + "&duration=" + mediaPlayer.getDuration();
			extInfo += "&from=local";
			if (quitPlay) {
				extInfo += ("&quitplay=1");
			}
			Logger.log(TAG, "sendPlayVideoLog: " + extInfo);
			HttpClient2.sendLogAsync("play_video", "success", extInfo);
		}
	}

	private void onRingtoneReady(MakeRingData ring) {
		// The dialog is dismissed first so it closes even when the activity is finishing or the
		// result is null.
		dismissProgress();
		if (isFinishing() || ring == null) {
			return;
		}

		SystemRingtoneUtils.setAsRingtone(this, ring, EXTRA_LOCAL_VIDEO);
	}

	private void setAsWallpaper() {
		String path = localVideo.getPath();
		if (StringUtils.isEmpty(path)) {
			return;
		}

		WallpaperSettings.setValue(this,
				"wp_data", path);
		if (!WallpaperSettings.isLiveWallpaperSet(this,
				LiveWallpaperService.class.getName())) {
			WallpaperSettings.startLiveWallpaperPicker(this, getPackageName(),
					LiveWallpaperService.class.getName());
		} else {
			UserActionLog.logSetVideo(localVideo.getId() + "", 5, "&from=" + "local");
			MobclickAgent.onEvent(this, "local_video_usage", "Wallpaper");
			showSetSuccess();
		}
	}

	private void showSetSuccess() {
		Toast toast = Toast.makeText(this.getApplicationContext(), "设置成功", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * The bean travels as a Parcelable extra under EXTRA_LOCAL_VIDEO and is read back by
	 * readIntent in onCreate.
	 */
	public static void start(@NonNull Context context, @NonNull LocalVideoBean bean) {
		Intent intent = new Intent(context, LocalVideoPlayActivity.class);
		intent.putExtra(EXTRA_LOCAL_VIDEO, bean);
		context.startActivity(intent);
	}

	public void showProgress() {
		// The dialog is created once and shown again for later extractions.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "音频提取中...");
		} else {
			progressDialog.show();
		}
	}
}
