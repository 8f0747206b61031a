package com.soldaren.player;

import android.view.SurfaceHolder;

/**
 * Base of the ring and video players. Subclasses record their state with updateState and report
 * events through the listener fields. PlayerService hears completion and start through the
 * callbacks it sets with setCompletionCallback and setPreparedCallback.
 */
public abstract class BasePlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_COMPLETED = 5;

    public interface CompletionCallback {
        void onPlayComplete(BasePlayer player);
    }

    public interface PreparedCallback {
        void onPlayerStarted(BasePlayer player);
    }

    protected interface OnCompletionListener {
        void onCompletion(BasePlayer player);
    }

    protected interface OnPreparedListener {
        void onPrepared(BasePlayer player);
    }

    protected interface OnPlayStartListener {
        void onPlayStart(BasePlayer player, int what, int extra);
    }

    protected interface OnErrorListener {
        void onError(BasePlayer player, int what, int extra);
    }

    protected interface OnBufferingUpdateListener {
        void onBufferingUpdate(BasePlayer player, int percent);
    }

    protected interface OnReadyListener {
        void onReady(BasePlayer player);
    }

    protected OnCompletionListener completionListener;
    protected OnPreparedListener preparedListener;
    protected OnPlayStartListener playStartListener;
    protected OnErrorListener errorListener;
    protected OnBufferingUpdateListener bufferingUpdateListener;
    protected OnReadyListener readyListener;

    /** Start as soon as the source is prepared; PlayerService expects play() to start playing. */
    protected boolean autoPlay = true;
    /** Bitrate of the current source in bps, 0 when the player does not know it. */
    protected int bitrate;
    private volatile int state = STATE_IDLE;
    private boolean resetFlag;

    public void setCompletionCallback(final CompletionCallback callback) {
        completionListener = callback == null ? null : player -> callback.onPlayComplete(player);
    }

    public void setPreparedCallback(final PreparedCallback callback) {
        preparedListener = callback == null ? null : player -> callback.onPlayerStarted(player);
    }

    protected void updateState(int state) {
        this.state = state;
    }

    protected void setResetFlag(boolean reset) {
        resetFlag = reset;
    }

    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public int getBitrate() {
        return bitrate;
    }

    /** Stops playback; the player goes back to idle and can take a new source. */
    public void stop() {
        if (!resetFlag || state != STATE_IDLE) {
            reset();
        }
    }

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setMuted(boolean mute);

    public abstract void setLooping(boolean looping);

    public abstract int getBufferPosition();

    public abstract int getRotation();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public abstract void pause();

    /** Returns 0 when playback started or was requested, another value on failure. */
    public abstract int play(String url);

    public abstract int playWithPosition(String url, int position);

    public abstract void playAsync(String url);

    public abstract void release();

    public abstract void reset();

    public abstract void resume();

    public abstract void seekTo(int position);

    public abstract void setDisplay(SurfaceHolder sh);
}
