/*
 * One callback, onNameSet, passing both the previous and the new name.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface NameListener extends ActivityEventListener {
    // 名字变化
    void onNameSet(String oldName, String newName);
}
