// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One loaded native ad.
 */
public interface TTNativeAd {

    String getTitle();

    String getDescription();

    TTImage getIcon();

    List<TTImage> getImageList();

    /**
     * 2 small image, 3 large image, 4 image group, 5 video.
     */
    int getImageMode();

    /**
     * The ad's own view (video ads), or null.
     */
    View getAdView();

    /**
     * Binds the ad to the views that show it; clicks on clickView open the ad.
     */
    void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener);

    /**
     * Binds the ad to the views that show it: clicks on clickViews count as plain clicks, clicks
     * on creativeViews as creative clicks (download, open the detail page).
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    /**
     * What a click does: 2 open a web page, 3 open in the app, 4 download an app, 5 dial.
     */
    int getInteractionType();

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
