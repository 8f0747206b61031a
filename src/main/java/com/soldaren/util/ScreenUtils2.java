package com.soldaren.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸（像素），屏幕旋转或配置变化后调用 refresh 重新读取
 */
public class ScreenUtils2 {
	public static float density;
	private static int screenWidth;
	private static int screenHeight;
	private static int displayHeight;

	static {
		refresh();
	}

	/**
	 * 重新读取屏幕尺寸和密度
	 */
	public static synchronized void refresh() {
		Context context = CommonUtils.appContext;
		DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		displayHeight = screenHeight;
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				DisplayMetrics real = new DisplayMetrics();
				wm.getDefaultDisplay().getRealMetrics(real);
				displayHeight = real.heightPixels;
			}
		}
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * 应用可用的高度（不含导航栏）
	 */
	public static int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * 整个屏幕的物理高度
	 */
	public static int getDisplayHeight() {
		return displayHeight;
	}
}
