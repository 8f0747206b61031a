/*
 * Counts ad video plays against a cap read from ServerConfig (default 100). It loads the stored
 * count when constructed and writes it back only when savePlayCount is called, so increments in
 * between live only in memory. Counting is active only when AdUtils.isAdReportDisabled() returned
 * true at construction; otherwise increments and saves do nothing and isLimitReached returns
 * false.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.util.AdUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;

/**
 * 控制广告视频播放次数
 */
class DrawAdVideoCounter {
    private final String countKey = "duoshow_video_play_count"; // 广告视频的播放次数
    private boolean enabled; // 是否启用计数
    private final int maxCount; // 广告视频播放次数上限
    private int playCount = 0;

    DrawAdVideoCounter(@NonNull Context context) {
        enabled = AdUtils.isAdReportDisabled();
        maxCount = ServerConfig.getInstance().getInt("draw_ad_video_count", 100);
        if (enabled) {
            playCount = PrefsUtils.getIntPref(context, countKey, 0);
        }
    }

    void incrementPlayCount() {
        // The count stops at maxCount, so repeated increments never push it past the cap.
        if (enabled && playCount < maxCount) {
            playCount++;
        }
    }

    boolean isLimitReached() {
        return enabled && playCount >= maxCount;
    }

    void savePlayCount(@NonNull Context context) {
        if (enabled) {
            PrefsUtils.putIntPref(context, countKey, playCount);
        }
    }
}
