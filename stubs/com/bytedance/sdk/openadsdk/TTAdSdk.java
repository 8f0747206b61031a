// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls: init succeeds, and every ad request is answered with one plain ad made from the
// request (PlainAds: its slot id and the size asked, no network, no fetched art), delivered on the
// main thread as the SDK delivers its callbacks.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Entry point of the SDK.
 */
public final class TTAdSdk {

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context ctx) {
                return new PlainAdNative(ctx);
            }
        };
    }

    /**
     * Answers every request with one plain ad, posted to the main thread.
     */
    private static final class PlainAdNative implements TTAdNative {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Context context;

        PlainAdNative(Context context) {
            this.context = context;
        }

        @Override
        public void loadFeedAd(final AdSlot adSlot, final FeedAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFeedAdLoad(Collections.<TTFeedAd>singletonList(new PlainAds.FeedAd(adSlot, context)));
                }
            });
        }

        @Override
        public void loadDrawFeedAd(final AdSlot adSlot, final DrawFeedAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDrawFeedAdLoad(Collections.<TTDrawFeedAd>singletonList(new PlainAds.FeedAd(adSlot, context)));
                }
            });
        }

        @Override
        public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardVideoAdLoad(new PlainAds.RewardVideoAd(adSlot));
                    listener.onRewardVideoCached();
                }
            });
        }

        @Override
        public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashAdLoad(new PlainAds.SplashAd(adSlot, context));
                }
            });
        }
    }
}
