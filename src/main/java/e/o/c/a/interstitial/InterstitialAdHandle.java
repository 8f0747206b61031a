package e.o.c.a.interstitial;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * 一条已加载的插屏广告：把它的点击、展示、关闭事件转给 InterstitialCallback。
 */
public class InterstitialAdHandle {
    private UnifiedInterstitialAD ad;
    private InterstitialCallback callback;

    InterstitialAdHandle(UnifiedInterstitialAD ad) {
        this.ad = ad;
    }

    public void setCallback(InterstitialCallback callback) {
        this.callback = callback;
    }

    void onAdClick() {
        if (callback != null) {
            callback.onAdClick();
        }
    }

    void onAdClose() {
        if (callback != null) {
            callback.onAdClose();
        }
    }

    void onAdShow() {
        if (callback != null) {
            callback.onAdShow();
        }
    }

    /**
     * 广告关闭后释放，之后的事件不再转发
     */
    void release() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        callback = null;
    }
}
