package ad.feed.quit;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.soldaren.util.ScreenUtils2;

import ad.feed.AdBase;
import ad.feed.BaseAdData;
import app.core.base.log.Logger;
import e.o.c.a.manager.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲的退出广告：向退出广告位请求一条信息流广告。
 */
class TtQuitAdLoader extends BaseAdData {
    private static final String TAG = "TTQuitAdData";
    // init 和 loadAd 在父类构造函数里执行，这两个字段不能有初始值
    private AdSlot adSlot;
    private TTAdNative adNative;

    TtQuitAdLoader(String posId) {
        super(posId);
    }

    @Override
    public void init(String areaId, String code) {
        adNative = AdManager.getInstance().getAdNative();
        // 图片宽为屏幕宽度的 0.8，高按 16:9，与退出对话框里的广告区一致
        int width = (int) (ScreenUtils2.getScreenWidth() * 0.8);
        int height = (int) (width * 9 / 16.0);
        adSlot = new AdSlot.Builder()
                .setCodeId(areaId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setAdCount(1)
                .build();
    }

    @Override
    public void loadAd() {
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "onError : code - " + code + " , message - " + message);
                onLoadError(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    Logger.log(TAG, "onFeedAdLoad: size 0");
                    onLoadError(0, "no ad");
                    return;
                }
                Logger.log(TAG, "onFeedAdLoad: size " + ads.size());
                List<AdBase> list = new ArrayList<>();
                for (TTFeedAd ad : ads) {
                    list.add(new QuitAdData(ad));
                }
                addAds(list);
            }
        });
    }
}
