package com.soldaren.core.permissioncompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soldaren.core.permissioncompat.guide.PermissionGuideActivity;

import ringserver.AppServer;

/** Opening a permission from the fix screen shows the "turn on this switch" guide over its settings page. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void guideShowsOverTheSettingsPage() {
        PermissionFixActivity fix = PermissionFixScreenTest.openFixScreen(AppServer.launch(null), ok -> { });
        PermissionFixScreenTest.row(fix, "读取来电通知", true);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(fix).getNextStartedActivity().getAction());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        PermissionGuideActivity shown = Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup().get();
        assertFalse(shown.isFinishing());
        assertTrue(AppServer.texts(shown.getWindow().getDecorView()).contains("找到并开启“通知使用”"));
    }
}
