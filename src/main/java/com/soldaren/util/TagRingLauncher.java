/*
 * Opens the ring list for a tag id, but sends id -2 to the daily recommendation sheet instead.
 */
package com.soldaren.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.ui.tag.TagRingListActivity;

public class TagRingLauncher {
    private TagRingLauncher() {

    }

    public static void openTagRingList(@NonNull Context context, @NonNull long id, String name) {
        openTagRingListWithTitle(context, id, name, "");
    }

    /**
     * 打开TagRingListActivity，id为-2时打开每日推荐。
     */
    public static void openTagRingListWithTitle(@NonNull Context context, @NonNull long id, String name, String title) {
        // Here the source string becomes tag_-2, which only reaches the click log, because
        // showDailyRecommend opens the sheet with daily_rec.
        if (id == -2) {
            // 每日推荐的id特殊处理
            SheetLauncher.showDailyRecommend(
                    context, "tag_" + id);
        } else {
            TagRingListActivity.start(context, id, name, title);
        }
    }
}
