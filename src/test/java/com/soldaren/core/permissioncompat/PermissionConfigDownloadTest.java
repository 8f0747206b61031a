package com.soldaren.core.permissioncompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;
import com.soldaren.core.permissioncompat.util.PermissionUtils;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;

/**
 * At the app's start the permission config is downloaded from the server (device table, then
 * this phone's list); the downloaded list replaces the built-in one on the fix screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionConfigDownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static boolean hasType(List<PermissionBean> items, int type) {
        if (items != null) {
            for (PermissionBean item : items) {
                if (item.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void downloadedConfigChangesTheList() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        Application app = RuntimeEnvironment.getApplication();
        // lock-screen display (32) is only in the server's list for this phone, not the built-in one
        assertFalse(hasType(PermissionUtils.loadPermissionGroup(app, 902).getPermissions(), 32));
        assertTrue(AppServer.await(() -> hasType(PermissionListLoader.getInstance().getPermissionList(app), 32)));

        PermissionFixActivity fix = PermissionFixScreenTest.openFixScreen(main, ok -> { });
        assertEquals("已开启", PermissionFixScreenTest.row(fix, "锁屏时显示来电视频", false));
    }
}
