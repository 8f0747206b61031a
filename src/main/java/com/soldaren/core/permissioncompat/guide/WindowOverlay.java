/*
 * Adds a single view to the WindowManager as a floating window with a configurable size, flags and
 * gravity, and removes it again. Each attaching show builds fresh LayoutParams from the current
 * settings, starting with TYPE_SYSTEM_ERROR, portrait orientation and a transparent format. When
 * the first add fails, addViewWithFallback retries with another window type. attached tracks
 * whether the view is in the window manager, so a show while attached and a repeated detach do
 * nothing.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 用window来实现的悬浮窗（也用于来电秀、通话记录提示和充电视频）
 */
public class WindowOverlay {
    /**
     * Substrings matched against the failed add's exception text to choose the fallback window
     * type.
     */
    private static final String MSG_DENIED_WINDOW_TYPE = "permission denied for window type";
    private static final String MSG_DENIED_THIS_WINDOW_TYPE = "permission denied for this window type";

    private boolean attached = false;
    /**
     * Fetched on the first show and reused for later attaches and for detach.
     */
    private WindowManager windowManager = null;
    /**
     * Rebuilt on every attaching show; the fallback may change its type in place.
     */
    private WindowManager.LayoutParams layoutParams = null;

    private int height = WindowManager.LayoutParams.WRAP_CONTENT;
    private int width = WindowManager.LayoutParams.WRAP_CONTENT;
    private View view;
    private Context context;
    private int flags;
    private int gravity = Gravity.CENTER;

    public WindowOverlay(Context context) {
        this.context = context;
        this.flags = defaultFlags();
    }

    /**
     * KitKat and later get translucent system bars and layout beyond the screen bounds, while
     * earlier versions get fullscreen with the screen kept on. Neither set includes
     * FLAG_NOT_TOUCHABLE, so touches reach the view.
     */
    private int defaultFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else {
            return WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
    }

    /**
     * First tries the type set in show(). On a failure it changes the type by message text:
     * "window type" gives TYPE_APPLICATION_OVERLAY from O and TYPE_SYSTEM_ALERT before it, and
     * "this window type" gives TYPE_TOAST. Any other error keeps the type. Every failure is only
     * logged; returns whether the view was added.
     */
    private boolean addViewWithFallback() {
        try {
            windowManager.addView(this.view, layoutParams);
            return true;
        } catch (Exception e) {
            try {
                if (e.toString().contains(MSG_DENIED_WINDOW_TYPE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                } else if (e.toString().contains(MSG_DENIED_THIS_WINDOW_TYPE)) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
                // The view is removed before the retry so the second add starts from a detached
                // view; if this removal throws, the last catch still attempts one plain add with
                // whatever type is set by then.
                windowManager.removeView(this.view);
                windowManager.addView(this.view, layoutParams);
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    windowManager.addView(this.view, layoutParams);
                    return true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return false;
    }

    public void detach() {
        try {
            if (!this.attached) {
                return;
            }
            // Cleared before removeView, so even a failed removal lets the next show add the view
            // again.
            this.attached = false;
            if (this.windowManager != null && this.view != null) {
                this.windowManager.removeView(this.view);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WindowOverlay setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public WindowOverlay setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public WindowOverlay setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public boolean isShowing() {
        return attached;
    }

    /**
     * Only the first call until detach() adds a view. Later calls ignore the new view. setSize,
     * setFlags and setGravity take effect on the next attach. Returns whether the view is shown;
     * after a failed add the next call tries again.
     */
    public boolean show(View view) {
        if (!attached) {
            this.view = view;
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);

            layoutParams = new WindowManager.LayoutParams();
            layoutParams.packageName = context.getPackageName();
            layoutParams.flags = this.flags;
            // Every attach starts from TYPE_SYSTEM_ERROR; a type switched by an earlier fallback
            // is discarded along with the old params.
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.gravity = this.gravity;
            // The window requests portrait orientation while it is shown.
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            layoutParams.width = this.width;
            layoutParams.height = this.height;
            // A false result leaves attached false, so detach does nothing and the next show
            // retries with fresh params.
            attached = addViewWithFallback();
        }
        return attached;
    }
}
