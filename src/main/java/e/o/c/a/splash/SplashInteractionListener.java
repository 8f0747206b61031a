/*
 * Receives a shown splash ad's click, show, skip and time-over events; click and show also pass
 * the view and the interaction type.
 */
package e.o.c.a.splash;

import android.view.View;

/**
 * 开屏广告显示的事件监听
 */
public interface SplashInteractionListener {

    void onAdClicked(View view, int type);

    void onAdShow(View view, int type);

    void onAdSkip();

    void onAdTimeOver();

}
