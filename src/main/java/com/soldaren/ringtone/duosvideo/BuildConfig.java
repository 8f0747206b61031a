package com.soldaren.ringtone.duosvideo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.soldaren.ringtone.duosvideo";
    public static final String BUILD_TYPE = "release";
}
