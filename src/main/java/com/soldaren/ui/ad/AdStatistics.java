package com.soldaren.ui.ad;

import com.soldaren.ringtone.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;

/**
 * Counts the user actions that ad campaigns are measured by, as the Umeng event "ad_user_action"
 * with the action's code: 1-4 a bottom tab opened (home, sheets, video/news, mine), 5 a charging
 * sound set, 6 a call show or wallpaper set, 7 a favourite or a sheet's ring list, 8 a share,
 * 9 a download, 10 a login, 11 an upload, 13 a sheet opened, 15 a user page opened.
 */
public class AdStatistics {
    private static final String TAG = "AdStatistics";
    private static final String EVENT = "ad_user_action";

    private AdStatistics() {
    }

    public static void report(String code) {
        Logger.d(TAG, "report:" + code);
        MobclickAgent.onEvent(RingDDApp.getAppContext(), EVENT, code);
    }

    public static void reportEvent(String code) {
        report(code);
    }

    public static void logEvent(String code) {
        report(code);
    }

    public static void onEvent(String code) {
        report(code);
    }

    public static void onFavorite(String code) {
        report(code);
    }

    public static void reportPage(String code) {
        report(code);
    }
}
