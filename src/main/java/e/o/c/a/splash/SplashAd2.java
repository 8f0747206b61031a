/*
 * A loaded splash ad: the caller takes its view to display, can turn off the SDK countdown, and
 * hears click, show, skip and time-over events through a SplashInteractionListener.
 */
package e.o.c.a.splash;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * 开屏广告
 */
public interface SplashAd2 {

    void setInteractionListener(SplashInteractionListener listener);

    /**
     * 获取广告的交互类型
     */
    int getInteractionType();

    @NonNull
    View getSplashView();

    /**
     * 禁用SDK默认的倒计时
     */
    void setNotAllowSdkCountdown();

}
