// A stand-in for the Tencent GDT (优量汇) ad SDK, which no registry serves. Holds only what the app
// calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/**
 * Events of a bound native ad.
 */
public interface NativeADEventListener {

    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
