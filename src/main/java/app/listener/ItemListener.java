/*
 * One callback, onItemChanged, passing an id, an insert flag and a column name.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface ItemListener extends ActivityEventListener {
    // 项目修改了
    void onItemChanged(long id, boolean insert, String column);
}
