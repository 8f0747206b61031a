/*
 * Guide UI that opens PermissionGuideActivity with the config after a 300 ms delay on the main
 * thread; dismiss calls PermissionGuideActivity.launch without a config. The visible flag lets
 * dismiss or release, called within that delay, stop the pending launch.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Activity UI
 */
class ActivityGuideUi implements GuideUi {

    private Context context;
    private boolean visible;

    @Override
    public void init(Context context) {
        // A null context keeps any earlier one, so show and dismiss do nothing until a context has
        // been set.
        if (context == null)
            return;
        this.context = context;
    }

    @Override
    public void show(final GuideUiConfig config) {
        if (context != null) {
            visible = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        PermissionGuideActivity.launchWithConfig(context, config);
                    }
                }
            }, 300);
        }
    }

    @Override
    public void dismiss() {
        if (context != null) {
            visible = false;
            PermissionGuideActivity.launch(context);
        }
    }

    @Override
    public void release() {
        visible = false;
        context = null;
    }
}
