package ad.feed;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.soldaren.util.ScreenUtils2;

import app.core.ad.feed.model.FeedAd;
import app.core.base.log.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * 视频流里的 draw 视频广告：预先加载一批放在队列里，取走时不够就再加载；
 * 队列为空时请求的界面排队等下一批。广告位为 AdConfig.getVideoDrawAdId()。
 */
class DrawAdLoader {
    private static final String TAG = "DrawAdLoader";
    // 每次请求的广告条数（穿山甲单次最多返回 3 条）
    private static final int AD_COUNT = 3;

    private final LinkedList<FeedAd> ads = new LinkedList<>();
    private final LinkedList<UiConfigurable<FeedAd>> waiting = new LinkedList<>();
    private boolean loading;

    /**
     * 队列为空且没有在加载时开始加载。
     */
    synchronized void prepare() {
        if (ads.isEmpty()) {
            load();
        }
    }

    /**
     * 有广告时马上交给 ui；没有时 ui 先收到 onFetchStart，加载完成后收到 onFetched 或 onError。
     */
    synchronized void fetch(UiConfigurable<FeedAd> ui) {
        FeedAd ad = ads.poll();
        if (ad != null) {
            ui.onFetched(ad);
            if (ads.isEmpty()) {
                load();
            }
            return;
        }
        ui.onFetchStart();
        waiting.add(ui);
        load();
    }

    synchronized void release() {
        ads.clear();
        waiting.clear();
    }

    private void load() {
        String codeId = AdConfig.getVideoDrawAdId();
        if (loading || TextUtils.isEmpty(codeId)) {
            if (!loading) {
                failWaiting();
            }
            return;
        }
        loading = true;
        int width = ScreenUtils2.getScreenWidth();
        int height = ScreenUtils2.getScreenHeight();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setAdCount(AD_COUNT)
                .build();
        TTAdNative adNative = e.o.c.a.manager.AdManager.getInstance().getAdNative();
        adNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "load draw ad error, code:" + code + ", msg:" + message);
                synchronized (DrawAdLoader.this) {
                    loading = false;
                    failWaiting();
                }
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                synchronized (DrawAdLoader.this) {
                    loading = false;
                    if (list != null) {
                        for (TTDrawFeedAd ad : list) {
                            ads.add(new TtDrawFeedAd(ad));
                        }
                    }
                    while (!waiting.isEmpty() && !ads.isEmpty()) {
                        waiting.poll().onFetched(ads.poll());
                    }
                    failWaiting();
                }
            }
        });
    }

    private void failWaiting() {
        while (!waiting.isEmpty()) {
            waiting.poll().onError();
        }
    }
}
