package com.melnodex.duonewslib.ad;

import com.melnodex.duonewslib.bean.HotWordBean;

import java.util.List;

/**
 * What the news pages ask of the app that hosts them.
 */
public interface NewsAppProxy {
    /**
     * Stops the host's own player, so a news video does not play over it.
     */
    void stopAppPlayer();

    /**
     * Hot search words to offer; empty when there are none.
     */
    List<HotWordBean> getHotWords();

    /**
     * A feed ad to mix into the news list, or null when none is ready.
     */
    AdData getFeedAd();

    /**
     * Called when the user opens a news page.
     */
    void onLandingPageOpened(String title, String pageUrl, String category);
}
