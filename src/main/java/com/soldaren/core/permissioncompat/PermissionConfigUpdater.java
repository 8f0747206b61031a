/*
 * Keeps two downloaded permission config files fresh, at most once a day, and then starts loading
 * the permission list. init must run first: it stores the context and the preferences that hold
 * the last successful download times, then calls refresh. If the file checked by
 * needsRomInfoUpdate is missing or stale, it is downloaded first, and downloadPermissionList runs
 * once that task finishes, whatever its result. downloadPermissionList fetches the list config
 * when needed and ends every branch with PermissionListLoader.loadAsync.
 */
package com.soldaren.core.permissioncompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.soldaren.core.permissioncompat.util.PermissionUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 数据库更新业务，一天刷新一次
 */
public class PermissionConfigUpdater {
    /**
     * PermissionDownloader writes its download to this name in the config dir, so the existence
     * check in needsRomInfoUpdate looks at that same file.
     */
    public static final String CM_CN_PERMISSION_FILE = "cm_cn_permission.json";
    private final String PERMISSION_DB_URL = "https://cdn.example/res/permission.db";

    private final String LIST_DOWNLOAD_TIME_KEY = "permission_list_download_time";
    private final String ROM_INFO_TIME_KEY = "rom_info_config_time";
    private Context context;
    private SharedPreferences preferences;

    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("permission_compact", Context.MODE_PRIVATE);
        refresh();
    }

    // 配置文件不存在或距上次下载超过一天时需要重新下载
    private boolean needsRomInfoUpdate(Context context) {
        // When canUpdate refuses, no download is started, but downloadPermissionList still calls
        // loadAsync on whatever files already exist.
        if (!PermissionUtils.canUpdate(context)) {
            return false;
        }
        File romInfoFile = new File(PermissionUtils.getConfigDir(context)
                + File.separator + CM_CN_PERMISSION_FILE);
        if (!romInfoFile.exists()) {
            return true;
        }
        // With no stored time, the default 0 makes the difference far exceed one day, so a file
        // with no recorded download time is downloaded again.
        long lastDownloadTime = preferences.getLong(ROM_INFO_TIME_KEY, 0);
        long currentTime = System.currentTimeMillis();
        return currentTime - lastDownloadTime > TimeUnit.DAYS.toMillis(1);
    }

    // 文件不存在或下载时间超过一天，需要重新下载
    private boolean needsPermissionListUpdate() {
        if (!PermissionUtils.canUpdate(context)) {
            return false;
        }
        File listFile = new File(PermissionUtils.getConfigDir(context)
                + File.separator + "permission_list_config.json");
        if (!listFile.exists()) {
            return true;
        }
        long lastDownloadTime = preferences.getLong(LIST_DOWNLOAD_TIME_KEY, 0);
        long currentTime = System.currentTimeMillis();
        return currentTime - lastDownloadTime > TimeUnit.DAYS.toMillis(1);
    }

    @SuppressLint("StaticFieldLeak")
    private void downloadPermissionDb() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    return PermissionDownloader.downloadFile(context, PERMISSION_DB_URL);
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The time is recorded only on success, so a failed download is retried on the
                // next init instead of a day later.
                if (result) {
                    preferences.edit()
                            .putLong(ROM_INFO_TIME_KEY, System.currentTimeMillis())
                            .apply();
                }
                // Calling this from onPostExecute means the list check starts only after the db
                // task has ended, so the two downloads never overlap.
                downloadPermissionList();
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void downloadPermissionList() {
        if (needsPermissionListUpdate()) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        PermissionConfigDownloader downloader = new PermissionConfigDownloader();
                        return downloader.downloadDatabase(context);
                    } catch (Exception e) {
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        preferences.edit().putLong(LIST_DOWNLOAD_TIME_KEY, System.currentTimeMillis())
                                .apply();
                    }
                    // Loading runs even after a failed download, so it falls back to any list file
                    // already on disk.
                    PermissionListLoader.getInstance().loadAsync(context);
                }
            }.execute();
        } else {
            PermissionListLoader.getInstance().loadAsync(context);
        }

    }

    private void refresh() {
        if (needsRomInfoUpdate(context)) {
            downloadPermissionDb();
        } else {
            downloadPermissionList();
        }
    }
}
