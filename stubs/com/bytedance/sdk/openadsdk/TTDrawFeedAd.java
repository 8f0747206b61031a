// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk;

/**
 * A full-screen video ad of a vertical video feed.
 */
public interface TTDrawFeedAd extends TTFeedAd {

    /**
     * When true, a tap on the ad video pauses it.
     */
    void setCanInterruptVideoPlay(boolean canInterrupt);
}
