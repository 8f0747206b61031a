package app.core.ad.feed.model;

import android.view.View;
import android.view.ViewGroup;

import ad.feed.AdBase;
import ad.feed.AdInteractionListener;

import java.util.List;

/**
 * 一条信息流（draw）广告：提供展示用的文字、图标和广告 View，并登记可点击的 View。
 */
public interface FeedAd extends AdBase {

    String getTitle();

    String getDescription();

    String getIconUrl();

    /**
     * 广告的交互类型，4 表示点击后下载应用。
     */
    int getInteractionType();

    /**
     * 广告 View，没有时返回 null。
     */
    View getAdView();

    /**
     * 为 true 时用户可以点击暂停广告视频。
     */
    void setCanInterruptVideoPlay(boolean canInterrupt);

    /**
     * @param container     放广告的容器
     * @param clickViews    点击后按普通点击处理的 View
     * @param creativeViews 点击后按创意点击（下载、打开详情）处理的 View
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);
}
