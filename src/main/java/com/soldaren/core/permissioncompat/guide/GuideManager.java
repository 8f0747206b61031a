/*
 * Holds at most one GuideUi. Each show releases the current UI, asks GuideUiFactory for a new one
 * that suits the permissions granted now, initialises it and shows the config. dismiss only
 * forwards to the current UI, while release also drops it.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.graphics.Rect;

/**
 * 管理引导页的显示与关闭
 */
public class GuideManager {
    private GuideUi ui;
    public GuideManager() {
    }

    private void initUi(Context context) {
        ui = GuideUiFactory.create(context);
        ui.init(context);
    }

    public void dismiss() {
        if (ui != null) {
            ui.dismiss();
        }
    }

    public void release() {
        if (ui != null) {
            ui.release();
        }
        ui = null;
    }

    public void showWithRect(Context context, Rect rect, int type) {
        release();
        initUi(context);
        // Wraps the rect and type in a GuideUiConfig; show then releases and creates the UI again.
        show(context, new GuideUiConfig().setRect(rect).setType(type));
    }

    public void show(Context context, GuideUiConfig config) {
        release();
        initUi(context);
        if (ui != null) {
            ui.show(config);
        }
    }
}
