/*
 * Singleton that plays one video URL at a time through one AliPlayer, caching streamed data on
 * disk, starting playback as soon as preparation finishes and sending each attempt's success or
 * failure to an analytics event. initPlayer builds and configures the player and wires its
 * callbacks. release discards the player, and both play and the decode-error handler rebuild it
 * through initPlayer, then reattach the kept Surface; initPlayer itself re-registers any stored
 * video-size or rendering-start listener. Output goes to a TextureView surface via
 * setTextureDisplay or to a SurfaceHolder via setDisplay. Playback position comes from the
 * player's info events rather than from polling.
 */
package com.soldaren.player;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.DirManager;
import com.umeng.analytics.MobclickAgent;
import app.core.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class SimpleVideoPlayer extends BasePlayer {
    private String tag = "SimpleVideoPlayer";
    private AliPlayer player = null;

    private Surface surface;
    private int duration;
    private long currentPosition;
    private String resourceId;
    private String url;
    /**
     * Zero-length array used only as a monitor: getCurrentPosition, pause, release, reset, resume,
     * seekTo and both TextureView surface callbacks synchronize on it.
     */
    private final byte[] lock = new byte[0];

    /**
     * Read by initPlayer for each new player; the error handler sets it to false once and nothing
     * sets it back, so at most one software-decoding retry happens for this singleton's lifetime.
     */
    private boolean hardwareDecoderEnabled = true;
    /**
     * Stamped right after prepare is requested; the prepared and first-frame logs subtract it to
     * show startup latency in milliseconds.
     */
    private long startTime = 0;
    /**
     * Kept in fields so that initPlayer can register them again on every rebuilt player.
     */
    private IPlayer.OnVideoSizeChangedListener videoSizeListener;
    private IPlayer.OnRenderingStartListener renderingStartListener;




    /**
     * The holder class is initialized on the first getInstance call, so the player is created
     * lazily, and JVM class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final SimpleVideoPlayer instance = new SimpleVideoPlayer();
    }

    public static SimpleVideoPlayer getInstance() {
        return SimpleVideoPlayer.InstanceHolder.instance;
    }

    private  SimpleVideoPlayer() {
        initPlayer();
    }

    /**
     * Runs from the constructor and again after every release, so all setup here must be
     * repeatable on a fresh player.
     */
    private void initPlayer(){
        player = AliPlayerFactory.createAliPlayer(RingDDApp.getAppContext());
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = 100;
        cacheConfig.mDir = DirManager.getDirPath(DirManager.THUMB_VIDEO_DIR_ID);
        cacheConfig.mMaxSizeMB = 400;
        player.setCacheConfig(cacheConfig);

        player.enableHardwareDecoder(hardwareDecoderEnabled);
        // If getConfig returns null, the start-buffer setting is skipped and the player keeps its
        // default.
        PlayerConfig config = player.getConfig();
        if (config != null) {
            config.mStartBufferDuration = 200;
            player.setConfig(config);
        }

        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                try{
                    Logger.info(tag, "onPrepared, cost time:" + (System.currentTimeMillis() - startTime));

                    // No auto-play flag is consulted here; every successful preparation starts
                    // playback at once.
                    player.start();
                    setState(2);


                    if (preparedListener != null) {
                        //异步方式callback
                        preparedListener.onPrepared(SimpleVideoPlayer.this);
                    }

                    // Duration is stored after the prepared listener has run, so a getDuration
                    // call inside that listener still returns the previous value.
                    duration = (int)player.getDuration();

                    HashMap<String, String> report = new HashMap<>();
                    report.put("res", "success");
                    reportPlayEvent(report);
                }catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(tag, "onPrepared Exception");
                    Logger.logException(e);
                }
            }
        });
        // When a rendering-start listener has been stored, it is registered at the end of
        // initPlayer and takes the place of this logging one.
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                Logger.debug(tag, "rendering first frame, cost time:" + (System.currentTimeMillis() - startTime));
            }
        });
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Logger.info(tag, "onCompletion");
                // Cleared so that getCurrentPosition reads 0 after playback ends.
                currentPosition = 0;
                setState(4);

                if (completionListener != null) {
                    completionListener.onCompletion(SimpleVideoPlayer.this);
                }

            }
        });
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Logger.info(tag, "onError, code:" + errorInfo.getCode() + ", msg:" + errorInfo.getMsg());
                // Retries only a video decode error, and only while hardware decoding is still on.
                // Example: first decode error leads to the flag becoming false, a rebuild and a
                // replay of the same URL; a second decode error falls through to the failure
                // report below.
                if (errorInfo.getCode().equals(ErrorCode.ERROR_DECODE_VIDEO) && hardwareDecoderEnabled) {
                    // 出错后使用软解码器重试
                    hardwareDecoderEnabled = false;
                    // release nulls the player, and initPlayer then creates a new one with
                    // hardware decoding off because the flag is already false.
                    release();
                    initPlayer();
                    if (surface != null) {
                        player.setSurface(surface);
                    }
                    // play reuses the last URL stored by play and stamps a new startTime for the
                    // retry.
                    play(url);

                    Map<String, String> params = new HashMap<>();
                    params.put("errorModel", Build.MODEL);
                    params.put("os", String.valueOf(Build.VERSION.SDK_INT));
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), "ali_player_hw_decoder_error", params);

                    Logger.debug(tag, "use soft decode , retry play");
                    // Returning here skips the failure report, so only the retry's own outcome is
                    // reported.
                    return;
                }
                setState(6);

                HashMap<String, String> report = new HashMap<>();
                report.put("res", "fail");
                report.put("error", "code:" + errorInfo.getCode() + ", msg:" + errorInfo.getMsg());
                // resourceId is whatever setResourceId last stored and may be null if it was never
                // called.
                report.put("error_rid", resourceId);
                // Device model and OS level are attached only to decode errors, to group them by
                // device.
                if (ErrorCode.ERROR_DECODE_VIDEO.equals(errorInfo.getCode())) {
                    report.put("errorModel", Build.MODEL);
                    report.put("os", String.valueOf(Build.VERSION.SDK_INT));
                }

                reportPlayEvent(report);
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {

           @Override
           public void onInfo(InfoBean infoBean) {
                Logger.debug(tag, "onInfo: code = " + infoBean.getCode() + " , msg = " + infoBean.getExtraMsg());
                // Position updates arrive as info events carrying the value in the extra field;
                // this is the only place, besides completion, that changes currentPosition.
                if (InfoCode.CurrentPosition == infoBean.getCode()) {
                    currentPosition = infoBean.getExtraValue();
                }
           }
        });
        // These listeners were stored by their setters before this rebuild and are applied again
        // to the new player.
        if (videoSizeListener != null) {
            player.setOnVideoSizeChangedListener(videoSizeListener);
        }
        if (renderingStartListener != null) {
            player.setOnRenderingStartListener(renderingStartListener);
        }
    }

    /**
     * Success and failure share one event id and are told apart by the "res" key.
     */
    private void reportPlayEvent(HashMap<String, String> report) {
        MobclickAgent.onEvent(RingDDApp.getAppContext(), "ali_player_popup_play_v2", report);
    }

    private void setState(int state) {
    }

    @Override
    public int getBufferPosition() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        synchronized(lock) {
            // The long position from the info event is narrowed to int here.
            return (int)currentPosition;
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public void pause() {
        synchronized(lock) {
            if (player != null) {
                player.pause();
            }
        }

    }

    @Override
    public int play(String url) {
        try {
            Logger.debug(tag, "play, url:" + url);
            // Stored before anything else so that the decode-error retry can replay the same URL.
            this.url = url;
            if (player == null) {
                // released: a new player takes the kept surface, as the decode-error retry does
                initPlayer();
                if (surface != null) {
                    player.setSurface(surface);
                }
            }
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(url);
            // Each call replaces the current data source, then asks the player to prepare;
            // onPrepared then starts playback.
            player.setDataSource(urlSource);
            player.prepare();
            startTime = System.currentTimeMillis();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
            setState(6);
            // Returns 0 when preparation was requested and -1 on any exception.
            return -1;
        }


    }

    @Override
    public int playWithPosition(String url, int position) {
        return play(url);
    }

    @Override
    public void playAsync(String url) {
    }

    @Override
    public void release() {
        synchronized(lock) {
            if (player != null) {
                Logger.debug(tag, "release");
                player.stop();
                player.release();
                // Nulling the player turns every guarded call into a no-op until play or the
                // decode-error retry creates a new player.
                player = null;
            }
        }

    }

    @Override
    public void reset() {
        // Unlike release, the player object is kept, so later calls need no rebuild.
        synchronized(lock) {
            if (player != null) {
                Logger.debug(tag, "reset");
                player.stop();
                player.reset();
            }
        }
    }

    @Override
    public void resume() {
        synchronized(lock) {
            if (player != null) {
                // Restarts playback on the current player and does nothing after release.
                player.start();
            }
        }
    }

    @Override
    public void seekTo(int whereto) {
        synchronized(lock) {
            if (player != null) {
                // Passes the position straight to the player; nothing is validated here.
                player.seekTo(whereto);
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (sh != null) {
            // The display is bound only when the holder reports surfaceCreated, not in this call.
            sh.addCallback(surfaceCallback);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        return;
    }

    @Override
    public void setMuted(boolean muted) {
        return;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        return;
    }

    @Override
    public void setVolume(float left, float right) {
        return;
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            Logger.info(tag, "SurfaceHolder 大小被改变");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info(tag, "SurfaceHolder 被创建");
            if (player != null) {
                // Binds the new holder to the current player; if the player is null at this
                // moment, this holder is not bound.
                player.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.info(tag, "SurfaceHolder 被销毁");
            if (player != null) {
                // Playback is stopped before the display is detached because the holder's surface
                // is about to go away.
                player.stop();
            }
            if (player != null) {
                player.setDisplay(null);
            }
        }
    };

    public void setTextureDisplay(TextureView textureView) {
        Logger.debug(tag, "setTextureDisplay");
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.debug(tag, "onSurfaceTextureAvailable" + surfaceTexture);
                synchronized(lock) {
                    // The Surface is kept in a field so that players rebuilt by play or by the
                    // decode-error retry can attach it.
                    surface = new Surface(surfaceTexture);
                    if (player != null) {
                        player.setSurface(surface);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.debug(tag, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Logger.debug(tag, "surface destroyed" + surfaceTexture);
                synchronized(lock) {
                    if (player != null) {
                        // The player is detached before the Surface is released so it does not
                        // draw into a released surface.
                        player.setSurface(null);
                    }
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    // Returning true lets the TextureView release the SurfaceTexture itself once
                    // this callback returns.
                    return true;
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    /**
     * Used only as the resource id in failure reports.
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setVideoSizeListener(IPlayer.OnVideoSizeChangedListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
        // Applies the listener now if a player exists; otherwise initPlayer picks it up on the
        // next rebuild.
        if (player != null) {
            player.setOnVideoSizeChangedListener(videoSizeListener);
        }
    }

    public void setRenderingStartListener(IPlayer.OnRenderingStartListener renderingStartListener) {
        this.renderingStartListener = renderingStartListener;
        if (player != null) {
            player.setOnRenderingStartListener(renderingStartListener);
        }
    }
}
