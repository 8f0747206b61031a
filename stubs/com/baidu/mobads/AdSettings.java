// A stand-in for the Baidu Mobads (百度联盟) ad SDK, which no registry serves. Holds only what the app
// calls.
package com.baidu.mobads;

/**
 * Settings shared by all Baidu ads.
 */
public class AdSettings {

    private AdSettings() {
    }

    /**
     * Keywords that describe the app's content.
     */
    public static void setKey(String[] keywords) {
    }
}
