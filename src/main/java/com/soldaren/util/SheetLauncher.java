/*
 * Opens a sheet in the screen that matches its data. A sheet with a room id goes to the chat
 * screen, types 1 and 2 go to the rank-list detail screen, and any other type goes to the sheet
 * detail screen. showDailyRecommend builds a daily-recommendation sheet in memory and sends it
 * through the same routing.
 */
package com.soldaren.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ui.chat.v2.RingChatV2Activity;
import com.soldaren.ui.fun.rank.RankListDetailActivity;
import com.soldaren.ui.sheet.detail.MideRexDetailActivity;

/**
 * 用于各种歌单打开方式的统一入口。
 */
public class SheetLauncher {
    private SheetLauncher() {

    }

    /**
     * 显示每日推荐。
     */
    public static void showDailyRecommend(@NonNull Context context, @NonNull String fromType) {
        MideRexInfo sheet = new MideRexInfo();

        sheet.setSheetTitle("每日推荐");
        sheet.setSheetDesc("为您每天推荐好铃声");
        sheet.setSheetId(0);

        // Type 2 routes it to RankListDetailActivity, provided getRoomId is empty. The source
        // passed on is fixed as daily_rec, while the caller's fromType only reaches the click log.
        sheet.setType(2);
        openSheet(context, "daily_rec", sheet);
        UserActionLog.logClickSheet(sheet.getSheetId(), fromType, "");
    }

    public static void openSheet(@NonNull Context context, @NonNull String fromType, @NonNull MideRexInfo sheet) {
        openSheetWithType(context, fromType, sheet, null);
    }

    /**
     * 专门用于打开歌单、专辑。
     * @param fromType 歌单来源的类型（通用）
     * @param sheet 歌单对象
     */
    public static void openSheetWithType(@NonNull Context context, @NonNull String fromType, @NonNull MideRexInfo sheet, @Nullable String fromTypeSub) {
        // The room id is checked before the type, so a sheet with a room id always opens the chat
        // screen whatever its type.
        if (!TextUtils.isEmpty(sheet.getRoomId())) {
            RingChatV2Activity.start(context, sheet);
            return;
        }
        int sheetType = sheet.getType();
        if (sheetType == 2 || sheetType == 1) {
            RankListDetailActivity.start(context, fromType, sheet, fromTypeSub);
        } else {
            MideRexDetailActivity.startByInfoWithRing(context, fromType, sheet, fromTypeSub);
        }
    }
}
