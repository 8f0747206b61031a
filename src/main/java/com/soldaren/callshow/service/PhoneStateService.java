/*
 * Base service that registers a call-state listener with TelephonyManager on creation, unregisters
 * it on destroy, and forwards each state and number to the subclass's onPhoneState. The listener
 * holds the service only weakly, and that reference is cleared on destroy, so callbacks arriving
 * afterwards are dropped. If the telephony service is unavailable, the service stops itself.
 */
package com.soldaren.callshow.service;

import android.app.Service;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

abstract class PhoneStateService extends Service {
    private static final String TAG = "PhoneStateService";

    private CallStateListener stateListener;

    abstract void onPhoneState(int state, String phoneNumber);

    private void startListening() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Assigned before the null check, so even on the stopSelf path onDestroy finds a listener
        // and clears it.
        stateListener = new CallStateListener(this);
        if (telephonyManager != null) {
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        else {
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startListening();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
            }
            // Cleared after unregistering, so any callback already queued sees a null service and
            // returns.
            stateListener.clear();
        }
    }

    private static class CallStateListener extends PhoneStateListener {
        private final WeakReference<PhoneStateService> serviceRef;

        private void clear() {
            this.serviceRef.clear();
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            // A collected or cleared service means the state is ignored.
            PhoneStateService service = this.serviceRef.get();
            if (service != null) {
                service.onPhoneState(state, phoneNumber);
            }
        }

        private CallStateListener(PhoneStateService service) {
            serviceRef = new WeakReference<>(service);
        }
    }
}
