// Part of the stand-in for the Aliyun player SDK (not served): an AliPlayer that plays with
// android.media.MediaPlayer on the given Surface or SurfaceHolder. It reports the play position
// every 500 ms as InfoCode.CurrentPosition and loops by itself so that each pass is reported as
// InfoCode.LoopingStart, as the SDK does.
package com.aliyun.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

class MediaAliPlayer implements AliPlayer {
    private static final int POSITION_INTERVAL_MS = 500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String uri;
    private Surface surface;
    private SurfaceHolder holder;
    private boolean prepared;
    private boolean loop;
    private float volume = 1f;
    private PlayerConfig config = new PlayerConfig();

    private OnPreparedListener preparedListener;
    private OnRenderingStartListener renderingStartListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnVideoSizeChangedListener videoSizeListener;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                sendInfo(InfoCode.CurrentPosition, mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    MediaAliPlayer(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setVolume(volume, volume);
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (loop) {
                mp.seekTo(0);
                mp.start();
                sendInfo(InfoCode.LoopingStart, 0);
                return;
            }
            handler.removeCallbacks(positionTicker);
            sendInfo(InfoCode.CurrentPosition, mp.getDuration());
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            handler.removeCallbacks(positionTicker);
            boolean decode = extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED;
            reportError(decode ? ErrorCode.ERROR_DECODE_VIDEO : ErrorCode.ERROR_UNKNOWN, "what=" + what + ", extra=" + extra);
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && renderingStartListener != null) {
                renderingStartListener.onRenderingStart();
            }
            return false;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        });
    }

    private void sendInfo(InfoCode code, long value) {
        if (infoListener != null) {
            infoListener.onInfo(new InfoBean(code, value, ""));
        }
    }

    private void reportError(ErrorCode code, String msg) {
        if (errorListener != null) {
            errorListener.onError(new ErrorInfo(code, msg));
        }
    }

    @Override
    public void setDataSource(UrlSource source) {
        uri = source == null ? null : source.getUri();
    }

    @Override
    public void prepare() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.reset();
        prepared = false;
        try {
            mediaPlayer.setDataSource(context, Uri.parse(uri));
            // reset() drops the display, so it is attached again for each source.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            } else if (holder != null) {
                mediaPlayer.setDisplay(holder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            handler.post(() -> reportError(ErrorCode.ERROR_UNKNOWN, "prepare failed: " + e));
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            handler.removeCallbacks(positionTicker);
            handler.post(positionTicker);
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(positionTicker);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(positionTicker);
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
    }

    @Override
    public void reset() {
        handler.removeCallbacks(positionTicker);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
    }

    @Override
    public void release() {
        handler.removeCallbacks(positionTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public void seekTo(long position, SeekMode mode) {
        if (mode == SeekMode.Accurate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        } else {
            seekTo(position);
        }
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void enableHardwareDecoder(boolean enable) {
        // MediaPlayer picks its decoder itself.
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        holder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
        surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void setCacheConfig(CacheConfig config) {
        // No disk cache: MediaPlayer streams the source directly.
    }

    @Override
    public PlayerConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        renderingStartListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }
}
