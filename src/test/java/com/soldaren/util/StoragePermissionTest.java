package com.soldaren.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.EmptyListener;

/** Storage granted through the app's request tells the lists waiting on OBSERVER_PERMISSION to read again. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {

    @Test
    public void grantedStorageRequestNotifiesTheWaitingLists() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] heard = {false};
        boolean[] granted = {false};
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_PERMISSION, new EmptyListener() {
            @Override
            public void onGetStoragePermission() {
                heard[0] = true;
            }
        });
        PermissionHelper.requestStoragePermission(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                granted[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.getFragmentManager().findFragmentByTag("PermissionHelper").onRequestPermissionsResult(0x5701, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(granted[0]);
        assertTrue(heard[0]);
    }
}
