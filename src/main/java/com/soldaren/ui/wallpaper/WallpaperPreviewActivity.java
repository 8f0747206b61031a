/*
 * Shows a full-screen looping preview of a video wallpaper and lets the user apply it through
 * LiveWallpaperSetter. Launching pauses the background PlayerService if it is playing and passes
 * that state along, so onDestroy can resume it. onCreate reads the intent extras, creates an
 * AliPlayer and starts preparing it, then binds the views. Playback starts only once the player is
 * prepared and the activity is resumed; the player is released whenever its TextureView surface is
 * destroyed and is recreated when a new surface appears. WallpaperPreviewLayout animates entry and
 * exit and reports back through the AnimationListener callbacks.
 */
package com.soldaren.ui.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.utils.WallpaperSuccessDialog;
import com.soldaren.util.DirManager;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.RingActionReporter;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.util.widget.SurfaceTextureAdapter;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.WallpaperPreviewLayout;
import com.soldaren.util.widget.listvideo.ListVideoManager;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;

import app.core.base.log.Logger;

public class WallpaperPreviewActivity extends AppCompatActivity implements WallpaperPreviewLayout.AnimationListener {
    private final static String TAG = "WallpaperPreviewActivit";

    private static final String EXTRA_RING_DATA = "extra_ring_data";
    private static final String EXTRA_LIST_ID = "extra_list_id";
    private static final String EXTRA_PLAYER_STATE = "extra_player_state";
    private static final String EXTRA_COMPACT_STATUS_BAR = "extra_compact_status_bar";
    private static final String EXTRA_INIT_RECT = "extra_init_rect";

    private WallpaperPreviewLayout previewLayout;
    private CustomTextureView textureView;
    private View setButton;

    private RingData ringData;
    private String listId;
    /**
     * 启动此页面时的播放状态, 以便于页面关闭时恢复之前的播放状态
     */
    private int playerState;
    /**
     * 状态栏是否为紧凑模式
     */
    private boolean compactStatusBar;
    /**
     * Together with resumed, gates player.start(): whichever of onPrepared and onResume happens
     * second starts playback.
     */
    private boolean playerPrepared;
    private boolean resumed;

    /**
     * Null between a surface being destroyed and the next one becoming available, when a fresh
     * player is created.
     */
    private AliPlayer player;

    /**
     * Created on the first tap of the set button and kept, so onActivityResult can forward the
     * picker result to it.
     */
    private LiveWallpaperSetter downloader;
    private ProgressDialog progressDialog;
    private WallpaperSuccessDialog ratingDialog;

