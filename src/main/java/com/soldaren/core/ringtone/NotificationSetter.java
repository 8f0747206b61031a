package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Slot one and slot two have separate setters. A false return means the sound was not stored.
 * Reflective implementations throw instead of returning false.
 */
interface NotificationSetter {
    /**
     * 是否允许设置通知铃声
     *
     * @param context 上下文
     * @return true, 允许设置
     */
    boolean canSetNotificationSound(@NonNull Context context);

    /**
     * 设置系统默认通知铃声（双卡双待手机的第一卡）
     *
     * @param context      上下文
     * @param uri          通知铃声的 Uri
     * @param lastPath     通知铃声的本地路径
     * @param description  通知铃声的标题
     * @return true, 表示处理成功
     * @throws Exception 处理过程中可能出现的异常
     */
    boolean setNotificationSound(@NonNull Context context, @NonNull Uri uri,
                                 @NonNull String lastPath, String description) throws Exception;

    /**
     * 设置系统默认通知铃声（双卡双待手机的第二卡）
     *
     * @param context      上下文
     * @param uri          通知铃声的 Uri
     * @param lastPath     通知铃声的本地路径
     * @param description  通知铃声的标题
     * @return true, 表示处理成功
     * @throws Exception 处理过程中可能出现的异常
     */
    boolean setNotificationSimTwoSound(@NonNull Context context, @NonNull Uri uri,
                                       @NonNull String lastPath, String description) throws Exception;
}
