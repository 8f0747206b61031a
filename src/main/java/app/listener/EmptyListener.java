package app.listener;

import app.event.ActivityEventListener;

/**
 * Signals that the list has become empty; no arguments are passed.
 */
public interface EmptyListener extends ActivityEventListener {
    // 列表已经空了
    void onEmpty();
}
