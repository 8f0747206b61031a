/*
 * Receives an interstitial ad's click, close and show events, and its video completion and skip
 * events.
 */
package e.o.c.a.interstitial;

/**
 * 插屏广告回调
 */
public interface InterstitialCallback {

    void onAdClick();

    void onAdClose();

    void onAdShow();

    void onVideoComplete();

    void onSkippedVideo();

}
