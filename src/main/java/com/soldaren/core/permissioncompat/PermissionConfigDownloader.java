/*
 * Fetches a per-device permission file with an HTTP GET and stores it in the app's config
 * directory under CONFIG_FILE_NAME, the same path that PermissionListLoader reads.
 * downloadInBackground starts a new thread that calls downloadDatabase. downloadDatabase builds
 * the URL from baseUrl and the device config id, then hands it to downloadFile with the shared
 * timeout. downloadFile reports the outcome as a boolean, and its error paths return false instead
 * of throwing.
 */
package com.soldaren.core.permissioncompat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.core.permissioncompat.device.DeviceConfig;
import com.soldaren.core.permissioncompat.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class PermissionConfigDownloader {
    public static final String CONFIG_FILE_NAME = "permission_list_config.json";
    private final String baseUrl = "https://cdn.example/res/permission/";
    /**
     * Used for both the connect timeout and the read timeout, so each phase may take up to 3000
     * ms.
     */
    private final int timeoutMillis = 3 * 1000;

    private boolean downloadFile(@NonNull Context context, String urlStr, int timeout) {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The target path is fixed, so each successful download replaces the previous file.
            File configFile = new File(PermissionUtils.getConfigDir(context) + File.separator + CONFIG_FILE_NAME);
            URL url = new URL(PermissionUtils.toServerUrl(urlStr));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(timeout);
            urlConnection.setConnectTimeout(timeout);
            // Any status other than 200 ends with false before a temporary file is created, so the
            // existing file is left as it was.
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                // The data is written to a temporary file and moved over the existing file only
                // after the copy completes, so a failure during the copy returns false.
                File tmpFile = new File(configFile.getPath() + ".tmp");
                fos = new FileOutputStream(tmpFile);
                byte[] buf = new byte[1024];
                int ch = -1;

                while ((ch = is.read(buf)) != -1) {
                    fos.write(buf, 0, ch);
                }
                fos.flush();
                fos.close();
                // The outcome of the rename becomes the return value.
                return tmpFile.renameTo(configFile);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs on every path, including the returns inside the try block.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    static void downloadInBackground(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh instance is created for each call and the boolean result is discarded,
                // so the caller only sees the effect through the file on disk.
                new PermissionConfigDownloader().downloadDatabase(context);
            }
        }).start();
    }

    boolean downloadDatabase(@NonNull Context context) {
        // The URL is baseUrl followed by the config id and ".db"; an id of x1, for example, gives
        // baseUrl + "x1.db". The response body is still saved under CONFIG_FILE_NAME.
        return downloadFile(context, baseUrl + DeviceConfig.getInstance(context).getConfigId() + ".db", timeoutMillis);
    }
}
