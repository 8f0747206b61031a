// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * What TTAdSdk.init returns: makes the objects that load ads.
 */
public interface TTAdManager {

    TTAdNative createAdNative(Context context);
}
