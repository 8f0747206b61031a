package com.soldaren.core.permissioncompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import com.soldaren.core.permissioncompat.auto.AutoFixPermissionActivity;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;

/**
 * The call-show flows' PermissionManager.openAutoFix, with no accessibility service, opens
 * the permission fix screen; its rows show what the checkers say, and a permission granted in its
 * settings page moves its row to the opened ones.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFixScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** From the app's main screen: openAutoFix, AutoFixPermissionActivity, the fix screen. */
    static PermissionFixActivity openFixScreen(RingToneMelnodexActivity main, PermissionManager.ResultCallback callback) {
        PermissionManager.getInstance().openAutoFix(main, callback);
        Intent autoFix = shadowOf(main).getNextStartedActivity();
        Activity auto = Robolectric.buildActivity(AutoFixPermissionActivity.class, autoFix).setup().get();
        Intent fix = shadowOf(auto).getNextStartedActivity();
        assertEquals(PermissionFixActivity.class.getName(), fix.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionFixActivity.class, fix).setup().get();
    }

    /** The row whose title is title: its state text, after clicking it when click is set. */
    static String row(Activity fix, String title, boolean click) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fix.findViewById(R.id.viewContain);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView name = item.findViewById(R.id.permissionTitle);
            if (name != null && title.contentEquals(name.getText())) {
                if (click) {
                    item.findViewById(R.id.clickView).performClick();
                }
                return ((TextView) item.findViewById(R.id.checkedState)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void fixScreenShowsTheCheckersStatusesAndARowMovesWhenGranted() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        PermissionFixActivity fix = openFixScreen(main, ok -> { });

        // overlay and notification access are off on this phone, ringtone writing and auto start on
        assertEquals("未开启", row(fix, "展示来电视频", false));
        assertEquals("未开启", row(fix, "读取来电通知", false));
        assertEquals("已开启", row(fix, "修改手机铃声", false));
        assertEquals("已开启", row(fix, "允许应用自启动", false));
        assertTrue(AppServer.texts(fix.getWindow().getDecorView()).contains("2项权限未开启"));

        row(fix, "展示来电视频", true);
        Intent settings = shadowOf(fix).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + fix.getPackageName(), settings.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(fix).receiveResult(settings, Activity.RESULT_CANCELED, null);

        assertEquals("已开启", row(fix, "展示来电视频", false));
        assertTrue(AppServer.texts(fix.getWindow().getDecorView()).contains("1项权限未开启"));
    }
}
