/*
 * Adapts an interstitial ad from the ad SDK to this module's callbacks. The constructor creates
 * the ad with this object as the SDK listener, and load stores a LoadCallback and starts loading.
 * onADReceive then builds an InterstitialAdHandle and passes it to that callback. Later click,
 * exposure and close events go to the handle. A close releases the handle and drops it, so those
 * events reach nothing until another ad is received.
 */
package e.o.c.a.interstitial;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import app.core.base.log.Logger;

/**
 * {@link UnifiedInterstitialAD} 的包装类，转发其回调
 */
class InterstitialAdWrapper implements UnifiedInterstitialADListener {
    private static final String TAG = "UnifiedInterstitialADWr";
    private final UnifiedInterstitialAD ad;
    /**
     * Set by load and needed before the SDK reports, since onADReceive and onNoAD do nothing while
     * it is null.
     */
    private LoadCallback listener;
    /**
     * Created for each received ad; it is null before the first onADReceive and after a close.
     */
    private InterstitialAdHandle callback;

    InterstitialAdWrapper(Activity activity, String appId, String posId) {
        ad = new UnifiedInterstitialAD(activity, appId, posId, this);
    }

    void load(LoadCallback listener) {
        this.listener = listener;
        ad.loadAD();
    }

    @Override
    public void onADClicked() {
        Logger.log(TAG, "onADClicked: ");
        InterstitialAdHandle callback = this.callback;
        if (callback != null) {
            callback.onAdClick();
        }
    }

    @Override
    public void onADClosed() {
        Logger.log(TAG, "onADClosed: ");
        InterstitialAdHandle callback = this.callback;
        if (callback != null) {
            callback.onAdClose();
            this.callback.release();
            this.callback = null;
        }
    }

    @Override
    public void onADExposure() {
        Logger.log(TAG, "onADExposure: ");
        InterstitialAdHandle callback = this.callback;
        if (callback != null) {
            callback.onAdShow();
        }
    }

    @Override
    public void onADLeftApplication() {
        Logger.log(TAG, "onADLeftApplication: ");
    }

    @Override
    public void onADOpened() {
        Logger.log(TAG, "onADOpened: ");
    }

    @Override
    public void onADReceive() {
        Logger.log(TAG, "onADReceive: ");
        if (listener != null) {
            // The handle is created only when a LoadCallback is set, and onLoaded receives it
            // before onReady is called.
            callback = new InterstitialAdHandle(ad);
            listener.onLoaded(callback);
            listener.onReady();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // A null error is dropped without telling the LoadCallback, and nothing is logged for it.
        if (adError == null) {
            return;
        }

        if (listener != null) {
            int code = adError.getErrorCode();
            String message = adError.getErrorMsg();
            Logger.log(TAG, "onNoAD: code = " + code + " , msg = " + message);
            listener.onError(code, message);
        }
    }

    @Override
    public void onVideoCached() {
        Logger.log(TAG, "onVideoCached: ");
    }
}
