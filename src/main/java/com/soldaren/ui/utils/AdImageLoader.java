/*
 * Loads an ad image as a Drawable, first from a file in the cache directory and otherwise from the
 * network. loadImage returns a cached Drawable at once. On a cache miss it returns null and
 * downloads on a new thread, writing the bytes to the cache path when there is one. It then hands
 * the result, possibly null, to the callback through a Handler created in loadImage.
 */
package com.soldaren.ui.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.soldaren.util.BaseCache;
import com.soldaren.util.StreamUtils;
import com.soldaren.util.UrlHelper;

import app.core.base.log.LogConfig;
import app.core.base.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AdImageLoader {
    private static final String TAG = "g0";
    public interface ImageLoadCallback {
        void onImageLoaded(Drawable drawable, String imgUrl);
    }

    public static Drawable loadImage(final String img_url, final ImageLoadCallback callback) {
        Drawable da = null;
        // The extension is taken from the last '.' of the URL and lowercased, so a URL ending in
        // ".PNG" is cached as the encoded URL plus ".png".
        String img_type = img_url.substring(img_url
                .lastIndexOf('.')).toLowerCase();
        String image_path;
        String cache_dir = BaseCache.getCacheDir();
        Logger.d(TAG, "Cache Path = " + cache_dir);

        // An empty cache directory skips the cache and leaves the save path empty, which later
        // makes downloadImage decode straight from the stream.
        if (cache_dir.length() != 0) {
            image_path = cache_dir + UrlHelper.encode(img_url, "UTF-8", "mobile") + img_type;
            Logger.d(TAG, img_url);
            Logger.d(TAG, image_path);
            File f = new File(image_path);
            if (f.exists() && f.canRead()) {
                Logger.d(TAG, "Cache File Exist!");
                da = Drawable.createFromPath(image_path);
                // A cached file that fails to decode falls through to a fresh download, which
                // writes the same path again.
                if (da == null) {
                    logError("Load AdImage from cache Failed! cachePath = " + image_path + "; url = " + img_url);
                } else {
                    return da;
                }
            }
        } else {
            image_path = cache_dir;
        }

        // Created on the calling thread, so the callback runs on that thread's looper rather than
        // on the download thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Drawable drawable = (Drawable) msg.obj;
                callback.onImageLoaded(drawable, img_url);
            }
        };

        final String image_save_path = image_path;

        new Thread() {
            @Override
            public void run() {
                Drawable da = downloadImage(img_url, image_save_path);
                Logger.d(TAG, "drawable = " + da);
                Message msg = handler.obtainMessage(0, da);
                handler.sendMessage(msg);
            }
        }.start();

        // Null here means the result will arrive through the callback.
        return null;
    }

    /**
     * With a non-empty save path the whole response is read into memory, written to that file and
     * decoded from the file. With an empty path it is decoded from the stream. Any exception is
     * caught and null is returned.
     */
    public static Drawable downloadImage(String img_url, String image_save_path) {
        Drawable da = null;
        int failed = 0;
        Logger.d(TAG + ":loadImageFromUrl", "savePath = " + image_save_path);
        InputStream is = null;
        try {
            URL fileurl = new URL(img_url);
            is = (InputStream) fileurl.getContent();
            if (image_save_path.length() > 0) {
                byte[] bytes = StreamUtils.toByteArray(is);
                String dir_path = image_save_path;
                Logger.d(TAG + ":loadImageFromUrl", dir_path);
                FileOutputStream fos = new FileOutputStream(dir_path);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
            }

            da = image_save_path.length() > 0 ? Drawable.createFromPath(image_save_path) : Drawable.createFromStream(is, img_url);
        } catch (Exception e) {
            logError("Load AdImage from network failed, Exception caught! url = " + img_url + "; path = " + image_save_path +
                    "\n" + LogConfig.stackTraceOf(e));
            failed = 1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }

        // failed separates a decode that returned null from a caught exception, so each case is
        // logged once.
        if (da == null && failed == 0) {
            logError("Load AdImage from network failed, da = " + 0 + "! url = " + img_url + "; path = " + image_save_path);
        }

        return da;
    }

    private static void logError(String content) {
    }
}
