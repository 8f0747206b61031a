// A stand-in for Umeng's online-config SDK (com.umeng.onlineconfig), which Umeng retired and no
// registry serves. Holds only what the app calls. There is no online-config service here, so every
// key answers as one the service has no value for: an empty string, which callers treat as "not
// set" and fall back to their defaults.
package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Reads parameters set in the online-config console.
 */
public class OnlineConfigAgent {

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
        return "";
    }
}
