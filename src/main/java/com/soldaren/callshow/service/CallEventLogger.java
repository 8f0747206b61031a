/*
 * Reports call-show events as key-value HTTP GET requests. logEvent and logEventFrom turn an event
 * code into a query suffix, logCallEvent files it under the key callEvent, and sendLog adds device
 * brand, model, manufacturer, SDK level and a timestamp before sending the request on a new
 * thread. Ring events are throttled through the static lastRingTime, so several rings within one
 * second send one request. The response code is only written to the log; an IOException prints a
 * stack trace and is not retried.
 */
package com.soldaren.callshow.service;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 来电秀事件信息收集
 */
public class CallEventLogger {

    /**
     * Time in ms of the last ring report that was sent. It is static and shared by every caller,
     * and only logEventFrom reads or writes it.
     */
    static long lastRingTime = 0;
    private static final String TAG = "LogUtil";
    public static final String EVENT_RING = "callshow_call_event_ring";
    public static final String EVENT_SHOW_NOTIFIER = "callshow_call_event_show_notifier";
    public static final String EVENT_NOTIFIER_CLICK = "callshow_call_event_notifier_click";
    public static final String EVENT_NUMBER_FILTER = "callshow_call_event_number_filter";
    public static final String DIAL = "dial";
    public static final String MESSAGE = "message";
    public static final String CALL_LOG = "calllog";
    public static final String CHANGE = "change";
    public static final String ADD_CONTACT = "addcontact";
    public static final String EDIT_CONTACT = "editcontact";
    public static final String TRAD = "trad";
    public static final String MARK = "mark";
    public static final String FAIL = "fail";
    public static final String CONTACT = "contact";

    private CallEventLogger() {
    }

    /**
     * Source retention only: it marks int parameters as event codes for readers and lint, and it
     * is absent from the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EventCode {
    }

    public static final int EVENT_CODE_RING = 1;
    public static final int EVENT_CODE_2 = 2;
    public static final int EVENT_CODE_3 = 3;
    public static final int EVENT_CODE_4 = 4;
    public static final int EVENT_CODE_5 = 5;
    public static final int EVENT_CODE_6 = 6;
    public static final int EVENT_CODE_7 = 7;
    public static final int EVENT_CODE_8 = 8;
    public static final int EVENT_CODE_9 = 9;
    public static final int EVENT_CODE_10 = 10;
    public static final int EVENT_CODE_11 = 11;
    public static final int EVENT_CODE_MAX = 12;

    public static void logEvent(@CallEventLogger.EventCode int event) {
        logEventFrom(event, 0);
    }

    /**
     * 上报呼叫事件，记录来源。
     *
     * @param event 呼叫事件
     * @param from  来源，默认为0
     */
    public static void logEventFrom(@CallEventLogger.EventCode int event, int from) {
        // 限制来电的上报频率
        long ts = System.currentTimeMillis();
        // Ring at t=10000 is sent and stores 10000; a ring at 10800 (gap 800, at most 1000) is
        // dropped; a ring at 11001 is sent. Ring reports carry no from parameter, while every
        // other event appends "&from=", even when from is 0.
        if (event == EVENT_CODE_RING) {
            if (ts - lastRingTime <= 1000) {
                return;
            }
            logCallEvent(event, "");
            lastRingTime = ts;
            return;
        }
        logCallEvent(event, "&from=" + from);
    }


    public static void logCallEvent(@CallEventLogger.EventCode int event, String extra) {
        sendLog("callEvent", String.valueOf(event), extra);
    }

    private static void sendLog(String key, String param, String extra) {
        StringBuilder request = new StringBuilder();
        // Values are appended without URL encoding, so extra must already be a well-formed query
        // fragment that starts with "&", or be empty.
        request.append("brand=").append(Build.BRAND)
                .append("&model=").append(Build.MODEL)
                .append("&manufacturer=").append(Build.MANUFACTURER)
                .append("&type=keyvalue")
                .append("&key=ringDD_ar:").append(key)
                .append("&param=").append(param)
                .append(extra)
                .append("&api=").append(Build.VERSION.SDK_INT)
                .append("&tstamp=").append(System.currentTimeMillis());
        final String url = "http://callevent.example/log.php?";
        final String urlString = url + request;
        // A new thread is started for each event because Android does not allow network I/O on the
        // main thread; nothing waits for it or joins it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url1 = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(5000);
                    try {
                        // getResponseCode is what actually sends the request; the finally block
                        // disconnects even if it throws.
                        Log.d(TAG, "run: " + connection.getResponseCode());
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}
