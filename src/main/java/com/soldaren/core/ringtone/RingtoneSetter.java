package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Slot one and slot two are written by separate methods, and an implementation may use different
 * keys or types for each. Reflective implementations throw instead of returning false.
 */
interface RingtoneSetter {
    /**
     * 是否允许设置铃声
     *
     * @param context 上下文
     * @return true, 允许设置
     */
    boolean canSetRingtone(@NonNull Context context);

    /**
     * 设置系统默认铃声（双卡双待手机的第一卡）
     *
     * @param context   上下文
     * @param uri       铃声的 Uri
     * @param lastPath  铃声的本地路径
     * @param description 铃声的标题
     * @return true, 表示处理成功
     * @throws Exception 处理过程中可能出现的异常
     */
    boolean setRingtone(@NonNull Context context, @NonNull Uri uri,
                        @NonNull String lastPath, String description) throws Exception;

    /**
     * 设置系统默认铃声（双卡双待手机的第二卡）
     *
     * @param context   上下文
     * @param uri       铃声的 Uri
     * @param lastPath  铃声的本地路径
     * @param description 铃声的标题
     * @return true, 表示处理成功
     * @throws Exception 处理过程中可能出现的异常
     */
    boolean setRingtoneSimTwo(@NonNull Context context, @NonNull Uri uri,
                              @NonNull String lastPath, String description) throws Exception;
}
