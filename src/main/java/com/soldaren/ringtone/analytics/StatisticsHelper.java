/*
 * Forwards analytics events to MobclickAgent through static calls, and drops any call whose
 * context, event ID, label or parameter map is missing, so the SDK never receives it.
 */
package com.soldaren.ringtone.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 事件统计工具类。
 */
public class StatisticsHelper {

    /**
     * The private constructor leaves the static methods as the only way to use the class.
     */
    private StatisticsHelper(){}

    /**
     * 上报事件
     */
    public static void reportEvent(Context context, String eventId) {
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 上报事件
     */
    public static void reportEventWithLabel(Context context, String eventId, String label) {
        // An empty label drops the whole event rather than reporting it without a label.
        if (context == null || TextUtils.isEmpty(eventId) || TextUtils.isEmpty(label)) {
            return;
        }
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * 上报事件
     */
    public static void reportEventWithParams(Context context, String eventId, Map<String, String> params) {
        // An empty map still passes, because only a null map is rejected.
        if (context == null || TextUtils.isEmpty(eventId) || params == null) {
            return;
        }
        MobclickAgent.onEvent(context, eventId, params);
    }
}
