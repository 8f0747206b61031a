package com.melnodex.duonewslib.ad;

import android.view.View;
import android.view.ViewGroup;

/**
 * An item of the news list that may be an ad. An ad carries the AdEvent that shows it and
 * handles its clicks.
 */
public class AdData {
    /**
     * Binds an ad to its views and handles its clicks.
     */
    public interface AdEvent {
        boolean isAdTypeOne();

        void onAdClick(View v);

        void bindAdView(ViewGroup frameLayout, View labelView);
    }

    private boolean ad;
    private AdEvent adEvent;

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public AdEvent getAdEvent() {
        return adEvent;
    }

    public void setAdEvent(AdEvent adEvent) {
        this.adEvent = adEvent;
    }
}
