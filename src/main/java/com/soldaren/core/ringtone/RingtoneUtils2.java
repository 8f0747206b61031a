package com.soldaren.core.ringtone;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Static entry points. Every query goes through the RingtoneDispatcher singleton.
 */
public final class RingtoneUtils2 {
    private RingtoneUtils2() {
    }

    /**
     * 系统是否允许设置铃声
     *
     * @param context 上下文
     * @return true, 允许设置
     */
    public static boolean canSetRingtone(@NonNull Context context) {
        return RingtoneDispatcher.getInstance().supportsRingtoneUpdate(context);
    }

    /**
     * 系统是否支持设置通知铃声
     *
     * @param context 上下文
     * @return true, 支持，反之系统不支持
     */
    public static boolean canSetNotification(@NonNull Context context) {
        // Delegates to supportsRingtoneSetting, the notification-sound check, a different check
        // from the supportsRingtoneUpdate used by canSetRingtone.
        return RingtoneDispatcher.getInstance().supportsRingtoneSetting(context);
    }

    /**
     * 获取默认的闹钟铃声
     *
     * @param context 上下文
     * @return 闹钟铃声信息
     */
    public static @Nullable
    RingtoneInfo getDefaultRingtone(@NonNull Context context) {
        return RingtoneDispatcher.getInstance().getDefaultRingtone(context);
    }

    /**
     * 获取默认的通知铃声信息
     *
     * @param slot    需要获取的铃声，RingtoneBuilder.TYPE_SLOT_ONE 为第一张卡，
     *                RingtoneBuilder.TYPE_SLOT_TWO 为第二张卡
     * @param context 上下文
     * @return 通知铃声信息
     */
    public static @Nullable
    RingtoneInfo getNotification(int slot, @NonNull Context context) {
        return RingtoneDispatcher.getInstance().getNotification(slot, context);
    }

    /**
     * 获取默认的手机通话铃声信息（来电铃声）
     *
     * @param slot    需要获取的铃声，RingtoneBuilder.TYPE_SLOT_ONE 为第一张卡，
     *                RingtoneBuilder.TYPE_SLOT_TWO 为第二张卡
     * @param context 上下文
     * @return 铃声信息
     */
    public static @Nullable
    RingtoneInfo getRingtone(int slot, @NonNull Context context) {
        return RingtoneDispatcher.getInstance().getRingtone(slot, context);
    }

    /**
     * 新建铃声处理创建者，通过配置各项信息处理铃声
     *
     * @param context 上下文
     * @return 铃声设置代理类
     */
    public static RingtoneBuilder newBuilder(@NonNull Context context) {
        // The plain builder has no task, so setRingType must be called before start.
        return new RingtoneBuilder(context);
    }

    /**
     * 新建铃声相关的处理者，处理铃声设置
     *
     * @param context 上下文
     * @return 铃声设置代理类
     */
    public static RingtoneBuilder newRingtoneBuilder(@NonNull Context context) {
        // Preset builders already carry a task and a type. Calling setRingType on them throws
        // IllegalStateException.
        return new RingtoneBuilder(context, new SettingsRingtoneTask(), RingtoneBuilder.TYPE_ALARM);
    }

    public static RingtoneBuilder newAlarmBuilder(@NonNull Context context) {
        return new RingtoneBuilder(context, new AlarmRingtoneTask(), RingtoneBuilder.TYPE_ALL);
    }

    public static RingtoneBuilder newMessageBuilder(@NonNull Context context) {
        return new RingtoneBuilder(context, new ValidPathChecker(),
                RingtoneBuilder.TYPE_CONTACT);
    }

    /**
     * 设置彩信铃声
     *
     * @param context 上下文
     * @return 铃声设置者
     */
    public static RingtoneBuilder newMmsBuilder(@NonNull Context context) {
        // The preset type TYPE_SLOT_TWO has the value 2, the same as TYPE_NOTIFICATION.
        return new RingtoneBuilder(context, new MmsRingtoneTask(), RingtoneBuilder.TYPE_SLOT_TWO);
    }

    /**
     * 设置第一张卡的短信铃声
     *
     * @param context 上下文
     * @return 铃声设置者
     */
    public static RingtoneBuilder newSmsBuilder(@NonNull Context context) {
        return new RingtoneBuilder(context, new SlotOneRingtoneTask(), RingtoneBuilder.TYPE_SLOT_ONE);
    }
}
