/*
 * One callback, onSizeChanged, passing the new row and column counts.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface SizeListener extends ActivityEventListener {
    // 行列数发生变化
    void onSizeChanged(int row, int column);
}
