package ad.feed.interstitial;

/**
 * 信息流插屏广告策略的工厂类
 */
public class FeedStrategyFactory {

    /**
     * 创建主要的策略
     */
    public static FeedStrategy createFeedStrategy() {
        return new FeedStrategy() {
        };
    }

    /**
     * 创建备用的策略
     */
    public static FeedStrategy createFeedStrategyAlt() {
        return new FeedStrategy() {
        };
    }
}
