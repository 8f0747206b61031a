// A stand-in for the Tencent GDT (优量汇) ad SDK, which no registry serves. Holds only what the app
// calls.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/**
 * Events of an interstitial ad, from loading to closing.
 */
public interface UnifiedInterstitialADListener {

    void onADReceive();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();

    void onVideoCached();
}
