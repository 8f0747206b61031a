// A stand-in for the Tencent GDT (优量汇) ad SDK, which no registry serves. Holds only what the app
// calls: every request reports "no ad" through onNoAD on the main thread, as the SDK delivers its
// callbacks; show does nothing.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/**
 * An interstitial ad for one ad position.
 */
public class UnifiedInterstitialAD {
    /**
     * The code and message the SDK gives when it has no ad to fill a request.
     */
    private static final int NO_AD_CODE = 5004;
    private static final String NO_AD_MESSAGE = "no ad";

    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD_CODE, NO_AD_MESSAGE));
            }
        });
    }

    public void destroy() {
    }
}
