package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Slot value 0 is accepted alongside TYPE_SLOT_ONE and TYPE_SLOT_TWO. Unlike the other setter
 * interfaces, these methods declare no checked exceptions and report failure as false.
 */
interface SoundSetter {

    boolean setRingtoneByName(@NonNull Context context, String ringName, @NonNull Uri uri);

    /**
     * 设置不同卡槽的通知铃声
     *
     * @param slot        卡槽，0、RingtoneBuilder.TYPE_SLOT_ONE、RingtoneBuilder.TYPE_SLOT_TWO
     * @param context     上下文
     * @param uri         铃声的 Uri
     * @param lastPath    铃声的路径
     * @param description 铃声的标题
     * @return true, 表示处理成功
     */
    boolean setSoundForSlot(int slot, @NonNull Context context, @NonNull Uri uri,
                            @NonNull String lastPath, String description);

    /**
     * 设置闹钟铃声
     *
     * @param context     上下文
     * @param uri         铃声的 Uri
     * @param lastPath    铃声的路径
     * @param description 铃声的标题
     * @return true, 表示处理成功
     */
    boolean setAlarmSound(@NonNull Context context, @NonNull Uri uri,
                          @NonNull String lastPath, String description);

    /**
     * 设置默认闹钟铃声
     * @param context 上下文
     * @param uri     铃声的 Uri
     * @return true, 表示处理成功
     */
    boolean setDefaultAlarm(@NonNull Context context, @NonNull Uri uri);

    /**
     * 根据 Uri 设置不同卡槽的消息铃声
     *
     * @param slot        卡槽，0、TYPE_SLOT_ONE、TYPE_SLOT_TWO
     * @param context     上下文
     * @param uri         铃声的 Uri
     * @param lastPath    铃声的路径
     * @param description 铃声的标题
     * @return true, 表示处理成功
     */
    boolean setSoundForSlotUri(int slot, @NonNull Context context, @NonNull Uri uri,
                               @NonNull String lastPath, String description);
}
