// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk;

/**
 * A native ad for a feed.
 */
public interface TTFeedAd extends TTNativeAd {
}
