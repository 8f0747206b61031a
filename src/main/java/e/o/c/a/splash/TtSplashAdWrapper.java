/*
 * Adapts an SDK splash ad to SplashAd2 by delegating each call to the wrapped TTSplashAd and
 * relaying its four interaction events one to one.
 */
package e.o.c.a.splash;

import android.support.annotation.NonNull;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * 穿山甲开屏广告的包装类
 */
public class TtSplashAdWrapper implements SplashAd2 {
    private TTSplashAd ttSplashAd;

    public TtSplashAdWrapper(@NonNull TTSplashAd ttSplashAd) {
        this.ttSplashAd = ttSplashAd;
    }

    @Override
    public void setInteractionListener(SplashInteractionListener listener) {
        // A null listener returns before anything is registered, so the SDK ad keeps whatever
        // listener it already had.
        if (listener == null) {
            return;
        }

        // The adapter captures this listener, so a later call registers a new adapter instead of
        // changing this one.
        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                listener.onAdClicked(view, type);
            }

            @Override
            public void onAdShow(View view, int type) {
                listener.onAdShow(view, type);
            }

            @Override
            public void onAdSkip() {
                listener.onAdSkip();
            }

            @Override
            public void onAdTimeOver() {
                listener.onAdTimeOver();
            }
        });
    }

    @Override
    public int getInteractionType() {
        return ttSplashAd.getInteractionType();
    }

    @Override
    @NonNull
    public View getSplashView() {
        return ttSplashAd.getSplashView();
    }

    /**
     * 禁用SDK默认的倒计时
     */
    @Override
    public void setNotAllowSdkCountdown() {
        ttSplashAd.setNotAllowSdkCountdown();
    }

}
