/*
 * Item callbacks for click, toggle and delete, each passing a CommonUtils.Carrier; the toggle also
 * passes a big flag.
 */
package app.listener;

import com.soldaren.util.CommonUtils;

import app.event.ActivityEventListener;

public interface RingItemListener extends ActivityEventListener {
    // 点击
    void onItemClick(CommonUtils.Carrier item);

    // 切换
    void onItemToggle(boolean big, CommonUtils.Carrier item);

    // 删除
    void onItemDelete(CommonUtils.Carrier item);
}
