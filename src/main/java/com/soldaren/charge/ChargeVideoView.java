/*
 * Shows a full-screen video in an overlay window, with a MediaPlayer rendering onto a TextureView.
 * play() stores the path, builds the overlay once with screen-sized dimensions, and shows this
 * view; if the overlay refuses, it starts playback directly. When the texture becomes available, a
 * Surface is wrapped around it and handed to the player, and playback starts asynchronously. Once
 * prepared, the video starts and a 15-second auto-stop is posted. Completion, error, close,
 * change-ring, certain keys and the timer all end in stop(), which detaches the overlay, cancels
 * the timer and halts the player.
 */
package com.soldaren.charge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.core.permissioncompat.guide.WindowOverlay;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpClient2;

import java.io.IOException;

/**
 * 播放视频的 view
 */

class ChargeVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private CustomTextureView textureView;
    /**
     * Created once by initRingHelper and reused for every later play.
     */
    private WindowOverlay ringHelper;

    /**
     * Created lazily by initPlayer from play or onSurfaceTextureAvailable, whichever needs it
     * first; later plays reuse it through reset.
     */
    private MediaPlayer player;
    /**
     * Wraps the current SurfaceTexture; replaced when a new texture arrives and released and
     * cleared when the texture is destroyed.
     */
    private Surface videoSurface;
    private String videoPath;
    /**
     * Holds the result of the last overlay show; stop clears it.
     */
    private boolean playing;
    private Handler handler = new Handler();
    /**
     * Kept so stop can cancel the pending auto-stop before it fires.
     */
    private Runnable stopRunnable;

    public ChargeVideoView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.layout_duo_charge_video_view, this);
        textureView = (CustomTextureView) findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
        ImageView closeButton = (ImageView) findViewById(R.id.closeButton);
        TextView changeRing = (TextView) findViewById(R.id.changeRing);
        changeRing.setOnClickListener(v -> onChangeClicked(context, v));

        // 如果 status bar 透明，则状态栏空出 statusbar 高度
        // 避免控件和状态栏重叠
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) changeRing.getLayoutParams();
        int height = CommonUtils.getStatusBarHeight(context);
        // Pushes the button below the status bar, for example a margin of 16 plus a status bar of
        // 24 gives 40.
        layoutParams.topMargin += height;
        changeRing.setLayoutParams(layoutParams);

        // The close button gets the same offset as extra top padding, so its icon moves down while
        // its tap area grows rather than shifting.
        closeButton.setPadding(closeButton.getPaddingLeft(), closeButton.getPaddingTop() + height,
                closeButton.getPaddingRight(), closeButton.getPaddingBottom());
        closeButton.setOnClickListener(v -> onCloseClicked(v));

        // 防止事件传递
        setClickable(true);

        // Touch-mode focus lets this view receive key events, which onBackKey depends on.
        setFocusableInTouchMode(true);
        setOnKeyListener((v, keyCode, event) -> onBackKey(v, keyCode, event));
    }

    @NonNull
    private DisplayMetrics getRealDisplayMetrics(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        // getRealMetrics (API 17+) counts system decorations such as the navigation bar, while
        // getMetrics covers only the app area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        return metrics;
    }

    // 浮层窗口的 flags，API 19 及以上另加透明状态栏和导航栏
    private int getWindowFlags() {
        // On API 19+, translucent status and navigation bars replace FLAG_FULLSCREEN and
        // FLAG_IGNORE_CHEEK_PRESSES so the video draws beneath the bars; the constructor's
        // status-bar offset keeps the controls clear of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }

        return WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }

    /**
     * Returns the longer side in either rotation, so 1080x1920 and 1920x1080 both give 1920.
     */
    private int getMaxScreenSize(@NonNull Context context) {
        DisplayMetrics displayMetrics = getRealDisplayMetrics(context);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if (width < height) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        return width;
    }

    /**
     * Returns the shorter side, so both 1080x1920 and 1920x1080 give 1080.
     */
    private int getMinScreenSize(@NonNull Context context) {
        DisplayMetrics displayMetrics = getRealDisplayMetrics(context);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if (width >= height) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        return width;
    }

    private void initPlayer() {
        // Each call builds a new player whose prepared, error and completion callbacks forward to
        // this view's handlers.
        player = new MediaPlayer();
        player.setOnPreparedListener(
                mp -> {
                    ChargeVideoView.this.onPlayerPrepared(mp);
                }
        );
        player.setOnErrorListener(
                (mp, what, extra) -> {
                    return ChargeVideoView.this.onPlayerError(mp, what, extra);
                }
        );
        player.setOnCompletionListener(
                mp -> {
                    ChargeVideoView.this.onPlayerCompletion(mp);
                }
        );
    }

    private void initRingHelper(Context context) {
        if (ringHelper == null) {
            ringHelper = new WindowOverlay(context).setGravity(Gravity.CENTER)
                    .setFlags(getWindowFlags());
            int min = getMinScreenSize(context);
            int max = getMaxScreenSize(context);
            // Passes the short side first and the long side second, a portrait shape that matches
            // play's refusal in landscape; if either value is zero, the overlay keeps its own
            // size.
            if (min > 0 && max > 0) {
                ringHelper.setSize(min, max);
            }
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        // Reached only after prepareAsync in startPlayback finishes, so start is valid here.
        mp.start();
        stopRunnable = () -> stop();
        // Stops after 15000 ms even if the video is longer; the reference is kept so stop can
        // cancel it.
        handler.postDelayed(stopRunnable, 15000);
    }

    private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        stop();
        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener, which calls stop again.
        return false;
    }

    private void onPlayerCompletion(MediaPlayer mp) {
        stop();
    }

    private void onChangeClicked(Context context, View v) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("change_charge", true);
        // NEW_TASK is needed because the constructor's context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        stop();
        HttpClient2.logEvent("play_charge", "change");
    }

    private void onCloseClicked(View v) {
        stop();
    }

    private boolean onBackKey(View v, int keyCode, KeyEvent event) {
        // Checks both the listener's keyCode and the event's own key code. The listener fires for
        // key down and key up alike, so stop can run for each; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS) {
            stop();
            return true;
        }
        return false;
    }

    private void startPlayback() {
        try {
            // reset returns the player to the idle state, so setDataSource is accepted whatever
            // state an earlier play left it in; playback actually starts later, in
            // onPlayerPrepared.
            player.reset();
            player.setDataSource(videoPath);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopPlayback() {
        player.stop();
        player.reset();
        // Detaching the surface means the player no longer holds videoSurface, which
        // onSurfaceTextureAvailable or onSurfaceTextureDestroyed may release next.
        player.setSurface(null);
    }

    /**
     * Dismisses the overlay and cancels the auto-stop. The player itself is halted by
     * stopPlayback, here and from onDetachedFromWindow or onSurfaceTextureDestroyed.
     */
    public void stop() {
        if (ringHelper != null) {
            ringHelper.detach();
            // playing is cleared only inside this branch, so it stays unchanged if no overlay was
            // ever created.
            playing = false;
        }

        if (stopRunnable != null) {
            handler.removeCallbacks(stopRunnable);
        }

        if (player != null) {
            stopPlayback();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Halts playback whenever this view leaves its window, including after the overlay is
        // detached.
        stopPlayback();

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player may already exist from play's fallback path or from an earlier texture.
        if (player == null) {
            initPlayer();
        }

        if (videoSurface != null) {
            // The old Surface is released before a new one wraps the fresh texture, so only one
            // Surface is alive at a time.
            videoSurface.release();
        }
        videoSurface = new Surface(surface);
        player.setSurface(videoSurface);
        // When the overlay shows this view, playback starts here rather than in play, because only
        // now is there a surface to render to.
        startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is stopped before the Surface it renders into is released.
        stopPlayback();
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // True lets TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void play(String videoPath, float aspect) {
        Configuration configuration = getContext().getResources().getConfiguration();
        if (configuration == null) {
            return;
        }

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏状态下不显示
            return;
        }

        // Stored so the later onSurfaceTextureAvailable call can load it.
        this.videoPath = videoPath;
        if (ringHelper == null) {
            initRingHelper(getContext());
        }

        // Aspect is set before show so the first layout of the texture uses it.
        textureView.setAspect(aspect);
        // show reports whether the overlay accepted the view; that result decides which path
        // starts playback.
        playing = ringHelper.show(this);

        if (!playing) {
            if (player == null) {
                initPlayer();
            }
            // 浮层没有显示时，由 player 播放视频
            startPlayback();
        }
    }
}
