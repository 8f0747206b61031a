/*
 * Implements AdManager by delegating to separate holders: banner, reward and search-ad caches, a
 * draw-ad loader, lazily created quit and reward-video loaders, and feed managers for layers 1 and
 * 3. For layer 1, AdConfig.isFeedAdListEnabled chooses between a list of FeedAdManager instances
 * built from server feed configs and the single layerOneFeedManager. Every layer-1 method asks
 * that switch again; AdConfig keeps the answer from its first call, so all paths agree. Once
 * disable has run, the disabled flag makes feed and draw requests return nothing or report an
 * error.
 */
package ad.feed;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.ServerConfig;
import com.umeng.analytics.MobclickAgent;

import ad.feed.interstitial.FeedStrategy;
import ad.feed.interstitial.FeedStrategyFactory;
import ad.feed.quit.QuitAdData;
import ad.feed.quit.QuitAdFactory;
import e.o.c.a.reward.RewardAdFactory;
import e.o.c.a.reward.RewardVideoAd;
import app.core.ad.feed.model.FeedAd;
import app.core.base.log.Logger;
import app.core.model.ad.search.SearchAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告管理者的默认实现类。管理切片、信息流、积分广告、退出广告
 */
public class AdMgrImpl implements AdManager {
    private BannerAdCache bannerCache = new BannerAdCache();
    private RewardAdCache rewardCache = new RewardAdCache();
    private FeedStrategy feedStrategy;
    private FeedStrategy feedStrategyAlt;
    /**
     * Used only when the list switch is off; when it is on, the managers in feedList take its
     * place.
     */
    private FeedAdManager layerOneFeedManager = new FeedAdManager(1);
    private FeedAdManager layerThreeFeedManager = new FeedAdManager(3);

    /**
     * Filled by init in the order the server lists the configs. It stays empty when the list
     * switch is off.
     */
    private ArrayList<FeedAdManager> feedList = new ArrayList<>();

    /**
     * These three loaders are created on first use by getQuitAd and getAdByLayer, not in init.
     */
    private AdLoader quitAd;
    private AdLoader secondLayerAd;
    private AdLoader firstLayerAd;
    private static String TAG = "AdMgrImpl";
    private final DrawAdLoader drawAdLoader = new DrawAdLoader();
    private final SearchAdCache searchAdCache = new SearchAdCache();
    // disable() 之后不再有信息流和 draw 广告
    private volatile boolean disabled;

    @Override
    public void init() {
        // layerThreeFeedManager always loads. Layer 1 loads either the configured list or
        // layerOneFeedManager, never both, and the other layer-1 paths branch on the same switch.
        bannerCache.load();
        rewardCache.load();
        searchAdCache.load();
        layerThreeFeedManager.loadConfig();
        if (AdConfig.isFeedAdListEnabled()) {
            // Each server config becomes its own layer-1 manager, so three configs yield three
            // managers, tried in that order.
            for (ServerConfig.FeedAdConfig c : ServerConfig.getInstance().getFeedAdConfigs()) {
                FeedAdManager feedAdManager = new FeedAdManager(1);
                feedAdManager.applyConfig(c);
                feedList.add(feedAdManager);
                Logger.log(TAG, c.toString());
            }
            Logger.log(TAG, "分层策略，一共几层：" + feedList.size());
        } else {
            layerOneFeedManager.loadConfig();
        }
    }

