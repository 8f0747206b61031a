// Stand-in for the Aliyun short-video SDK's com.aliyun.svideo.common.utils.ScreenUtils (not served):
// the real size of the screen, system bars included.
package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {
    private static Point getRealSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getRealWidth(Context context) {
        return getRealSize(context).x;
    }

    public static int getRealHeight(Context context) {
        return getRealSize(context).y;
    }
}
