/*
 * Handles the confirm button of the reward tip dialog: it plays the manager's preloaded reward ad
 * at once, or else starts an ad fetch whose callback shows a progress dialog and plays the ad when
 * it arrives.
 */
package com.soldaren.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.soldaren.ui.utils.RewardTipDialog;

import app.module.ModuleManager;

class DownloadRewardDialogListener implements RewardTipDialog.RewardListener {

    final Activity activity;
    final DownloadRewardManager manager;

    DownloadRewardDialogListener(DownloadRewardManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // 广告加载好，开始展示
        if (manager.rewardAd != null) {
            manager.showRewardVideo(activity);
        } else {
            // 广告没有拉取好，显示进度条，异步拉取
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            // Neither an outside touch nor back closes it, so the user waits until the fetch
            // callback cancels it on success or on error.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            ModuleManager.getAdManager().loadAd(new DownloadRewardFetchCallback(this, progressDialog));
        }
    }
}
