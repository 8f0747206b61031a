package com.soldaren.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.ServerConfig;

import ringserver.AppServer;

/**
 * The quit ad: the dialog back opens on the main screen shows the ad SDK's ad of the quit slot;
 * with the splash ad switched off the launcher shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitAdTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start().putConfig("splash_ad", "enable", "false");
    }

    @Test
    public void theQuitDialogShowsItsAd() {
        assertTrue(AppServer.await(() -> ServerConfig.getInstance().isCacheLoaded()));
        RingToneMelnodexActivity main = AppServer.launch(null);
        // the splash ad is switched off: the launcher went on to the main screen with no ad
        assertFalse(AppServer.texts(AppServer.launcher().getWindow().getDecorView()).contains("Ad "));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof QuitAdDialog);
        // the server's quit_ad type is Baidu's; the stand-in's ad names the slot asked for
        String ad = "Ad " + ServerConfig.getInstance().getString("baidu_ad_quit_ad_id");
        TextView tips = quit.findViewById(R.id.tips);
        assertTrue(AppServer.await(() -> ad.equals(tips.getText().toString())));
        assertEquals(View.VISIBLE, quit.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.VISIBLE, quit.findViewById(R.id.btn_down_apk).getVisibility());
    }
}
