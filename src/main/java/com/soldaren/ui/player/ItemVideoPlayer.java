/*
 * Plays one muted, looping video at a time inside whichever RecyclerView item is current, moving a
 * single shared TextureView between item containers. A scroll settling or scrollToItem picks a
 * holder, and onItemChanged moves the texture into it. The texture's surface callback then wraps a
 * Surface and prepares the ring's URL, and onPrepared starts playback only when autoPlay, window
 * visibility and the ring service's playing state all agree, seeking to the service's position.
 * Removing the texture stops and resets the player and may send a play log. Reaching the loop
 * point or completion logs once and scrolls to the next item.
 */
package com.soldaren.ui.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.util.DirManager;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.CustomTextureView;

import app.module.ModuleManager;
import app.core.base.log.Logger;

import java.lang.ref.WeakReference;

/**
 * Item视频播放器，item切换时自动调度
 */
class ItemVideoPlayer extends RecyclerView.OnScrollListener implements TextureView.SurfaceTextureListener {
    private static final String TAG = "ItemVideoPlayer";

    /**
     * Supplies the RingData for an adapter position; with no provider set, onItemChanged sees a
     * null ring for every position and never switches video.
     */
    public interface RingProvider {
        RingData getRingAt(int index);
    }

    /**
     * Recreated by onPlayerError after a hardware decode failure; every listener is bound in
     * initPlayer, so any new instance must go through it.
     */
    private AliPlayer player;
    /**
     * Kept between textures so a replacement player can be bound to the same Surface without
     * waiting for a new SurfaceTexture.
     */
    private Surface surface;
    /**
     * Ring whose video owns the texture; onItemChanged compares its rid to skip reloading the same
     * video, and scrollToItem sets it to null to force a reload.
     */
    private RingData ring;
    /**
     * Guards the log-and-advance step, which both LoopingStart info and completion can trigger for
     * one ring; reset to false whenever the ring changes.
     */
    private boolean completed = false;
    private CustomTextureView textureView;
    private PlayerVideoViewHolder holder;
    private RecyclerView recyclerView;
    /** The scrollToItem listener still waiting for its item to attach, or null. */
    private RecyclerView.OnChildAttachStateChangeListener pendingAttachListener;
    private RingProvider ringProvider;
    /**
     * Set by onPrepared and cleared when the texture is destroyed; start, pause and seek calls in
     * this class run only while it is true.
     */
    private boolean prepared;
    private boolean playing;
    private boolean errored;
    /**
     * windowVisible and autoPlay are two of the three conditions (with the ring service playing)
     * that must all hold before the video runs.
     */
    private boolean windowVisible = false;
    private boolean autoPlay = true;
    private final WeakReference<Context> contextRef;
    private boolean hardwareDecode;
    /**
     * Last CurrentPosition value reported by the player, in the player's time unit; sent as curpos
     * and reset to 0 at each loop or completion.
     */
    private long position;

    public ItemVideoPlayer(Context context) {
        this.contextRef = new WeakReference<>(context);
        // 相关初始化
        initTextureView(context);
        // Hardware decoding starts on; onPlayerError falls back to software decoding on the first
        // decode error.
        initPlayer(context, true);
    }

    /**
     * 初始化并配置播放器(下载播放需要将缓存规则配置好)
     */
    private void initPlayer(final Context context, final boolean enableHardwareDecode) {
        this.hardwareDecode = enableHardwareDecode;
        player = AliPlayerFactory.createAliPlayer(context);
        //设置CacheConfig
        CacheConfig config = new CacheConfig();
        //启用缓存
        config.mEnable = true;
        //设置缓存目录(需要读写权限)
        config.mDir = DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID);
        //设置缓存大小,单位MB
        config.mMaxSizeMB = 800;
        //设置缓存过期时间,单位秒
        config.mMaxDurationS = 100;
        player.setCacheConfig(config);
        // Looping makes the player raise LoopingStart at the end of each pass, which onPlayerInfo
        // treats as the end of the video.
        player.setLoop(true);
        player.setVolume(0);
        player.enableHardwareDecoder(enableHardwareDecode);
        // 监听状态
        player.setOnInfoListener(this::onPlayerInfo);

        player.setOnRenderingStartListener(this::onRenderingStart);
        player.setOnPreparedListener(this::onPrepared);

        // errors
        player.setOnErrorListener(errorInfo -> onPlayerError(context, errorInfo));

