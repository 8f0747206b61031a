// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk;

/**
 * The state of an app download started from an ad.
 */
public class TTAppDownloadInfo {
    private final String appName;
    private final long currBytes;

    public TTAppDownloadInfo(String appName, long currBytes) {
        this.appName = appName;
        this.currBytes = currBytes;
    }

    public String getAppName() {
        return appName;
    }

    public long getCurrBytes() {
        return currBytes;
    }
}
