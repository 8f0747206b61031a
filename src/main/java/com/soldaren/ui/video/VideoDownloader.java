/*
 * Saves a video into the camera folder of external storage and limits downloads to a daily count
 * kept in preferences, which a rewarded ad can reset. downloadVideo returns early if the file
 * already exists. Otherwise it asks checkDownloadQuota, then startDownload builds a FileDownloader
 * task. That task's listener forwards progress, completion and errors to the DownloadListener, and
 * on completion it bumps the daily count and triggers a media scan. When the count reaches the
 * limit, a tip dialog loads a reward ad, and its verify or video-error callback calls grantReward
 * to lower the stored count. release detaches the callback and activity and pauses the current
 * task.
 */
package com.soldaren.ui.video;

import android.app.Activity;
import android.os.Environment;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.ui.utils.RewardTipDialog;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import ad.feed.UiConfigurable;
import e.o.c.a.reward.RewardVideoAd;
import e.o.c.a.reward.RewardVideoCallback;
import app.module.ModuleManager;

import java.io.File;
import java.util.Date;

public class VideoDownloader {
    private final String TAG = "VideoDownloader";
    /**
     * Read once at construction; every target path is built under this root.
     */
    private final String storageRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final String cameraDirPath = "DCIM/Camera";
    /**
     * Server-configured limit, default 2, compared against the stored daily count before each
     * download.
     */
    private final int initialRewardCount; // 初始免费下载次数
    /**
     * Used by grantReward to compute the count restored after an ad, and shown in the reward
     * toast.
     */
    private final int skipRewardCount; // 每次点击查看广告跳过的下载次数
    private final String savedMessage = "视频已保存至手机相册";

    /**
     * Preference key holding the millisecond time at which the daily count was last reset.
     */
    private final String rewardDayKey = "video_download_reward_day";
    /**
     * Only the latest task is kept; starting a new download pauses this one if it is still
     * running.
     */
    private BaseDownloadTask downloadTask;


    private Activity activity;
    /**
     * Preference key for the number of downloads completed since the last daily reset.
     */
    private final String dailyDownCountKey = "video_download_reward_daily_down_count";


    private DownloadListener callback;

    public VideoDownloader(Activity activity, DownloadListener callback) {
        this.activity = activity;
        this.callback = callback;
        initialRewardCount = ServerConfig.getInstance().getInt("reward_ad_video_down_initial", 2);
        skipRewardCount = ServerConfig.getInstance().getInt("reward_ad_video_down_skip", 2);
    }

    public void downloadVideo(int videoId, String url) {
        // The file name depends only on videoId, so the same id always maps to one file; id 42
        // gives <root>/DCIM/Camera/42.mp4.
        String videoPath = storageRootPath + File.separator + cameraDirPath + File.separator + videoId + ".mp4";
        // An already saved video shows the toast without touching the quota or starting a task.
        if (FileUtils2.isFileExists(videoPath)) {
            ToastUtils.show(savedMessage);
            return;
        }

        // When this is false a dialog may be showing and nothing is downloaded; the user must call
        // downloadVideo again.
        if (!checkDownloadQuota()) {
            return;
        }

        startDownload(url, videoPath);
    }

    private void startDownload(String url, String videoPath) {
        if (downloadTask != null && downloadTask.isRunning()) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }

