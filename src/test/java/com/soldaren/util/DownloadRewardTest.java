package com.soldaren.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;

/**
 * The download reward quota: once the day's free downloads are used up, watching the reward ad to its end
 * gives some more; the next day starts with the free downloads again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRewardTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void watchingTheRewardAdToTheEndGivesMoreDownloadsAndTheNextDayTheFreeOnesAgain() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        DownloadRewardManager rewards = DownloadRewardManager.getInstance();
        int daily = ServerConfig.getInstance().getInt("reward_ad_down_initial", 20);
        int more = ServerConfig.getInstance().getInt("reward_ad_down_skip", 5);
        downloadFreely(rewards, main, daily);
        assertTrue(rewards.checkAndShowRewardAd(main));
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.down_tip_ok).performClick();
        assertTrue(AppServer.await(() -> ("恭喜您已经获取" + more + "次下载机会。").equals(ShadowToast.getTextOfLatestToast())));

        downloadFreely(rewards, main, more);
        assertTrue(rewards.checkAndShowRewardAd(main));

        // a new day: the day the quota was counted on is now yesterday (the app reads the phone's own clock)
        PrefsUtils.putLongPref(main, "download_reward_day", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        downloadFreely(rewards, main, daily);
    }

    /** Downloads count times as the download buttons do, none of them stopped for an ad. */
    private static void downloadFreely(DownloadRewardManager rewards, RingToneMelnodexActivity main, int count) {
        for (int i = 0; i < count; i++) {
            assertFalse(rewards.checkAndShowRewardAd(main));
            rewards.onDownloaded();
        }
    }
}
