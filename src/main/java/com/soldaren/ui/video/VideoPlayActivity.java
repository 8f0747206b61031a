package com.soldaren.ui.video;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.charge.ChargeRingtoneHelper;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.video.adapter.VideoPlayAdapter;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.ui.wallpaper.WallpaperPreviewActivity;
import com.soldaren.util.AdUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.ShareHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.ctcc.CtccVideoDiyProcessor;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtils;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ListLoadListener;
import app.module.ModuleManager;

/**
 * Full-screen vertical video pages over the list handed over as the RingDDApp extra "video_list",
 * starting at "select_pos". One VideoPlayer moves to the page that settles. On finish the result
 * RESULT_POSITION carries the video position last shown under "select_pos".
 */
public class VideoPlayActivity extends AppCompatActivity implements VideoPlayAdapter.OnVideoPlayListener {
    public static final String EXTRA_VIDEO_LIST = "video_list";
    public static final String EXTRA_SELECT_POS = "select_pos";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_FROM_USERPAGE = "from_userpage";
    public static final String EXTRA_LOAD_MORE = "load_more";
    public static final int RESULT_POSITION = 6;

    private DDList videoList;
    private String from;
    private boolean fromUserPage;
    private boolean loadMoreEnabled;

    private RecyclerView recyclerView;
    private VideoPlayAdapter adapter;
    private VideoPlayer videoPlayer;
    private DrawAdVideoCounter adCounter;
    private VideoDownloader downloader;
    private LoadingDialog downloadDialog;
    private ChargeRingtoneHelper chargeHelper;

    /**
     * Adapter row of the settled page (ads included) and the list position of the video last
     * bound to the player.
     */
    private int currentRow = -1;
    private int currentPosition;
    /**
     * Ring playback paused on entry is resumed on destroy.
     */
    private boolean ringPaused;

