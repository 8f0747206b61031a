/*
 * One callback, onTagChanged, passing a tag string and an int count.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface TagListener extends ActivityEventListener {
    // 标签变化
    void onTagChanged(String tag, int count);
}
