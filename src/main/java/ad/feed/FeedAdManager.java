/*
 * Keeps pools of native feed ads from three networks (Baidu, GDT and Toutiao) and hands them out
 * one at a time. Settings come from loadConfig (server keys, including a weighted mix mode) or
 * applyConfig (one network), and loadAds then starts the SDK requests. Each SDK callback wraps its
 * results in FeedAdItem objects with a load time and lifetime, adds them to that network's queue
 * and keeps requesting until the queue reaches capacity. getNextAdItem and getAdItem pick a
 * network, rotate its queue, drop expired items, start refills with error backoff when the queue
 * runs low, and fall back to another network or a reuse cache. The first non-empty load notifies
 * the feed-ad observers once, and FeedAdItem puts the three SDK ad types behind one API for
 * content, view binding and show or click analytics.
 */
package ad.feed;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.AdUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.ValueUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.SizeListener;
import e.o.c.a.manager.AdManager;
import lib.common.ad.sdk.feed.FeedAdLoader;
import lib.common.ad.sdk.feed.FeedAdParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Call loadConfig or applyConfig first, then loadAds; the getters call loadAds themselves if it
 * has not run, but return nothing on that call.
 */
public class FeedAdManager {
    /**
     * Server config keys read by loadConfig; the comment variants are chosen when sourceType is 3.
     */
    private static final String defaultCommentTypeKey = "feed_ad_v3_comment_type";
    private static final String defaultTypeKey = "feed_ad_v3_type";
    private static final String defaultPercentGdtKey = "feed_ad_v3_percent_gdt";
    private static final String defaultPercentBaiduKey = "feed_ad_v3_percent_baidu";
    private static final String defaultPercentToutiaoKey = "feed_ad_v3_percent_toutiao";
    private static final String defaultBaiduAppIdKey = "baidu_ad_app_id";
    private static final String defaultBaiduListAdIdKey = "baidu_ad_feed_ad_id";
    private static final String defaultBaiduCommentAdIdKey = "baidu_ad_comment_feed_ad_id";
    private static final String defaultGdtAppIdKey = "gdt_ad2_app_id";
    private static final String defaultGdtListAdIdKey = "gdt_ad2_feed_ad_id";
    private static final String defaultGdtCommentAdIdKey = "gdt_ad2_comment_feed_ad_id";
    private static final String defaultErrorLimitKey = "feed_ad_v3_error_time";
    private static final String defaultErrorGapKey = "feed_ad_v3_error_gap";
    private static final String defaultTimeAmpKey = "feed_ad_v3_time_amp";
    private static final String defaultBaiduCapacityKey = "feed_ad_v3_capacity_baidu";
    private static final String defaultBaiduCommentCapacityKey = "feed_ad_v3_capacity_comment";
    private static final String defaultGdtCapacityKey = "feed_ad_v3_capacity_gdt";
    private static final String defaultToutiaoCapacityKey = "feed_ad_v3_capacity_toutiao";
    private static final String defaultCacheSizeKey = "feed_ad_v3_cache_size";
    private static final String defaultQueryDurationKey = "feed_ad_v3_query_duration";
    private static final String defaultUseCacheKey = "feed_ad_v3_user_cache";
    private static final String defaultShowLimitKey = "feed_ad_v3_show_limit";

    private static final int defaultErrorLimit = 10;
    private static final int defaultCommentCapacity = 4;
    private static final int defaultCapacity = 10;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the same half hour as defaultValidTimeSec; used when a
     * network's validity config is blank.
     */
    private static int defaultValidTimeMs = 30 * 60 * 1000;
    private static int defaultValidTimeSec = 30 * 60;
    private static int defaultCacheSize = 50;

    /**
     * Network ids stored in adType and in each FeedAdItem; applyConfig maps the cmd strings "1",
     * "2" and "3" onto the first three.
     */
    public static final int TYPE_TOUTIAO = 1;
    public static final int TYPE_GDT = 2;
    public static final int TYPE_BAIDU = 3;
    public static final int TYPE_UNUSED = 4;
    public static final int TYPE_MIX = 99;
    /**
     * Mode set by loadConfig or applyConfig; TYPE_MIX spreads requests over the networks by the
     * three weights below.
     */
    private int adType;
    /**
     * Relative weights, not true percentages: chooseAdType draws from their sum, and loadAds in
     * mix mode starts only the networks whose weight is above zero.
     */
    private int baiduPercent;
    private int gdtPercent;
    private int toutiaoPercent;

    /**
     * Target pool sizes: load callbacks keep requesting until a pool reaches its capacity, and
     * refills start once a pool falls below half of it.
     */
    private int baiduCapacity;
    private int gdtCapacity;
    private int toutiaoCapacity;

    private String baiduAppId;
    private String baiduAdId;
    private String gdtAppId;
    private String gdtAdId;
    private String toutiaoAppId;
    private String toutiaoAdId;
    /**
     * Held as Object and cast at each use; both stay null until loadGdtAd or loadToutiaoAd runs,
     * which refetchAd checks before reusing them.
     */
    private Object gdtAd;
    private Object toutiaoLoader;
    /**
     * Passed to observers in onSizeChanged; loadConfig treats 3 as the comment area and reads the
     * comment keys.
     */
    private int sourceType;
    /**
     * Analytics event name for the report helpers; only applyConfig sets it.
     */
    private String eventName;
    /**
     * Backoff settings: after n consecutive errors a network may refetch only once errorGapMs *
     * timeAmplifier^n ms have passed and n is at most errorLimit.
     */
    private int errorLimit = defaultErrorLimit;
    private int errorGapMs = 1000;
    private float timeAmplifier = 1.0f;

    /**
     * Consecutive failures per network; a non-empty load resets the count to zero, and the
     * last-error time feeds the backoff check.
     */
    private int baiduErrorCount;
    private int gdtErrorCount;
    private int toutiaoErrorCount;
    private long baiduLastErrorTime;
    private long gdtLastErrorTime;
    private long toutiaoLastErrorTime;

    /**
     * Set by loadAds when native ads are enabled; until then getNextAdItem and getAdItem call
     * loadAds and return null.
     */
    private boolean initialized;
    public ServerConfig.FeedAdConfig adConfig;
    /**
     * Set from the config rate in applyConfig; copied into each new item and appended to analytics
     * values.
     */
    private float showRatio;

    /**
     * Pools of loaded items per network; fetchAdItem rotates them so the head is the next item to
     * serve. Concurrent queues let the SDK callbacks add while callers poll.
     */
    private ConcurrentLinkedQueue<FeedAdItem> baiduAdList = new ConcurrentLinkedQueue<FeedAdItem>();
    private ConcurrentLinkedQueue<FeedAdItem> gdtAdList = new ConcurrentLinkedQueue<FeedAdItem>();
    private ConcurrentLinkedQueue<FeedAdItem> toutiaoAdList = new ConcurrentLinkedQueue<FeedAdItem>();

    /**
     * Reuse caches capped at cacheSize; fetchAdItem falls back to them when a pool has no valid
     * item. Only the Toutiao load callback adds to one in this class.
     */
    private ConcurrentLinkedQueue<FeedAdItem> toutiaoCacheQueue = new ConcurrentLinkedQueue<FeedAdItem>();
    private ConcurrentLinkedQueue<FeedAdItem> baiduCacheQueue = new ConcurrentLinkedQueue<FeedAdItem>();
    private ConcurrentLinkedQueue<FeedAdItem> gdtCacheQueue = new ConcurrentLinkedQueue<FeedAdItem>();

