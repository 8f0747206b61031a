/*
 * Shows a two-column grid of videos made with one ring and lets the user record a new video over
 * that ring's audio. onCreate reads the ring from the intent, builds the views, registers a
 * recording listener with DuoSVideoSdk and a list observer, then requests the first page. Loaded
 * pages come back through listObserver, which refreshes the adapter, the load-more footer and
 * which container is visible. A record tap finds a local audio file (cache record, then cache-dir
 * mp3, then a download) and continues to the permission check, which either starts recording or
 * goes through dialogs and a runtime request. onDestroy unregisters the observer and listener and
 * pauses and detaches any download.
 */
package com.soldaren.ui.video;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.duosvideo.DuoSVideoSdk;
import com.soldaren.ringtone.duosvideo.PipelineListener;
import com.soldaren.ui.makevideo.SvideoOptionImpl;
import com.soldaren.ui.utils.PermissionDialog;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.ui.video.vivo.VivoPermissionHelper;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ListLoadListener;
import app.concern.RingList;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ring to show must arrive in the intent under EXTRA_RING_DATA; without it the activity
 * finishes in onCreate.
 */
public class SameRingVideoActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Extra keys written by start and read back in onCreate.
     */
    private final static String EXTRA_RING_DATA = "ring_data";
    private final static String EXTRA_LIST_ID = "list_id";

    /**
     * Passed when the settings screen is opened after a permission has been permanently denied.
     */
    private final static int REQUEST_CODE_RECORD = 1012;

    private RingData ringData;
    private String listId;

    private RecyclerView recyclerView;
    private VideoHomeAdapter videoAdapter;
    private RingList videoList;
    private TextView videoCountView;

    private TextView recordButton;
    private TextView outRecordButton;
    private FrameLayout loadingEmptyContainer;
    private LinearLayout emptyContainer;
    private ProgressBar progressBar;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LoadMoreView loadMoreView;
    private LoadingDialog progressDialog;

    /**
     * The listener and task are created on the first download and reused by later ones, then
     * cleared in onDestroy.
     */
    private DownloadListener downloadListener;
    private BaseDownloadTask downloadTask;

    /**
     * Registered with DuoSVideoSdk in onCreate and removed in onDestroy, so the pair must stay
     * balanced.
     */
    private PipelineListener videoMaker;

    /**
     * Storage state taken in checkPermissionsAndRecord before any request; the later steps compare
     * against it to decide whether to call PermissionHelper.onStoragePermissionGranted.
     */
    private boolean hasStoragePermission;

    public static void start(Context context, RingData ringData, String listId) {
        Intent starter = new Intent(context, SameRingVideoActivity.class);
        starter.putExtra(EXTRA_RING_DATA, ringData);
        starter.putExtra(EXTRA_LIST_ID, listId);
        context.startActivity(starter);
    }

    /**
     * Holds the activity only through a WeakReference, so a download that outlives the screen does
     * not keep it reachable; each callback does nothing once the activity is gone.
     */
    private static class DownloadListener extends FileDownloadSampleListener {
        private final WeakReference<SameRingVideoActivity> activityRef;

        public DownloadListener(SameRingVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            SameRingVideoActivity activity = activityRef.get();
            if (activity != null) {
                // Continues with getLocalMp3Path, which is the same path startDownload wrote to,
                // so the finished file is the one handed to recording.
                activity.dismissProgress();
                activity.checkPermissionsAndRecord(activity.ringData.rid, activity.ringData.name, activity.getLocalMp3Path());
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            SameRingVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgress();
                // Only the dialog is closed and a failure toast shown; the user can tap record
                // again to retry.
                ToastUtils.showToast("铃声下载失败");
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.jaeger.library.StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
        // The status bar is set to white above, so dark icons are requested on API 23 and up,
        // except in dark mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_same_ring_video);

        Intent intent = getIntent();
        if (intent != null) {
            ringData = intent.getParcelableExtra(EXTRA_RING_DATA);
            listId = intent.getStringExtra(EXTRA_LIST_ID);
        }

        // Returning here keeps all later setup, including view lookups and registrations, from
        // running with no ring.
        if (ringData == null) {
            finish();
            return;
        }

        String name = ringData.name;
        String cover = CommonUtils.getCoverUrl(ringData);
        TextView ringName = findViewById(R.id.ringName);
        ImageView imageView = findViewById(R.id.ringCover);
        ringName.setText(name);
        ImageLoader.loadUrlWithPlaceholder(this, cover,
                R.drawable.shape_duo_player_ring_list_cover_placehold, imageView,
                CommonUtils.dp2px(4.0F));
        recordButton = findViewById(R.id.recordButton);
        outRecordButton = findViewById(R.id.outRecordButton);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        // Must run after ringData is set, because the RingList is built from ringData.rid, and
        // before loadMoreVideos, which uses videoList and recyclerView.
        initRecyclerView();
        emptyContainer = findViewById(R.id.emptyContainer);
        progressBar = findViewById(R.id.progressBar);
        loadingEmptyContainer = findViewById(R.id.loadingEmptyContainer);
        videoCountView = findViewById(R.id.videoCount);

        bindListeners();

        videoMaker = new SvideoOptionImpl();
        DuoSVideoSdk.addListener(videoMaker);

        // Requests the first page; its result is delivered to listObserver rather than returned
        // here.
        loadMoreVideos();

        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listObserver);
    }

    @Override
    protected void onDestroy() {
        // Runs first so the dialog is gone before the window is torn down.
        dismissProgress();
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listObserver);
        super.onDestroy();
        if (videoMaker != null) {
            DuoSVideoSdk.removeListener(videoMaker);
        }
        // Pausing and clearing the listener keeps an unfinished download from calling back into
        // this activity after it is destroyed.
        if (downloadTask != null) {
            downloadTask.pause();
            downloadTask.setListener(null);
            downloadTask = null;
            downloadListener = null;
        }
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        recordButton.setOnClickListener(this);
        outRecordButton.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
    }

    @Override
    public void onClick(View v) {
        if (v == recordButton || v == outRecordButton) {
            onRecordClicked();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset equals minus the total scroll range only when the bar is fully collapsed,
        // e.g. range 300 and offset -300; then the toolbar shows the ring name, and at any other
        // offset the title is cleared because the header text is still visible.
        if (offset == -appBarLayout.getTotalScrollRange()) {
            toolbar.setTitle(ringData.name);
        } else {
            toolbar.setTitle("");
        }
    }

    // 处理点击开始录制
    private void onRecordClicked() {
        // Looks for audio in three places in order: the download cache record for the numeric rid,
        // then the cache-dir mp3, and only then a download.
        if (ringData != null && ringData.rid != null) {
            int rid = 0;
            try {
                // A non-numeric rid is logged and leaves rid at 0, and the cache query is still
                // made with 0.
                rid = Integer.parseInt(ringData.rid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The do/while(false) body runs exactly once; the only early exit from it is the
            // return on a cache hit.
            do {
                RingCacheData ringCacheData = DownloadManager.getInstance(getApplicationContext()).queryRingCache(rid);
                if (ringCacheData != null) {
                    String path = ringCacheData.getSongPath();
                    if (FileUtils2.isFileExists(path)) {
                        // 铃声已有缓存文件，直接用它录制
                        checkPermissionsAndRecord(ringData.rid, ringData.name, path);
                        return;
                    }
                }
            } while (false);

            String localMp3 = getLocalMp3Path();
            if (FileUtils2.isFileExists(localMp3)) {
                checkPermissionsAndRecord(ringData.rid, ringData.name, localMp3);
                return;
            }
            // Downloads into the same cache-dir path that was just checked, so the next tap finds
            // the file and skips the download.
            startDownload(ringData.getPlayMp3Url(), localMp3);
        }
    }

    private String getLocalMp3Path() {
        // The file name comes from the ring id, so each ring has its own local file.
        return DirManager.getDirPath(DirManager.CACHE_DIR_ID) + ringData.rid + ".mp3";
    }

    /**
     * The task is built with the url and path of the first call only; later calls reuse it and
     * ignore their arguments, which here are always this ring's mp3 url and path.
     */
    private void startDownload(String url, String path) {
        if (downloadListener == null) {
            downloadListener = new DownloadListener(this);
        }
        if (downloadTask == null) {
            downloadTask = FileDownloader.getImpl().create(url)
                    .setPath(path)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(downloadListener);
        }
        if (downloadTask.isUsing()) {
            // 释放上次已经完成的
            downloadTask.reuse();
        }
        downloadTask.start();
        // Cancelling this dialog pauses the download through onProgressCancelled.
        showProgress();
    }

    private void showProgress() {
        // Built lazily; dismissProgress sets it to null, so each showProgress after a dismiss
        // creates a new dialog.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setLoadingText("请稍候...");
            progressDialog.setOnCancelListener(this::onProgressCancelled);
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            // cancel(), unlike dismiss(), fires the cancel listener, so onProgressCancelled also
            // runs here and pauses downloadTask if one exists.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void onProgressCancelled(DialogInterface dialog) {
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // With 6 videos loaded, positions 0 to 5 take one column each and position 6, the footer,
        // takes both.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 最后一个加载更多按钮占满一行
                return position == videoList.size() ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The list is keyed by the ring's rid, so only videos for this ring are fetched.
        videoList = new RingList(ListType.LIST_TYPE.list_same_ring_video, ringData.rid, false);
        videoAdapter = new VideoHomeAdapter(this, videoList);
        loadMoreView = new LoadingView(this);
        // Scrolling to the footer asks for the next page through loadMoreVideos.
        loadMoreView.setOnLoadMoreListener(this::loadMoreVideos);
        videoAdapter.setFooterProvider(loadMoreView);
        videoAdapter.setItemListener(new VideoHomeAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                openVideoPlayer(position);
            }

            @Override
            public void onItemDelete(int position) {

            }
        });
        recyclerView.setAdapter(videoAdapter);
    }

    private void openVideoPlayer(int position) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        // The whole list goes through the application object under "video_list"; the intent
        // carries only the selected position and the source tag.
        RingDDApp.getInstance().putExtra("video_list", videoList);
        intent.putExtra("select_pos", position);
        intent.putExtra("from", "same_ring_video");
        startActivity(intent);
    }

    private void loadMoreVideos() {
        // The full-screen spinner appears only while the list is still empty; later pages keep the
        // grid visible and rely on the footer.
        if (videoList != null && videoList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            loadingEmptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // No request is made once the list reports no more data.
        if (videoList != null && videoList.hasMoreData()) {
            videoList.retrieveData();
        }
    }

    /**
     * 检查录制所需要的权限
     */
    private void checkPermissionsAndRecord(String rid, String title, String localMp3Path) {
        // When all three are held recording starts at once; otherwise an explanation dialog is
        // shown whose confirm action leads to the runtime request.
        hasStoragePermission = AndPermission.hasPermissions(this, Permission.Group.STORAGE);
        boolean hasAudioPermission = AndPermission.hasPermissions(this, Manifest.permission.RECORD_AUDIO);
        boolean hasCameraPermission = AndPermission.hasPermissions(this, Manifest.permission.CAMERA);

        if (hasAudioPermission && hasStoragePermission && hasCameraPermission) {
            stopPlayerService();
            DuoSVideoSdk.startRecordWithMusic(this, rid, title,
                    localMp3Path, ringData.duration * 1000);
            Map<String, String> map = new HashMap<>(1);
            map.put("entrance", "sameVideo");
            MobclickAgent.onEvent(getApplicationContext(), "duo_svideo", map);
        } else {
            String msg = "录制歌曲需要使用" + "存储，麦克风，相机"
                    + "权限，请您授予权限";
            // The callback runs only when the user confirms the dialog.
            PermissionDialog dialog = new PermissionDialog(this, () -> recordWithoutPrompt(rid, title, localMp3Path));
            dialog.setContent("存储，麦克风，相机", msg).show();
        }
    }

    /**
     * Forwards to requestRecordPermissions with the same arguments.
     */
    private void recordWithoutPrompt(String rid, String title, String localMp3Path) {
        requestRecordPermissions(rid, title, localMp3Path);
    }

    // 请求录制权限，授予后开始录制
    private void requestRecordPermissions(final String rid, final String title, final String localMp3) {
        // The onDenied callback shows the explaining dialog, and onGranted starts recording.
        AndPermission.with(this).runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA)
                .onDenied(permissions -> showPermissionDialog(rid, title, localMp3, permissions))
                .onGranted(permissions -> startVideoRecord(rid, title, localMp3, permissions))
                .start();
    }

    /**
     * The dialog cannot be closed by back or an outside touch, so one of its two buttons must be
     * chosen.
     */
    private void showPermissionDialog(String rid, String title, String localMp3, List permissions) {
        Dialog dialog = new MessageDialog.DialogBuilder(this)
                .setTitle("提示")
                .setMessage("需要[存储]，[麦克风]，[相机]权限以确保视频正常录制")
                .setNegativeButton("取消", (di, which) -> di.cancel())
                .setPositiveButton("开启", (di, which) -> onPermissionDialogAllow(permissions, rid, title, localMp3, di, which)).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onPermissionDialogAllow(List permissions, String rid, String title, String localMp3, DialogInterface dialogInterface, int which) {
        // Storage was missing at the last check but is granted now, so the helper is told even
        // though the other permissions are still missing.
        if (!hasStoragePermission && AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            PermissionHelper.onStoragePermissionGranted();
        }
        // When hasAlwaysDeniedPermission holds for these permissions, asking again is replaced by opening the settings
        // screen with REQUEST_CODE_RECORD.
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            VivoPermissionHelper.openPermissionSettings(this, REQUEST_CODE_RECORD);
        } else {
            requestRecordPermissions(rid, title, localMp3);
        }
        // The dialog is closed after either branch.
        dialogInterface.cancel();
    }

    /**
     * Called by the runtime request on grant and does the same work as the all-granted branch of
     * checkPermissionsAndRecord.
     */
    private void startVideoRecord(final String rid, final String title, final String localMp3, List permissions) {
        if (!hasStoragePermission) {
            PermissionHelper.onStoragePermissionGranted();
        }
        stopPlayerService();
        DuoSVideoSdk.startRecordWithMusic(this, rid, title,
                localMp3, ringData.duration * 1000);

        Map<String, String> map = new HashMap<>(1);
        map.put("entrance", "sameVideo");
        MobclickAgent.onEvent(getApplicationContext(), "duo_svideo", map);
    }

    private void stopPlayerService() {
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        // Playback is paused only while playing or preparing; any other state is left as it is.
        if (ps != null && (ps.getPlayState() == PlayerService.STATUS_PLAYING || ps.getPlayState() == PlayerService.STATUS_PREPARING)) {
            ps.pause();
        }
    }

    // 视频列表数据加载监听
    private ListLoadListener listObserver = new ListLoadListener() {

        @Override
        public void onListLoaded(DDList list, int result) {
            // The observer receives loads for every list of this observer type, so it reacts only
            // to the list this screen owns, with a matching list id.
            if (list != null && videoList != null && list.equals(videoList) && list.getListId().equals(videoList.getListId())) {
                switch (result) {
                    // Besides the failed footer, this branch switches to the empty state, which
                    // also hides outRecordButton.
                    case 1:
                        if (videoAdapter != null) {
                            videoAdapter.notifyDataSetChanged();
                        }
                        if (loadMoreView != null) {
                            loadMoreView.loadFailed();
                        }
                        updateViews();
                        // Runs after updateViews so the empty layout wins even if updateViews
                        // showed the grid.
                        showEmptyState();
                        break;
                    case 0:
                    case 5:
                    case 6:
                        updateViews();
                        if (videoAdapter != null) {
                            videoAdapter.notifyDataSetChanged();
                        }
                        if (loadMoreView != null) {
                            loadMoreView.loadComplete();
                        }
                        // loadComplete is followed by loadEnd when no page is left, so the footer
                        // ends up in its end state.
                        if (!list.hasMoreData() && loadMoreView != null) {
                            loadMoreView.loadEnd();
                        }
                        break;
                    case 2:
                    case 4: // 加载失败
                        // The toast is shown for both 2 and 4, and the grid keeps whatever was
                        // already loaded.
                        ToastUtils.showToast("获取失败");
                        if (videoAdapter != null) {
                            videoAdapter.notifyDataSetChanged();
                        }
                        if (loadMoreView != null) {
                            loadMoreView.loadFailed();
                        }
                        updateViews();
                        break;
                }
            }
        }
    };

    /**
     * Keeps the header and recordButton visible but hides outRecordButton, since there are no grid
     * items to record after.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        loadingEmptyContainer.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        outRecordButton.setVisibility(View.GONE);
    }

    private void updateViews() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        // Uses the list's reported total, not the loaded count, so with 12 total and 6 loaded the
        // label reads "12个同款".
        videoCountView.setText(videoList.getTotal() + "个同款");
        // With at least one video the grid and outRecordButton are shown; otherwise the empty
        // container takes their place.
        if (videoList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingEmptyContainer.setVisibility(View.GONE);
            outRecordButton.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingEmptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }
}
