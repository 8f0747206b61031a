/*
 * One callback, onProgressChanged, passing the new progress as an int.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface ProgressListener extends ActivityEventListener {
    // 进度变化
    void onProgressChanged(int progress);
}
