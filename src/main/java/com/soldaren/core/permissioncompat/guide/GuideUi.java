package com.soldaren.core.permissioncompat.guide;

import android.content.Context;

/**
 * 引导权限具体的ui
 */
interface GuideUi {
    /**
     * 初始化
     *
     * @param context 上下文
     */
    void init(Context context);

    /**
     * 展示引导权限
     *
     * @param config 引导权限界面的配置
     */
    void show(GuideUiConfig config);

    /**
     * 关闭引导权限界面
     */
    void dismiss();

    /**
     * 释放
     */
    void release();
}
