/*
 * Wraps android.media.MediaPlayer behind BasePlayer, playing a URL or an asset file descriptor
 * either synchronously or, for URLs, through asynchronous preparation. Each path resets the
 * MediaPlayer, sets a data source and prepares, then notifies the prepared listener and either
 * starts playback (state 4, play-start listener) or stays paused (state 3) depending on autoPlay.
 * asyncPending marks a preparation started by playAsync, and onPrepared acts only when it is set,
 * so the synchronous paths do their own notification. onError absorbs a fixed set of error codes
 * and forwards the rest to the error listener.
 */
package com.soldaren.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import app.core.base.log.Logger;

/**
 *         0      未初始化    IDLE
 *         2      准备        PREPARED
 *         3      暂停        PAUSED
 *         4      播放        STARTED
 *         5      播放完毕     END
 */

public class SystemVideoPlayer extends BasePlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnBufferingUpdateListener
{
    private static final String TAG = SystemVideoPlayer.class.getSimpleName();
    /**
     * Set only by playAsync; play and playAsset clear it, so onPrepared ignores preparations they
     * started.
     */
    private boolean asyncPending;
    /**
     * Offset in milliseconds set by playWithPosition; play seeks to it when autoPlay starts
     * playback and then clears it to 0.
     */
    private int pendingPosition;

    private MediaPlayer mediaPlayer;

