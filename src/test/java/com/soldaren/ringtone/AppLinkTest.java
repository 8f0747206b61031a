package com.soldaren.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.ui.search.SearchActivity;

import app.core.base.log.Logger;
import ringserver.AppServer;

/** Links and pushes that start the app reach their handlers on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static Intent launcher() {
        return new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
    }

    @Test
    public void aSharedSetRingLinkPlaysTheRing() {
        String params = "{\"rid\":\"1003\",\"name\":\"Morning Bell\",\"artist\":\"Ann Lee\"}";
        Intent link = launcher().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("ddapp://ring?action=setring&params=" + Uri.encode(params)));
        AppServer.launch(link);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        RingData playing = PlayerServiceManager.getInstance().getPlayerService().getCurrentRingData();
        assertNotNull(playing);
        assertEquals("1003", playing.rid);
        assertEquals("Morning Bell", playing.name);
    }

    @Test
    public void copiedTextThatIsNoLinkStaysOutOfTheLogInDebugMode() {
        // debug mode, as the search box's debug code turns it on, keeps every log line
        Logger.debugEnabled = true;
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "password 1234"));
        AppServer.launch(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("password 1234")));
        assertEquals("password 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aSearchPushOpensSearchWithItsWord() {
        Intent push = launcher().putExtra("action", "ddpush").putExtra("type", "search").putExtra("para", "风");
        RingToneMelnodexActivity main = AppServer.launch(push);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("风", opened.getStringExtra("key"));
    }
}
