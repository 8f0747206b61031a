package app.listener;

import app.event.ActivityEventListener;

/**
 * Registered on OBSERVER_PERMISSION: signals that the storage permission has been granted, so
 * lists that could not read their files can load now; no arguments are passed.
 */
public interface EmptyListener extends ActivityEventListener {
    // 获得了存储权限
    void onGetStoragePermission();
}
