/*
 * Resolves colours, drawables and strings by resource id against the application context, which is
 * captured once when the class loads. Results therefore use the application theme rather than any
 * activity's.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.soldaren.ringtone.RingDDApp;

@SuppressWarnings("Deprecation")
public class ResourceUtil {
    /**
     * Read during class initialisation; if getAppContext returns null at that moment, every method
     * here throws NullPointerException.
     */
    private static Context appContext=RingDDApp.getAppContext();

    /**
     * 取得Color
     *
     * @param id int
     * @return int
     */
    public static int getColor(int id) {
        int color;
        // The theme-aware getColor overload exists from API 23 (M); older versions fall back to
        // the deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color=appContext.getResources().getColor(id,appContext.getTheme());
        } else {
            color=appContext.getResources().getColor(id);
        }
        return color;
    }

    /**
     * 取得Drawable
     *
     * @param id int
     * @return Drawable
     */
    public static Drawable getDrawable(int id) {
        Drawable drawable;
        // The theme-aware getDrawable overload exists from API 21 (Lollipop); older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable=appContext.getResources().getDrawable(id,appContext.getTheme());
        } else {
            drawable=appContext.getResources().getDrawable(id);
        }
        return drawable;
    }

    /**
     * 取得String
     *
     * @param id int
     * @return String
     */
    public static String getString(int id) {
        return appContext.getResources().getString(id);
    }
}
