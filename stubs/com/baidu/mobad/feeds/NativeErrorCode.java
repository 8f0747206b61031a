// A stand-in for the Baidu Mobads (百度联盟) ad SDK, which no registry serves. Holds only what the app
// calls.
package com.baidu.mobad.feeds;

/**
 * Why a native ad request failed.
 */
public enum NativeErrorCode {
    LOAD_AD_FAILED
}
