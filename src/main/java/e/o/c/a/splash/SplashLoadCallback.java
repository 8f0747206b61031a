/*
 * Outcome of a splash load: an ad, which AdManager may pass as null, an error code and message, or
 * a timeout.
 */
package e.o.c.a.splash;

/**
 * 加载开屏广告的回调接口
 */
public interface SplashLoadCallback {

    void onSplashAdLoaded(SplashAd2 ad);

    void onError(int code, String message);

    void onTimeout();

}
