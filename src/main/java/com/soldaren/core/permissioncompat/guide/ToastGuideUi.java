/*
 * Guide UI shown as a centred custom toast holding a GuideView. init builds the toast, show
 * applies the config and starts the GuideView animation 500 ms later, and the dismissed flag
 * blocks that delayed start after dismiss or release. init must have run with a non-null context
 * before show, which uses toast and guideView directly.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.soldaren.core.permissioncompat.R;

/**
 * ToastGuide UI
 */
class ToastGuideUi implements GuideUi {

    private Toast toast;
    private GuideView guideView;
    private View view;
    private boolean dismissed;

    @Override
    public void init(Context context) {
        if (context == null) return;
        // After release the toast is rebuilt and dismissed is reset; calling init again on a live
        // toast changes nothing.
        if (toast == null) {
            dismissed = false;
            toast = new Toast(context);
            view = LayoutInflater.from(context).inflate(R.layout.permissioncompat_layout_toast_guide_ui, null);
            guideView = (GuideView) view.findViewById(R.id.guide_view);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void show(GuideUiConfig config) {
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        guideView.applyConfig(config);
        guideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dismissed) {
                    guideView.startAnimation();
                }
            }
        }, 500);
    }

    @Override
    public void dismiss() {
        dismissed = true;
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void release() {
        // Set before the null check, so a pending animation start is blocked even when no toast
        // was built.
        dismissed = true;
        if (toast != null) {
            guideView.cancelAnimation();
            toast.cancel();
            toast = null;
            view = null;
            guideView = null;
        }
    }
}
