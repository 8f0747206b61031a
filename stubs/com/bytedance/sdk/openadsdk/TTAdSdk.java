// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls: init succeeds, and every ad request reports "no ad" through its listener's onError on
// the main thread, as the SDK delivers its callbacks.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the SDK.
 */
public final class TTAdSdk {

    /**
     * The code and message the SDK gives when it has no ad to fill a request.
     */
    static final int NO_AD_CODE = 20001;
    static final String NO_AD_MESSAGE = "no ad";

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context ctx) {
                return new NoAdNative();
            }
        };
    }

    /**
     * Answers every request with the no-ad error, posted to the main thread.
     */
    private static final class NoAdNative implements TTAdNative {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD_CODE, NO_AD_MESSAGE);
                }
            });
        }

        @Override
        public void loadDrawFeedAd(AdSlot adSlot, final DrawFeedAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD_CODE, NO_AD_MESSAGE);
                }
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD_CODE, NO_AD_MESSAGE);
                }
            });
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD_CODE, NO_AD_MESSAGE);
                }
            });
        }
    }
}
