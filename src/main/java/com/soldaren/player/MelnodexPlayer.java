package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import java.io.File;

import app.core.base.log.Logger;

/**
 * The app's own streaming player: decodes a ring file while it is still downloading with the
 * native mp3/aac decoders and writes the PCM to an AudioTrack on a decode thread. PlayerService
 * uses it only while both decoders are loaded and pauses it itself when the buffer runs low.
 */
public class MelnodexPlayer extends BasePlayer {
    private static final String TAG = "MelnodexPlayer";
    /** With no new frame and a file that stopped growing for this long, the ring has ended. */
    private static final int END_WAIT_MS = 1500;
    private static final int IDLE_SLEEP_MS = 100;

    /** The native decoders: a file opened by path is read through a handle. */
    public abstract static class Decoder {
        private long handle;

        boolean open(String path) {
            handle = nativeOpen(path);
            return handle != 0;
        }

        /** Interleaved 16-bit samples read; 0 when no whole frame is there yet, below 0 on error. */
        int read(short[] pcm) {
            return nativeRead(handle, pcm, pcm.length);
        }

        boolean seek(int positionMs) {
            return nativeSeek(handle, positionMs) == 0;
        }

        /** Fills sample rate, channels, bitrate (bps) and duration (ms). */
        boolean getInfo(int[] info) {
            return nativeGetInfo(handle, info) == 0;
        }

        void close() {
            if (handle != 0) {
                nativeClose(handle);
                handle = 0;
            }
        }

        protected abstract long nativeOpen(String path);

        protected abstract int nativeRead(long handle, short[] pcm, int size);

        protected abstract int nativeSeek(long handle, int positionMs);

        protected abstract int nativeGetInfo(long handle, int[] info);

        protected abstract void nativeClose(long handle);
    }

    private final Object lock = new Object();
    private Decoder decoder;
    private AudioTrack track;
    private Thread decodeThread;
    private volatile boolean paused;
    private volatile boolean stopped = true;
    private String path;
    private int sampleRate;
    private int channels;
    private int duration;
    private int startPosition;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean muted;

    @Override
    public int play(String url) {
        return playWithPosition(url, 0);
    }

    @Override
    public int playWithPosition(String url, int position) {
        synchronized (lock) {
            reset();
            Decoder d = url.endsWith(".aac") ? new NativeAACDecoder() : new NativeMP3Decoder();
            int[] info = new int[4];
            if (!d.open(url) || !d.getInfo(info) || info[0] <= 0 || info[1] <= 0) {
                Logger.warn(TAG, "open failed: " + url);
                d.close();
                return 1;
            }
            if (position > 0 && !d.seek(position)) {
                position = 0;
            }
            sampleRate = info[0];
            channels = info[1];
            bitrate = info[2];
            duration = info[3];
            startPosition = position;
            int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            try {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM);
                applyVolume();
                track.play();
            } catch (Exception e) {
                Logger.logException(e);
                d.close();
                releaseTrack();
                return 1;
            }
            decoder = d;
            path = url;
            paused = false;
            stopped = false;
            decodeThread = new Thread(this::decodeLoop, TAG);
            decodeThread.start();
            updateState(STATE_STARTED);
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
            return 0;
        }
    }

    private void decodeLoop() {
        Decoder d = decoder;
        AudioTrack t = track;
        short[] pcm = new short[4096];
        long lastLength = -1;
        long idleSince = 0;
        while (!stopped) {
            if (paused) {
                sleep(IDLE_SLEEP_MS);
                continue;
            }
            int n;
            synchronized (d) {
                n = d.read(pcm);
            }
            if (n > 0) {
                idleSince = 0;
                t.write(pcm, 0, n);
                continue;
            }
            if (n == 0) {
                // No frame yet: wait while the download still adds to the file.
                long length = new File(path).length();
                long now = System.currentTimeMillis();
                if (length != lastLength || idleSince == 0) {
                    lastLength = length;
                    idleSince = now;
                }
                if (now - idleSince < END_WAIT_MS) {
                    sleep(IDLE_SLEEP_MS);
                    continue;
                }
            }
            if (n < 0) {
                Logger.warn(TAG, "decode error " + n + ": " + path);
            }
            break;
        }
        if (!stopped) {
            // Let the track play out what it holds before reporting the end.
            t.stop();
            int head;
            do {
                head = t.getPlaybackHeadPosition();
                sleep(IDLE_SLEEP_MS);
            } while (!stopped && (paused || t.getPlaybackHeadPosition() != head));
            if (stopped) {
                return;
            }
            updateState(STATE_COMPLETED);
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        }
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private void applyVolume() {
        if (track != null) {
            track.setStereoVolume(muted ? 0f : leftVolume, muted ? 0f : rightVolume);
        }
    }

    private void releaseTrack() {
        if (track != null) {
            try {
                track.release();
            } catch (Exception e) {
                Logger.logException(e);
            }
            track = null;
        }
    }

    @Override
    public void pause() {
        synchronized (lock) {
            if (track != null && !stopped && !paused) {
                paused = true;
                track.pause();
                updateState(STATE_PAUSED);
            }
        }
    }

    @Override
    public void resume() {
        synchronized (lock) {
            if (track != null && !stopped && paused) {
                track.play();
                paused = false;
                updateState(STATE_STARTED);
            }
        }
    }

    @Override
    public void seekTo(int position) {
        synchronized (lock) {
            if (decoder == null || stopped) {
                return;
            }
            boolean wasPaused = paused;
            paused = true;
            track.pause();
            track.flush();
            boolean sought;
            synchronized (decoder) {
                sought = decoder.seek(position);
            }
            if (sought) {
                startPosition = position - track.getPlaybackHeadPosition() * 1000 / sampleRate;
            }
            if (!wasPaused) {
                track.play();
                paused = false;
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        synchronized (lock) {
            if (track == null || sampleRate <= 0) {
                return 0;
            }
            return startPosition + (int) (track.getPlaybackHeadPosition() * 1000L / sampleRate);
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void reset() {
        synchronized (lock) {
            stopped = true;
            if (decodeThread != null && decodeThread != Thread.currentThread()) {
                try {
                    decodeThread.join(500);
                } catch (InterruptedException ignored) {
                }
            }
            decodeThread = null;
            if (track != null) {
                try {
                    track.pause();
                    track.flush();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            releaseTrack();
            if (decoder != null) {
                decoder.close();
                decoder = null;
            }
            duration = 0;
            startPosition = 0;
            updateState(STATE_IDLE);
            setResetFlag(true);
        }
    }

    @Override
    public void release() {
        reset();
    }

    @Override
    public void playAsync(String url) {
        play(url);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        applyVolume();
    }

    @Override
    public void setMuted(boolean mute) {
        muted = mute;
        applyVolume();
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public int getBufferPosition() {
        return 0;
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
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }
}
