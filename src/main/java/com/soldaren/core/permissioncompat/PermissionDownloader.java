package com.soldaren.core.permissioncompat;

import android.content.Context;

import com.soldaren.core.permissioncompat.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 下载配置数据库
public class PermissionDownloader {
    /**
     * Performs blocking network I/O, so it must run off the main thread; Android rejects network
     * calls on the main thread. It always writes to CM_CN_PERMISSION_FILE in the config dir,
     * whatever the URL.
     */
    public static boolean downloadFile(Context context, String fileUrl) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            File file = new File(PermissionUtils.getConfigDir(context)
                    + File.separator
                    + PermissionConfigUpdater.CM_CN_PERMISSION_FILE);

            URL url = new URL(PermissionUtils.toServerUrl(fileUrl));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // The read timeout applies to each blocking read, not to the whole download.
            connection.setReadTimeout(10000); // 10 seconds
            connection.setConnectTimeout(10000); // 10 seconds

            // The body is written to a temporary file, opened only after a 200 response, and
            // replaces the existing copy only once complete. Any other status returns false and
            // leaves an existing copy as is.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Connection successful, get input stream
                inputStream = connection.getInputStream();

                // Create output stream to save the file
                File tmpFile = new File(file.getPath() + ".tmp");
                fileOutputStream = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[1024];
                int bytesRead;

                // Read from input stream and write to output stream
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }

                // Flush the output stream
                fileOutputStream.flush();
                fileOutputStream.close();
                if (!tmpFile.renameTo(file)) {
                    tmpFile.delete();
                    return false;
                }
                // Returns true only after the whole body was copied and moved into place. An
                // exception mid-copy returns false and leaves the existing copy as is.
                return true;
            }
            // 连接失败
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close resources
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