    private TextureView.SurfaceTextureListener surfaceListener = new SurfaceTextureAdapter() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.debug(TAG, "onSurfaceTextureAvailable: ");
            // The player is created in onCreate, and again for a new texture after the last one
            // went away with its player.
            if (player == null) {
                initPlayer();
            }
            player.setSurface(new Surface(surface));
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.debug(TAG, "onSurfaceTextureDestroyed: ");
            // Releasing means a returning surface gets a new player that prepares the source
            // again; clearing playerPrepared stops onResume from starting that player before it
            // reports prepared.
            if (player != null) {
                player.setSurface(null);
                player.stop();
                player.release();
                player = null;
                playerPrepared = false;
            }
            // The returned value tells the TextureView whether it should release the
            // SurfaceTexture itself.
            return super.onSurfaceTextureDestroyed(surface);
        }
    };

    public static void launch(@NonNull Context ctx, @NonNull RingData data) {
        // Opens with an empty list ID, no start rectangle and a compact status bar.
        launchWithOptions(ctx, data, "", true);
    }

    public static void launchWithRect(@NonNull Context ctx, @NonNull RingData data, String listId, Rect initRect, boolean compactStatus) {
        Intent intent = new Intent(ctx, WallpaperPreviewActivity.class);
        // Needed when ctx is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_RING_DATA, data);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_COMPACT_STATUS_BAR, compactStatus);

        if (initRect != null) {
            intent.putExtra(EXTRA_INIT_RECT, initRect);
        }

        // Records the playback state and pauses the service before starting, so onDestroy resumes
        // it only if it was playing.
        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        if (service != null) {
            int state = service.getPlayState();
            intent.putExtra(EXTRA_PLAYER_STATE, state);
            if (state == PlayerService.STATUS_PLAYING) {
                service.pause();
            }
        }
        ctx.startActivity(intent);
    }

    public static void launchWithOptions(@NonNull Context ctx, @NonNull RingData data, String listId, boolean compactStatus) {
        launchWithRect(ctx, data, listId, null, compactStatus);
    }

    @Override
    public void finish() {
        super.finish();
        // Window transitions are turned off here and in onCreate; WallpaperPreviewLayout runs its
        // own enter and exit animations.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onPreviewHide() {
        if (player != null) {
            player.pause();
        }
        if (setButton != null) {
            setButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Passes the live wallpaper picker result to the setter, which ignores other request
        // codes.
        if (downloader != null) {
            downloader.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null) {
            // Back starts the exit animation instead of finishing at once; finishing is left to
            // the layout's listener callbacks, such as onClose.
            previewLayout.startExitAnimation();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_wallpaper_preview);
        // initData must run first, because initPlayer reads ringData for the video URL and
        // initViews reads its aspect and cover. The player starts preparing before any surface
        // exists; the surface is attached later, when the TextureView reports it.
        initData();
        initPlayer();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Undoes the pause made in launchWithRect, but only if the service was playing at launch.
        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        if (service != null && playerState == PlayerService.STATUS_PLAYING) {
            service.resume();
        }
        if (downloader != null) {
            downloader.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Clearing resumed stops a late onPrepared from starting playback while the activity is
        // paused.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (player != null && playerPrepared) {
            player.start();
        }
    }

    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(this);
        CacheConfig config = new CacheConfig();
        config.mEnable = true;
        config.mMaxDurationS = 100;
        config.mDir = DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID);
        config.mMaxSizeMB = 800;

        player.setCacheConfig(config);
        // 设置循环播放
        player.setLoop(true);
        // 硬解码
        player.enableHardwareDecoder(true);

        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // If the activity is not in front, starting is left to onResume.
                WallpaperPreviewActivity.this.playerPrepared = true;
                if (resumed) {
                    player.start();
                }
            }
        });

        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Logger.debug(TAG, "onError: " + errorInfo.getMsg() + ", extra: " + errorInfo.getCode());
            }
        });
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Logger.debug(TAG, "onCompletion: ");
            }
        });

        // Preparation begins here with no surface yet; the surface listener supplies one later.
        prepareDataSource();
    }

    private void initViews() {
        previewLayout = findViewById(R.id.previewLayout);
        setButton = findViewById(R.id.setButton);

        // 从列表传过来的封面初始区域，为空则由 ListVideoManager 提供
        Rect initRect = getIntent().getParcelableExtra(EXTRA_INIT_RECT);
        if (initRect == null) {
            initRect = new Rect();
            ListVideoManager.getInstance().getVisibleRect(initRect);
        }
        previewLayout.setCompactStatusBar(compactStatusBar);
        previewLayout.setInitRect(initRect);

        textureView = findViewById(R.id.textureView);
        Logger.debug(TAG, "initViews: " + ringData.aspect);
        textureView.setAspect(ringData.aspect);

        VideoCoverImageView coverImage = findViewById(R.id.coverImage);
        coverImage.setAspect(ringData.aspect);

        // Posted so the enter animation starts after the layout has been attached and laid out.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                previewLayout.startEnterAnimation();
            }
        });
        ImageLoader.loadUrlWithErrorOptions(this, ringData.getVideoCoverUrl(), coverImage, R.color.bkg_black);
    }

    private void initDownloader() {
        if (downloader == null) {
            // Maps each setter stage to the UI: dialog text during download and apply, a toast on
            // errors or denied permission, and the success dialog on completion.
            downloader = new LiveWallpaperSetter().setListener(new LiveWallpaperSetter.WallpaperSetterListener() {
                @Override
                public void onDownloadProgress(float progress) {
                    // A progress of 0.25 shows "下载中 25%"; the cast truncates, so 0.999 shows 99%.
                    showProgress("下载中 " + (int) (progress * 100) + "%");
                }

                @Override
                public void onDownloadStart() {
                    showProgress("开始下载视频");
                }

                @Override
                public void onApplyStart() {
                    showProgress("壁纸设置中");
                }

                @Override
                public void onApplyPrepared() {
                    dismissProgress();
                }

                @Override
                public void onApplySuccess() {
                    showRatingDialog();
                }

                @Override
                public void onPermissionDenied() {
                    ToastUtils.show("设置壁纸需要(存储)权限保存视频文件");
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    ToastUtils.show(msg);
                }
            });
        }
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    private void prepareDataSource() {
        UrlSource source = new UrlSource();
        source.setUri(ringData.getVideoUrl());
        player.setDataSource(source);
        player.prepare();
    }

    private void reportWallpaperAction() {
        if (ringData == null) {
            return;
        }
        // Builds a query-style tag: listId "hot" and uid 42 give "&from=hot&tuid=42"; launch()
        // passes an empty listId, giving "&from=&tuid=42".
        String tag = "&from=" + listId + "&tuid=" + ringData.uid;
        UserActionLog.logSetRing(ringData.rid, 26, tag);
    }

    private void bindListeners() {
        textureView.setSurfaceTextureListener(surfaceListener);
        previewLayout.setAnimationListener(this);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the first tap and then reused, so its applying flag turns a repeated
                // tap during a download or apply into an error toast.
                if (downloader == null) {
                    initDownloader();
                }
                downloader.setWallpaper(WallpaperPreviewActivity.this, ringData.getVideoUrl());
            }
        });
        findViewById(R.id.backButton).setOnClickListener(this::onBackButtonClick);
    }

    private void showRatingDialog() {
        AdStatistics.report("6");
        reportWallpaperAction();
        // Both reports above run on every success; this check only prevents a second dialog from
        // being stacked.
        if (ratingDialog != null && ratingDialog.isShowing()) {
            return;
        }
        ratingDialog = new WallpaperSuccessDialog(this);
        ratingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                RingActionReporter.report(WallpaperPreviewActivity.this, ringData, 6);
            }
        });
        ratingDialog.show();
    }

    private void showProgress(String progress) {
        // Created once and reused; later calls only change the message and show the dialog again
        // if it was hidden.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", progress);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(progress);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            ringData = intent.getParcelableExtra(EXTRA_RING_DATA);
            listId = intent.getStringExtra(EXTRA_LIST_ID);
            playerState = intent.getIntExtra(EXTRA_PLAYER_STATE, PlayerService.STATUS_STOPPED);
            // Without a player state extra, the state defaults to STATUS_STOPPED, so onDestroy
            // resumes nothing; the status bar defaults to compact.
            compactStatusBar = intent.getBooleanExtra(EXTRA_COMPACT_STATUS_BAR, true);
        }
        // Every later step reads ringData, so a launch without it fails immediately.
        if (ringData == null) {
            throw new IllegalArgumentException("RingData must not be null !");
        }
    }
}
