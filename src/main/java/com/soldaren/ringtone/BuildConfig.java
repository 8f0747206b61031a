package com.soldaren.ringtone;

public final class BuildConfig {
    public static final boolean IS_DEBUG = false;

    public static final String PACKAGE_NAME = "com.soldaren.ringdyd";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "dyd";

    public static final int VERSION_CODE = 60088600;
    public static final String VERSION_NAME = "8.8.60.0";

    public static final boolean IS_MOCK = false;

    public static final boolean IS_OFFICIAL = true;

    public static final boolean IS_BETA = false;

    public static final String BUILD_DATE = "2021-08-09";

    public static final boolean IS_TEST_SERVER = false;

    public static final boolean ENABLE_ADS = true;

    public static final boolean ENABLE_ANALYTICS = true;

    public static final boolean ENABLE_DEBUG_TOOLS = false;

    public static final boolean ENABLE_STRICT_MODE = false;

    public static final boolean ENABLE_PUSH = true;

    public static final boolean ENABLE_CALL_SHOW = true;
}
