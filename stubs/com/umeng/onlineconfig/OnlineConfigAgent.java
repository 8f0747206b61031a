// A stand-in for Umeng's online-config SDK (com.umeng.onlineconfig), which Umeng retired and no
// registry serves. Holds only what the app calls. There is no online-config service here: the
// values the console would set are read from the settings file online_config.properties in the
// app's files folder (key=value lines, UTF-8). A key the file lacks, or no file, answers as one
// the service has no value for: an empty string, which callers treat as "not set" and fall back
// to their defaults.
package com.umeng.onlineconfig;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads parameters set in the online-config console.
 */
public class OnlineConfigAgent {
    /** The settings file, in the app's files folder. */
    public static final String SETTINGS_FILE = "online_config.properties";

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /**
     * The value of key, or "" when the service has none (never null).
     */
    public String getConfigParams(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        Properties values = new Properties();
        File file = new File(context.getFilesDir(), SETTINGS_FILE);
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            values.load(in);
        } catch (IOException e) {
            return "";
        }
        return values.getProperty(key, "");
    }
}
