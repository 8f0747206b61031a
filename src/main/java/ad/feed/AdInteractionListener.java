package ad.feed;

import android.view.View;

/**
 * Callbacks for one ad's exposure, click and dismissal.
 */
public interface AdInteractionListener {
    /**
     * 广告曝光后回调
     *
     * @param data 返回曝光的广告
     */
    void onAdExposed(View view, AdBase data);

    /**
     * 广告点击事件回调
     *
     * @param data 点击的广告
     */
    void onAdClicked(View view, AdBase data);

    /**
     * 广告被关闭
     */
    void onAdDismissed(AdBase data);
}