    public SystemVideoPlayer()
    {
        super();
        // One MediaPlayer is created here, and this object handles all four of its callbacks.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * 播放中，屏幕保持长亮，播放停止后，关闭
     * @param screenOn
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn)
    {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVolume(float leftVolume , float rightVolume)
    {
        mediaPlayer.setVolume(leftVolume,rightVolume);
    }

    @Override
    public void setMuted(boolean mute) {
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public int getBufferPosition() {
        return 0;
    }

    @Override
    public int getRotation() {
        return 0;
    }

    /**
     * 得到播放位置，毫秒
     * @return
     */
    public int getPlayPosition()
    {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 播放asset目录下的文件
     * @param afd
     * @return
     */
    public synchronized int playAsset(AssetFileDescriptor afd)
    {
        // reset returns the MediaPlayer to its idle state, which setDataSource requires; it also
        // records state 0 and the reset flag.
        reset();
        asyncPending = false;
        try
        {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // Synchronous prepare blocks the calling thread until the asset is ready or an
            // exception is thrown.
            mediaPlayer.prepare();
            updateState(2);
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
            if (autoPlay)
            {
                mediaPlayer.start();
                updateState(4);

                if (playStartListener != null) {
                    playStartListener.onPlayStart(this, 0, 1);
                }
            }
            else
            {
                updateState(3);
            }
            Logger.debug(TAG,"play ASSET aac success!");

            return 0;
        }
        catch (Exception ex)
        {
            Logger.debug(TAG,"play ASSET aac failed!");
            Logger.logException(ex);
            // Returns 0 on success and 1 on any exception, including one thrown by a listener.
            return 1;
        }
    }

    @Override
    public int getCurrentPosition() {
        int result = 0;
        try {
            // getCurrentPosition can throw in some MediaPlayer states, so such a call yields 0.
            result = mediaPlayer.getCurrentPosition();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public int getDuration() {
        // Duration is queried only while playing or paused; in any other state this returns 0
        // without asking the MediaPlayer.
        if (isPlaying() || isPaused()) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getVideoHeight()
    {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth()
    {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isPlaying()
    {
        try
        {
            return mediaPlayer.isPlaying();
        }
        catch (IllegalStateException  e)
        {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized void pause()
    {
        Logger.verbose(TAG, "pause");
        // Pausing is a no-op unless the MediaPlayer reports that it is playing, so the state is
        // left unchanged.
        if (!isPlaying())
        {
            return ;
        }
        try
        {
            mediaPlayer.pause();
            updateState(3);
        }
        catch (IllegalStateException ex)
        {
            Logger.logException(ex);
        }
    }

    /*
     *  缓冲进度更新时触发
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        Logger.verbose(TAG,"func:onBufferingUpdate  percent: "+percent+"  isPlaying:"+isPlaying());
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    /*
     *  播放完成后出发
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        updateState(5);
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /*
     *
     * 播放音频出错
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.verbose(TAG,"onError");
        Logger.verbose(TAG,"what:" + what + " extra:" + extra);

        // Codes matched here and below are absorbed without notifying the error listener;
        // returning true also stops MediaPlayer from following the error with onCompletion.
        if (what == -38) {
            return true;
        }

        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            return true;
        }
        if(what ==Integer.MIN_VALUE)
        {
            return true;
        }
        if (what==MediaPlayer.MEDIA_ERROR_UNKNOWN&&(extra ==MediaPlayer.MEDIA_ERROR_IO||extra==Integer.MIN_VALUE) ){
            return true;
        }
        if (what == -1 && extra == 0) {
            return true;
        }
        //其他
        Logger.verbose(TAG,"tell another");
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }

        // Forwarded errors also return true, so MediaPlayer never calls onCompletion after an
        // error.
        return true;
    }

    /*
     * prepare 后的回调会调
     *
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Logger.verbose(TAG, "onPrepared");
        // Preparations started by play or playAsset end here, because those paths clear
        // asyncPending.
        if(!asyncPending)
        {
            return;
        }
        updateState(2);
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        // A failure to start is reported with the same code 1 and extra 0 that playAsync uses for
        // its failures.
        try
        {
            if (autoPlay)
            {
                mediaPlayer.start();
                updateState(4);
                if (playStartListener != null) {
                    playStartListener.onPlayStart(this,0,1);
                }
            }
            else
            {
                updateState(3);
            }
            if (readyListener != null) {
                readyListener.onReady(this);
            }
        }
        catch(Exception e)
        {
            Logger.info(TAG, "play failed!");
            Logger.logException(e);
            if (errorListener != null) {
                errorListener.onError(this, 1, 0);
            }
        }
    }


    @Override
    public synchronized int play(String url)
    {
        Logger.verbose(TAG, "play " + url);
        // Resets and clears asyncPending before setting the new source, so a preparation left over
        // from playAsync cannot start playback.
        reset();
        asyncPending = false;

        try
        {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();

            updateState(2);
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
            if (autoPlay)
            {
                // Seeks before starting. Example: playWithPosition(url, 5000) with autoPlay set
                // seeks to 5000 ms, sets pendingPosition to 0 and then starts.
                if(pendingPosition>0) {
                    mediaPlayer.seekTo(pendingPosition);
                    pendingPosition=0;
                }

                mediaPlayer.start();
                updateState(4);
                if (playStartListener != null) {
                    playStartListener.onPlayStart(this,0,1);
                }
            }
            else
            {
                updateState(3);
            }
            return 0;
        }
        catch (Exception ex)
        {
            Logger.logException(ex);

            return 1;
        }
    }


    @Override
    public synchronized int playWithPosition(String url, int position)
    {
        pendingPosition=position;//不是马上播放，放到prepare后
        return play(url);
    }

    @Override
    public synchronized void playAsync(String url)
    {
        // Calls MediaPlayer.reset directly, so unlike play the recorded state and reset flag are
        // not updated here.
        mediaPlayer.reset();
        asyncPending = true;
        try
        {
            mediaPlayer.setDataSource(url);
            // Returns immediately; onPrepared finishes the setup on the MediaPlayer's callback
            // thread once preparation completes.
            mediaPlayer.prepareAsync();
            return ;
        }
        catch(Exception ex)
        {
            // A failed setDataSource or prepareAsync is retried once after another reset with the
            // same URL; if the second try also fails, the error listener gets code 1 and extra 0.
            mediaPlayer.reset();
            try
            {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                return ;
            }
            catch(Exception ex2)
            {
                Logger.info(TAG, "play failed: " + url);
                Logger.logException(ex2);
                if (errorListener != null) {
                    errorListener.onError(this, 1, 0);
                }
            }
        }
    }

    @Override
    public void release()
    {
        Logger.debug(TAG, "release");
        try {
            // After release this MediaPlayer cannot be used again, and state 0 is recorded even if
            // release threw.
            mediaPlayer.release();
        }
        catch (IllegalStateException ex)
        {
            ex.printStackTrace();
        }
        updateState(0);
    }

    @Override
    public void reset()
    {
        try
        {
            mediaPlayer.reset();
            // State 0 and the reset flag are recorded only when MediaPlayer.reset succeeds.
            updateState(0);
            setResetFlag(true);
        }
        catch (IllegalStateException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public synchronized void resume()
    {
        Logger.verbose(TAG, "resume");
        // Resuming is a no-op unless the recorded state is paused.
        if (!isPaused()) {
            return;
        }
        try
        {
            mediaPlayer.start();
            updateState(4);
        }
        catch (IllegalStateException ex)
        {
            Logger.logException(ex);
        }
    }
    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            try {
                // A seek in an invalid MediaPlayer state throws IllegalStateException, which is
                // only logged.
                mediaPlayer.seekTo(position);
            } catch (IllegalStateException ex) {
                Logger.logException(ex);
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // The holder is handed to MediaPlayer directly, with no callback of its own.
        mediaPlayer.setDisplay(sh);
    }
}
