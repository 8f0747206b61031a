/*
 * Turns telephony state changes into a post-call card. onCallStateChanged keeps the previous and
 * current state and records when ringing or a connection starts. On return to idle it picks
 * missed, rejected, answered or outgoing and schedules the card 500 ms later on the main thread.
 * The UI's onStop marks a ringing call as rejected. The delayed runnable drops the card in
 * landscape, after the user opted out, for outgoing calls under 30 seconds, or when the global
 * call show is missing or disabled.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.soldaren.callshow.model.CallShowInfo;
import com.soldaren.callshow.service.CallEventLogger;
import com.soldaren.ringtone.analytics.StatisticsHelper;

public class CallStateMonitor implements UiManager.UiListener {
    /**
     * Both states start idle, so the first ringing or offhook event is seen as coming from idle.
     */
    private int previousState = TelephonyManager.CALL_STATE_IDLE;
    private int state = TelephonyManager.CALL_STATE_IDLE;

    private Context context;

    private final long stateDelayMs = 1000;
    private Runnable pendingShow;
    private Handler handler = new Handler(Looper.getMainLooper());
    private CallLogNotify callLogNotify;
    /**
     * Set by onStop and cleared on every idle; it splits a ring-to-idle end into reject versus
     * missed.
     */
    private boolean userRejected;
    /**
     * True when offhook followed ringing, meaning an answered incoming call; offhook from idle is
     * an outgoing call.
     */
    private boolean answered;
    /**
     * Set at ringing and again at offhook, so for a connected call it marks when the conversation
     * began.
     */
    private long callStartTime;

    public CallStateMonitor(Context context) {
        this.context = context;
    }

    /**
     * A single card is created lazily and reused for every call.
     */
    private void ensureCallLogNotify() {
        if (callLogNotify == null) {
            callLogNotify = new CallLogNotify(context);
        }
    }

    private void scheduleShow(final String number,
                              @CallLogNotify.CallLogStyle final int type, final boolean isOut,
                              final long time) {
        pendingShow = new Runnable() {
            @Override
            public void run() {
                int orientation = context.getResources().getConfiguration().orientation;
                // 横屏取消弹出窗
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }

                if (CallShowUtils.isOnLongerNotify(context)) {
                    return;
                }
                if (type == CallLogNotify.STYLE_OUTGOING) {
                    // Measured when the runnable runs, 500 ms after idle: e.g. an outgoing call
                    // offhook for 20 s ends at about 20.5 s and shows nothing, while one of 31 s
                    // shows the card.
                    long duration = System.currentTimeMillis() - time;
                    if (duration < 30 * 1000) {
                        return;
                    }
                }
                // The card is shown only when the global call show exists and is enabled.
                CallShowInfo info = ContactUtils.getContactManager(context);
                if (info != null && info.isEnable()) {
                    ensureCallLogNotify();
                    // Logs and reports only when the overlay accepted the view.
                    if (callLogNotify.show(number, type, time, isOut)) {
                        CallEventLogger.logEventFrom(2, type);
                        StatisticsHelper.reportEvent(context,
                                "callshow_call_event_show_notifier");
                    }
                }
            }
        };
        this.handler.postDelayed(pendingShow, 500);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    public void onCallStateChanged(int state, final String number) {
        this.previousState = this.state;
        this.state = state;

        // Any state change closes a card still on screen, e.g. when a new call starts ringing.
        if (callLogNotify != null && callLogNotify.isShowing()) {
            callLogNotify.dismiss();
        }

        if (this.state == TelephonyManager.CALL_STATE_IDLE) {
            if (this.previousState == TelephonyManager.CALL_STATE_RINGING) {
                // A pending show that has not run yet is dropped before the new one is scheduled.
                if (pendingShow != null) {
                    this.handler.removeCallbacks(pendingShow);
                }
                if (!userRejected) {
                    scheduleShow(number, CallLogNotify.STYLE_MISSED, false, callStartTime);
                } else {
                    scheduleShow(number, CallLogNotify.STYLE_REJECT, false, callStartTime);
                }
            } else if (this.previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                /*
                 * Conversation ended, figure out if we need to show this call.
                 */
                if (answered) {
                    scheduleShow(number, CallLogNotify.STYLE_ACCEPT, true, callStartTime);
                } else {
                    scheduleShow(number, CallLogNotify.STYLE_OUTGOING, true, callStartTime);
                }
            }
            // Reset on every idle, so the next call starts with no rejection and no start time.
            userRejected = false;
            callStartTime = 0L;
        } else if (this.state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Conversation can start from ringing or offhook (outgoing) state.
            answered = (this.previousState == TelephonyManager.CALL_STATE_RINGING);
            callStartTime = System.currentTimeMillis();
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            callStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        // Marks the current call as rejected by the user; the flag is read at the next
        // ringing-to-idle change.
        userRejected = true;
    }
}
