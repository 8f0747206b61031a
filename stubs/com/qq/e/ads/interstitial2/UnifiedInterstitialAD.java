// A stand-in for the Tencent GDT (优量汇) ad SDK, which no registry serves. Holds only what the app
// calls: every request is answered with one plain ad (nothing fetched) through onADReceive on the
// main thread, as the SDK delivers its callbacks.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial ad for one ad position.
 */
public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADReceive();
            }
        });
    }

    public void destroy() {
    }
}
