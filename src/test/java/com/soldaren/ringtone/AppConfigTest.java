package com.soldaren.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.ServerConfig;

import ringserver.AppServer;
import ringserver.RingServer;

/** The server's config reaches ServerConfig at start, and a newer version is offered and installed. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private static final String SHARE_URL = "http://share.ringapp.example/share/new.php";

    @BeforeClass
    public static void startServer() throws Exception {
        RingServer server = AppServer.start();
        server.putConfig("update", "ver", "99.0.0", "url", "http://" + server.host() + "/update.apk");
        server.putConfig("share", "url", SHARE_URL);
    }

    @Test
    public void theConfigAnswerChangesServerConfigAndANewerVersionIsOffered() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        assertTrue(AppServer.await(() -> ServerConfig.getInstance().isCacheLoaded()));
        assertEquals(SHARE_URL, ServerConfig.getInstance().getString(ServerConfig.SHARE_URL));
        assertEquals("99.0.0", ServerConfig.getInstance().getString(ServerConfig.UPDATE_VERSION));

        // the main screen checks the config two seconds after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(AppServer.texts(offer.getWindow().getDecorView()).contains(main.getString(R.string.has_update_hint)));

        // accepted, the package downloads and goes to the installer through the app's FileProvider
        offer.findViewById(R.id.widget_dialog_positive).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] install = new Intent[1];
        assertTrue(AppServer.await(() -> (install[0] = app.getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction())));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.soldaren.ringdyd.fileprovider", install[0].getData().getAuthority());
        assertEquals("update.apk", install[0].getData().getLastPathSegment());
    }
}