    /**
     * True while a request is in flight for that network; every callback path clears it, and
     * refetchAd and fetchAdItem start no new request while it is set.
     */
    private volatile boolean baiduFetching;
    private volatile boolean gdtFetching;
    private volatile boolean toutiaoFetching;
    /**
     * Set when a Toutiao error message contains the rate-limit text and cleared on any load
     * result; together with toutiaoQueryTime it makes fetchToutiaoAd skip requests within
     * queryDuration.
     */
    private volatile boolean toutiaoLimited;
    private volatile long toutiaoQueryTime = 0;
    private long defaultQueryDuration = 30 * 1000;   //查询的时间间隔,默认30秒
    private long queryDuration = defaultQueryDuration;
    /**
     * Copied into each new item, where isShowLimitReached compares against it; loadConfig defaults
     * it to 2.
     */
    private int showLimit;  // 每个广告显示的次数
    private int cacheSize = defaultCacheSize;
    private boolean useCache = true;
    private volatile boolean observerNotified;  // 标记是否已经通知了观察者
    /**
     * Scratch value that each load method writes and then copies into its own variable, so a
     * network's callbacks keep their lifetime when another network's load rewrites this field.
     */
    private int validTimeMs;
    private int baiduValidTimeMs;

    private String tag = "FeedAdData";

