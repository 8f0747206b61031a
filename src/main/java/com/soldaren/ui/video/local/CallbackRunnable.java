/*
 * Hands a finished thumbnail path and request ID to the callback on the main thread, unless the
 * owning loader was cancelled in the meantime.
 */
package com.soldaren.ui.video.local;

class CallbackRunnable implements Runnable {

    final ThumbnailTask outerTask;

    CallbackRunnable(ThumbnailTask task) {
        this.outerTask = task;
    }

    @Override
    public void run() {
        if (!outerTask.loader.cancelled) {
            outerTask.callback.onThumbnailReady(outerTask.thumbnailPath, outerTask.requestId);
        }
    }
}
