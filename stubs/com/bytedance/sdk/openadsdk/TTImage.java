// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk;

/**
 * An image of a native ad.
 */
public class TTImage {
    private final int width;
    private final int height;
    private final String imageUrl;

    public TTImage(int width, int height, String imageUrl) {
        this.width = width;
        this.height = height;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * True when the image has a url and a size.
     */
    public boolean isValid() {
        return imageUrl != null && imageUrl.length() > 0 && width > 0 && height > 0;
    }
}
