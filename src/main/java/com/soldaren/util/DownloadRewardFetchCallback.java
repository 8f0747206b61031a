/*
 * Callback for the ad fetch started from the reward dialog. It shows the waiting dialog when the
 * fetch starts, and it cancels the dialog on both success and error. On success it also stores the
 * ad in the manager and plays it for the listener's activity.
 */
package com.soldaren.util;

import android.app.ProgressDialog;

import app.core.base.log.Logger;
import ad.feed.UiConfigurable;
import e.o.c.a.reward.RewardVideoAd;

class DownloadRewardFetchCallback implements UiConfigurable<RewardVideoAd> {

    final ProgressDialog dialog;
    final DownloadRewardDialogListener listener;

    DownloadRewardFetchCallback(DownloadRewardDialogListener listener, ProgressDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onFetchStart() {
        Logger.d("DownloadRewardManager", "fetch reward ad from remote");
        dialog.show();

    }

    @Override
    public void onFetched(RewardVideoAd object) {
        Logger.d("DownloadRewardManager", "onAdFetched");
        // Stored before showRewardVideo is called, because that method does nothing while rewardAd
        // is null.
        listener.manager.rewardAd = object;
        dialog.cancel();
        listener.manager.showRewardVideo(listener.activity);
    }

    @Override
    public void onError() {
        Logger.d("DownloadRewardManager", "fetch reward ad error");
        dialog.cancel();
    }
}
