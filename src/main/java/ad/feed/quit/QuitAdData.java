package ad.feed.quit;

import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import ad.feed.AdBase;

/**
 * 一条退出广告（穿山甲信息流广告）。
 */
public class QuitAdData implements AdBase {
    private final TTFeedAd feedAd;

    QuitAdData(@NonNull TTFeedAd feedAd) {
        this.feedAd = feedAd;
    }

    public TTFeedAd getFeedAd() {
        return feedAd;
    }
}
