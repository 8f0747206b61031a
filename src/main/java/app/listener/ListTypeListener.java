/*
 * One callback, onListTypeChanged, passing the new ListType.LIST_TYPE value and a string key.
 */
package app.listener;

import com.soldaren.base.bean.ListType;

import app.event.ActivityEventListener;

public interface ListTypeListener extends ActivityEventListener {
    // 列表类型变化
    void onListTypeChanged(ListType.LIST_TYPE type, String key);
}