        // Passing false to setPath makes videoPath the target file rather than a directory;
        // progress callbacks are capped at 300 and speed updates spaced at least 400 ms apart.
        downloadTask = FileDownloader.getImpl().create(url)
                .setPath(videoPath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // A total of 0 (unknown length) is skipped so the float division never
                        // reports an infinite or NaN fraction.
                        if (totalBytes == 0) {
                            return;
                        }

                        if (callback != null) {
                            // Fraction from 0 to 1; 2,500,000 of 10,000,000 bytes reports 0.25.
                            callback.onProgress(soFarBytes / (totalBytes * 1.0f));
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);

                        if (callback != null) {
                            callback.completed();
                        }

                        // The quota is charged only here, so failed or paused downloads do not use
                        // up a daily download.
                        recordCompletedDownload();
                        ToastUtils.show(savedMessage);
                        // Scanning the saved file lets gallery apps list it.
                        refreshMediaStore(videoPath);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Errors only notify the callback; the daily count is left unchanged.
                        super.error(task, e);
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });

        downloadTask.start();
        if (callback != null) {
            callback.start();
        }
    }

    /**
     * The gate applies only when AdUtils.isAdTrackingDisabled() is false and an activity is set.
     * With the default initial count of 2, the third download of the day is blocked. It returns
     * false even when the dialog is skipped because the activity is finishing. After a reward the
     * user has to start the download again.
     */
    private boolean checkDownloadQuota() {
        // The day check must run before the count is read, so the first download of a new day sees
        // 0.
        if (!AdUtils.isAdTrackingDisabled() && activity != null) {
            checkRewardDay();
            int count = getDailyDownCount();
            if (count >= initialRewardCount) {
                Logger.debug(TAG, "show reward ad : down count : " + count);
                if (!activity.isFinishing()) {
                    RewardTipDialog rewardTipDialog = new RewardTipDialog(activity, skipRewardCount, new RewardTipDialog.RewardListener() {
                        @Override
                        public void onConfirm() {
                            LoadingDialog loadingDialog = new LoadingDialog(activity);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            // The loading dialog cannot be dismissed by the user; it closes on
                            // fetch success or error, and only success goes on to show the ad.
                            ModuleManager.getAdManager().loadLayerAd(new UiConfigurable<RewardVideoAd>() {
                                @Override
                                public void onFetchStart() {
                                    Logger.debug(TAG, "fetch reward ad from remote");
                                    loadingDialog.show();
                                }

                                @Override
                                public void onFetched(RewardVideoAd rewardVideoAd) {
                                    Logger.debug(TAG, "onAdFetched");
                                    loadingDialog.cancel();
                                    showRewardVideo(rewardVideoAd);
                                }

                                @Override
                                public void onError() {
                                    Logger.debug(TAG, "fetch reward ad error");
                                    // A failed fetch grants nothing, and the download stays
                                    // blocked.
                                    loadingDialog.cancel();
                                }
                            }, 1);
                        }
                    });
                    rewardTipDialog.show();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the callback and activity and pauses the task. Later checkDownloadQuota calls pass
     * straight through, because the gate requires a non-null activity.
     */
    public void release() {
        callback = null;
        if (downloadTask != null) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }
        activity = null;
    }

    private void checkRewardDay() {
        long day = PrefsUtils.getLongPref(activity, rewardDayKey, 0);
        long curr = System.currentTimeMillis();
        // A stored 0 means no day was recorded yet; either case stores now and zeroes the count.
        if (day == 0 || !CommonUtils.isSameDay(new Date(curr), new Date(day))) {
            PrefsUtils.putLongPref(activity, rewardDayKey, curr);
            resetDailyDownCount();
        }
    }

    private void recordCompletedDownload() {
        addDailyDownCount(1);
    }

    private int getDailyDownCount() {
        return PrefsUtils.getIntPref(activity, dailyDownCountKey, 0);
    }

    /**
     * Sets the count rather than adding to it. With defaults 2 and 2 it stores 0, allowing two
     * more downloads. With initial 2 and skip 3 it stores -1, allowing three (counts -1, 0 and 1
     * are all below 2).
     */
    public void grantReward() {
        PrefsUtils.putIntPref(activity, dailyDownCountKey, initialRewardCount - skipRewardCount);
    }

    private void showRewardVideo(RewardVideoAd rewardVideoAd) {
        // The ad may arrive after the activity has finished or release ran, so it is dropped then.
        if (rewardVideoAd == null || activity == null || activity.isFinishing()) {
            return;
        }

        rewardVideoAd.setCallback(new RewardVideoCallback() {
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Logger.debug(TAG, "onRewardVerify : , rewardVerify - " + rewardVerify + ", rewardAmount - "
                        + rewardAmount + ", rewardName - " + rewardName);
                // The reward is granted only when the ad reports verification.
                if (rewardVerify) {
                    // 播放完毕才给奖励
                    MobclickAgent.onEvent(activity, "down_video_reward_ad", "verify");
                    grantReward();
                    ToastUtils.show("恭喜您已经获取" + skipRewardCount + "次下载机会。");
                }
            }

            @Override
            public void onAdClose() {
                Logger.debug(TAG, "onAdClose");
                MobclickAgent.onEvent(activity, "down_video_reward_ad", "close");
            }

            // A playback error grants the same reward as a verified view.
            @Override
            public void onVideoError() {
                MobclickAgent.onEvent(activity, "down_video_reward_ad", "video_error");
                grantReward();
                ToastUtils.show("恭喜您已经获取" + skipRewardCount + "次下载机会。");
            }
        });
        rewardVideoAd.showRewardVideoAd(activity);
        MobclickAgent.onEvent(activity, "down_video_reward_ad", "show");
        Logger.debug(TAG, "展示了一次激励，预取一条新广告");
    }

    private void resetDailyDownCount() {
        PrefsUtils.putIntPref(activity, dailyDownCountKey, 0);
    }

    /**
     * Read, add and write happen on separate preference calls.
     */
    private void addDailyDownCount(int add) {
        int count = getDailyDownCount();
        count += add;
        Logger.debug(TAG, "addDailyDownCount : " + count);
        PrefsUtils.putIntPref(activity, dailyDownCountKey, count);
    }

    private void refreshMediaStore(String videoPath) {
        CommonUtils.scanMediaFile(videoPath);
    }

    /**
     * Callbacks run from the task listener; completed fires before the daily count is incremented.
     */
    public interface DownloadListener {
        void onProgress(float percent);

        void onError();

        void completed();

        void start();
    }
}
