/*
 * Singleton that turns phone-state changes into call-show UI actions. A service registers through
 * attachService and unregisters through release. The presenter holds it only through a
 * WeakReference, so getContext returns null once the service is gone, and the show methods then do
 * nothing. handleCallState records the last number and forwards the state to a CallStateMonitor
 * when notifications are enabled. It then shows the call show on ringing and hides it on idle or
 * offhook. handleWakeIntent shows it for a number and slot carried in a start intent.
 */
package com.soldaren.callshow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.soldaren.callshow.f.ConfigManager;
import com.soldaren.callshow.ui.CallStateMonitor;
import com.soldaren.callshow.ui.UiManager;
import com.soldaren.ringtone.analytics.StatisticsHelper;

import java.lang.ref.WeakReference;

public class CallShowPresenter {

    private static final String TAG = "CallShowPresenter";

    private WeakReference<Service> serviceRef;
    private CallStateMonitor callShowView;
    private String lastPhone;
    private long lastRingTime = 0;
    private boolean enabled;

    private void hideCallShow() {
        UiManager.getInstance().dismissCallShow();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static CallShowPresenter instance = new CallShowPresenter();
    }

    private CallShowPresenter() {

    }

    public static CallShowPresenter getInstance() {
        return Holder.instance;
    }

    private void clearServiceRef() {
        if (serviceRef != null) {
            serviceRef.clear();
            serviceRef = null;
        }
    }

    /**
     * Only ever turns slot_distinguish_enable on, and writes it only if it is currently false;
     * nothing here turns it off.
     */
    private void enableSlotDistinguish(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("module_call_show",
                    Context.MODE_PRIVATE);
            if (!prefs.getBoolean("slot_distinguish_enable", false)) {
                prefs.edit().putBoolean("slot_distinguish_enable", true).apply();
            }
        }
    }

    /**
     * Two independent one-second throttles apply: CallEventLogger keeps its own timestamp, and
     * this one limits StatisticsHelper reports. getContext may be null when it is passed on.
     */
    private void reportRingEvent() {
        CallEventLogger.logEvent(CallEventLogger.EVENT_CODE_RING);
        long time = System.currentTimeMillis();
        if (time - lastRingTime > 1000) {
            StatisticsHelper.reportEvent(getContext(), "callshow_call_event_ring");
            this.lastRingTime = time;
        }
    }

    // 2 表示未区分卡槽
    private void showCallShowDefault(String phone) {
        showCallShow(phone, 2);
    }


    /**
     * Shows nothing without a live service. The application context is passed, so UiManager
     * receives a reference to the application context rather than to the service.
     */
    private void showCallShow(String phone, int slotId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        UiManager.getInstance().showCallShowDelayed(context.getApplicationContext(), phone, slotId);
    }

    @Nullable
    public Context getContext() {
        return serviceRef == null ? null : serviceRef.get();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasContext() {
        return getContext() != null;
    }

    void handleCallState(int state, String phone) {
        // A null number leaves lastPhone unchanged, so the previous number is kept across idle and
        // offhook.
        if (phone != null && !phone.equals(lastPhone)) {
            lastPhone = phone;
        }

        if (ConfigManager.getInstance().isNotifyEnabled()) {
            if (callShowView == null) {
                // Created once and reused for later calls, bound to the context that was current
                // when it was first needed.
                callShowView = new CallStateMonitor(getContext());
            }
            // resetState (service destroyed) drops the listeners; a duplicate add is ignored
            UiManager.getInstance().addListener(callShowView);
            // idle and offhook come without a number: the card is for the last number seen
            callShowView.onCallStateChanged(state, lastPhone);
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                hideCallShow();
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                reportRingEvent();
                // Passes the number as received, not lastPhone, under slot 2 (not distinguished);
                // the config is refreshed after the show is requested.
                showCallShowDefault(phone);
                // 每次真正振铃的时候刷新
                ConfigManager.getInstance().refresh(getContext());
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                hideCallShow();
        }
    }

    /**
     * Any earlier service reference is dropped before the new one is stored, so only one service
     * is held at a time.
     */
    void attachService(@NonNull Service service) {
        clearServiceRef();
        serviceRef = new WeakReference<>(service);
        ConfigManager.getInstance().refresh(service);
    }

    /**
     * Leaves enabled and lastPhone unchanged; only the service reference and UiManager state are
     * reset.
     */
    void release() {
        clearServiceRef();
        UiManager.getInstance().resetState();
    }

    void handleWakeIntent(Intent intent, int flags, int startId) {
        if (intent == null) {
            return;
        }
        Bundle extra = intent.getBundleExtra("cs_wake_process_extra");
        if (extra == null) {
            return;
        }
        String phone = extra.getString("cs_phone_number");
        int slotId = extra.getInt("slot", 2);
        // Without a slot extra the default is 2 and the method returns. Slot 0 shows directly.
        // Slot 1 first sets slot distinguishing in prefs, then shows.
        if (slotId == 2 || phone == null) {
            return;
        }
        if (slotId == 1) {
            enableSlotDistinguish(this.getContext());
        }
        showCallShow(phone, slotId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