    /**
     * One listener shared by every BaiduNative created in loadBaiduAd, so all Baidu requests
     * report into the same pool and counters.
     */
    private BaiduNative.BaiduNativeNetworkListener baiduListener = new BaiduNative.BaiduNativeNetworkListener() {
        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            if (errorCode != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "onNativeFail");
                map.put("errCode", errorCode.toString());
                MobclickAgent.onEvent(RingDDApp.getAppContext(), "baidu_feed_ad", map);
                Logger.d(tag, "[BAIDU] baidu feed ad load failed, errcode:" + errorCode.toString() + ",adid:" + baiduAdId);
                reportErrorEvent("onNativeFail", "code:" + errorCode.toString());
            }
            // A failure ends the in-flight request and feeds the backoff: the count and timestamp
            // decide when fetchAdItem or removeAdItem may retry.
            baiduFetching = false;
            baiduErrorCount++;
            baiduLastErrorTime = System.currentTimeMillis();
        }

        @Override
        public void onNativeLoad(List<NativeResponse> list) {
            Logger.e(tag, "[BAIDU] baidu feed ad load success, adid:" + baiduAdId);
            // fetchCount stays zero for a null or empty list, so reportFetchCount sends its
            // summary event but no per-item events.
            int fetchCount = 0;
            if (list != null && list.size() > 0) {
                fetchCount = list.size();
            }
            reportFetchCount("onNativeLoad", fetchCount);
            if (list != null && list.size() > 0) {
                Logger.d(tag, "[BAIDU] onNativeAdLoadSucceeded, size:" + list.size() + ",adid:" + baiduAdId);
                // A non-empty load resets the error count, so the next backoff starts again from
                // one error.
                baiduErrorCount = 0;
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "onNativeLoad");
                MobclickAgent.onEvent(RingDDApp.getAppContext(), "baidu_feed_ad", map);
                // All items of one batch share the same load time and so expire together.
                long now = System.currentTimeMillis();
                for (NativeResponse info : list) {
                    // For Baidu items isAvailable asks the SDK, so the stored lifetime is not used
                    // for them there.
                    FeedAdItem item = new FeedAdItem(info, now, baiduValidTimeMs, TYPE_BAIDU);
                    item.setShowLimit(showLimit);
                    item.setShowRatio(showRatio);
                    baiduAdList.add(item);
                }
                // The flag keeps later loads from any network notifying the size observers again.
                // Observers are notified on the first successful non-empty load.
                if (!observerNotified) {
                    observerNotified = true;
                    ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_FEED_AD, new ObserverCenter.ObserverCallback<SizeListener>() {

                        @Override
                        public void call() {
                            observer.onSizeChanged(sourceType, adType);
                        }
                    });
                }
                Logger.d(tag, "[BAIDU] ad list size:" + baiduAdList.size());
                // Keeps requesting while the pool is below capacity: with capacity 10 and batches
                // of 3, pools of 3, 6 and 9 each trigger another request until 12 are pooled. The
                // flag stays true so refetchAd does not start a parallel request.
                if (baiduAdList.size() < baiduCapacity) {
                    Logger.d(tag, "[BAIDU] ad list size < " + baiduCapacity + ", so fetch more data");
                    baiduFetching = true;
                    loadBaiduAd();
                } else {
                    baiduFetching = false;
                }
            } else {
                // An empty result ends the fetch without counting as an error, so no backoff
                // applies.
                baiduFetching = false;
                Logger.d(tag, "[BAIDU] onNativeAdLoadSucceeded, size is 0");
            }
        }
    };

    /**
     * Only stores the source; settings and loading come from the later calls named above.
     */
    public FeedAdManager(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Bounded FIFO: with cacheSize 50, adding the 51st item evicts the oldest one at the head. A
     * null queue or item is ignored.
     */
    private void addToCache(Queue<FeedAdItem> queue, FeedAdItem item) {
        if (queue == null || item == null) {
            return;
        }
        queue.add(item);
        if (queue.size() > cacheSize) {
            queue.poll();
        }
    }

    /**
     * Each call sets the app id and creates a new BaiduNative bound to the shared listener before
     * making the request.
     */
    private void loadBaiduAd() {
        // Config value is in seconds. A blank value means 30 minutes; an unparsable value falls
        // back to defaultValidTimeSec. Example: "600" becomes 600000 ms. Each network keeps its
        // own value for its load callbacks.
        String baiduValidTimeStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "baidu_feed_ad_valid_time");
        if (StringUtils.isBlank(baiduValidTimeStr)) {
            validTimeMs = defaultValidTimeMs;
        } else {
            validTimeMs = ValueUtils.parseInt(baiduValidTimeStr, defaultValidTimeSec) * 1000;
        }
        baiduValidTimeMs = validTimeMs;

        Logger.d(tag, "[BAIDU] init Baidu Feed , capacity:" + baiduCapacity + ", appid:" + baiduAppId + ", adid:" + baiduAdId);
        BaiduNative.setAppSid(RingDDApp.getAppContext(), baiduAppId);
        BaiduNative baiduNative = new BaiduNative(RingDDApp.getAppContext(), baiduAdId, baiduListener);
        // 设置请求参数
        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();

        // 发起请求
        baiduFetching = true;
        // The flag is raised before the request so refetchAd and fetchAdItem do not start a second
        // one while it runs.
        baiduNative.makeRequest(requestParameters);
        reportLoadEvent("loadFeedAd");
    }

    /**
     * Parses validity like loadBaiduAd under the GDT key and captures it in gdtValidTimeMs for the
     * listener. The NativeUnifiedAD is kept in gdtAd so refetchAd and the refill path can call
     * loadData on it again.
     */
    private void loadGdtAd() {
        String gdtValidTimeStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "gdt_feed_ad_valid_time");
        if (StringUtils.isBlank(gdtValidTimeStr)) {
            validTimeMs = defaultValidTimeMs;
        } else {
            validTimeMs = ValueUtils.parseInt(gdtValidTimeStr, defaultValidTimeSec) * 1000;
        }
        final int gdtValidTimeMs = validTimeMs;
        Logger.d(tag, "[GDT 2.0] init Gdt Feed ad, appid:" + gdtAppId + ", adid:" + gdtAdId + ", capacity:" + gdtCapacity);
        gdtAd = new NativeUnifiedAD(RingDDApp.getAppContext(), gdtAppId,
                gdtAdId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                Logger.d(tag, "[GDT 2.0] gdt feed ad load success, adid:" + gdtAdId);
                int fetchCount = 0;
                if (list != null && list.size() > 0) {
                    fetchCount = list.size();
                }
                reportFetchCount("onADLoaded", fetchCount);
                if (list != null && list.size() > 0) {
                    Logger.d(tag, "[GDT] onADLoaded, size:" + list.size());
                    gdtErrorCount = 0;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("status", "onNativeLoad");
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), "gdt_feed_ad", map);
                    long now = System.currentTimeMillis();
                    for (NativeUnifiedADData info : list) {
                        FeedAdItem item = new FeedAdItem(info, now, gdtValidTimeMs, TYPE_GDT);
                        item.setShowLimit(showLimit);
                        item.setShowRatio(showRatio);
                        gdtAdList.add(item);
                    }
                    if (!observerNotified) {
                        observerNotified = true;
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_FEED_AD, new ObserverCenter.ObserverCallback<SizeListener>() {

                            @Override
                            public void call() {
                                observer.onSizeChanged(sourceType, adType);
                            }
                        });
                    }
                    Logger.d(tag, "[GDT] ad list size:" + gdtAdList.size() + ",adid:" + gdtAdId);
                    // Each refill reuses gdtAd and asks for gdtCapacity items, not only the number
                    // still missing.
                    if (gdtAdList.size() < gdtCapacity) {
                        Logger.d(tag, "[GDT] ad list size is < " + gdtCapacity + ", so fetch more data,adid:" + gdtAdId);
                        gdtFetching = true;
                        ((NativeUnifiedAD)gdtAd).loadData(gdtCapacity);
                    } else {
                        gdtFetching = false;
                    }
                } else {
                    gdtFetching = false;
                    Logger.d(tag, "[GDT] onADLoaded, size is 0");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Logger.d(tag, "[GDT 2.0] onNoAD, code:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg() + ",adid:" + gdtAdId);
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "onNoAD");
                MobclickAgent.onEvent(RingDDApp.getAppContext(), "gdt_feed_ad", map);
                // Counts toward backoff the same way as a Baidu failure; the error code and
                // message go to analytics.
                gdtFetching = false;
                gdtErrorCount++;
                gdtLastErrorTime = System.currentTimeMillis();
                reportErrorEvent("onNoAD", "code:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg());
            }
        });
        // Raised before loadData so a refill check during the request sees it as running.
        gdtFetching = true;
        ((NativeUnifiedAD)gdtAd).loadData(gdtCapacity);
        reportLoadEvent("loadFeedAd");
    }

    /**
     * Creates the loader through AdManager with a callback object and starts the first fetch
     * through fetchToutiaoAd, which may skip it while rate-limited.
     */
    private void loadToutiaoAd() {
        String toutiaoValidTimeStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "toutiao_feed_ad_valid_time");
        if (StringUtils.isBlank(toutiaoValidTimeStr)) {
            validTimeMs = defaultValidTimeMs;
        } else {
            validTimeMs = ValueUtils.parseInt(toutiaoValidTimeStr, defaultValidTimeSec) * 1000;
        }
        final int toutiaoValidTimeMs = validTimeMs;

        Logger.d(tag, "[TOUTIAO] init toutiao Feed ad, adid:" + toutiaoAdId + ", capacity:" + toutiaoCapacity);
        toutiaoLoader = AdManager.getInstance().createFeedAdLoader(toutiaoAdId, new FeedAdParams<TTFeedAd>() {
            @Override
            public void onError(int code, String msg) {
                Logger.d(tag, "onError: [TOUTIAO] code:" + code + ", msg:" + msg + ", adid:" + toutiaoAdId);
                // An error message containing this text marks the network as rate-limited;
                // fetchToutiaoAd then skips requests until queryDuration has passed since the last
                // query.
                if (msg != null && msg.contains("频率过高")) {
                    Logger.e(tag, "onError, 头条返回广告受限制, adid:" + toutiaoAdId);
                    toutiaoLimited = true;
                }
                toutiaoFetching = false;
                toutiaoErrorCount++;
                toutiaoLastErrorTime = System.currentTimeMillis();
                reportErrorEvent("onError", "code:" + code + ", msg:" + msg);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> data) {
                Logger.d(tag, "[TOUTIAO] toutiao feed ad load success, adid:" + toutiaoAdId);
                // Any load result, even an empty one, lifts the rate limit.
                toutiaoLimited = false;
                int fetchCount = 0;
                if (data != null && data.size() > 0) {
                    fetchCount = data.size();
                }
                reportFetchCount("onFeedAdLoad", fetchCount);
                if (data != null && data.size() > 0) {
                    Logger.d(tag, "[TOUTIAO] onNativeAdLoadSucceeded, size:" + data.size() + ",adid:" + toutiaoAdId);
                    toutiaoErrorCount = 0;
                    long now = System.currentTimeMillis();
                    for (TTFeedAd info : data) {
                        FeedAdItem item = new FeedAdItem(info, now, toutiaoValidTimeMs, TYPE_TOUTIAO);
                        item.setShowLimit(showLimit);
                        item.setShowRatio(showRatio);
                        toutiaoAdList.add(item);
                        // Each new item is also put into the bounded reuse cache, so it can be
                        // served again after the pool runs out of valid items.
                        if (useCache) {
                            addToCache(toutiaoCacheQueue, item);
                        }
                    }
                    // Same once-only observer notification the Baidu and GDT callbacks do inline.
                    notifyObserver();
                    // Refills through fetchToutiaoAd, so the rate-limit check also applies to
                    // these follow-up requests.
                    if (toutiaoAdList.size() < toutiaoCapacity) {
                        Logger.d(tag, "[TOUTIAO] ad list size is " + toutiaoAdList.size() + " < " + toutiaoCapacity + ", so fetch more data,adid:" + toutiaoAdId);
                        toutiaoFetching = true;
                        fetchToutiaoAd();
                    } else {
                        Logger.d(tag, "[TOUTIAO] ad list size:" + toutiaoAdList.size() + ",adid:" + toutiaoAdId);
                        toutiaoFetching = false;
                    }
                } else {
                    toutiaoFetching = false;
                    Logger.d(tag, "[TOUTIAO] onNativeAdLoadSucceeded, size is 0");
                }
            }
        });
        toutiaoFetching = true;
        fetchToutiaoAd();
    }

    /**
     * Gathers the pool, cache, capacity and backoff state for one network, serves the first valid
     * pooled item in round-robin order, may start a refill, and falls back to the cache. An
     * unknown type returns null.
     */
    private FeedAdItem fetchAdItem(int adType) {
        ConcurrentLinkedQueue<FeedAdItem> adQueue = null;
        boolean isFetching = false;
        int capacity = 10;
        boolean shouldFetch = true;
        ConcurrentLinkedQueue<FeedAdItem> cacheQueue = null;
        FeedAdItem item = null;
        switch (adType) {
            case FeedAdManager.TYPE_BAIDU:
                isFetching = baiduFetching;
                adQueue = baiduAdList;
                cacheQueue = baiduCacheQueue;
                capacity = baiduCapacity;
                // Example: errorGapMs 1000, timeAmplifier 2.0 and 3 errors give 1000 * 2^3 = 8000
                // ms, so a refill waits until 8 s after the last error, and none starts once the
                // count exceeds errorLimit. With the default amplifier 1.0 the wait stays 1000 ms.
                if (baiduErrorCount > 0) {
                    double interval = (double)errorGapMs * Math.pow((double)timeAmplifier, (double)baiduErrorCount);
                    shouldFetch = (System.currentTimeMillis() - baiduLastErrorTime) > interval && baiduErrorCount <= errorLimit;
                }
                break;
            case FeedAdManager.TYPE_GDT:
                isFetching = gdtFetching;
                adQueue = gdtAdList;
                cacheQueue = gdtCacheQueue;
                capacity = gdtCapacity;
                if (gdtErrorCount > 0) {
                    double interval = (double)errorGapMs * Math.pow((double)timeAmplifier, (double)gdtErrorCount);
                    shouldFetch = (System.currentTimeMillis() - gdtLastErrorTime) > interval && gdtErrorCount <= errorLimit;
                }
                break;
            case FeedAdManager.TYPE_TOUTIAO:
                isFetching = toutiaoFetching;
                adQueue = toutiaoAdList;
                cacheQueue = toutiaoCacheQueue;
                capacity = toutiaoCapacity;
                if (toutiaoErrorCount > 0) {
                    double interval = (double)errorGapMs * Math.pow((double)timeAmplifier, (double)toutiaoErrorCount);
                    shouldFetch = (System.currentTimeMillis() - toutiaoLastErrorTime) > interval && toutiaoErrorCount <= errorLimit;
                }
                break;
        }

        if (adQueue == null) {
            return null;
        }

        // Expired items are polled and dropped; the first valid one is offered back to the tail,
        // so repeated calls cycle through the pool. Show limits are not checked here.
        while (!adQueue.isEmpty()) {
            FeedAdItem temp = adQueue.poll();
            if (temp != null && temp.isAvailable()) {
                item = temp;
                adQueue.offer(item);
                break;
            }
        }

        // Refill when the pool is below half its capacity by integer division: capacity 10 refills
        // at 4 or fewer, capacity 1 gives 0, so only an empty pool refills.
        if (!isFetching) {
            if (adQueue.isEmpty() || adQueue.size() < capacity / 2) {
                if (shouldFetch) {
                    refetchAd(adType);
                    Logger.d(tag, "getAdItem，current size:" + adQueue.size() + ", 小于缓冲池的一半啦，reFetchAdData, adtype:" + adType + ", isFetcehing:" + isFetching);
                } else {
                    Logger.d(tag, "缓存小于缓冲池的一半,但间隔时间太短，或者错误次数超过最大值，不取数据");
                }
            }
        }

        // The cache fallback resets the reused item's show count and rotates it to the tail the
        // same way as the pool.
        if (item == null && useCache) {
            boolean hasData = false;
            while (!cacheQueue.isEmpty()) {
                FeedAdItem temp = cacheQueue.poll();
                if (temp != null && temp.isAvailable()) {
                    hasData = true;
                    temp.resetShowCount();
                    cacheQueue.offer(temp);
                    item = temp;
                    break;
                }
            }
            if (hasData) {
                Logger.v(tag, "没有新广告了，先从缓存里取广告吧。缓存大小：" + cacheQueue.size());
                return item;
            }
            Logger.v(tag, "no valid ad, return null， adType:" + adType);
        }
        return item;
    }

    /**
     * Example: with queryDuration 30000, while limited and 10 s after the last query, the request
     * is skipped and toutiaoFetching cleared; 30 s after it the request goes ahead.
     */
    private void fetchToutiaoAd() {
        long now = System.currentTimeMillis();
        if ((toutiaoLimited && toutiaoQueryTime > 0 && (now - toutiaoQueryTime < queryDuration)) ) {
            this.toutiaoFetching = false;
            Logger.e(tag, "已经被头条限制广告了，放弃本次请求，等待时间：" + queryDuration + ", 已经过去：" + (now - toutiaoQueryTime) +",adid:" + toutiaoAdId);
            return;
        } else {
            // load is handed to ThreadUtils.execute; toutiaoQueryTime is taken after load returns,
            // so the limit window counts from the end of that call.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ((FeedAdLoader)toutiaoLoader).load();
                    toutiaoQueryTime = System.currentTimeMillis();
                    reportLoadEvent("loadFeedAd");
                }
            });
        }
    }

    /**
     * Fallback for mix mode when the chosen network had nothing. Example: Baidu chosen with gdt
     * weight 3, toutiao 0 and 2 items in the GDT pool gives GDT; with an empty GDT pool the
     * toutiao weight 0 keeps Baidu, and the caller then skips the second fetch. Outside mix mode
     * the type comes back unchanged.
     */
    private int remapAdType(int adType) {
        int newType = adType;
        if (this.adType == TYPE_MIX) {
            switch (adType) {
                case TYPE_BAIDU:
                    if (gdtPercent > toutiaoPercent && gdtAdList.size() > 0) {
                        newType = TYPE_GDT;
                    } else if (toutiaoPercent > 0) {
                        newType = TYPE_TOUTIAO;
                    }
                    break;
                case TYPE_GDT:
                    if (baiduPercent > toutiaoPercent && baiduAdList.size() > 0) {
                        newType = TYPE_BAIDU;
                    } else if (toutiaoPercent > 0) {
                        newType = TYPE_TOUTIAO;
                    }
                    break;
                case TYPE_TOUTIAO:
                    if (baiduPercent > gdtPercent && baiduAdList.size() > 0){
                        newType = TYPE_BAIDU;
                    } else if (gdtPercent > 0) {
                        newType = TYPE_GDT;
                    }
                    break;
            }
        }
        return newType;
    }

    /**
     * Sends OBSERVER_FEED_AD only on the first call; the flag is raised before notifying, so later
     * loads from any network skip it.
     */
    private void notifyObserver() {
        if (!observerNotified) {
            observerNotified = true;
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_FEED_AD, new ObserverCenter.ObserverCallback<SizeListener>() {

                @Override
                public void call() {
                    observer.onSizeChanged(sourceType, adType);
                }
            });
        }
    }

    /**
     * Baidu goes through loadBaiduAd, which builds a new request object; GDT and Toutiao reuse the
     * object made by their load method and do nothing while it is still null. Each branch skips
     * while a fetch is in flight.
     */
    private void refetchAd(int adType) {
        switch (adType) {
            case  FeedAdManager.TYPE_BAIDU:
                if (!baiduFetching) {
                    loadBaiduAd();
                }
                break;
            case FeedAdManager.TYPE_GDT:
                if (gdtAd != null && !gdtFetching) {
                    gdtFetching = true;
                    long start = System.currentTimeMillis();
                    ((NativeUnifiedAD)gdtAd).loadData(gdtCapacity);
                    Logger.d(tag, "gdt loadad cost time:" + (System.currentTimeMillis() - start));
                }
                break;
            case FeedAdManager.TYPE_TOUTIAO:
                if (toutiaoLoader != null && !toutiaoFetching) {
                    toutiaoFetching = true;
                    fetchToutiaoAd();
                }
                break;
        }
    }

    /**
     * Sends only when the feed ad list is enabled; values carry showRatio, so onNoAD with ratio
     * 0.5 gives res "onNoAD_0.5".
     */
    private void reportErrorEvent(String event, String msg) {
        if (!AdConfig.isFeedAdListEnabled()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("res", event + "_" + showRatio);
        map.put("error", showRatio + "_" + msg);
        MobclickAgent.onEvent(RingDDApp.getAppContext(), eventName, map);
    }

    private void reportLoadEvent(String event) {
        if (!AdConfig.isFeedAdListEnabled()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("res", event+ "_" + showRatio);
        MobclickAgent.onEvent(RingDDApp.getAppContext(), eventName, map);
    }

    /**
     * Sends one summary event, then one event per fetched item under a key picked from the
     * manager's adType. Example: count 3 with ratio 0.5 sends three "0.5_fetch" events.
     */
    private void reportFetchCount(String event, int count) {
        if (!AdConfig.isFeedAdListEnabled()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("res", event + "_" + showRatio);
        MobclickAgent.onEvent(RingDDApp.getAppContext(), eventName, map);
        String key = "";
        switch (adType) {
            case TYPE_TOUTIAO:
                key = "toutiao_feed_show_rate";
                break;
            case TYPE_BAIDU:
                key = "baidu_feed_show_rate";
                break;
            case TYPE_GDT:
                key = "gdt_feed_show_rate";
                break;
        }
        for (int i = 0; i < count; i++) {
            MobclickAgent.onEvent(RingDDApp.getAppContext(), key, showRatio + "_fetch");
        }
    }

    /**
     * In mix mode only networks with a positive weight start. When native ads are disabled,
     * initialized stays false, so each getter call comes back here.
     */
    public void loadAds() {
        if (!AdUtils.isNativeAdDisabled()) {
            initialized = true;

            if (adType == TYPE_BAIDU) {
                loadBaiduAd();
            } else if (adType == TYPE_GDT) {
                loadGdtAd();
            } else if (adType == TYPE_MIX) {
                if (toutiaoPercent > 0) {
                    loadToutiaoAd();
                }
                if (baiduPercent > 0) {
                    loadBaiduAd();
                }
                if (gdtPercent > 0) {
                    loadGdtAd();
                }
            } else if (adType == TYPE_TOUTIAO){
                loadToutiaoAd();
            }
        } else {
            Logger.d(tag, "not support feed ad");
        }
    }

    public float getShowRatio() {
        return showRatio;
    }

    public int getAdType() {
        return adType;
    }

    // 根据配置，返回下一个广告
    public FeedAdItem getNextAdItem() {
        // The first call before loading only starts the requests and returns null; the pools fill
        // later through the SDK callbacks.
        long start = System.currentTimeMillis();
        if (!initialized) {
            String id = "";
            switch (adType) {
                case FeedAdManager.TYPE_BAIDU:
                    id = baiduAdId;
                    break;
                case FeedAdManager.TYPE_TOUTIAO:
                    id = toutiaoAdId;
                    break;
                case FeedAdManager.TYPE_GDT:
                    id = gdtAdId;
                    break;
            }
            Logger.e(tag, "广告模块尚未初始化， 先初始化，本次不返回广告, cost time:" + (System.currentTimeMillis() - start) + ", adid:" + id);
            loadAds();
            return null;
        }

        FeedAdItem item = null;
        // In mix mode a weighted network is drawn; if it yields nothing, one remapped network is
        // tried once.
        int type = chooseAdType();
        item = fetchAdItem(type);
        if (item == null && adType == TYPE_MIX) {
            int newType = remapAdType(type);
            if (newType != type) {
                item = fetchAdItem(newType);
            }
        }
        Logger.e(tag, "getNextAdItem,cost time:" + (System.currentTimeMillis() - start));
        return item;
    }

    /**
     * Like getNextAdItem but the caller names the network; the remap fallback still depends on the
     * manager being in mix mode.
     */
    public FeedAdItem getAdItem(int adType) {
        long start = System.currentTimeMillis();
        if (!initialized) {
            Logger.e(tag, "广告模块尚未初始化， 先初始化，本次不返回广告, cost time:" + (System.currentTimeMillis() - start));
            loadAds();
            return null;
        }

        FeedAdItem item = fetchAdItem(adType);
        if (item == null && this.adType == TYPE_MIX) {
            int newType = remapAdType(adType);
            if (newType != adType) {
                item = fetchAdItem(newType);
            }
        }
        Logger.e(tag, "getNextAdItem,cost time:" + (System.currentTimeMillis() - start));
        return item;
    }

    // 从服务器的配置参数中载入广告配置
    public void loadConfig() {
        // Reads all settings from ServerConfig; sourceType 3 selects the comment-area keys for
        // type, capacity and ad ids.
        String type;
        // 评论区的广告
        if (sourceType == 3) {
            type = ServerConfig.getInstance().getString(defaultCommentTypeKey);
        } else {
            type = ServerConfig.getInstance().getString(defaultTypeKey);
        }

        // 广告类型的可能值：baidu, mix, toutiao, gdt
        if (type.equalsIgnoreCase("baidu")) {
            adType = TYPE_BAIDU;
        } else if (type.equals("gdt")) {
            adType = TYPE_GDT;
        } else if (type.equals("mix")) {
            adType = TYPE_MIX;
        } else if (type.equals("toutiao")) {
            adType = TYPE_TOUTIAO;
        } else {
            // Any other value, including "gdt", "mix" or "toutiao" in other letter case, falls
            // back to Baidu, since only the Baidu match ignores case.
            Logger.w(tag, "not support ad type, use default value baidu");
            adType = TYPE_BAIDU;
        }

        // Default weights 1, 1 and 0 give Baidu and GDT an even split with no Toutiao in mix mode.
        baiduPercent = ServerConfig.getInstance().getInt(defaultPercentBaiduKey, 1);
        gdtPercent = ServerConfig.getInstance().getInt(defaultPercentGdtKey, 1);
        toutiaoPercent = ServerConfig.getInstance().getInt(defaultPercentToutiaoKey, 0);

        baiduAppId = ServerConfig.getInstance().getString(defaultBaiduAppIdKey);
        gdtAppId = ServerConfig.getInstance().getString(defaultGdtAppIdKey);
        toutiaoAppId = AdConfig.getAppId();
        errorLimit = ServerConfig.getInstance().getInt(defaultErrorLimitKey, defaultErrorLimit);
        errorGapMs = ServerConfig.getInstance().getInt(defaultErrorGapKey, 1000);
        timeAmplifier = ServerConfig.getInstance().getFloat(defaultTimeAmpKey, 1.0f);
        // In the comment area all three capacities read the same comment capacity key, defaulting
        // to 4.
        if (sourceType == 3) {
            baiduCapacity = ServerConfig.getInstance().getInt(defaultBaiduCommentCapacityKey, defaultCommentCapacity);
            gdtCapacity = ServerConfig.getInstance().getInt(defaultBaiduCommentCapacityKey, defaultCommentCapacity);
            toutiaoCapacity = ServerConfig.getInstance().getInt(defaultBaiduCommentCapacityKey, defaultCommentCapacity);
            baiduAdId = ServerConfig.getInstance().getString(defaultBaiduCommentAdIdKey);
            gdtAdId = ServerConfig.getInstance().getString(defaultGdtCommentAdIdKey);
            toutiaoAdId = AdConfig.getCommentFeedAdId();
        } else {
            baiduCapacity = ServerConfig.getInstance().getInt(defaultBaiduCapacityKey, defaultCapacity);
            gdtCapacity = ServerConfig.getInstance().getInt(defaultGdtCapacityKey, defaultCapacity);
            toutiaoCapacity = ServerConfig.getInstance().getInt(defaultToutiaoCapacityKey, defaultCapacity);
            baiduAdId = ServerConfig.getInstance().getString(defaultBaiduListAdIdKey);
            gdtAdId = ServerConfig.getInstance().getString(defaultGdtListAdIdKey);
            toutiaoAdId = AdConfig.getFeedAdId();
        }
        cacheSize = ServerConfig.getInstance().getInt(defaultCacheSizeKey, defaultCacheSize);
        queryDuration = ServerConfig.getInstance().getInt(defaultQueryDurationKey, (int)defaultQueryDuration);
        useCache = ServerConfig.getInstance().getBoolean(defaultUseCacheKey);
        showLimit = ServerConfig.getInstance().getInt(defaultShowLimitKey, 2);
        Logger.d(tag, "ad type:" + type + ", reuseLimit: " + showLimit + ", baidu:" + baiduPercent + ", gdt:" + gdtPercent + ",toutiao:" + toutiaoPercent);
        Logger.d(tag, "cache size:" + cacheSize + ",queryDuration:" + queryDuration + ",userCache:" + useCache);
    }

    /**
     * Configures one network from a server entry: cmd "3", "2" or "1" picks Baidu, GDT or Toutiao,
     * param1 and param2 are the app and ad id, param5 the capacity and param3 the show limit. An
     * unknown cmd sets Toutiao but keeps the earlier ids and eventName. The reuse cache is turned
     * off.
     */
    public void applyConfig(ServerConfig.FeedAdConfig config) {
        this.adConfig = config;
        if (config.cmd.equals("3")) {
            adType = TYPE_BAIDU;
            baiduAppId = config.param1;
            baiduAdId = config.param2;
            baiduCapacity = config.param5;
            eventName = "baidu_feed_ad_v3";
        } else if (config.cmd.equals("2")) {
            adType = TYPE_GDT;
            gdtAppId = config.param1;
            gdtAdId = config.param2;
            gdtCapacity = config.param5;
            eventName = "gdt_feed_ad_v3";
        } else if (config.cmd.equals("1")){
            adType = TYPE_TOUTIAO;
            toutiaoAppId = config.param1;
            toutiaoAdId = config.param2;
            toutiaoCapacity = config.param5;
            eventName = "toutiao_feed_ad_v3";
        } else {
            Logger.w(tag, "not support ad type, use default value toutiao");
            adType = TYPE_TOUTIAO;
        }

        showLimit = config.param3;
        showRatio = config.rate;
        queryDuration = ServerConfig.getInstance().getInt(defaultQueryDurationKey, (int)defaultQueryDuration);
        useCache = false;

        // Positive config values win; zero or below falls back to feed_ad_list keys rather than
        // the v3 keys loadConfig reads.
        if (config.errTime > 0) {
            errorLimit = config.errTime;
        } else {
            errorLimit = ServerConfig.getInstance().getInt("feed_ad_list_error_times", defaultErrorLimit);
        }

        if (config.errGap > 0) {
            errorGapMs = config.errGap;
        } else {
            errorGapMs = ServerConfig.getInstance().getInt("feed_ad_list_error_gap", 1000);
        }

        if (config.timeAmp > 0.0f) {
            timeAmplifier = config.timeAmp;
        } else {
            timeAmplifier = ServerConfig.getInstance().getFloat("feed_ad_list_time_amp", 1.0f);
        }


        Logger.d(tag, "ad type:" + config.cmd + ", reuseLimit: " + showLimit);
        Logger.d(tag, "queryDuration:" + queryDuration + ",userCache:" + useCache + ",errorlimit:" + errorLimit + ",gap:" + errorGapMs + ",amp:" + timeAmplifier);
    }

    /**
     * Checks only the pools, not the reuse caches, and counts expired items too; any other type
     * gives false.
     */
    public boolean hasCachedAd(int type) {
        boolean hasCache = false;
        switch (type) {
            case FeedAdManager.TYPE_BAIDU:
                hasCache = baiduAdList.size() > 0;
                break;
            case FeedAdManager.TYPE_GDT:
                hasCache = gdtAdList.size() > 0;
                break;
            case FeedAdManager.TYPE_TOUTIAO:
                hasCache = toutiaoAdList.size() > 0;
                break;
        }
        return hasCache;
    }

    /**
     * Loaded items now in the three pools; expired items still count until a fetch drops them.
     */
    public int getAdCount() {
        return baiduAdList.size() + gdtAdList.size() + toutiaoAdList.size();
    }

    public boolean isObserverNotified() {
        return observerNotified;
    }

    // 根据广告配置，选择下一条广告的类型
    public int chooseAdType() {
        // Weighted draw: with weights baidu 2, gdt 3 and toutiao 5 the sum is 10, so 0-1 gives
        // Baidu, 2-4 GDT and 5-9 Toutiao. The sum must be positive, since Random.nextInt throws
        // IllegalArgumentException otherwise.
        int type = adType;
        if (type == TYPE_MIX) {
            int totalVal = baiduPercent + gdtPercent + toutiaoPercent;
            Random rand = new Random();
            int randNum = rand.nextInt(totalVal);
            if (randNum >= 0 && randNum < baiduPercent) {
                type = TYPE_BAIDU;
            } else if (randNum >= baiduPercent && randNum < baiduPercent + gdtPercent) {
                type = TYPE_GDT;
            } else {
                type = TYPE_TOUTIAO;
            }
        }
        return type;
    }

    /**
     * contains uses equals, which FeedAdItem does not override, so only the same object counts as
     * a duplicate; duplicates and unknown types return false.
     */
    public boolean addAdItem(FeedAdItem item) {
        int type = item.getAdType();
        switch (type) {
            case FeedAdManager.TYPE_BAIDU:
                if (!baiduAdList.contains(item)) {
                    return baiduAdList.add(item);
                }
                break;
            case FeedAdManager.TYPE_GDT:
                if (!gdtAdList.contains(item)) {
                    return gdtAdList.add(item);
                }
                break;
            case FeedAdManager.TYPE_TOUTIAO:
                if (!toutiaoAdList.contains(item)) {
                    boolean added = toutiaoAdList.add(item);
                    // The show counts are logged back to back, so counts 0, 1 and 2 print as
                    // "012".
                    StringBuilder timesBuilder = new StringBuilder();
                    for (FeedAdItem tmp : toutiaoAdList) {
                        timesBuilder.append(tmp.getShowCount());
                    }
                    Logger.d(tag, "添加到广告池，池子大小：" + toutiaoAdList.size() + ",times;" + timesBuilder);
                    return added;
                }
                Logger.d(tag, "添加到广告池，已经存在，不做处理");
                break;
        }
        return false;
    }

    /**
     * Removes an item from its pool and, under the same half-capacity and backoff rules as
     * fetchAdItem, starts a refill. Unknown types return false before any pool is touched.
     */
    public boolean removeAdItem(FeedAdItem item) {
        boolean succeed = false;
        ConcurrentLinkedQueue<FeedAdItem> adQueue = null;
        boolean isFetching = false;
        int errCount = 0;
        int capacity = 10;
        // Left unassigned here; the default branch returns, so every path reaching the backoff
        // check has set it.
        long lastErrorTime;
        int type = item.getAdType();
        switch (type) {
            case FeedAdManager.TYPE_BAIDU:
                adQueue = baiduAdList;
                capacity = baiduCapacity;
                isFetching = baiduFetching;
                errCount = baiduErrorCount;
                lastErrorTime = baiduLastErrorTime;
                break;
            case FeedAdManager.TYPE_GDT:
                adQueue = gdtAdList;
                capacity = gdtCapacity;
                isFetching = gdtFetching;
                errCount = gdtErrorCount;
                lastErrorTime = gdtLastErrorTime;
                break;
            case FeedAdManager.TYPE_TOUTIAO:
                adQueue = toutiaoAdList;
                capacity = toutiaoCapacity;
                isFetching = toutiaoFetching;
                errCount = toutiaoErrorCount;
                lastErrorTime = toutiaoLastErrorTime;
                break;
            default:
                return false;
        }

        if (adQueue.contains(item)) {
            succeed = adQueue.remove(item);
            Logger.d(tag, "删除一个广告，池子大小：" + adQueue.size());
        } else {
            Logger.d(tag, "删除一个广告，不存在，不做处理");
            succeed = false;
        }

        boolean shouldFetch = true;
        if (errCount > 0) {
            double interval = (double)errorGapMs * Math.pow((double)timeAmplifier, (double)errCount);
            shouldFetch = (System.currentTimeMillis() - lastErrorTime) > interval && errCount <= errorLimit;
        }
        if (!isFetching && shouldFetch) {
            if (adQueue.isEmpty() || adQueue.size() < capacity / 2) {
                Logger.d(tag, "removeAdItem, 广告不够了，取更多广告！！！");
                refetchAd(item.getAdType());
            }
        }

        return succeed;
    }


    /**
     * Names used in logs; any other type gives "unknow".
     */
    public static String getAdTypeName(int adType) {
        String name = "unknow";
        switch (adType) {
            case FeedAdManager.TYPE_BAIDU:
                name = "baidu";
                break;
            case FeedAdManager.TYPE_GDT:
                name = "gdt";
                break;
            case FeedAdManager.TYPE_TOUTIAO:
                name = "toutiao";
                break;
        }
        return name;
    }

    private void initBaidu() {
    }

    /**
     * Labels for the mode values getImageMode can return; 0 and any value not listed give
     * "unknow".
     */
    public static String getImageModeName(int imageMode) {
        String name = "unknow";
        switch (imageMode) {
            case 2:
                name = "小图";
                break;
            case 3:
                name = "大图";
                break;
            case 4:
                name = "图组";
                break;
            case 5:
                name = "视频";
                break;
        }
        return name;
    }

    private void initGdt() {
    }

    public void release() {
    }

    /**
     * Wraps one SDK ad object with its network id, load time and lifetime; every accessor casts
     * adObject by adType, so the object must match the type given to the constructor.
     */
    public static class FeedAdItem {
        private Object adObject;
        private long loadTime;
        private long validTime;
        private int adType;
        private String typeName;
        /**
         * Set by bindView each time the item is bound.
         */
        public long lastShowTime;
        /**
         * showCount is compared with showLimit in isShowLimitReached; resetShowCount and
         * restoreShowCount move it to either end.
         */
        private int showCount;
        private int showLimit;
        private float showRatio;

        /**
         * Leaves adObject null and adType 0, so the content getters return their empty defaults
         * and isAvailable returns false.
         */
        public FeedAdItem() {
        }

        /**
         * typeName is set only for the three networks and goes into the reportEvent values.
         */
        public FeedAdItem(Object adObject, long loadTime, long validTime, int type) {
            this.adObject = adObject;
            this.loadTime = loadTime;
            this.validTime = validTime;
            this.adType = type;
            switch (type) {
                case FeedAdManager.TYPE_TOUTIAO:
                    typeName = "toutiao";
                    break;
                case FeedAdManager.TYPE_BAIDU:
                    typeName = "baidu";
                    break;
                case FeedAdManager.TYPE_GDT:
                    typeName = "gdt";
                    break;
            }
        }

        /**
         * Stops at zero, so extra decrements leave the count at 0.
         */
        public void decrementShowCount() {
            if (showCount >= 1) {
                showCount--;
            }
        }

        public void incrementShowCount() {
            showCount++;
        }

        public int getShowCount() {
            return showCount;
        }

        public void resetShowCount() {
            showCount = 0;
        }

        /**
         * Marks the item as used up: with showLimit 2, showCount becomes 2 and isShowLimitReached
         * turns true.
         */
        public void restoreShowCount() {
            showCount = showLimit;
        }

        public int getAdType() {
            return adType;
        }

        public void setShowRatio(float showRatio) {
            this.showRatio = showRatio;
        }

        public float getShowRatio() {
            return showRatio;
        }

        public Object getAdObject() {
            return adObject;
        }

        /**
         * Only Toutiao ads supply a ready view; other networks give null.
         */
        public View getAdView() {
            if (adType == TYPE_TOUTIAO) {
                return ((TTFeedAd)adObject).getAdView();
            }
            return null;
        }

        public String getTitle() {
            String title = "";
            switch (adType) {
                case TYPE_BAIDU:
                    title = ((NativeResponse) adObject).getTitle();
                    break;
                case TYPE_GDT:
                    title = ((NativeUnifiedADData)adObject).getTitle();
                    break;
                case TYPE_TOUTIAO:
                    title = ((TTFeedAd)adObject).getTitle();
                    break;
            }
            return title;
        }

        public String getDescription() {
            String desc = "";
            switch (adType) {
                case TYPE_BAIDU:
                    desc = ((NativeResponse) adObject).getDesc();
                    break;
                case TYPE_GDT:
                    desc = ((NativeUnifiedADData)adObject).getDesc();
                    break;
                case TYPE_TOUTIAO:
                    desc = ((TTFeedAd)adObject).getDescription();
                    break;
            }
            return desc;
        }

        public String getImageUrl() {
            String imageUrl = "";
            switch (adType) {
                case TYPE_BAIDU:
                    imageUrl = ((NativeResponse) adObject).getImageUrl();
                    break;
                case TYPE_GDT:
                    imageUrl = ((NativeUnifiedADData)adObject).getImgUrl();
                    break;
                case TYPE_TOUTIAO:
                    // 取第一张有效图片的url
                    List<TTImage> images = ((TTFeedAd)adObject).getImageList();
                    // Takes the first valid image with a non-blank URL; a valid image with a blank
                    // URL is passed over, but its value stays in imageUrl if no later image
                    // matches.
                    if (images != null && !images.isEmpty()) {
                        for (TTImage image : images) {
                            if (image.isValid()) {
                                imageUrl = image.getImageUrl();
                                if (!StringUtils.isBlank(imageUrl)) {
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
            return imageUrl;
        }

        /**
         * Only Toutiao reports a mode; other networks give 0.
         */
        public int getImageMode() {
            int mode = 0;
            if (adType == TYPE_TOUTIAO) {
                mode = ((TTFeedAd)adObject).getImageMode();
            }
            return mode;
        }

        /**
         * Baidu and GDT return the SDK's own list in place of the new one; Toutiao collects every
         * non-blank URL without the isValid check getImageUrl uses.
         */
        public List<String> getImageUrls() {
            List<String> urls = new ArrayList<>();
            switch (adType) {
                case TYPE_BAIDU:
                    urls = ((NativeResponse) adObject).getMultiPicUrls();
                    break;
                case TYPE_GDT:
                    urls = ((NativeUnifiedADData)adObject).getImgList();
                    break;
                case TYPE_TOUTIAO:
                    List<TTImage> images = ((TTFeedAd)adObject).getImageList();
                    if (images != null && !images.isEmpty()) {
                        for (TTImage image : images) {
                            String url = image.getImageUrl();
                            if (!StringUtils.isBlank(url)) {
                                urls.add(url);
                            }
                        }
                    }
                    break;
            }
            return urls;
        }

        /**
         * A Toutiao icon counts only when present and valid; otherwise the empty default is
         * returned.
         */
        public String getIconUrl() {
            String iconUrl = "";
            switch (adType) {
                case TYPE_BAIDU:
                    iconUrl = ((NativeResponse) adObject).getIconUrl();
                    break;
                case TYPE_GDT:
                    iconUrl = ((NativeUnifiedADData)adObject).getIconUrl();
                    break;
                case TYPE_TOUTIAO:
                    TTImage icon = ((TTFeedAd)adObject).getIcon();
                    if (icon != null && icon.isValid()) {
                        iconUrl = icon.getImageUrl();
                    }
                    break;
            }
            return iconUrl;
        }

        /**
         * Only GDT items release their SDK object here; other types are left as they are.
         */
        public void destroy() {
            if (adType == TYPE_GDT) {
                Logger.d("FeedAdData", "gdt ad destroy");
                ((NativeUnifiedADData)adObject).destroy();
            }
        }

        /**
         * Only Baidu needs the click forwarded by hand; GDT and Toutiao report clicks through the
         * listeners set when binding.
         */
        public void handleClick(View view) {
            if (adType == TYPE_BAIDU) {
                MobclickAgent.onEvent(RingDDApp.getAppContext(), "baidu_feed_ad_click");
                ((NativeResponse)adObject).handleClick(view);
                reportEvent("click");
            }
        }

        /**
         * Records lastShowTime, then registers by network: Baidu logs an impression at once, GDT
         * wraps clickView in a one-item list for bindViews, and Toutiao reports show and click
         * from its interaction callbacks.
         */
        public void bindView(ViewGroup view, View clickView) {
            lastShowTime = System.currentTimeMillis();
            switch (adType) {
                case TYPE_BAIDU:
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), "baidu_feed_ad_show");
                    ((NativeResponse)adObject).recordImpression(view);
                    reportEvent("show");
                    break;
                case TYPE_GDT:
                    List<View> clickList = new ArrayList<>();
                    clickList.add(clickView);
                    bindViews(view, clickList);
                    break;
                case TYPE_TOUTIAO:
                    ((TTFeedAd)adObject).registerViewForInteraction(view, clickView, new TTNativeAd.AdInteractionListener() {

                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            Logger.d("TT_Ad_report", "onAdClicked: ");
                            MobclickAgent.onEvent(RingDDApp.getAppContext(), "toutiao_feed_ad_click");
                            reportEvent("click");
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            Logger.d("TT_Ad_report", "onAdCreativeClick: ");
                            reportEvent("click");
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            Logger.d("TT_Ad_report", "onAdShow: ");
                            MobclickAgent.onEvent(RingDDApp.getAppContext(), "toutiao_feed_ad_show");
                            reportEvent("show");
                        }
                    });
                    break;
            }
        }

        /**
         * Unlike bindView this does not update lastShowTime.
         */
        public void bindViews(ViewGroup view, List<View> clickViewList) {
            switch (adType) {
                case TYPE_BAIDU:
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), "baidu_feed_ad_show");
                    ((NativeResponse)adObject).recordImpression(view);
                    reportEvent("show");
                    break;
                // The container must be a NativeAdContainer or the cast throws. The activity comes
                // from RingToneMelnodexActivity.getInstance().
                case TYPE_GDT:
                    ((NativeUnifiedADData)adObject).bindAdToView(RingToneMelnodexActivity.getInstance(), (NativeAdContainer)view, null, clickViewList);
                    ((NativeUnifiedADData)adObject).setNativeAdEventListener(new NativeADEventListener() {
                        // GDT show and click reports come from these SDK callbacks rather than
                        // from the binding call itself.
                        @Override
                        public void onADClicked() {
                            Logger.d("FeedAdData", "gdt ad, onADClicked");
                            reportEvent("click");
                        }

                        @Override
                        public void onADError(AdError adError) {
                            Logger.d("FeedAdData", "gdt ad, onADError, code:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg());
                        }

                        @Override
                        public void onADExposed() {
                            Logger.d("FeedAdData", "gdt ad, onADExposed");
                            reportEvent("show");
                        }

                        @Override
                        public void onADStatusChanged() {
                        }
                    });
                    break;
                case TYPE_TOUTIAO:
                    // Toutiao takes a single click view, the first in the list; with none, nothing
                    // is registered.
                    View clickView = null;
                    if (clickViewList != null && !clickViewList.isEmpty()) {
                        clickView = clickViewList.get(0);
                    }
                    if (clickView == null) {
                        return;
                    }
                    ((TTFeedAd)adObject).registerViewForInteraction(view, clickView, new TTNativeAd.AdInteractionListener() {

                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            Logger.d("TT_Ad_report", "onAdClicked: ");
                            MobclickAgent.onEvent(RingDDApp.getAppContext(), "toutiao_feed_ad_click");
                            reportEvent("click");
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            Logger.d("TT_Ad_report", "onAdCreativeClick: ");
                            reportEvent("click");
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            Logger.d("TT_Ad_report", "onAdShow: ");
                            MobclickAgent.onEvent(RingDDApp.getAppContext(), "toutiao_feed_ad_show");
                            reportEvent("show");
                        }
                    });
                    break;
            }
        }

        /**
         * Toutiao and GDT use the stored lifetime: loaded at time t with validTime 1,800,000 ms,
         * the item is valid until t plus 30 minutes. Baidu asks the SDK, and an exception is
         * reported to analytics and counts as unavailable. Other types are unavailable.
         */
        public boolean isAvailable() {
            boolean avaiable = false;
            switch (adType) {
                case TYPE_TOUTIAO:
                case TYPE_GDT:
                    avaiable = System.currentTimeMillis() - loadTime < validTime;
                    break;
                case TYPE_BAIDU:
                    try {
                        avaiable = ((NativeResponse)adObject).isAdAvailable(RingDDApp.getAppContext());
                    } catch (Exception e) {
                        MobclickAgent.reportError(RingDDApp.getAppContext(), e);
                        e.printStackTrace();
                    }
                    break;
            }
            return avaiable;
        }

        /**
         * With showLimit 0 this is true from the start.
         */
        public boolean isShowLimitReached() {
            return showCount >= showLimit;
        }

        public void setShowLimit(int showLimit) {
            this.showLimit = showLimit;
        }

        /**
         * Example: typeName "gdt" and showRatio 0.5 give "AdShow_gdt_0.5" under both "all" and
         * "show". Other event names send an empty map.
         */
        private void reportEvent(String event) {
            if (!AdConfig.isFeedAdListEnabled()) {
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            if (event.equals("show")) {
                map.put("all", "AdShow_" + typeName + "_" + showRatio);
                map.put("show", "AdShow_" + typeName + "_" + showRatio);
            } else if (event.equals("click")) {
                map.put("all", "AdClick_" + typeName + "_" + showRatio);
                map.put("click", "AdClick_" + typeName + "_" + showRatio);
            }
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "feed_ad_v3",map);
        }
    }
}
