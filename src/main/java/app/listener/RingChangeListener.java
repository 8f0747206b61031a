package app.listener;

import com.soldaren.base.bean.RingData;

import app.event.ActivityEventListener;

// 监听项目状态
public interface RingChangeListener extends ActivityEventListener {
    // 项目状态变化
    void onRingChanged(int carrier, RingData item);
}
