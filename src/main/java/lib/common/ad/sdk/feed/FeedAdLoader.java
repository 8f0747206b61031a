package lib.common.ad.sdk.feed;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.soldaren.util.ScreenUtils2;

import java.util.List;

/**
 * 穿山甲信息流广告的加载器：每次 load 向同一个广告位请求一批广告，结果回调给 FeedAdParams。
 */
public class FeedAdLoader {
    // 每次请求的广告条数（穿山甲单次最多返回 3 条）
    private static final int AD_COUNT = 3;

    private final TTAdNative adNative;
    private final String codeId;
    private final FeedAdParams<TTFeedAd> params;

    public FeedAdLoader(TTAdNative adNative, String codeId, FeedAdParams<TTFeedAd> params) {
        this.adNative = adNative;
        this.codeId = codeId;
        this.params = params;
    }

    public void load() {
        // 图片宽为屏幕宽度，高按 16:9
        int width = ScreenUtils2.getScreenWidth();
        int height = width * 9 / 16;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setAdCount(AD_COUNT)
                .build();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                params.onError(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                params.onFeedAdLoad(ads);
            }
        });
    }
}
