/*
 * Wraps a loaded reward video from the SDK. setCallback stores the caller's RewardVideoCallback
 * and registers one SDK listener, which forwards reward verification, close and video errors to
 * whatever callback the field holds when each event fires. Video completion is broadcast to
 * ShareListener observers through ObserverCenter instead of going to the callback. Show may add an
 * overlay on the SDK's reward activity. The listener is registered only in setCallback, so that
 * method must be called before showRewardVideoAd for any event to be forwarded.
 */
package e.o.c.a.reward;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.AdUtils;
import com.soldaren.util.widget.RewardAdOverlay;

import app.listener.ShareListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.core.base.log.Logger;

public class TtRewardVideoWrapper implements RewardVideoAd {
    private final String tag = "TTRewardAd";
    private TTRewardVideoAd ad;
    /**
     * Read by the listener at event time; while it is null, reward, close and error events are
     * only logged.
     */
    private RewardVideoCallback callback;

    TtRewardVideoWrapper(@NonNull TTRewardVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public void setCallback(RewardVideoCallback cb) {
        this.callback = cb;
        // Each call registers a new listener on the SDK ad, and that listener reads the callback
        // field rather than the argument.
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Logger.log(tag, "onRewardVerify: b - " + rewardVerify + ", i - " + rewardAmount + " , s - " + rewardName);
                if (callback != null) {
                    callback.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }
            }

            /**
             * 广告达到激励条件回调
             * @param rewardVerify true - 有效激励
             * @param rewardAmount 奖励数目
             * @param rewardName  奖励名称
             */
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // errorCode and errorMsg are neither logged nor forwarded, because
                // RewardVideoCallback takes only the first three values.
                Logger.log(tag, "onRewardVerify: b - " + rewardVerify + ", i - " + rewardAmount + " , s - " + rewardName);
                if (callback != null) {
                    callback.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }
            }

            @Override
            public void onAdShow() {
                // The overlay is added only when AdUtils.isAdSdkReady is true and the app's
                // current activity is a TTRewardVideoActivity; otherwise the show event is only
                // logged.
                if (AdUtils.isAdSdkReady()) {
                    Activity activity = RingDDApp.getInstance().getCurrentActivity();
                    if (activity instanceof TTRewardVideoActivity) {
                        // The overlay is built with that activity, and no reference to it is kept
                        // here.
                        new RewardAdOverlay(activity);
                    }
                }

                Logger.log(tag, "onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.log(tag, "onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                Logger.log(tag, "onAdClose");

                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onVideoComplete() {
                // Completion reaches observers registered for OBSERVER_REWARD_AD_VIDEO as
                // onShareFinished, not the RewardVideoCallback, and it does so even when no
                // callback is set.
                ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_REWARD_AD_VIDEO,
                        new ObserverCenter.ObserverCallback<ShareListener>() {
                            @Override
                            public void call() {
                                observer.onShareFinished();
                            }
                        });
                Logger.log(tag, "onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Logger.log(tag, "onVideoError");
                if (callback != null) {
                    callback.onVideoError();
                }
            }


            @Override
            public void onSkippedVideo() {
                // A skip is only logged, and the callback is not told about it.
                Logger.log(tag, "onSkippedVideo");
            }
        });
    }

    @Override
    public void showRewardVideoAd(@NonNull Activity activity) {
        ad.showRewardVideoAd(activity);
    }
}
