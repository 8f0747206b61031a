/*
 * One callback, onListLoaded, passing the loaded DDList and an int action code.
 */
package app.listener;

import com.soldaren.base.bean.DDList;

import app.event.ActivityEventListener;

public interface ListLoadListener extends ActivityEventListener {
    // 列表加载结束
    void onListLoaded(DDList list, int action);
}
