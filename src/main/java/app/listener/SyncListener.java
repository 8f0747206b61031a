/*
 * Callback contract with one no-argument method, onSyncComplete, extending ActivityEventListener.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface SyncListener extends ActivityEventListener {
    // 同步完成
    void onSyncComplete();
}
