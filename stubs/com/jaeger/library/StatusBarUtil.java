// A stand-in for StatusBarUtil (com.jaeger.statusbarutil:library), which no registry serves. Holds
// only what the app calls, doing the same thing with the Window APIs.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    private static final int FAKE_STATUS_BAR_VIEW_ID = View.generateViewId();

    /**
     * Paints the status bar with color, darkened by statusBarAlpha (0 keeps the color, 255 gives
     * black). On 4.4, which cannot colour the bar, the bar is made translucent and a view of the
     * colour is laid under it; the content then keeps clear of the bar.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        int barColor = calculateStatusColor(color, statusBarAlpha);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(barColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View fakeStatusBar = decorView.findViewById(FAKE_STATUS_BAR_VIEW_ID);
            if (fakeStatusBar == null) {
                fakeStatusBar = new View(activity);
                fakeStatusBar.setId(FAKE_STATUS_BAR_VIEW_ID);
                decorView.addView(fakeStatusBar, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
            }
            fakeStatusBar.setBackgroundColor(barColor);
            fakeStatusBar.setVisibility(View.VISIBLE);
            ViewGroup content = activity.findViewById(android.R.id.content);
            View root = content.getChildAt(0);
            if (root instanceof ViewGroup) {
                root.setFitsSystemWindows(true);
                ((ViewGroup) root).setClipToPadding(true);
            }
        }
    }

    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(red, green, blue);
    }

    private static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
