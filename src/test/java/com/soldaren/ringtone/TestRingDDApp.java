package com.soldaren.ringtone;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * RingDDApp on a phone whose external storage is mounted, as on any device the app runs on
 * (Robolectric starts with it "removed"). robolectric.properties makes this the tests' Application.
 */
public class TestRingDDApp extends RingDDApp {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
