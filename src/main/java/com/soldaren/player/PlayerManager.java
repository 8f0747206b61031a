package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.core.base.log.Logger;

/**
 * The ring maker's own audio player: plays a part of the working audio as a preview, apart from
 * PlayerService. Also tells whether this device can record for the maker.
 */
public class PlayerManager {
    private static final String TAG = "PlayerManager";
    private static final int RECORD_SAMPLE_RATE = 44100;
    private static final PlayerManager instance = new PlayerManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopAtEnd = this::stop;
    private MediaPlayer mediaPlayer;
    private int startMs;

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * Whether the microphone can be recorded in the maker's format (44.1 kHz mono 16-bit PCM).
     */
    public static boolean isRecordLibLoaded() {
        return AudioRecord.getMinBufferSize(RECORD_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) > 0;
    }

    /**
     * Plays path from startMs and stops at endMs (or at the end of the file). Returns false when
     * the file cannot be played.
     */
    public boolean play(String path, int startMs, int endMs) {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            if (startMs > 0) {
                player.seekTo(startMs);
            }
            player.setOnCompletionListener(mp -> stop());
            player.start();
        } catch (Exception e) {
            Logger.e(TAG, "play failed: " + e);
            player.release();
            return false;
        }
        mediaPlayer = player;
        this.startMs = startMs;
        if (endMs > startMs) {
            handler.postDelayed(stopAtEnd, endMs - startMs);
        }
        return true;
    }

    public boolean isPlaying() {
        return mediaPlayer != null;
    }

    /** How far the preview has played past its start, in ms; 0 when nothing plays. */
    public int getPlayedTime() {
        return mediaPlayer == null ? 0 : Math.max(0, mediaPlayer.getCurrentPosition() - startMs);
    }

    public void stop() {
        handler.removeCallbacks(stopAtEnd);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
