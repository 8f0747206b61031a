package app.listener;

import com.soldaren.base.bean.RingData;

import app.event.ActivityEventListener;

// 监听项目
public interface RingDataListener extends ActivityEventListener {
    // 添加了item
    void onRingDataAdded(RingData added);

    // 保存了item
    void onRingDataSaved(RingData saved);

    // 删除了item
    void onRingDataDeleted(RingData deleted);

    // 移动了item
    void onRingDataMoved(RingData moved, int fromPosition);

    // item状态变化
    void onRingDataUpdated(RingData updated);
}
