/*
 * Loads reward videos for one slot. configure, reached through init, takes a native loader from
 * AdManager and builds the AdSlot. loadAd then requests a video with that slot and hands each
 * non-null result to addAd as a TtRewardVideoWrapper, or reports a failure through onLoadError.
 * init must run before loadAd, because both fields stay null until configure sets them.
 */
package e.o.c.a.reward;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.soldaren.util.ScreenUtils2;
import com.soldaren.util.CommonUtils;

import e.o.c.a.manager.AdManager;
import app.core.base.log.Logger;

/**
 * 穿山甲的激励视频广告
 */
public class TtRewardAdLoader extends RewardAdBase {
    private AdSlot adSlot;
    private TTAdNative adNative;
    private final String logTag = "TTRewardAdData";

    public TtRewardAdLoader(String posId) {
        super(posId);
    }

    @Override
    protected void configure(String slotId, int orientation, String userId) {
        // A zero screen size falls back to 1080 by 1920 pixels, and both values are then converted
        // with px2dp, since the express size is given in dp.
        int screenHeight = ScreenUtils2.getScreenHeight();
        int screenWidth = ScreenUtils2.getScreenWidth();
        screenWidth = screenWidth == 0 ? 1080 : screenWidth;
        screenWidth = CommonUtils.px2dp((float) screenWidth);
        screenHeight = screenHeight == 0 ? 1920 : screenHeight;
        screenHeight = CommonUtils.px2dp((float) screenHeight);

        adNative = AdManager.getInstance().getAdNative();

        // Any value other than 1 becomes 2, and RewardAdBase.init always passes 1.
        orientation = orientation == 1 ? 1 : 2;

        // The image size is fixed at 1080 by 1920 whatever the screen, while the express size uses
        // the measured dp values. The reward name and amount are fixed as well.
        adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(slotId)
                //支持深度链接
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                //奖励的名称
                .setRewardName("下载个数")
                //奖励的数量
                .setRewardAmount(5)
                //用户id
                .setUserID(userId)
                //期望的模板广告宽高，单位dp
                .setExpressViewAcceptedSize(screenWidth, screenHeight)
                //广告视频方向
                .setOrientation(orientation)
                .build();
    }

    @Override
    public void loadAd() {
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log(logTag, "onError : code - " + code + " , message - " + message);
                onLoadError(code, message);
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
                Logger.log(logTag, "onRewardVideoCached");
            }

            //视频广告素材加载完成的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Logger.log(logTag,"onRewardVideoAdLoad");
                // A null ad adds nothing and calls no error callback; only the log line marks that
                // load.
                if (ttRewardVideoAd != null) {
                    addAd(new TtRewardVideoWrapper(ttRewardVideoAd));
                }
            }
        });
    }
}
