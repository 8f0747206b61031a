// Stand-in for the Aliyun player SDK's com.aliyun.player.IPlayer (not served): the player calls and
// listeners the app uses. Listeners are called on the main thread.
package com.aliyun.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;

public interface IPlayer {
    enum SeekMode {
        Accurate,
        Inaccurate
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    /** Prepares the source asynchronously; onPrepared follows. */
    void prepare();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long position);

    void seekTo(long position, SeekMode mode);

    long getDuration();

    void setLoop(boolean loop);

    void setVolume(float volume);

    void enableHardwareDecoder(boolean enable);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void setCacheConfig(CacheConfig config);

    PlayerConfig getConfig();

    void setConfig(PlayerConfig config);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnRenderingStartListener(OnRenderingStartListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
}
