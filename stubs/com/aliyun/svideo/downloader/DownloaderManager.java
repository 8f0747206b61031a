// Stand-in for the Aliyun short-video SDK's com.aliyun.svideo.downloader.DownloaderManager (not
// served). The recorder and editor are not available, so there are no resources to download.
package com.aliyun.svideo.downloader;

import android.content.Context;

public class DownloaderManager {
    private static final DownloaderManager instance = new DownloaderManager();

    public static DownloaderManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
