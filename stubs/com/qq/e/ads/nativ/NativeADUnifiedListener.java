// A stand-in for the Tencent GDT (优量汇) ad SDK, which no registry serves. Holds only what the app
// calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * The result of NativeUnifiedAD.loadData.
 */
public interface NativeADUnifiedListener {

    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError error);
}
