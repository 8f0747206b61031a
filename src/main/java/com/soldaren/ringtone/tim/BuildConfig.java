package com.soldaren.ringtone.tim;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldaren.ringtone.tim";
  public static final String BUILD_TYPE = "release";
}
