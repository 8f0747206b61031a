package ad.feed;

import ad.feed.interstitial.FeedStrategy;
import ad.feed.quit.QuitAdData;
import app.core.ad.feed.model.FeedAd;
import app.core.model.ad.search.SearchAd;
import app.module.Module;
import e.o.c.a.reward.RewardVideoAd;

import java.util.ArrayList;

/**
 * 广告模块的接口（实现为 AdMgrImpl）：信息流、激励视频、退出广告、横幅和自家推广广告。
 * 信息流的 layer 只有 1（列表）和 3（评论）两层有广告。
 */
public interface AdManager extends Module {

    /**
     * 取 layer 层的下一条信息流广告，没有时返回 null。
     */
    FeedAdManager.FeedAdItem fetchAd(int feedAdSource);

    /**
     * 取 layer 层激励广告队列里的一条，队列为空时返回 null。
     */
    RewardVideoAd getLayerAdData(int adLayer);

    int getAdCount(int adLayer);

    RewardAdCache.RewardAdInfo getRewardAdInfo();

    FeedAdManager.FeedAdItem getAdAt(int adLayer, int position);

    ArrayList<BannerAdCache.BannerAd> getBannerList();

    int getBannerHeight();

    boolean isBannerReady();

    /**
     * 把一条不再展示的信息流广告移出 layer 层的广告池。
     */
    boolean onFeedClicked(FeedAdManager.FeedAdItem feedAd, int layer);

    /**
     * 把一条信息流广告放回 layer 层的广告池。
     */
    boolean onFeedClosed(FeedAdManager.FeedAdItem feedAd, int layer);

    boolean isFirstFeedReady();

    QuitAdData getQuitAdData();

    void loadQuitAd(UiConfigurable<QuitAdData> observer);

    /**
     * 没有网络广告时用的自家推广广告，不会返回 null。
     */
    FeedAdManager.FeedAdItem buildDefaultAd();

    boolean hasRewardAd();

    FeedStrategy getFeedStrategy();

    FeedStrategy getFeedStrategyAlt();

    RewardVideoAd getDefaultLayerAd();

    void loadLayerAd(UiConfigurable<RewardVideoAd> observer, int adLayer);

    void showFeeds();

    /**
     * 请求一条激励视频广告（主广告位），结果回调给 observer。
     */
    void loadAd(UiConfigurable<RewardVideoAd> observer);

    /**
     * 关闭信息流（原生）广告：之后 fetchAd 返回 null，视频流也不再有 draw 广告。
     */
    void disable();

    /**
     * 预先加载视频流的 draw 视频广告。
     */
    void prepareDrawAd();

    /**
     * 取一条 draw 视频广告，结果回调给 observer。
     */
    void fetchDrawAd(UiConfigurable<FeedAd> observer);

    boolean isSearchAdReady();

    /**
     * 依次取下一条搜索页推广应用，没有时返回 null。
     */
    SearchAd getSearchAd();
}
