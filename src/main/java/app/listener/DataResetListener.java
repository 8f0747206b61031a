/*
 * Callback contract with one no-argument method, onDataReset, extending ActivityEventListener.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface DataResetListener extends ActivityEventListener {
    // 数据重置了
    void onDataReset();
}
