package com.soldaren.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.util.ServerConfig;

import ringserver.AppServer;

/**
 * The README's start command: the launcher, consent, the splash ad, the main screen
 * with its tabs and the home tab's list from the server stand-in. -Dringdd.start.data=URI and
 * -Dringdd.start.extras=key=value,key=value start it as a link or a push would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void startGoesThroughConsentToTheMainScreenWithItsTabs() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        String data = System.getProperty("ringdd.start.data", "");
        if (!data.isEmpty()) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        for (String pair : System.getProperty("ringdd.start.extras", "").split(",")) {
            if (pair.contains("=")) {
                launch.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent);
        // the server's config, which allows ads, comes in while the terms are read
        assertTrue(AppServer.await(() -> ServerConfig.getInstance().isCacheLoaded()));
        consent.findViewById(R.id.sureButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the ad SDK's splash ad of the splash slot shows first, then the main screen starts
        String ad = "Ad " + ServerConfig.getInstance().getString("tt_ad2_splash_id");
        assertTrue(AppServer.texts(welcome.getWindow().getDecorView()).contains(ad));
        assertFalse(welcome.isFinishing());

        Intent next = AppServer.afterSplash(welcome);
        assertEquals(RingToneMelnodexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Robolectric binds services only to binders it is given: hand it the real player service's.
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(welcome, PlayerService.class), player.onBind(new Intent(welcome, PlayerService.class)));
        RingToneMelnodexActivity main = Robolectric.buildActivity(RingToneMelnodexActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.vPager);
        assertTrue(pager.getAdapter().getCount() >= 3);
        assertNotNull(main.findViewById(R.id.navi_group));
        View screen = main.getWindow().getDecorView();
        boolean shown = AppServer.await(() -> AppServer.texts(screen).contains("清晨的鸟鸣"));
        System.out.println("--- the main screen shows ---\n" + AppServer.texts(screen));
        // links and pushes are handled a second after the screen starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent opened = shadowOf(main).peekNextStartedActivity();
        if (opened != null) {
            System.out.println("--- and it opened --- " + opened);
        }
        AppServer.saveScreen(screen, "target/main-screen.png");
        System.out.println("--- saved as target/main-screen.png");
        assertTrue(shown);
    }
}
