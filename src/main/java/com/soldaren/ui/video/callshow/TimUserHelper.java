package com.soldaren.ui.video.callshow;

/**
 * Listener of one call-show setting flow (BaseCallshowImpl): start, options menu, permission fix,
 * video download and the final result.
 */
public interface TimUserHelper {
    void onStartSetting();

    void onConfigMenuShowed();

    void onStartPermissionFix();

    void onStartPermissionFixResult(boolean isAllGranted);

    void onDownloadStart();

    /**
     * @param progress percent done, 0 to 100
     */
    void onDownloadProgress(float progress);

    void onDownloadComplete();

    void onDownloadError();

    void onSettingSuccess();

    void onSettingFail();
}
