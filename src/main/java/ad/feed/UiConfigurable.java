package ad.feed;

/**
 * 等待一条广告的界面回调：开始向远端请求时回调 onFetchStart，拿到广告时回调 onFetched，失败时回调 onError。
 */
public interface UiConfigurable<T> {

    void onFetchStart();

    void onFetched(T ad);

    void onError();
}
