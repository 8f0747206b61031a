package com.soldaren.util.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldaren.ringtone.RingDDApp;

import app.core.base.log.Logger;

/**
 * Toasts from anywhere, on any thread. A new toast replaces the one still showing. duration is
 * Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). Empty text shows nothing.
 * <p>
 * The show* methods after show are other names the callers use for the same act.
 */
public final class ToastUtils {
    private static final String TAG = "ToastUtils";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast current;

    private ToastUtils() {
    }

    public static void show(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text, duration);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text, duration);
                }
            });
        }
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration) {
        Context context = appContext();
        if (context != null) {
            show(context.getText(resId), duration);
        }
    }

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    private static void showNow(CharSequence text, int duration) {
        Context context = appContext();
        if (context == null) {
            Logger.w(TAG, "no context for toast: " + text);
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        current.show();
    }

    /**
     * The application. No class that holds it (RingDDApp.getAppContext) is in the build yet, so
     * it is asked of the framework, which has held it since the process started.
     */
    private static Context appContext() {
        return RingDDApp.getAppContext();
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(int resId, int duration) {
        show(resId, duration);
    }

    public static void showShort(CharSequence text) {
        show(text);
    }

    public static void showShortToast(CharSequence text) {
        show(text);
    }

    public static void showText(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showRes(int resId, int duration) {
        show(resId, duration);
    }

    public static void showWithDuration(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showToastWithDuration(CharSequence text, int duration) {
        show(text, duration);
    }
}