    private final ListLoadListener listLoadListener = new ListLoadListener() {
        @Override
        public void onListLoaded(DDList list, int action) {
            if (list == null || videoList == null || !list.getListId().equals(videoList.getListId())) {
                return;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The pages draw under the status bar; the adapter moves the top buttons below it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_play);

        videoList = RingDDApp.getInstance().getExtra(EXTRA_VIDEO_LIST);
        if (videoList == null || videoList.size() == 0) {
            finish();
            return;
        }
        Intent intent = getIntent();
        from = intent.getStringExtra(EXTRA_FROM);
        if (from == null) {
            from = "";
        }
        fromUserPage = intent.getBooleanExtra(EXTRA_FROM_USERPAGE, false);
        loadMoreEnabled = intent.getBooleanExtra(EXTRA_LOAD_MORE, true);
        int selectPos = intent.getIntExtra(EXTRA_SELECT_POS, 0);
        if (selectPos < 0 || selectPos >= videoList.size()) {
            selectPos = 0;
        }
        currentPosition = selectPos;

        pauseRingPlayback();

        videoPlayer = new VideoPlayer(this);
        videoPlayer.setFrom(from);

        adCounter = new DrawAdVideoCounter(this);
        boolean hasAd = !AdUtils.isVideoAdDisabled() && !adCounter.isLimitReached();
        adapter = new VideoPlayAdapter(this, videoList, hasAd, selectPos);
        adapter.setListener(this);
        adapter.setShowShare(true);
        adapter.setShowMp3Button(true);

        recyclerView = findViewById(R.id.videoPlayRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        final int startRow = adapter.toVideoPosition(selectPos);
        recyclerView.scrollToPosition(startRow);
        // The holder of the first page exists only after the first layout.
        recyclerView.post(() -> onPageSelected(startRow));

        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listLoadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECT_POS, currentPosition);
        setResult(RESULT_POSITION, data);
        if (videoPlayer != null) {
            videoPlayer.onActivityFinish();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listLoadListener);
        if (videoPlayer != null) {
            videoPlayer.releaseAll();
        }
        if (downloader != null) {
            downloader.release();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        if (chargeHelper != null) {
            chargeHelper.release();
        }
        if (adCounter != null) {
            adCounter.savePlayCount(this);
        }
        if (ringPaused) {
            PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
            if (service != null) {
                service.resume();
            }
        }
        super.onDestroy();
    }

    private void pauseRingPlayback() {
        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        if (service != null && service.getPlayState() == PlayerService.STATUS_PLAYING) {
            service.pause();
            ringPaused = true;
        }
    }

    private RingData getVideo(int position) {
        if (position < 0 || position >= videoList.size()) {
            return null;
        }
        return (RingData) videoList.get(position);
    }

    private boolean checkLogin() {
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            return true;
        }
        ToastUtils.show("请先登录");
        startActivity(new Intent(this, UserLoginActivity.class));
        return false;
    }

    private VideoPlayAdapter.VideoViewHolder findVideoHolder(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(
                adapter.toVideoPosition(position));
        return holder instanceof VideoPlayAdapter.VideoViewHolder
                ? (VideoPlayAdapter.VideoViewHolder) holder : null;
    }

    @Override
    public void onPageSelected(int position) {
        // position is an adapter row (ads included); -1 means no row is fully visible.
        if (position < 0 || position == currentRow) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof VideoPlayAdapter.VideoViewHolder) {
            VideoPlayAdapter.VideoViewHolder videoHolder = (VideoPlayAdapter.VideoViewHolder) holder;
            RingData data = getVideo(videoHolder.getVideoPosition());
            if (data != null) {
                currentRow = position;
                currentPosition = videoHolder.getVideoPosition();
                videoPlayer.bindData(data, videoHolder);
            }
        } else if (holder instanceof VideoPlayAdapter.AdViewHolder) {
            currentRow = position;
            videoPlayer.resetData();
            adCounter.incrementPlayCount();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Pages change only in onPageSelected, once scrolling settles.
    }

    @Override
    public void loadMore() {
        if (loadMoreEnabled && videoList.hasMoreData() && !videoList.isRetrieving()) {
            videoList.retrieveData();
        }
    }

    @Override
    public void onVideoClick(int position) {
        videoPlayer.togglePlayPause();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onPreviewClick(int position) {
        adapter.setControlsHidden(!adapter.isControlsHidden());
    }

    @Override
    public void onControlsToggled(boolean hidden) {
        // The rows show or hide their own controls; nothing else on this screen changes.
    }

    @Override
    public void onDownloadClick(int position) {
        final RingData data = getVideo(position);
        if (data == null || StringUtils.isEmpty(data.getVideoUrl())) {
            return;
        }
        PermissionHelper.requestStoragePermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                if (isFinishing()) {
                    return;
                }
                getDownloader().downloadVideo(data.getRid(), data.getVideoUrl());
            }

            @Override
            public String getRationale() {
                return "保存视频需要(存储)权限，请您授予该权限";
            }
        });
    }

    private VideoDownloader getDownloader() {
        if (downloader == null) {
            downloader = new VideoDownloader(this, new VideoDownloader.DownloadListener() {
                @Override
                public void start() {
                    showDownloadProgress("开始下载");
                }

                @Override
                public void onProgress(float percent) {
                    showDownloadProgress("下载中 " + (int) (percent * 100) + "%");
                }

                @Override
                public void completed() {
                    dismissDownloadProgress();
                }

                @Override
                public void onError() {
                    dismissDownloadProgress();
                    ToastUtils.show("视频下载失败");
                }
            });
        }
        return downloader;
    }

    private void showDownloadProgress(String text) {
        if (isFinishing()) {
            return;
        }
        if (downloadDialog == null) {
            downloadDialog = new LoadingDialog(this);
        }
        downloadDialog.setLoadingText(text);
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }

    private void dismissDownloadProgress() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onLikeClick(final int position) {
        final RingData data = getVideo(position);
        if (data == null) {
            return;
        }
        if (!checkLogin()) {
            VideoPlayAdapter.VideoViewHolder holder = findVideoHolder(position);
            if (holder != null) {
                holder.clearLike();
            }
            return;
        }
        HttpClient2.requestWithUserCallback(HttpClient2.ADD_VIDEO_FAVORITE, "&rid=" + data.rid,
                new HttpClient2.JsonResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        ModuleManager.getUserInfoManager().getUserInfo().addVideoFavorite(data.rid);
                        data.score++;
                        adapter.notifyItemChanged(adapter.toVideoPosition(position), VideoPlayAdapter.PAYLOAD_SCORE);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.show("收藏失败");
                        VideoPlayAdapter.VideoViewHolder holder = findVideoHolder(position);
                        if (holder != null) {
                            holder.clearLike();
                        }
                    }
                });
    }

    @Override
    public void onUnlikeClick(final int position) {
        final RingData data = getVideo(position);
        if (data == null || !checkLogin()) {
            return;
        }
        HttpClient2.requestWithUserCallback(HttpClient2.DEL_VIDEO_FAVORITE, "&rid=" + data.rid,
                new HttpClient2.JsonResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        ModuleManager.getUserInfoManager().getUserInfo().removeVideoFavorite(data.rid);
                        if (data.score > 0) {
                            data.score--;
                        }
                        adapter.notifyItemChanged(adapter.toVideoPosition(position), VideoPlayAdapter.PAYLOAD_SCORE);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.show("取消收藏失败");
                    }
                });
    }

    @Override
    public void onCommentClick(int position) {
        RingData data = getVideo(position);
        if (data == null) {
            return;
        }
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("tuid", data.uid);
        intent.putExtra("rid", data.rid);
        intent.putExtra("name", data.name);
        startActivity(intent);
    }

    @Override
    public void onShareClick(int position) {
        RingData data = getVideo(position);
        if (data != null) {
            ShareHelper.getInstance().showMiniProgramShareBoard(this, data, from);
        }
    }

    @Override
    public void onFollowClick(final int position) {
        final RingData data = getVideo(position);
        if (data == null || StringUtils.isEmpty(data.uid)) {
            return;
        }
        if (!checkLogin()) {
            adapter.notifyItemChanged(adapter.toVideoPosition(position), VideoPlayAdapter.PAYLOAD_FOLLOW);
            return;
        }
        HttpClient2.requestWithUserCallback(HttpClient2.FOLLOW, "&tuid=" + data.uid,
                new HttpClient2.JsonResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        ToastUtils.show("关注成功");
                        ModuleManager.getUserInfoManager().addFollowing(data.uid);
                        // Every page of the same author hides its follow icon.
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), VideoPlayAdapter.PAYLOAD_FOLLOW);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.show(StringUtils.isEmpty(msg) ? "关注失败" : msg);
                        adapter.notifyItemChanged(adapter.toVideoPosition(position), VideoPlayAdapter.PAYLOAD_FOLLOW);
                    }
                });
    }

    @Override
    public void onUserIconClick(int position) {
        RingData data = getVideo(position);
        if (data == null || StringUtils.isEmpty(data.uid)) {
            return;
        }
        if (fromUserPage) {
            // Opened from that user's page: going back shows it again.
            finish();
        } else {
            UserMainPageV2Activity.launchRing(this, data.uid);
        }
    }

    @Override
    public void onSetRingClick(int position) {
        RingData data = getVideo(position);
        if (data != null) {
            SystemRingtoneUtils.setAsRingtone(this, data, from);
        }
    }

    @Override
    public void onCailingClick() {
        RingData data = getVideo(currentPosition);
        if (data != null) {
            new CtccVideoDiyProcessor(this).checkMonthlyAndSet(data);
        }
    }

    @Override
    public void onChargeClick(int position) {
        RingData data = getVideo(position);
        if (data == null) {
            return;
        }
        if (chargeHelper == null) {
            chargeHelper = new ChargeRingtoneHelper(this);
        }
        chargeHelper.setChargeVideo(data, from);
    }

    @Override
    public void onCallShowClick(View callShowView) {
        final RingData data = getVideo(currentPosition);
        if (data == null) {
            return;
        }
        CallShowMenu menu = new CallShowMenu(this);
        menu.setListener(new CallShowMenu.CallShowMenuListener() {
            @Override
            public void onRingtoneSelected() {
                SystemRingtoneUtils.setAsRingtone(VideoPlayActivity.this, data, from);
            }

            @Override
            public void onCallShowSelected() {
                CallShowPreviewActivity.start(VideoPlayActivity.this, data, from);
            }
        });
        menu.showAtAnchor((ViewGroup) getWindow().getDecorView(), callShowView);
    }

    @Override
    public void onWallpaperClick() {
        RingData data = getVideo(currentPosition);
        if (data == null) {
            return;
        }
        // The preview grows out of the page that is showing.
        Rect rect = new Rect();
        recyclerView.getGlobalVisibleRect(rect);
        WallpaperPreviewActivity.launchWithRect(this, data, from, rect, false);
    }

    @Override
    public void onRecordVideoClick(int position) {
        RingData data = getVideo(position);
        if (data != null) {
            SameRingVideoActivity.start(this, data, from);
        }
    }

    @Override
    public void onCateChanged(final int position, final String selectedTag) {
        final RingData data = getVideo(position);
        if (data == null) {
            return;
        }
        HttpClient2.requestWithUserCallback(HttpClient2.SET_VIDEO_INFO,
                "&rid=" + data.rid + "&cate=" + HttpClient2.urlEncode(selectedTag),
                new HttpClient2.JsonResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        data.cate = selectedTag;
                        ToastUtils.show("分类已修改");
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.show("修改失败");
                        adapter.notifyItemChanged(adapter.toVideoPosition(position), VideoPlayAdapter.PAYLOAD_TAG_GROUPS);
                    }
                });
    }

    @Override
    public void onNewOrHotChanged(final int position, final String selectedTag) {
        final RingData data = getVideo(position);
        if (data == null) {
            return;
        }
        HttpClient2.requestWithUserCallback(HttpClient2.SET_VIDEO_INFO,
                "&rid=" + data.rid + "&newOrHot=" + HttpClient2.urlEncode(selectedTag),
                new HttpClient2.JsonResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        data.newOrHot = selectedTag;
                        ToastUtils.show("热门/最新已修改");
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.show("修改失败");
                        adapter.notifyItemChanged(adapter.toVideoPosition(position), VideoPlayAdapter.PAYLOAD_TAG_GROUPS);
                    }
                });
    }
}