    @Override
    public FeedAdManager.FeedAdItem fetchAd(int feedAdSource) {
        FeedAdManager.FeedAdItem item = null;
        // Checked before any manager is touched, so after disable every source gives null.
        if (disabled) {
            return null;
        }
        // Only sources 1 and 3 are served; any other value falls through and returns null.
        if (feedAdSource == 1) {
            if (AdConfig.isFeedAdListEnabled()) {
                for (FeedAdManager f : feedList) {
                    item = f.getNextAdItem();
                    if (item != null) {
                        Logger.log(TAG, "返回广告，adid:" + f.adConfig.param2 + ",price:" + f.adConfig.rate);
                        break;
                    }
                }

                String event;
                // A miss across all list managers is reported as a single ShowFailed event under
                // feed_ad_v3.
                if (item == null) {
                    HashMap map = new HashMap<String, String>();
                    map.put("all", "ShowFailed");
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), "feed_ad_v3", map);//展示失败
                } else {
                    // The event name depends on the winning item's network type, and unknown types
                    // get an empty name. The show ratio is sent as the value, so a ratio of 30 is
                    // reported as 30_show.
                    switch (item.getAdType()) {
                        case FeedAdManager.TYPE_TOUTIAO:
                            event = "toutiao_feed_show_rate";
                            break;
                        case FeedAdManager.TYPE_GDT:
                            event = "gdt_feed_show_rate";
                            break;
                        case FeedAdManager.TYPE_BAIDU:
                            event = "baidu_feed_show_rate";
                            break;
                        default:
                            event = "";
                            break;
                    }
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), event, item.getShowRatio() + "_show");
                }

            } else {
                // With the switch off, layer 1 sends no analytics event.
                item = layerOneFeedManager.getNextAdItem();
            }
        } else if (feedAdSource == 3) {
            item = layerThreeFeedManager.getNextAdItem();
        }
        return item;
    }

    @Override
    public RewardVideoAd getLayerAdData(int adLayer) {
        // Layer 1 draws from the secondary reward loader and every other layer from the primary
        // one. The cast requires that loader to hold RewardVideoAd instances.
        return (RewardVideoAd) getAdByLayer(adLayer).pollAd();
    }

    @Override
    public int getAdCount(int adLayer) {
        // Layer 1 sums the list managers when the list switch is on. Layers other
        // than 1 and 3 give 0.
        int count = 0;
        if (adLayer == 1) {
            if (AdConfig.isFeedAdListEnabled()) {
                // Example: list managers holding 2, 0 and 1 items report 3.
                for (FeedAdManager f : feedList) {
                    count += f.getAdCount();
                }
            } else {
                count = layerOneFeedManager.getAdCount();
            }
        } else if (adLayer == 3) {
            count = layerThreeFeedManager.getAdCount();
        }
        return count;
    }

    @Override
    public RewardAdCache.RewardAdInfo getRewardAdInfo() {
        // Returns null instead of asking the cache when it is not ready.
        if (rewardCache.isReady()) {
            return rewardCache.getAd();
        } else {
            return null;
        }
    }

    @Override
    public FeedAdManager.FeedAdItem getAdAt(int adLayer, int position) {
        FeedAdManager.FeedAdItem item = null;
        if (adLayer == 1) {
            if (AdConfig.isFeedAdListEnabled()) {
                // Like fetchAd, the first list manager in server order that has an item wins.
                for (FeedAdManager f : feedList) {
                    item = f.getAdItem(position);
                    if (item != null) {
                        break;
                    }
                }
            } else {
                item = layerOneFeedManager.getAdItem(position);
            }
        } else if (adLayer == 3) {
            item = layerThreeFeedManager.getAdItem(position);
        }
        return item;
    }

    @Override
    public ArrayList<BannerAdCache.BannerAd> getBannerList() {
        if (bannerCache.isDataReady()) {
            return bannerCache.getBannerList();
        } else {
            return null;
        }
    }

    @Override
    public int getBannerHeight() {
        if (bannerCache.isDataReady()) {
            return bannerCache.getBannerHeight();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isBannerReady() {
        return bannerCache.isDataReady();
    }

    @Override
    public boolean onFeedClicked(FeedAdManager.FeedAdItem feedAd, int layer) {
        if (layer == 1) {
            if (AdConfig.isFeedAdListEnabled()) {
                for (FeedAdManager f : feedList) {
                    // Matching is by ad type and show ratio together, so the item is removed from
                    // every manager sharing that pair, not only from the one that served it.
                    // Clicks on layers other than 1 are ignored.
                    if (feedAd.getAdType() == f.getAdType() && feedAd.getShowRatio() == f.getShowRatio()) {
                        f.removeAdItem(feedAd);
                    }
                }

            } else {
                layerOneFeedManager.removeAdItem(feedAd);
            }

        }
        // Always false, whatever the layer or outcome.
        return false;
    }

    @Override
    public boolean onFeedClosed(FeedAdManager.FeedAdItem feedAd, int layer) {
        if (layer == 1) {
            if (AdConfig.isFeedAdListEnabled()) {
                for (FeedAdManager f : feedList) {
                    // Mirror of onFeedClicked: the closed item is handed back to every manager
                    // with the same type and show ratio.
                    if (feedAd.getAdType() == f.getAdType() && feedAd.getShowRatio() == f.getShowRatio()) {
                        f.addAdItem(feedAd);
                    }
                }
            } else {
                layerOneFeedManager.addAdItem(feedAd);
            }
        }
        return false;
    }

    @Override
    public boolean isFirstFeedReady() {
        // Readiness comes from any list manager when the list switch is on.
        if (AdConfig.isFeedAdListEnabled()) {
            for (FeedAdManager f : feedList) {
                if (f.isObserverNotified()) {
                    return true;
                }
            }
            return false;
        }
        return layerOneFeedManager.isObserverNotified();
    }

    @Override
    public QuitAdData getQuitAdData() {
        // The cast requires the quit loader to yield QuitAdData; this loader is also the one
        // loadQuitAd requests on.
        return (QuitAdData) getQuitAd().pollAd();
    }

    @Override
    public void loadQuitAd(UiConfigurable observer) {
        getQuitAd().requestAd(observer);
    }

    @Override
    public FeedAdManager.FeedAdItem buildDefaultAd() {
        FeedAdManager.FeedAdItem item = null;
        // A real reward ad is preferred. The item is built with the current time, 10 * 60 * 1000
        // (600000) and 4 as its remaining constructor arguments, and a show limit of 2.
        if (rewardCache.isReady()) {
            RewardAdCache.RewardAdInfo ad = rewardCache.getAd();
            if (ad != null) {
                item = new FeedAdManager.FeedAdItem(ad, System.currentTimeMillis(), 10 * 60 * 1000, 4);
                item.setShowLimit(2);
            }
        }

        // Falls back to a hard-coded RewardAdInfo with the same arguments, so this method never
        // returns null.
        if (item == null) {
            RewardAdCache.RewardAdInfo info = new RewardAdCache.RewardAdInfo();
            info.title = "童谣乐园";
            info.description = "示例团队出品，最好的童话故事类应用";
            info.packageName = "com.example.rhymes";
            info.iconUrl = "http://cdn.example/web/www/app_logo.png";
            item = new FeedAdManager.FeedAdItem(info, System.currentTimeMillis(), 10 * 60 * 1000, 4);
            item.setShowLimit(2);
        }
        return item;

    }

    @Override
    public boolean hasRewardAd() {
        return rewardCache.isReady();
    }

    @Override
    public FeedStrategy getFeedStrategy() {
        // Created on first call and reused; getFeedStrategyAlt follows the same pattern with its
        // own field.
        if (feedStrategy == null) {
            feedStrategy = FeedStrategyFactory.createFeedStrategy();
        }
        return feedStrategy;
    }

    @Override
    public void release() {
        // Unlike disable, release also empties the banner, reward and search caches. It leaves the
        // disabled flag untouched, so fetchAd and showFeeds do not return early afterwards.
        bannerCache.clear();
        rewardCache.release();
        searchAdCache.release();
        drawAdLoader.release();
        layerThreeFeedManager.release();
        // Uses the same switch as init to decide whether the list managers or layerOneFeedManager
        // are released.
        if (AdConfig.isFeedAdListEnabled()) {
            for (FeedAdManager f : feedList) {
                f.release();
            }
        } else {
            layerOneFeedManager.release();
        }

    }

    @Override
    public FeedStrategy getFeedStrategyAlt() {
        if (feedStrategyAlt == null) {
            feedStrategyAlt = FeedStrategyFactory.createFeedStrategyAlt();
        }
        return feedStrategyAlt;
    }

    @Override
    public RewardVideoAd getDefaultLayerAd() {
        // Layer 0 is not 1, so getAdByLayer hands back the primary reward loader.
        return getLayerAdData(0);
    }

    @Override
    public void loadLayerAd(UiConfigurable observer, int adLayer) {
        getAdByLayer(adLayer).requestAd(observer);
    }

    @Override
    public void showFeeds() {
        if (disabled) {
            return;
        }
        // Starts loading only on the layer-1 managers; layer 3 is not touched here.
        if (AdConfig.isFeedAdListEnabled()) {
            // Starts loading in at most the first three list managers. Later entries start loading
            // when fetchAd first reaches them.
            for (int i = 0; i < feedList.size() && i < 3; i++) {
                FeedAdManager f = feedList.get(i);
                f.loadAds();
            }
        } else {
            layerOneFeedManager.loadAds();
        }
    }

    private AdLoader getQuitAd() {
        if (quitAd == null) {
            quitAd = QuitAdFactory.create();
        }
        return quitAd;
    }

    private AdLoader getAdByLayer(int adLayer) {
        // Only 1 maps to the secondary loader; 0, 2, 3 and any other value share the primary one.
        if (adLayer == 1) {
            if (firstLayerAd == null) {
                firstLayerAd = RewardAdFactory.createRewardAdSecondary();
            }
            return firstLayerAd;
        } else {
            if (secondLayerAd == null) {
                secondLayerAd = RewardAdFactory.createRewardAdPrimary();
            }
            return secondLayerAd;
        }
    }

    @Override
    public void loadAd(UiConfigurable observer) {
        // Layer 0 means the primary reward loader, the same one getDefaultLayerAd polls.
        loadLayerAd(observer, 0);
    }

    @Override
    public void disable() {
        // A second call returns at once, so the managers are released only once.
        if (disabled) {
            return;
        }
        disabled = true;
        Logger.log(TAG, "native ads disabled");
        // Releases only the feed managers and the draw loader; the banner, reward and search
        // caches stay usable.
        layerThreeFeedManager.release();
        if (AdConfig.isFeedAdListEnabled()) {
            for (FeedAdManager f : feedList) {
                f.release();
            }
        } else {
            layerOneFeedManager.release();
        }
        drawAdLoader.release();
    }

    @Override
    public void prepareDrawAd() {
        if (!disabled) {
            drawAdLoader.prepare();
        }
    }

    @Override
    public void fetchDrawAd(UiConfigurable<FeedAd> observer) {
        if (disabled) {
            // Answers through the observer rather than returning silently, so a caller waiting on
            // the callback still gets one.
            observer.onError();
            return;
        }
        drawAdLoader.fetch(observer);
    }

    /**
     * 还没有读到时再从服务器读一次。
     */
    @Override
    public boolean isSearchAdReady() {
        // Returns false on the call that starts the reload, even if the load completes
        // immediately; only a later call can see the result.
        if (searchAdCache.isReady()) {
            return true;
        }
        searchAdCache.load();
        return false;
    }

    @Override
    public SearchAd getSearchAd() {
        return searchAdCache.getAd();
    }
}
