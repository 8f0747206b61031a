package ad.feed.interstitial;

/**
 * 信息流插屏广告的策略。只用作类型标记：调用方只取得并持有它，不调用任何方法。
 */
public interface FeedStrategy {
}
