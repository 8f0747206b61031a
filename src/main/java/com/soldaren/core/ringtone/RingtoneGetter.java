package com.soldaren.core.ringtone;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Results may be null. Implementations here return null for an empty slot-two key instead of
 * falling back.
 */
interface RingtoneGetter {
    /**
     * 获取默认铃声信息
     *
     * @param context 上下文
     * @return 铃声信息
     */
    RingtoneInfo getDefaultRingtone(@NonNull Context context);

    /**
     * 获取通知铃声信息
     *
     * @param slot    双卡卡槽，RingtoneBuilder.TYPE_SLOT_TWO 为第二卡槽，其它为第一卡槽
     * @param context 上下文
     * @return 通知铃声信息
     */
    RingtoneInfo getNotification(int slot, @NonNull Context context);

    /**
     * 获取手机铃声信息
     *
     * @param slot    双卡卡槽，RingtoneBuilder.TYPE_SLOT_TWO 为第二卡槽，其它为第一卡槽
     * @param context 上下文
     * @return 手机铃声信息
     */
    RingtoneInfo getRingtone(int slot, @NonNull Context context);
}
