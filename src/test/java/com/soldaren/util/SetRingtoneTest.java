package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;

/** A ring row's set button sets the ring as the phone's ringtone. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void ringRowSetButtonMakesTheRingTheRingtone() {
        RingToneMelnodexActivity main = AppSteps.startApp();
        View screen = AppSteps.playFirstRing(main);
        screen.findViewById(R.id.ring_item_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ringtone_set_call).performClick();
        dialog.findViewById(R.id.set_ring_ok).performClick();
        assertTrue(AppServer.await(() -> RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE) != null));

        ContentResolver resolver = main.getContentResolver();
        ShadowContentResolver.InsertStatement added = shadowOf(resolver).getInsertStatements().get(0);
        assertEquals("清晨的鸟鸣.mp3", added.getContentValues().getAsString(MediaStore.Audio.Media.DISPLAY_NAME));
        String ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE).toString();
        assertTrue(ringtone, ringtone.startsWith(added.getUri() + "/"));
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
    }
}
