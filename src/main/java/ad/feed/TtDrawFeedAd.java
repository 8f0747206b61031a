package ad.feed;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import app.core.ad.feed.model.FeedAd;

import java.util.List;

/**
 * 穿山甲的一条 draw 视频广告，以 FeedAd 的形式交给视频流。
 */
class TtDrawFeedAd implements FeedAd {
    private final TTDrawFeedAd ad;

    TtDrawFeedAd(TTDrawFeedAd ad) {
        this.ad = ad;
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public String getDescription() {
        return ad.getDescription();
    }

    @Override
    public String getIconUrl() {
        TTImage icon = ad.getIcon();
        return icon != null ? icon.getImageUrl() : "";
    }

    @Override
    public int getInteractionType() {
        return ad.getInteractionType();
    }

    @Override
    public View getAdView() {
        return ad.getAdView();
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        ad.setCanInterruptVideoPlay(canInterrupt);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        ad.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd nativeAd) {
                if (listener != null) {
                    listener.onAdClicked(view, TtDrawFeedAd.this);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd nativeAd) {
                if (listener != null) {
                    listener.onAdClicked(view, TtDrawFeedAd.this);
                }
            }

            @Override
            public void onAdShow(TTNativeAd nativeAd) {
                if (listener != null) {
                    listener.onAdExposed(null, TtDrawFeedAd.this);
                }
            }
        });
    }
}
