/*
 * A loaded reward video that takes a RewardVideoCallback for its events and is shown in an
 * activity the caller gives.
 */
package e.o.c.a.reward;

import android.app.Activity;
import android.support.annotation.NonNull;

import ad.feed.AdBase;

/**
 * 激励视频广告接口
 */
public interface RewardVideoAd extends AdBase {

    void setCallback(RewardVideoCallback callback);

    void showRewardVideoAd(@NonNull Activity activity);

}
