package lib.common.ad.sdk.feed;

import java.util.List;

/**
 * 一次信息流广告请求的回调：失败时回调 onError，成功时回调 onFeedAdLoad，T 是广告 SDK 的信息流广告类型。
 */
public interface FeedAdParams<T> {

    void onError(int code, String msg);

    void onFeedAdLoad(List<T> ads);
}
