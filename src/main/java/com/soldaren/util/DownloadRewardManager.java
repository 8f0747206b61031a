/*
 * Counts downloads per calendar day in preferences. Once the count reaches the remote-configured
 * daily limit, it offers a reward video that lowers the count so more downloads are allowed.
 * Callers run checkAndShowRewardAd before a download; it rolls the day over, preloads an ad when
 * at most one free download remains, and opens the tip dialog at the limit. onDownloaded then adds
 * to the count. The dialog listener and fetch callback in this package read and write rewardAd
 * directly, and each showRewardVideo starts a fresh fetch.
 */
package com.soldaren.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.utils.RewardTipDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.module.ModuleManager;
import ad.feed.UiConfigurable;
import e.o.c.a.reward.RewardVideoAd;
import e.o.c.a.reward.RewardVideoCallback;

import java.util.Date;

/**
 * 下载奖励管理类：
 * <ul>
 *     <li> 当日下载次数用尽后，观看广告获得 {@code reward_ad_down_skip} 次下载机会</li>
 *     <li> 如果广告视频播放出错，则直接赋予下载机会。</li>
 *     <li> 可通过远程配置修改广告配置：<ul>
 *         <li>{@code reward_ad_down_initial} 默认支持下载的次数是 20 次。UI 会提示当日下载次数用尽。</li>
 *         <li>{@code reward_ad_down_skip} 广告激励成功后增加的额外下载次数默认是 5 次。 </li>
 *     </ul> </li>
 * </ul>
 * 该类未考虑跨线程调用的问题。
 */
public class DownloadRewardManager {

    /**
     * Preference key holding the epoch milliseconds of the moment the count was last reset.
     */
    private final String dayKey = "download_reward_day";
    private final String countKey = "download_reward_daily_down_count";
    /**
     * Read once in the constructor, so config changes made later do not reach this instance.
     */
    private final int dailyLimit;
    private final int skipCount;
    /**
     * Ad ready to play, or null while none is loaded; it is package-private so the dialog listener
     * and fetch callback can test and set it.
     */
    RewardVideoAd rewardAd;
    private boolean rewarded;
    private final String TAG = "DownloadRewardManager";

    public static DownloadRewardManager getInstance() {
        return DownloadRewardHolder.instance;
    }


    private Context context;

    private DownloadRewardManager() {
        rewarded = false;
        context = RingDDApp.getAppContext();
        dailyLimit = ServerConfig.getInstance().getInt("reward_ad_down_initial", 20);
        skipCount = ServerConfig.getInstance().getInt("reward_ad_down_skip", 5);
    }

    private void checkNewDay() {
        long prevDay = PrefsUtils.getLongPref(context, dayKey, 0);
        long today = System.currentTimeMillis();
        // A stored 0 means no day has been recorded yet. Otherwise the calendar days are compared,
        // so the count resets at the first check after midnight, not at midnight itself.
        if (prevDay == 0 || !CommonUtils.isSameDay(new Date(today), new Date(prevDay))) {
            // 新的一天
            PrefsUtils.putLongPref(context, dayKey, today);
            resetDailyDownCount();
        }
    }

    private int getDailyDownCount() {
        return PrefsUtils.getIntPref(context, countKey, 0);
    }

