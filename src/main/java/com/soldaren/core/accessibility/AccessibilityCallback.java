package com.soldaren.core.accessibility;

import android.support.annotation.Nullable;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * 辅助功能的回调
 */

public interface AccessibilityCallback {

    /**
     * 开始辅助功能
     */
    void onStart();

    /**
     * 如果接收到 AccessibilityEvent, 则调用
     *
     * @param type 事件的类型
     */
    void onStep(int type);

    /**
     * 找对可用的节点会调用此方法。如要终结此回调，返回 true
     * @param info 每个可用的 info 都会传递到此方法
     * @return 是否可以终结此回调链
     */
    boolean onNodeMatch(@Nullable AccessibilityNodeInfo info);

    /**
     * 结束 accessibility
     */
    void onFinish();

    /**
     * 错误回调
     *
     * @param e 异常
     */
    void onError(Exception e);

    /**
     * 取消 accessibility
     */
    void onCancel();
}
