// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Loads ads; each result arrives at the listener.
 */
public interface TTAdNative {

    void loadFeedAd(AdSlot adSlot, FeedAdListener listener);

    /**
     * Full-screen video ads shown between the videos of a vertical video feed.
     */
    void loadDrawFeedAd(AdSlot adSlot, DrawFeedAdListener listener);

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    /**
     * @param timeout milliseconds before the listener gets onTimeout
     */
    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

    interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
