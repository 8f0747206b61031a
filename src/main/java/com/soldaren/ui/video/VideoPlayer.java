/*
 * Plays every video through one AliPlayer and one CustomTextureView, both shared across list
 * items. bindData moves the texture view into a holder and records the item. When the view's
 * surface becomes available, the player gets a Surface and prepares a URL chosen from that item.
 * When the surface is destroyed, the player is stopped and reset. The prepared and playing flags
 * gate pause, resume and toggle. A play log is sent once per bound item, from the first loop, a
 * completion, surface destruction or activity finish, whichever comes first. Errors are reported
 * once per surface, and the first hardware decode error falls back to software decoding instead.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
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
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayRecorder;
import com.soldaren.ui.video.adapter.VideoPlayAdapter;
import com.soldaren.util.DirManager;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ScreenUtils2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomTextureView;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放器，所有的视频都用同一个播放器来播放，改变数据源
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener{
    private final String LOG_TAG = "VideoCenter";
    private Context context;

    /**
     * 播放器对象
     */
    private MediaPlayer mediaPlayer;
    /**
     * Replaced by a new instance when falling back to software decoding, so no other reference to
     * it should be kept.
     */
    private AliPlayer aliPlayer;

    /**
     * 当前播放的内容
     */
    private RingData currentData;
    private VideoPlayAdapter.VideoViewHolder currentHolder;
    /**
     * Updated from CurrentPosition info events. It is reset to 0 when onPrepared starts playback
     * and after the first logged completion.
     */
    private long currentPosition; //当前播放位置，毫秒

    /**
     * 用于播放的播放器
     */
    private CustomTextureView playerView;

    /**
     * 播放状态
     */
    private boolean prepared;// 是否已准备好
    /**
     * Cleared only in bindData when a different item is bound.
     */
    private boolean playLogSent = false; //同一个视频即使重复播放，也只发送一次统计日志。
    /**
     * Tells whether the current player instance was built with the hardware decoder. After the
     * fallback it is false, so a second decode error is reported instead of retried.
     */
    private boolean hardwareDecoding;
    /**
     * Blocks further error reports until onSurfaceTextureDestroyed clears it.
     */
    private boolean errorReported;
    private boolean playing;
    private Surface surface;

    private String from = ""; //这个字段表示VideoCenter被哪个模块调用的， 以便于上传统计日志。

    /**
     * 是否已经执行了finish函数
     */
    private boolean finishing;

    /**
     * 列表A/B测试编号
     */
    private final int columnAbNumber;
    /**
     * onPrepared starts playback only while this is false; pause and resume set it to false.
     */
    private boolean autoPlay = false;

    /**
     * The texture view is created here but gets a surface only after bindData adds it to a holder
     * on screen.
     */
    public VideoPlayer(Context context) {
        this.context = context;
        // 创建自定义的textureView
        createTextureView();

        // 创建并初始化播放器
        createPlayer(context, true);

        // 视频列表是否支持的a/b测试。从配置读取
        columnAbNumber = ServerConfig.getInstance().getInt("video_column_ab_number", 0);
    }

    /**
     * Does nothing until the player is prepared. It hides the cover only for MakeRingData items
     * and items without a valid vurl; for other items it leaves the cover as it is. It is called
     * on rendering start and on resume.
     */
    private void hideCoverView() {
        if (!prepared) {
            return;
        }
        if (currentData instanceof MakeRingData || !hasValidVideoUrl(currentData)) {
            if (currentHolder != null) {
                // The runnable hides the cover of the holder that was current when it was posted,
                // and only while that holder is still current and prepared.
                final VideoPlayAdapter.VideoViewHolder holder = currentHolder;
                holder.coverImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (prepared && holder == currentHolder) {
                            holder.coverImage.setVisibility(View.GONE);
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Builds and wires a new player with looping on and a disk cache of up to 800 MB in the video
     * cache directory, with a 100 s duration limit. The listeners share state with the rest of the
     * class through the fields, so all flag changes happen on this object.
     */
    private void createPlayer(Context context, boolean enableHardwareDecoder) {
        hardwareDecoding = enableHardwareDecoder;
        aliPlayer = AliPlayerFactory.createAliPlayer(context);
        CacheConfig config = new CacheConfig();
        config.mEnable = true;
        config.mMaxDurationS = 100;
        config.mDir = DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID);
        config.mMaxSizeMB = 800;
        aliPlayer.setCacheConfig(config);
        aliPlayer.setLoop(true);
        aliPlayer.enableHardwareDecoder(enableHardwareDecoder);
        aliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                Logger.d(LOG_TAG, "onInfo:" + infoBean.getCode());
                // With looping on, a restarted loop counts as a full play and is logged once per
                // bound item.
                if (infoBean.getCode() == InfoCode.LoopingStart) { //播放器完成一次循环
                    if (!playLogSent) {
                        Logger.d(LOG_TAG, "sendPlayVideoLog - onInfo: ");
                        reportPlay();
                        playLogSent = true;
                    }
                } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    currentPosition = infoBean.getExtraValue();
                    Logger.d(LOG_TAG, "onInfo: " + currentPosition);
                }
            }
        });
        aliPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                hideCoverView();
            }
        });
        // The success event goes out only on the first prepare after prepared was cleared, that
        // is, once per surface or per decoder fallback.
        aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (!autoPlay) {
                    currentPosition = 0;
                    aliPlayer.start();
                    playing = true;
                }
                if (!prepared) {
                    Logger.d(LOG_TAG, "onPrepared: ");
                    prepared = true;
                    // 上传友盟日志
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "success");
                    MobclickAgent.onEvent(context, "ali_player_video_v2", map);
                }
            }
        });
        aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Logger.d(LOG_TAG, "onError: " + errorInfo.getMsg() + ", extra: " + errorInfo.getCode());
                // A hardware decode error rebuilds the player without hardware decoding and, if a
                // surface exists, reattaches it and prepares again. errorReported is not set in
                // that case, so an error on the new player is still handled. Any other error sends
                // a Umeng event and a server log and sets errorReported, so later errors are
                // ignored until the next surface.
                if (!errorReported) {
                    if (errorInfo.getCode() == ErrorCode.ERROR_DECODE_VIDEO
                            && hardwareDecoding) {
                        releasePlayer();
                        prepared = false;
                        createPlayer(context, false);
                        if (surface != null) {
                            aliPlayer.setSurface(surface);
                            startPreparing();
                        }
                        // 上传友盟
                        Map<String, String> map = new HashMap<>();
                        map.put("errorModel", Build.MODEL);
                        map.put("os", String.valueOf(Build.VERSION.SDK_INT));
                        MobclickAgent.onEvent(context, "aliplayer_hw_decoder_error", map);
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("result", "error");
                        map.put("error", "code " + errorInfo.getCode() + " , msg " + errorInfo.getMsg());
                        // An empty errorId means no item was bound.
                        map.put("errorId", currentData == null? "" : currentData.rid);
                        if (ErrorCode.ERROR_DECODE_VIDEO == errorInfo.getCode()) {
                            map.put("errorModel", Build.MODEL);
                            map.put("os", String.valueOf(Build.VERSION.SDK_INT));
                        }
                        MobclickAgent.onEvent(context, "ali_player_video_v2", map);
                        sendErrorLog();
                        errorReported = true;
                    }
                }
            }
        });
        // Logs the play only if the first loop has not already done so; the position is reset only
        // in that case.
        aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (!playLogSent) {
                    Logger.d(LOG_TAG, "sendPlayVideoLog - onCompletion: ");
                    reportPlay();
                    playLogSent = true;
                    currentPosition = 0; //完整播放一遍后重置播放位置
                }
            }
        });
    }

    /**
     * The view fills its parent and is centered; this class listens for its surface.
     */
    private void createTextureView() {
        playerView = new CustomTextureView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        playerView.setLayoutParams(lp);
        playerView.setSurfaceTextureListener(this);
    }

    private boolean hasValidVideoUrl(RingData data) {
        if (data == null) {
            return false;
        }
        return StringUtils.isValid(data.vurl);
    }

    /**
     * Requires currentData to be set. MakeRingData plays its localPath, items with a valid vurl
     * play getVideoUrl(), and the rest play getPlayMp3Url().
     */
    private void startPreparing() {
        UrlSource urlSource = new UrlSource();
        if (currentData instanceof MakeRingData) {
            urlSource.setUri(currentData.localPath);
        } else if (hasValidVideoUrl(currentData)){
            urlSource.setUri(currentData.getVideoUrl());
        } else {
            urlSource.setUri(currentData.getPlayMp3Url());
        }
        aliPlayer.setDataSource(urlSource);
        aliPlayer.prepare();
    }

    public void relayoutTexture() {
        if (playerView != null)
            playerView.requestLayout();
    }

    /**
     * Shows the current holder's cover again and removes the shared view. Once the view leaves its
     * window its surface ends, which calls onSurfaceTextureDestroyed and stops the player.
     * currentHolder itself is kept.
     */
    public void resetData() {
        if (currentHolder != null) {
            currentHolder.coverImage.setVisibility(View.VISIBLE);
        }
        detachFromParent();
        currentData = null;
    }

    // 暂停播放，不停止播放器，不释放资源
    public void pause() {
        // Does nothing until the player is prepared and playing.
        autoPlay = false;
        if (aliPlayer != null && prepared) {
            if (playing) {
                aliPlayer.pause();
                playing = false;
            }
        }
    }

    /**
     * Does nothing until prepared, and nothing if already playing.
     */
    public void resume() {
        autoPlay = false;
        if (aliPlayer != null && prepared) {
            if (!playing) {
                // 只更新可见性，不更新数据
                hideCoverView();
                aliPlayer.start();
                playing = true;
            }
        }
    }

    /**
     * 绑定要播放的数据，并把播放器view加入对应的holder
     */
    public void bindData(RingData data, VideoPlayAdapter.VideoViewHolder holder) {
        if (data == null || holder == null) { // 防止空指针异常
            return;
        }

        boolean sameData = false;
        if (currentData != null && currentData.rid.equals(data.rid)) {
            sameData = true;
            if (data instanceof MakeRingData && !data.localPath.equals(currentData.localPath)) {
                sameData = false;
            }
        }
        if (sameData) {
            return;
        }

        if (currentHolder != null) {
            currentHolder.coverImage.setVisibility(View.VISIBLE);
        }
        // The view must leave its old parent first, because addView throws if the child already
        // has a parent.
        detachFromParent();

        playLogSent = false;

        currentData = data;
        currentHolder = holder;

        currentHolder.praiseLayout.addView(playerView);
        playerView.setAspect(data.getAspect());
    }

    private void detachFromParent() {
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null) {
            parent.removeView(playerView);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.d(LOG_TAG, "onSurfaceTextureAvailable: ");
        onSurfaceReady(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.d(LOG_TAG, "onSurfaceTextureSizeChanged: ");
    }

    /**
     * Skips the play log when onActivityFinish already ran, since that path reports with quitplay.
     * Then it resets all playback flags, stops and resets the player and releases the Surface.
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (!finishing) {
            if (prepared && !playLogSent) {
                Logger.d(LOG_TAG, "sendPlayVideoLog - onSurfaceTextureDestroyed: ");
                reportPlay();
            }
        }
        prepared = false;
        errorReported = false; // 不去判断错误。下次重新赋值的时候再判断
        playing = false;
        if (aliPlayer != null) {
            aliPlayer.stop();
            aliPlayer.reset();
            aliPlayer.setSurface(null);
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * The Surface is kept in a field so the decoder fallback can reattach it and surface
     * destruction can release it.
     */
    private void onSurfaceReady(SurfaceTexture surface) {
        this.surface = new Surface(surface);
        aliPlayer.setSurface(this.surface);
        startPreparing();
    }

    /**
     * Releases the native player, but the aliPlayer field still points at the released instance
     * afterwards.
     */
    private void releasePlayer() {
        if (aliPlayer != null) {
            if (prepared) {
                aliPlayer.pause();
                aliPlayer.stop();
                playing = false;
            }
            aliPlayer.reset();
            aliPlayer.setSurface(null);
            aliPlayer.release();
        }
    }

    public void releaseAll() {
        releasePlayer();
    }

    // 发送播放错误日志
    private void sendErrorLog() {
        if (currentData != null && aliPlayer != null) {
            String logParams = "&rid=" + currentData.rid + "&from=" + from;
            Logger.d(LOG_TAG, "sendErrorLog: " + logParams);

            HttpClient2.sendLogAsync("ali_play_error", currentData.rid, logParams);
        }
    }

    private void reportPlay() {
        reportPlayDetail(false);
    }

    /**
     * Example: rid r1, position 5000, duration 15000, from "list" and an A/B number of 3 give
     * "&rid=r1&curpos=5000&duration=15000&from=list&column1=3". The position is recorded only if
     * the item's duration is non-zero and the position is at most duration*1000+1000 ms; with a
     * duration of 15 that limit is 16000, so 15800 is recorded and 17000 is not.
     */
    private void reportPlayDetail(boolean quitplay) {
        if (currentData != null && aliPlayer != null) {
            String logParams = "&rid=" + currentData.rid + "&curpos=" + currentPosition + "&duration="
                    + aliPlayer.getDuration() + "&from=" + from;

            // 视频列表是否支持的a/b测试根据配置来定，如果配置中对应的值>0.则添加位。
            if (columnAbNumber > 0) {
                logParams += "&column1=" + columnAbNumber;
            }

            if (quitplay) { // 特别标注出现退出界面的时候
                logParams += "&quitplay=1";
            }
            Logger.d(LOG_TAG, "sendPlayVideoLog: " + logParams);

            HttpClient2.sendLogAsync("play_video", "success", logParams);
            ModuleManager.getUserInfoManager().addVideoWatched(currentData.rid);

            // 播放位置不超过总时长+1秒且总时长有效时，记录播放位置
            if (currentPosition <= currentData.duration * 1000 + 1000 && currentData.duration != 0) {
                PlayRecorder.recordPlay((int) currentPosition, false, currentData.rid);
            }
        }
    }

    /**
     * Returns the live player duration only when data has the rid of the bound item, and 0
     * otherwise.
     */
    long getDurationOf(RingData data) {
        if (aliPlayer != null && currentData != null && data != null) {
            if (currentData.rid != null && currentData.rid.equals(data.rid)) {
                return aliPlayer.getDuration();
            }
        }
        return 0;
    }

    /**
     * finishing is never cleared, so after this call surface destruction never sends a play log.
     * playLogSent is not set here.
     */
    public void onActivityFinish() {
        finishing = true;
        if (prepared) {
            if (!playLogSent) {
                Logger.d(LOG_TAG, "sendPlayVideoLog - finish: ");
                reportPlayDetail(true);
            }
        }
    }

    /**
     * true uses the item's own aspect. false uses screen width over display height, for example
     * 1080/1920 = 0.5625.
     */
    void updateAspect(boolean firstItemPlayed) {
        if (playerView == null || currentData == null) {
            return;
        }
        if (firstItemPlayed) {
            // 更新为对应视频的比例
            playerView.setAspect(currentData.aspect);
        } else {
            // 更新为屏幕比例
            double aspect = ScreenUtils2.getScreenWidth() / (ScreenUtils2.getDisplayHeight()*1.0);
            playerView.setAspect(aspect);
        }
    }

    /**
     * Sent as the from parameter in play and error logs.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Ignored until prepared. The playing flag flips together with the player call, so pause and
     * resume stay in step with it.
     */
    public void togglePlayPause() {
        if (!prepared) {
            return;
        }
        if (aliPlayer != null) {
            if (playing) {
                aliPlayer.pause();
            } else {
                aliPlayer.start();
            }
            playing = !playing;
        }
    }
}
