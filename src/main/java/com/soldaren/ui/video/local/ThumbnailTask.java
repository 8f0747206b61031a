/*
 * Runs on a worker thread to grab a frame from a local video, write it as a JPEG to the
 * precomputed cache path, and, when the write succeeds, post a CallbackRunnable to the main
 * handler that reads this task's fields. The retriever and the bitmap are freed in finally,
 * whether extraction succeeds or throws.
 */
package com.soldaren.ui.video.local;

import java.io.IOException;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;

class ThumbnailTask implements Runnable {

    final VideoThumbnailLoader loader;
    final String videoPath;
    final String thumbnailPath;
    final VideoThumbnailLoader.ThumbnailCallback callback;
    final int requestId;

    ThumbnailTask(VideoThumbnailLoader loader, String videoPath, String thumbnailPath,
                  VideoThumbnailLoader.ThumbnailCallback callback, int requestId) {
        this.loader = loader;
        this.videoPath = videoPath;
        this.thumbnailPath = thumbnailPath;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();

            // Quality 10 on the 0 to 100 JPEG scale keeps the cached file small; the callback is
            // posted only when saveBitmap reports success.
            if ((CommonUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 10, thumbnailPath))) {
                RingDDApp.getMainHandler().post(new CallbackRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignore) {
                // nothing left to free
            }
            // The bitmap can be recycled here because only the file path, not the bitmap, is
            // handed to the callback.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
