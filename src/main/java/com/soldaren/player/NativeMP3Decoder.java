package com.soldaren.player;

import app.core.base.log.Logger;

/**
 * JNI bridge to the app's mp3 decoder library (libmad). It decodes a file that may still be
 * growing while it downloads.
 */
public class NativeMP3Decoder extends MelnodexPlayer.Decoder {
    private static final String TAG = "NativeMP3Decoder";
    private static boolean loaded;

    static {
        try {
            System.loadLibrary("mad");
            loaded = true;
        } catch (Throwable e) {
            Logger.warn(TAG, "load mad failed: " + e);
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    @Override
    protected native long nativeOpen(String path);

    @Override
    protected native int nativeRead(long handle, short[] pcm, int size);

    @Override
    protected native int nativeSeek(long handle, int positionMs);

    @Override
    protected native int nativeGetInfo(long handle, int[] info);

    @Override
    protected native void nativeClose(long handle);
}
