/*
 * Holds the process-wide call-show switches and keeps them in step with a cached JSON file in the
 * app's files directory. refresh starts a background load only when none is pending and the cache
 * is missing, stale or has no known lifetime. The task reads the file, or fetches and writes a new
 * copy, and parses the JSON into a separate instance. onPostExecute then copies that instance onto
 * the singleton on the main thread. The switches default to true and are volatile, so any thread
 * reads the latest values.
 */
package com.soldaren.callshow.f;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Non-null while a load is pending; refresh ignores calls until copyFrom clears it.
     */
    private ConfigLoadTask loadTask;
    /**
     * Cache lifetime in seconds from the last parsed config; zero means not yet known and forces a
     * load.
     */
    private long validSeconds;
    private final String configFileName = "callshow.config";
    private volatile boolean notifyEnabled = true;
    private volatile boolean filterEnabled = true;

    public static ConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Always clears the pending task first so a later refresh can run; a null result, meaning the
     * cache was still fresh, keeps the current values.
     */
    private void copyFrom(@Nullable ConfigManager config) {
        loadTask = null;

        if (null == config) {
            return;
        }

        filterEnabled = config.filterEnabled;
        notifyEnabled = config.notifyEnabled;
        validSeconds = config.validSeconds;
    }

    private ConfigManager(){
    }

    public void refresh(Context context) {
        if (null == context) {
            return;
        }

        if (null != loadTask) {
            return;
        }

        File configFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + configFileName);
        // The age is truncated to whole seconds: with validSeconds 3600, a file 3600.9 s old gives
        // 3600, which is not greater, so no load starts; at 3601 s one does.
        if (validSeconds == 0 ||
                !configFile.exists() ||
                (System.currentTimeMillis() - configFile.lastModified()) / 1000 > validSeconds) {

            loadTask = new ConfigLoadTask();
            loadTask.execute(configFile);
        }
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    class ConfigLoadTask extends AsyncTask<File, Void, ConfigManager> {

        /**
         * Reads the whole file in 2048-byte chunks and decodes it with the platform default
         * charset; read errors are logged and parsing is skipped.
         */
        private void readConfig(File file, ConfigManager config) {
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            //写入相应的字符数组
            try {
                fis = new FileInputStream(file);
                baos = new ByteArrayOutputStream();
                int len = 0;
                byte[] buffer = new byte[2048];
                //循环写入
                while((len = fis.read(buffer)) != -1){
                    baos.write(buffer, 0, len);
                }
                baos.flush();
                parseConfig(baos.toString(), config);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != baos) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Parses before writing, so the instance holds the new values even if the write fails; an
         * empty fetch returns early and leaves the file unchanged.
         */
        private void writeDefaultConfig(File file, ConfigManager config) {
            String result = null;
            FileOutputStream fos = null;

            try {
                result = CallConfigFetcher.fetchCallConfig();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                parseConfig(result, config);
                fos = new FileOutputStream(file);
                fos.write(result.getBytes());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void parseConfig(String cfg, ConfigManager config) {
            try {
                JSONObject obj = new JSONObject(cfg);
                // Missing keys give a zero lifetime and enabled switches; malformed JSON is logged
                // and leaves the instance's values unchanged.
                config.validSeconds = obj.optLong("validTime", 0);
                config.notifyEnabled = obj.optBoolean("notifyEnable", true);
                config.filterEnabled = obj.optBoolean("filterEnable", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ConfigManager doInBackground(File... files) {
            File file = files[0];
            ConfigManager config = new ConfigManager();
            if (!file.exists()) {
                writeDefaultConfig(file, config);
            } else {
                if (validSeconds == 0) {
                    readConfig(file, config);
                    if ((System.currentTimeMillis() - file.lastModified()) / 1000 > config.validSeconds) {
                        writeDefaultConfig(file, config);
                    }
                } else {
                    if ((System.currentTimeMillis() - file.lastModified()) / 1000 > validSeconds) {
                        writeDefaultConfig(file, config);
                    } else {
                        return null;
                    }
                }
            }
            return config;
        }

        @Override
        protected void onPostExecute(ConfigManager cfg) {
            super.onPostExecute(cfg);
            copyFrom(cfg);
        }
    }

    private static class SingletonHolder {
        private static ConfigManager instance = new ConfigManager();
    }
}
