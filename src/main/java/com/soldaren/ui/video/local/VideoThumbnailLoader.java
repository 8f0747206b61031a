/*
 * Schedules background thumbnail extraction for local videos and caches each result as a JPEG in
 * the cache directory, named by the Base64-encoded video path. requestThumbnail skips paths it has
 * already accepted and passes a ThumbnailTask to ThreadUtils.execute. The task's CallbackRunnable
 * reads the cancelled flag before calling back, so cancelAll suppresses results that have not been
 * delivered yet. getCachedThumbnail applies the same naming rule to find a thumbnail already on
 * disk.
 */
package com.soldaren.ui.video.local;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

public class VideoThumbnailLoader {

    private Set<String> pendingPaths = new HashSet<>();
    /**
     * Package-visible so CallbackRunnable can read it on the main thread; once set it is never
     * reset, so this loader accepts no further requests.
     */
    boolean cancelled = false;

    /**
     * 请求视频缩略图
     *
     * @param videoPath 视频路径
     * @param requestId 请求 ID
     */
    public void requestThumbnail(String videoPath, int requestId, ThumbnailCallback callback) {

        if (cancelled) {
            return;
        }

        // 已在加载中
        if (pendingPaths.contains(videoPath)) {
            return;
        }

        String thumbnailPath = buildThumbnailPath(videoPath);
        if (StringUtils.isEmpty(thumbnailPath)) {
            return;
        }

        // Entries are never removed when a task finishes, so each video path is scheduled at most
        // once per loader until cancelAll clears the set.
        pendingPaths.add(videoPath);
        ThreadUtils.execute(new ThumbnailTask(this, videoPath, thumbnailPath, callback, requestId));
    }

    @Nullable
    private static String buildThumbnailPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }

        String name = CommonUtils.base64Encode(videoPath);
        String dir = DirManager.getDirPath(DirManager.CACHE_DIR_ID);

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(dir)) {
            return null;
        }

        return dir + name + ".jpg";
    }

    @Nullable
    public static String getCachedThumbnail(String videoPath) {
        String thumbnailPath = buildThumbnailPath(videoPath);
        if (StringUtils.isEmpty(thumbnailPath) || !FileUtils2.exists(thumbnailPath)) {
            return null;
        }
        return thumbnailPath;
    }

    public void cancelAll() {
        cancelled = true;
        pendingPaths.clear();
    }

    public interface ThumbnailCallback {
        void onThumbnailReady(String thumbnailPath, int requestId);
    }
}
