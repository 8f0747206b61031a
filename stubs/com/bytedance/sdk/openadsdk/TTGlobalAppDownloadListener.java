// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk;

/**
 * Hears about every app download that an ad starts.
 */
public interface TTGlobalAppDownloadListener {

    void onDownloadActive(TTAppDownloadInfo info);

    void onDownloadPaused(TTAppDownloadInfo info);

    void onDownloadFailed(TTAppDownloadInfo info);

    void onInstalled(String fileName, String appName, long id, int code);

    void onDownloadFinished(TTAppDownloadInfo info);
}
