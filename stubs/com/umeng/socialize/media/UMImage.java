// A stand-in for Umeng share (com.umeng.socialize), which no registry serves. Holds only what the
// app calls.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share or to show as a thumbnail, from a URL or a drawable resource.
 */
public class UMImage {
    public enum CompressStyle {
        SCALE,
        QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
