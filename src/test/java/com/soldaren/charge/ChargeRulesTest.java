package com.soldaren.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.charge.MyChargeRingtoneActivity;

import ringserver.AppServer;

/** Charging rules: how long a charging sound plays, the per-event and master switches, unplugging. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRulesTest {
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Before
    public void chargeServiceRuns() {
        // sounds a minute long: only the app's own limits end them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app = RuntimeEnvironment.getApplication();
        ChargeSteps.runChargeService();
    }

    /** Stores a sound file for the events, as the charge helper does once it has the file. */
    private String setSound(String name, int events) throws Exception {
        File file = new File(app.getFilesDir(), name + ".mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        DuoChargeReceiver.setChargeRingtone(app, file.getPath(), name, events, false, 0f);
        return file.getPath();
    }

    private static MediaPlayer playing(String path) {
        MediaPlayer player = ChargeSteps.soundPlayer();
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        return player;
    }

    @Test
    public void chargingSoundStopsAfterFifteenSeconds() throws Exception {
        String path = setSound("叮", ChargeRingtoneHelper.FLAG_CHARGE);
        ChargeSteps.power(Intent.ACTION_POWER_CONNECTED);
        MediaPlayer player = playing(path);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertSame(player, playing(path));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ChargeSteps.soundPlayer());
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void switchesOnTheMyChargePageSilenceTheirEvent() throws Exception {
        String path = setSound("叮", ChargeRingtoneHelper.FLAG_CHARGE);
        MyChargeRingtoneActivity page = Robolectric.buildActivity(MyChargeRingtoneActivity.class).setup().get();
        assertEquals("叮", ((TextView) page.findViewById(R.id.connectRingName)).getText().toString());

        page.findViewById(R.id.connectSwitch).performClick();
        ChargeSteps.power(Intent.ACTION_POWER_CONNECTED);
        assertNull(ChargeSteps.soundPlayer());

        page.findViewById(R.id.connectSwitch).performClick();
        page.findViewById(R.id.chargeSwitchButton).performClick();
        ChargeSteps.power(Intent.ACTION_POWER_CONNECTED);
        assertNull(ChargeSteps.soundPlayer());

        page.findViewById(R.id.chargeSwitchButton).performClick();
        ChargeSteps.power(Intent.ACTION_POWER_CONNECTED);
        playing(path);
    }

    @Test
    public void unpluggingStopsTheChargingSoundAndPlaysTheUnplugSoundIfOneIsSet() throws Exception {
        String plugged = setSound("叮", ChargeRingtoneHelper.FLAG_CHARGE);
        String unplugged = setSound("咚", ChargeRingtoneHelper.FLAG_UNCHARGE);
        ChargeSteps.power(Intent.ACTION_POWER_CONNECTED);
        MediaPlayer first = playing(plugged);
        ChargeSteps.power(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(State.END, shadowOf(first).getState());
        playing(unplugged);

        DuoChargeReceiver.setTypeEnabled(app, ChargeRingtoneHelper.FLAG_UNCHARGE, false);
        ChargeSteps.power(Intent.ACTION_POWER_CONNECTED);
        MediaPlayer second = playing(plugged);
        ChargeSteps.power(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(State.END, shadowOf(second).getState());
        assertNull(ChargeSteps.soundPlayer());
    }
}
