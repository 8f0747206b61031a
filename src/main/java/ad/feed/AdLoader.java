package ad.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 广告加载器：把加载好的广告放进队列，取一条或把一条交给等待的界面。
 */
public interface AdLoader {

    /**
     * @param areaId 广告位 id
     * @param code   附加参数，激励广告里是回调的用户 id
     */
    void init(String areaId, @Nullable String code);

    /**
     * 向广告 SDK 请求广告；加载到后放入队列，失败时调用 onLoadError。
     */
    void loadAd();

    void onLoadError(int code, String msg);

    /**
     * 取出队列里最早的一条广告，队列为空时返回 null。
     */
    @Nullable
    AdBase pollAd();

    /**
     * 队列里有广告时立即交给 observer，否则开始加载，加载完成或失败后再回调。
     */
    void requestAd(@NonNull UiConfigurable<AdBase> observer);
}