    final void showRewardVideo(@NonNull final Activity activity) {
        if (rewardAd != null && !activity.isFinishing()) {
            // The callback is attached before showRewardVideoAd so that reward and error events
            // reach it.
            rewardAd.setCallback(new RewardVideoCallback() {
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    Logger.d(TAG, "onRewardVerify : , rewardVerify - " + rewardVerify + ", rewardAmount - " + rewardAmount + ", rewardName - " + rewardName);
                    if (rewardVerify) {
                        MobclickAgent.onEvent(activity, "down_reward_ad_verify");
                        unlockDownloads();

                        ToastUtils.show("恭喜您已经获取" + skipCount + "次下载机会。");
                    }
                }

                @Override
                public void onAdClose() {
                    Logger.d(TAG, "onAdClose");
                    MobclickAgent.onEvent(activity, "down_reward_ad_close");
                }

                @Override
                public void onVideoError() {
                    MobclickAgent.onEvent(activity, "down_reward_video_error");
                    // A playback error grants the same downloads as a verified reward.
                    unlockDownloads();

                    ToastUtils.show("恭喜您已经获取" + skipCount + "次下载机会。");
                }
            });

            rewardAd.showRewardVideoAd(activity);
            MobclickAgent.onEvent(activity, "down_reward_ad_show");

            Logger.d(TAG, "展示了一次激励，预取一条新广告");
            // Clears rewardAd and starts loading the next ad; the ad just shown keeps the callback
            // set above.
            fetchRewardAd();
        }
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class DownloadRewardHolder {
        @SuppressLint("StaticFieldLeak")
        private static DownloadRewardManager instance = new DownloadRewardManager();
    }


    private void fetchRewardAd() {
        rewardAd = null;
        ModuleManager.getAdManager().loadAd(new UiConfigurable<RewardVideoAd>() {
            @Override
            public void onFetchStart() {
                Logger.d(TAG, "fetch reward ad from remote");
            }

            @Override
            public void onFetched(RewardVideoAd object) {
                Logger.d(TAG, "onAdFetched");
                rewardAd = object;
            }

            @Override
            public void onError() {
                Logger.d(TAG, "fetch reward ad error");
            }
        });
    }

    private void preloadAd() {
        int downCount = getDailyDownCount();
        Logger.d(TAG, "preloadAd : current daily down count - " + downCount +",daily limit:"+dailyLimit);
        // With the default limit of 20, this prefetches once the count is 19 or more, that is with
        // at most one free download left.
        if (downCount >= dailyLimit - 1 && rewardAd == null) {
            Logger.d(TAG,"只剩下不足1次免费下载机会,准备预加载广告");
            fetchRewardAd();
        }
    }

    private void resetDailyDownCount() {
        PrefsUtils.putIntPref(context, countKey, 0);
    }

    private void addDailyDownCount(int count) {
        int curCount = getDailyDownCount() + count;
        Logger.d(TAG, "addDailyDownCount : " + curCount);
        PrefsUtils.putIntPref(context, countKey, curCount);
    }

    /**
     * The count written here is compared against dailyLimit by the next checkAndShowRewardAd.
     */
    public void onDownloaded() {
        AdStatistics.report("9");
        if (!rewarded) {
            addDailyDownCount(1);
        }
        rewarded = false;
    }

    /**
     * Sets the count to dailyLimit minus skipCount instead of zero, so exactly skipCount downloads
     * remain. With the defaults, 20 - 5 = 15, so downloads at counts 15 to 19 pass and the dialog
     * returns at 20.
     */
    public void unlockDownloads() {
        PrefsUtils.putIntPref(context, countKey, dailyLimit - skipCount);
    }

    /**
     * Returns true when the limit is reached, meaning the caller should not download now. True is
     * returned even if the activity is finishing and no dialog appears. Returns false without
     * touching the count when ad clicks are disabled.
     */
    public boolean checkAndShowRewardAd(@NonNull final Activity activity) {
        if (AdUtils.isAdClickDisabled()) {
            return false;
        }
        rewarded = false;
        // Must run before the count is read, so the first call of a new day sees zero.
        checkNewDay();
        // 获取已经下载的次数
        int downCount = getDailyDownCount();
        // 预加载广告
        preloadAd();
        // 下载次数用尽，询问用户是否观看广告
        if (downCount >= dailyLimit) {
            Logger.d(TAG, "show reward ad : down count : " + downCount);
            if (!activity.isFinishing()) {
                RewardTipDialog rewardTipDialog = new RewardTipDialog(
                        activity,
                        skipCount,
                        new DownloadRewardDialogListener(this, activity));
                rewardTipDialog.show();
            }
            return true;
        }

        return false;
    }
}
