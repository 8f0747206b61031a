package com.soldaren.core.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import com.soldaren.callshow.CallShowNotificationListenerService;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.core.permissioncompat.auto.AutoFixPermissionActivity;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;

/**
 * With the app's accessibility service on, openAutoFix walks the permissions: it opens each
 * missing one's settings page, and on the page's accessibility event clicks the configured switch
 * unless it is already on; when all are granted the caller hears so.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoFixFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** A settings page: a clickable row holding the label and its switch. */
    private static AccessibilityNodeInfo page(String label, boolean on) {
        AccessibilityNodeInfo row = AccessibilityNodeInfo.obtain();
        row.setClassName("android.widget.LinearLayout");
        row.setClickable(true);
        AccessibilityNodeInfo text = AccessibilityNodeInfo.obtain();
        text.setText(label);
        AccessibilityNodeInfo toggle = AccessibilityNodeInfo.obtain();
        toggle.setClassName("android.widget.Switch");
        toggle.setCheckable(true);
        toggle.setChecked(on);
        shadowOf(row).addChild(text);
        shadowOf(row).addChild(toggle);
        return row;
    }

    private static String awaitPage(Activity from, String action) {
        String[] seen = {null};
        AppServer.await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) {
                seen[0] = action;
            }
            return seen[0] != null;
        });
        return seen[0];
    }

    @Test
    public void autoFixClicksTheSwitchesOnAccessibilityEvents() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, AccessibilityServiceImpl.class).flattenToString());
        AccessibilityServiceImpl service = Robolectric.buildService(AccessibilityServiceImpl.class).create().get();
        service.onServiceConnected();

        Boolean[] result = {null};
        PermissionManager.getInstance().openAutoFix(main, ok -> result[0] = ok);
        Activity auto = Robolectric.buildActivity(AutoFixPermissionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // first missing permission: the overlay page; its switch is off, so the row is clicked
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, awaitPage(auto, Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        AccessibilityNodeInfo overlay = page("允许显示在其他应用的上层", false);
        shadowOf(service).setRootInActiveWindow(overlay);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertTrue(shadowOf(overlay).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));

        // granted: on to notification access; there the app's switch is already on, nothing is clicked
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, awaitPage(auto, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        AccessibilityNodeInfo listener = page("铃声多多", true);
        shadowOf(service).setRootInActiveWindow(listener);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertFalse(shadowOf(listener).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationListenerAccessGranted(new ComponentName(app, CallShowNotificationListenerService.class), true);
        assertTrue(AppServer.await(() -> result[0] != null));
        assertTrue(result[0]);
        assertTrue(auto.isFinishing());
    }
}
