/*
 * Reads the first clipboard item as text and returns it only when it starts with "ringddapp",
 * clearing the clipboard after such a read so the same text is not returned twice. Any other
 * content is left on the clipboard and yields an empty string. On API 28 and above clearing uses
 * clearPrimaryClip, falling back to clearClipboard if that throws; older versions go straight to
 * clearClipboard.
 */
package com.soldaren.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.core.base.log.Logger;

/**
 * Android系统剪切板工具类。
 */
public class ClipboardUtil {
    private static final String LOG_TAG = "ClipBoardUtil";

    // 将不会被创建
    private ClipboardUtil() {
    }

    /**
     * Fallback clear for when clearPrimaryClip is unavailable or fails; any exception is printed
     * and swallowed so the caller still returns the text it already read.
     */
    private static void clearClipboard(ClipboardManager clipboard) {
        try {
            ClipData data = clipboard.getPrimaryClip();
            clipboard.setPrimaryClip(data);
            clipboard.setText(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for a null context, a missing clipboard service, an empty clip, a null item, null
     * coerced text or text without the prefix; e.g. "ringddapp?x=1" is returned and cleared, while
     * "hello" gives "" and stays on the clipboard.
     */
    public static String getClipboardText(Context context) {
        if (context != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    // 只获取第一条数据
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        CharSequence str = item.coerceToText(context);
                        if (str != null) {
                            String text = str.toString();
                            if (!TextUtils.isEmpty(text) && text.startsWith("ringddapp")) {
                                Logger.log(LOG_TAG, "paste: " + text);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    try{
                                        clipboard.clearPrimaryClip();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        clearClipboard(clipboard);
                                    }
                                } else {
                                    clearClipboard(clipboard);
                                }
                                return text;
                            }
                        }
                    }
                }
            }
        }
        return "";
    }
}
