/*
 * Static helpers for the call overlay. They cover pixel and screen metrics, overlay window flags,
 * video aspect ratio and reflective view creation. They also fan out show, hide and stop events to
 * UiListener lists. Two values are persisted in the "module_call_show" preferences file: the
 * notify count and the on-longer-notify switch.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.util.List;

public class CallShowUtils {
	public static final String KEY_NOTIFY_COUNT = "callshow_notify_count";
	public static final String KEY_ON_LONGER_NOTIFY = "callshow_on_longer_notify";

	private CallShowUtils() {
	}

	static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5, which becomes 28.
		return (int) (dp * scale + 0.5f);
	}

	@NonNull
	static DisplayMetrics getRealMetrics(@NonNull Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();

		// From API 17 the real metrics include areas taken by system decorations. Older devices
		// fall back to the application display size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(outMetrics);
		} else {
			display.getMetrics(outMetrics);
		}
		return outMetrics;
	}

	// 悬浮窗使用的窗口标志
	static int getWindowFlags() {
		// From KitKat the status and navigation bars are made translucent. Older levels use
		// FLAG_FULLSCREEN and ignore cheek presses instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		}
		return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
	}

	static int getNotifyCount(Context context) {
		if (context == null) {
			return 0;
		}
		// Both the getters and the setters use the same preferences file name and keys. Changing
		// either one on one side only makes the stored values unreadable.
		SharedPreferences preferences = context.getSharedPreferences(
				"module_call_show", Context.MODE_PRIVATE);
		return preferences.getInt(KEY_NOTIFY_COUNT, 0);
	}

	static int getLargerScreenSize(@NonNull Context context) {
		DisplayMetrics metrics = getRealMetrics(context);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// The larger and smaller screen sizes are independent of orientation. A 1080x1920 screen
		// gives 1920 here and 1080 from getSmallerScreenSize.
		return width < height ? height : width;
	}

	static int getSmallerScreenSize(@NonNull Context context) {
		DisplayMetrics metrics = getRealMetrics(context);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		return width >= height ? height : width;
	}

	static int getStatusBarHeight(@NonNull Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform defines no status_bar_height resource.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	static float getVideoAspectRatio(String localPath) {
		if (TextUtils.isEmpty(localPath)) {
			return 0;
		}
		float aspectRatio = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(localPath);
			String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			float heightInt = Float.parseFloat(height);
			float widthInt = Float.parseFloat(width);
			// The ratio is height over width, so a 1080 wide by 1920 high video gives about 1.78.
			// An empty path, unreadable metadata or a parse failure leaves it at 0.
			aspectRatio = heightInt / widthInt;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// release runs in finally so the retriever is freed whether or not extraction
				// succeeded.
				retriever.release();
			} catch (java.io.IOException ignore) {
				// nothing left to free
			}
		}
		return aspectRatio;
	}

	static boolean isOnLongerNotify(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"module_call_show", Context.MODE_PRIVATE);
		return preferences.getBoolean(KEY_ON_LONGER_NOTIFY, false);
	}

	public static void notifyListenersShow(List<UiManager.UiListener> listeners) {
		// A null list is ignored. Listeners are called in insertion order on the caller's thread.
		if (listeners != null) {
			for (UiManager.UiListener listener : listeners) {
				listener.onShow();
			}
		}
	}

	public static void notifyListenersHide(List<UiManager.UiListener> listeners) {
		if (listeners != null) {
			for (UiManager.UiListener listener : listeners) {
				listener.onHide();
			}
		}
	}

	public static void notifyListenersStop(List<UiManager.UiListener> listeners) {
		if (listeners != null) {
			for (UiManager.UiListener listener : listeners) {
				listener.onStop();
			}
		}
	}

	/**
	 * Instantiates a view by its fully qualified class name through a public constructor that
	 * takes a Context. It passes the application context, not the caller's. An empty path or any
	 * reflection failure yields null. The cast to T is unchecked, so a class of the wrong view
	 * type only fails where the caller assigns the result.
	 */
	static <T extends View> T createViewInstance(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		T contentInstance = null;
		try {
			Class<?> clz = Class.forName(path);
			Constructor<?> constructor = clz.getConstructor(Context.class);
			Object contentInstance0 = constructor.newInstance(context.getApplicationContext());
			contentInstance = (T) contentInstance0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentInstance;
	}

	public static void setOnLongerNotify(Context context, boolean onOff) {
		if (context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"module_call_show", Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk when this method returns.
		preferences.edit().putBoolean(KEY_ON_LONGER_NOTIFY, onOff).commit();
	}

	public static void setNotifyCount(Context context, int notifyCount) {
		if (context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"module_call_show", Context.MODE_PRIVATE);
		preferences.edit().putInt(KEY_NOTIFY_COUNT, notifyCount).commit();
	}
}
