// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves: the plain ads the
// stand-in's TTAdNative answers with. Each is made from its request only (title "Ad" and the slot
// id, the size asked as description), fetches nothing and has no art; a click is reported to the
// app's listener and leads nowhere outside the app.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

final class PlainAds {
    /** getInteractionType: open a page (there is none to open here). */
    private static final int INTERACTION_PAGE = 2;
    /** getImageMode: one large image. */
    private static final int IMAGE_LARGE = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlainAds() {
    }

    static String title(AdSlot slot) {
        return "Ad " + slot.codeId;
    }

    static String size(AdSlot slot) {
        return slot.imgAcceptedWidth + "x" + slot.imgAcceptedHeight;
    }

    /** A feed ad, also served for draw (video feed) requests: its view is a plain text view. */
    static final class FeedAd implements TTDrawFeedAd {
        private final AdSlot slot;
        private final Context context;
        private View adView;

        FeedAd(AdSlot slot, Context context) {
            this.slot = slot;
            this.context = context;
        }

        @Override
        public String getTitle() {
            return title(slot);
        }

        @Override
        public String getDescription() {
            return size(slot);
        }

        @Override
        public TTImage getIcon() {
            return null;
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.emptyList();
        }

        @Override
        public int getImageMode() {
            return IMAGE_LARGE;
        }

        /** A plain placeholder view, for the callers that show the ad's own view. */
        @Override
        public View getAdView() {
            if (adView == null) {
                TextView text = new TextView(context);
                text.setText(getTitle());
                adView = text;
            }
            return adView;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
            registerViewForInteraction(container, Collections.singletonList(clickView),
                    Collections.<View>emptyList(), listener);
        }

        /** Reports the show once bound; clicks on the given views are reported and go nowhere. */
        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               final AdInteractionListener listener) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> listener.onAdClicked(view, this));
            }
            for (View v : creativeViews) {
                v.setOnClickListener(view -> listener.onAdCreativeClick(view, this));
            }
            MAIN.post(() -> listener.onAdShow(this));
        }

        @Override
        public int getInteractionType() {
            return INTERACTION_PAGE;
        }

        @Override
        public void setCanInterruptVideoPlay(boolean canInterrupt) {
        }
    }

    /** A reward video with no video: showing it plays through at once and grants the reward. */
    static final class RewardVideoAd implements TTRewardVideoAd {
        private final AdSlot slot;
        private RewardAdInteractionListener listener;

        RewardVideoAd(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            MAIN.post(() -> {
                if (listener != null) {
                    listener.onAdShow();
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
                    listener.onAdClose();
                }
            });
        }
    }

    /** A splash ad: a plain text view; shown when attached, over three seconds later. */
    static final class SplashAd implements TTSplashAd {
        private static final long SHOW_MS = 3000;
        private final AdSlot slot;
        private final Context context;
        private TextView view;
        private AdInteractionListener listener;

        SplashAd(AdSlot slot, Context context) {
            this.slot = slot;
            this.context = context;
        }

        @Override
        public View getSplashView() {
            if (view == null) {
                view = new TextView(context);
                view.setText(title(slot));
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClicked(v, INTERACTION_PAGE);
                    }
                });
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (listener != null) {
                            listener.onAdShow(v, INTERACTION_PAGE);
                            MAIN.postDelayed(() -> listener.onAdTimeOver(), SHOW_MS);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
            return view;
        }

        @Override
        public int getInteractionType() {
            return INTERACTION_PAGE;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setNotAllowSdkCountdown() {
        }
    }
}
