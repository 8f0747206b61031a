package com.soldaren.wallpaper.settings;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Settings of the live wallpaper, kept in their own preferences file so that LiveWallpaperService
 * can follow changes: "wp_data" (path of the video shown), "wp_mute" ("true"/"false") and
 * "wp_video_mode" (MODE_AUTO or MODE_FULL).
 */
public class WallpaperSettings {
    public static final String PREFS_NAME = "live_wallpaper_settings";
    public static final String KEY_DATA = "wp_data";
    public static final String KEY_MUTE = "wp_mute";
    public static final String KEY_VIDEO_MODE = "wp_video_mode";
    public static final String MODE_AUTO = "wp_video_mode_auto";
    public static final String MODE_FULL = "wp_video_mode_full";
    /**
     * Request code of the system picker; LiveWallpaperSetter.handleResult waits for it.
     */
    public static final int REQUEST_CODE_PICKER = 101;

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getWallpaperPath(Context context) {
        return getPreferences(context).getString(KEY_DATA, null);
    }

    /**
     * Muted unless the user turned the wallpaper sound on.
     */
    public static boolean isMuted(Context context) {
        return !"false".equals(getPreferences(context).getString(KEY_MUTE, "true"));
    }

    public static String getVideoMode(Context context) {
        return getPreferences(context).getString(KEY_VIDEO_MODE, MODE_FULL);
    }

    /**
     * Whether the current system wallpaper is the given live wallpaper service.
     */
    public static boolean isLiveWallpaperSet(Context context, String serviceClassName) {
        if (context == null) {
            return false;
        }
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null
                && context.getPackageName().equals(info.getPackageName())
                && serviceClassName.equals(info.getServiceName());
    }

    /**
     * Opens the system preview of the given live wallpaper, or the live wallpaper chooser where
     * that preview is missing. The result arrives with REQUEST_CODE_PICKER.
     */
    public static void startLiveWallpaperPicker(Activity activity, String packageName, String serviceClassName) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(packageName, serviceClassName));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_PICKER);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),
                        REQUEST_CODE_PICKER);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
