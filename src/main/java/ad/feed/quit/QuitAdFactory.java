package ad.feed.quit;

import ad.feed.AdConfig;
import ad.feed.AdLoader;

/**
 * 退出广告的工厂类
 */
public class QuitAdFactory {

    /**
     * 创建退出广告的加载器，广告位为 AdConfig.getQuitAdId()
     */
    public static AdLoader create() {
        return new TtQuitAdLoader(AdConfig.getQuitAdId());
    }
}
