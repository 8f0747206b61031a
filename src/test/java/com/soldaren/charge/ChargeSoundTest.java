package com.soldaren.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.charge.ChargeRingtoneActivity;

import ringserver.AppServer;
import ringserver.RingServer;

/** A charging sound chosen on the charging sounds screen plays when the phone is plugged in. */
@RunWith(RobolectricTestRunner.class)
public class ChargeSoundTest {

    @Test
    public void chosenChargingSoundIsStoredAndPlaysWhenPowerIsConnected() throws Exception {
        RingServer server = AppServer.start();
        ChargeRingtoneActivity charge = ChargeSteps.openChargeScreen(ChargeSteps.startApp());
        View page = charge.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(page).contains("充电叮咚")));
        ListView list = shownList(page);
        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        assertTrue(AppServer.await(() -> page.findViewById(R.id.ring_item_button8) != null
                && page.findViewById(R.id.ring_item_button8).isShown()));
        page.findViewById(R.id.ring_item_button8).performClick();

        String path = ChargeSteps.confirmTypeAndWaitForSetting(charge);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("充电叮咚", DuoChargeReceiver.getRingtoneName(app, ChargeRingtoneHelper.FLAG_CHARGE));
        assertEquals(null, DuoChargeReceiver.getRingtoneName(app, ChargeRingtoneHelper.FLAG_UNCHARGE));
        assertTrue(new File(path).length() > 0);
        assertTrue(server.audioServed().contains("/audio/1201.mp3"));

        ChargeSteps.runChargeService();
        ChargeSteps.power(Intent.ACTION_POWER_CONNECTED);
        MediaPlayer player = ChargeSteps.soundPlayer();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
    }

    private static ListView shownList(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