        player.setOnCompletionListener(this::onPlaybackCompleted);
    }

    private void initTextureView(Context context) {
        textureView = new CustomTextureView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
        textureView.setSurfaceTextureListener(this);
    }

    public void setRingProvider(RingProvider provider) {
        this.ringProvider = provider;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(this);
        }
    }

    /// 当item 切换时，播放新的视频
    private void onItemChanged(int position) {
        // With no provider, ring is null and the method only logs.
        final RingData ring = ringProvider != null ? ringProvider.getRingAt(position) : null;
        Logger.log(TAG, "onVideoItemChanged: position : " + position + " , data : " + ring);
        // A ring with the same rid as the current one leaves the texture and playback untouched.
        if (ring != null && (this.ring == null || !this.ring.rid.equals(ring.rid))) {
            // 视频图标显示
            if (holder != null) holder.coverView.setVisibility(View.VISIBLE);
            Logger.log(TAG, "onVideoItemChanged: switch video");
            // 切换布局的父节点. Detached before the ring changes, so the destroy callback logs the
            // previous ring under its own rid.
            clearTextureParent();
            this.ring = ring;
            completed = false;
            // Adding the texture to the new container leads to onSurfaceTextureAvailable once it
            // is attached, which calls attachSurface and then playResource; that is how a switch
            // starts playback. holder is set by both callers before this call.
            holder.container.addView(textureView);
            // 设置宽高比
            textureView.setAspect(ring.getAspect());
        }
    }

    /**
     * 播放当前RingData
     */
    private void playResource() {
        // Nothing is prepared until onItemChanged has picked a ring.
        if (ring == null) return;
        UrlSource urlSource = new UrlSource();
        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        // 视频播放与铃声相同时，用缩略图代替视频播放
        if (service != null && ring.equals(service.getCurrentRingData())) {
            Logger.log(TAG, "playResource: thumb resource");
            urlSource.setUri(ring.getVideoThumblUrl());
        } else {
            Logger.log(TAG, "playResource: resource");
            urlSource.setUri(ring.getVideoUrl());
        }
        player.setDataSource(urlSource);
        // Preparation completes in onPrepared, which decides whether to start.
        player.prepare();
    }

    /**
     * 释放 播放器
     */
    void releasePlayer() {
        // Stops only a prepared player. The surface is detached before release. The field still
        // points at the released instance, so a new player must be created afterwards, as
        // onPlayerError does. PlayerVideoFragment calls this once it is destroyed.
        if (player != null) {
            if (prepared) {
                player.pause();
                player.stop();
                playing = false;
            }
            player.reset();
            player.setSurface(null);
            player.release();
        }
    }

    /**
     * 上报播放log，如果在播放中退出，或者播放结束退出
     */
    private void sendPlayVideoLog() {
        // curpos comes from the last CurrentPosition info and duration from the player, so both
        // describe the current source.
        if (ring != null && player != null) {
            String postData = "&rid=" + ring.rid +
                    "&curpos=" + position +
                    "&duration=" + player.getDuration() + "&from=player_ui";
            Logger.log(TAG, "sendPlayVideoLog: " + postData);
            HttpClient2.sendLogAsync("play_video", "success", postData);
            // 视频播放记录
            ModuleManager.getUserInfoManager().addVideoWatched(ring.rid);
        }
    }

    /**
     * 设置播放视频
     */
    private void attachSurface(SurfaceTexture texture) {
        // The previous Surface is released before wrapping the new texture, so this class holds
        // only one Surface at a time.
        if (surface != null) surface.release();
        surface = new Surface(texture);
        player.setSurface(surface);
        // Each new texture triggers a fresh prepare of the current ring.
        playResource();
    }

    /**
     * 切换布局的父节点
     */
    private void clearTextureParent() {
        // Removing the view from its parent makes the texture fire onSurfaceTextureDestroyed,
        // which stops and resets the player.
        ViewGroup parent = (ViewGroup) textureView.getParent();
        if (parent != null) {
            Logger.log(TAG, "clearTextureParent: ");
            parent.removeView(textureView);
        }
    }

    /**
     * The switch waits for the target item to attach because scrollToPosition lays out later.
     * Other children attaching are ignored; the listener removes itself when the target attaches,
     * and the next scrollToItem drops one still waiting.
     */
    public void scrollToItem(final int position) {
        if (recyclerView != null) {
            if (pendingAttachListener != null) {
                recyclerView.removeOnChildAttachStateChangeListener(pendingAttachListener);
            }
            // 等待目标item附着到窗口后，切换到对应视频
            RecyclerView.OnChildAttachStateChangeListener listener
                    = new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // Child views attach for many positions during the scroll; only the one whose
                    // layout position matches the target continues.
                    RecyclerView.ViewHolder vh = recyclerView.findContainingViewHolder(view);
                    if (vh == null || vh.getLayoutPosition() != position) return;
                    recyclerView.removeOnChildAttachStateChangeListener(this);
                    pendingAttachListener = null;
                    if (vh instanceof PlayerVideoViewHolder) {
                        Logger.log(TAG, "onChildViewAttachedToWindow: " + vh + " , mCurHolder = " + holder);
                        // On the same holder, clearing ring forces onItemChanged to treat the ring
                        // as new even when the rid matches, and detaching first resets the player,
                        // so the video restarts from the beginning.
                        if (vh == holder) {
                            // 如果是相同holder, 停止上一个播放
                            ring = null;
                            clearTextureParent();
                        } else if (holder != null) {
                            // 恢复上一个视图的封面
                            holder.coverView.setVisibility(View.VISIBLE);
                        }
                        holder = (PlayerVideoViewHolder) vh;
                        onItemChanged(position);
                    } else {
                        // Every item in the list must be a PlayerVideoViewHolder, or the switch
                        // fails with this exception.
                        throw new IllegalArgumentException("ViewHolder is not VideoItemVH");
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            };
            pendingAttachListener = listener;
            // The listener is registered before scrolling so the target's attach event cannot be
            // missed.
            recyclerView.addOnChildAttachStateChangeListener(listener);
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * 滑动状态变化时，切换到第一个完整可见的item
     */
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("RecyclerView must set LinearLayoutManager");
        }
        // When no item is fully visible or its holder isn't laid out, vh below is null and the
        // current video stays.
        int firstVisible = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        RecyclerView.ViewHolder vh = view.findViewHolderForLayoutPosition(firstVisible);
        Logger.log(TAG, "onScrollStateChanged: position = " + firstVisible + " , holder = " + vh);
        if (vh == null) return;
        if (!(vh instanceof PlayerVideoViewHolder)) {
            throw new IllegalArgumentException("ViewHolder is not VideoItemVH");
        }
        // Repeated state changes on the same item do nothing.
        if (vh == holder) return;
        // The previous item shows its cover again because the texture is about to leave it.
        if (holder != null) holder.coverView.setVisibility(View.VISIBLE);
        holder = (PlayerVideoViewHolder) vh;
        onItemChanged(firstVisible);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.log(TAG, "onSurfaceTextureAvailable: ");
        attachSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // A log is sent only for a prepared video that has not already been logged by completion
        // or looping.
        if (prepared && !completed) {
            Logger.log(TAG, "sendPlayVideoLog - onSurfaceTextureDestroyed: ");
            sendPlayVideoLog();
        }
        prepared = false;
        errored = false;
        playing = false;
        if (player != null) {
            // stop and reset here mean the next texture always prepares the source again from
            // scratch.
            player.stop();
            player.reset();
            player.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setWindowVisible(boolean windowVisible) {
        this.windowVisible = windowVisible;
        // Before preparation nothing happens here; onPrepared reads windowVisible later and starts
        // then if allowed.
        if (prepared && autoPlay) {
            if (windowVisible && isRingPlaying()) {
                long startPosition = getResumePosition();
                // -1 from getResumePosition means the ring's position doesn't fit this video, so
                // playback resumes where the player already is.
                if (startPosition >= 0) player.seekTo(startPosition, IPlayer.SeekMode.Accurate);
                player.start();
            } else {
                player.pause();
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Same gating as setWindowVisible, with the roles of the two flags swapped.
        if (prepared && windowVisible) {
            if (autoPlay && isRingPlaying()) {
                long resumePosition = getResumePosition();
                if (resumePosition >= 0) player.seekTo(resumePosition, IPlayer.SeekMode.Accurate);
                player.start();
            } else {
                player.pause();
            }
        }
    }

    public void seekTo(long pos) {
        // Positions outside [0, duration) are ignored.
        if (player != null && prepared && pos >= 0 && pos < player.getDuration()) {
            player.seekTo(pos, IPlayer.SeekMode.Accurate);
        }
    }

    public void onPlayStateChanged(int state) {
        // Only playing, stopped, error, preparing and paused states act; any other state leaves
        // the video as it is.
        if (prepared && autoPlay && windowVisible) {
            // 2 表示铃声正在播放
            if (state == PlayerService.STATUS_PLAYING) {
                long startPosition = getResumePosition();
                if (startPosition >= 0) player.seekTo(startPosition, IPlayer.SeekMode.Accurate);
                player.start();
            } else if (state == PlayerService.STATUS_STOPPED
                    || state == PlayerService.STATUS_ERROR
                    || state == PlayerService.STATUS_PREPARING
                    || state == PlayerService.STATUS_PAUSED) {
                player.pause();
            }
        }
    }

    private boolean isRingPlaying() {
        final PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        return service != null && PlayerService.STATUS_PLAYING == service.getPlayState();
    }

    /**
     * 获取恢复播放的位置，与铃声的播放进度同步
     */
    private long getResumePosition() {
        final PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        if (service != null) {
            // Example: ring.duration 30 gives 30000; a service position of 12000 and a total of
            // 30200 (under 30500) return 12000, while a total of 31000 returns -1.
            long ringCurDuration = service.getCurrentPosition();
            int ringTotalDuration = service.getDuration();
            Logger.log(TAG, "getRingPlayerDuration: " +
                    "ring duration = " + ringTotalDuration +
                    " , video duration = " + (ring != null ? ring.duration * 1000 : 0));
            // 铃声播放位置在视频时长之内
            if (ring != null &&
                    ringCurDuration < ring.duration * 1000
                    && ringTotalDuration < ring.duration * 1000 + 500) {
                return ringCurDuration;
            }
        }
        return -1;
    }

    /**
     * 隐藏覆盖的封面图
     */
    private void hideCoverLater() {
        // The 200 ms delay keeps the cover over the first rendered frames.
        if (holder != null)
            holder.coverView.postDelayed(this::hideCover, 200);
    }

    private void hideCover() {
        // This reads holder when the delay ends, so it acts on whichever holder is current at that
        // moment.
        holder.coverView.setVisibility(View.GONE);
    }

    ///
    /// AliPlayer listeners
    ///

    private void onPrepared() {
        // prepared is set even when playback doesn't start, so later calls to setWindowVisible,
        // setAutoPlay or onPlayStateChanged can start it.
        prepared = true;
        if (autoPlay && windowVisible && isRingPlaying()) {
            position = 0;
            long startPosition = getResumePosition();
            // Starts at the ring service's position when it fits the video, otherwise at 0.
            player.seekTo(startPosition >= 0 ? startPosition : 0, IPlayer.SeekMode.Accurate);
            player.start();
            playing = true;
        }
    }

    private void onPlaybackCompleted() {
        Logger.log(TAG, "initAliplayer: OnCompletion");
        if (!completed) {
            completed = true;
            position = 0;
            sendPlayVideoLog();
            playNextItem();
        }
    }

    private void onPlayerInfo(InfoBean infoBean) {
        // With looping on, the first LoopingStart marks one full pass and is handled like
        // completion; completed stops later loops from logging or advancing again.
        if (infoBean.getCode() == InfoCode.LoopingStart) {
            Logger.log(TAG, "initAliplayer: LoopingStart ");
            if (!completed) {
                completed = true;
                sendPlayVideoLog();
                position = 0;
                playNextItem();
            }
        } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
            // Refreshed on each position report so a log sent mid-play carries the latest point.
            position = infoBean.getExtraValue();
        }
    }

    private void playNextItem() {
        // Example: 5 items with the holder at 4 gives next = 5, which is out of range, so it wraps
        // to 0; with a single item nothing happens.
        if (recyclerView == null || holder == null) return;
        int itemCount = recyclerView.getAdapter() == null ? 0 :
                recyclerView.getAdapter().getItemCount();
        int next = holder.getAdapterPosition() + 1;
        if (next >= 0 && next < itemCount) {
            scrollToItem(next);
        } else if (itemCount > 1) {
            scrollToItem(0);
        }
    }

    private void onPlayerError(Context context, ErrorInfo errorInfo) {
        Logger.log(TAG, "initAliplayer: OnError " + errorInfo.getMsg());
        // 硬解码失败，切换软解码
        if (!errored) {
            if (ErrorCode.ERROR_DECODE_VIDEO == errorInfo.getCode() && hardwareDecode) {
                releasePlayer();
                initPlayer(context, false);
                // The existing Surface is reused so the software player renders immediately
                // without waiting for a new texture.
                if (surface != null) {
                    player.setSurface(surface);
                    playResource();
                }
            } else {
                errored = true;
            }
        }
    }

    private void onRenderingStart() {
        // Runs on the first rendered frame, so the cover hides only once video is actually
        // showing.
        hideCoverLater();
    }
}
