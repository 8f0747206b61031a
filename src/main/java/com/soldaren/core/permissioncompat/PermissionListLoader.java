/*
 * Holds a process-wide PermissionGroup cache and serves its permission list. loadAsync runs a
 * background task that first parses the config file in the config directory, and failing that
 * calls PermissionUtils.loadPermissionGroup with the device config id. Only a non-empty result is
 * stored in cache, and the store happens on the main thread. Until then, getPermissionList loads a
 * group synchronously by listType without caching it. refresh hands the update off to
 * PermissionConfigUpdater.
 */
package com.soldaren.core.permissioncompat;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;
import com.soldaren.core.permissioncompat.auto.bean.PermissionGroup;
import com.soldaren.core.permissioncompat.device.DeviceConfig;
import com.soldaren.core.permissioncompat.util.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

class PermissionListLoader {
    /**
     * The holder class is initialized on the first getInstance call, so the JVM's
     * class-initialization rules create the single instance lazily and exactly once.
     */
    private static class SingletonHolder {
        private static PermissionListLoader INSTANCE = new PermissionListLoader();
    }

    static PermissionListLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Written only by LoadTask.onPostExecute, and stays null until a load yields a non-empty list.
     */
    private PermissionGroup cache;
    private final int listType = 902;

    private PermissionGroup fetchList(@NonNull Context context) {
        return PermissionUtils.loadPermissionGroup(context, listType);
    }

    @Nullable
    List<PermissionBean> getPermissionList(@NonNull Context context) {
        // The synchronous result is not stored, so every call made before the async load succeeds
        // repeats the load on the calling thread.
        if (cache == null) {
            PermissionGroup group = fetchList(context);
            return group != null ? group.getPermissions() : null;
        } else {
            return cache.getPermissions();
        }
    }

    void loadAsync(@NonNull Context context) {
        new LoadTask(this, context).execute();
    }

    void refresh(@NonNull Context context) {
        new PermissionConfigUpdater().init(context);
    }

    private PermissionListLoader() {
    }

    private static class LoadTask extends AsyncTask<Void, Void, PermissionGroup> {
        /**
         * Held weakly so a pending task does not keep the context alive. If the context is
         * collected first, doInBackground returns null and the cache is left unchanged.
         */
        private final WeakReference<Context> contextRef;
        private final PermissionListLoader manager;

        @Override
        protected PermissionGroup doInBackground(Void... params) {
            PermissionGroup group = null;
            Context context = contextRef.get();
            if (context != null) {
                group = loadFromLocalFile(context);
                if (group == null) {
                    group = fetchFromServer(context);
                }
            }
            return group;
        }

        private PermissionGroup fetchFromServer(@NonNull Context context) {
            return PermissionUtils.loadPermissionGroup(context, DeviceConfig.getInstance(context).getConfigId());
        }

        @Override
        protected void onPostExecute(PermissionGroup permissionGroup) {
            // Null, missing or empty lists are ignored, so a failed load keeps any earlier cache.
            if (permissionGroup != null && permissionGroup.getPermissions() != null
                    && !permissionGroup.getPermissions().isEmpty()) {
                manager.cache = permissionGroup;
            }
        }

        private PermissionGroup loadFromLocalFile(Context context) {
            PermissionGroup group = null;
            // This is the same path that PermissionConfigDownloader writes to.
            File jsonFile = new File(PermissionUtils.getConfigDir(context) + File.separator
                    + PermissionConfigDownloader.CONFIG_FILE_NAME);
            if (jsonFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(jsonFile);
                    // Only FileNotFoundException is caught here, and the stream is closed on every
                    // path through the finally block.
                    group = PermissionConfigParser.parse(fis);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return group;
        }

        private LoadTask(PermissionListLoader manager, Context context) {
            this.manager = manager;
            contextRef = new WeakReference<>(context);
        }
    }
}
