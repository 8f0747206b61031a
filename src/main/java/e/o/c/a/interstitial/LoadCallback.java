package e.o.c.a.interstitial;

/**
 * 加载插屏广告的回调
 */
public interface LoadCallback {

    /**
     * 收到广告，handle 用来展示它并接收它的事件
     */
    void onLoaded(InterstitialAdHandle handle);

    /**
     * 广告可以展示了，紧跟在 onLoaded 之后
     */
    void onReady();

    void onError(int code, String message);
}
