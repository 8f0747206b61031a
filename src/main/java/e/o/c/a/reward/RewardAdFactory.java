/*
 * Creates reward ad loaders. Both are TtRewardAdLoader instances and differ only in which AdConfig
 * slot id is passed to the constructor.
 */
package e.o.c.a.reward;

import ad.feed.AdConfig;
import ad.feed.AdLoader;

/**
 * 激励广告的工厂类
 */
public class RewardAdFactory {

    /**
     * 创建主要的激励广告加载器
     */
    public static AdLoader createRewardAdPrimary() {
        return new TtRewardAdLoader(AdConfig.getDownRewardAdId());
    }

    /**
     * 创建次要的激励广告加载器
     */
    public static AdLoader createRewardAdSecondary() {
        return new TtRewardAdLoader(AdConfig.getVideoDownRewardAdId());
    }

}
