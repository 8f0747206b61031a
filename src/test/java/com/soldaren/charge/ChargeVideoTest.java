package com.soldaren.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.charge.ChargeRingtoneActivity;
import com.soldaren.ui.video.VideoPlayActivity;

import ringserver.AppServer;
import ringserver.RingServer;

/** A charging video shows over the screen when the phone is plugged in and goes when it is unplugged. */
@RunWith(RobolectricTestRunner.class)
public class ChargeVideoTest {

    @Test
    public void chosenChargingVideoShowsOnPowerConnectedAndADisconnectStopsIt() throws Exception {
        RingServer server = AppServer.start();
        ChargeRingtoneActivity charge = ChargeSteps.openChargeScreen(ChargeSteps.startApp());
        View page = charge.getWindow().getDecorView();
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertTrue(AppServer.await(() -> AppServer.texts(page).contains("充电 能量球")));
        RecyclerView videos = page.findViewById(R.id.fragment_video_home_rv);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(charge).getNextStartedActivityForResult().intent;
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        ChargeSteps.find(play.getWindow().getDecorView(), RecyclerView.class)
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_video_charge_btn).performClick();

        String path = ChargeSteps.confirmTypeAndWaitForSetting(play);
        assertTrue(path.endsWith(".mp4"));

        ChargeSteps.runChargeService();
        assertNull(ChargeSteps.shownVideo());
        ChargeSteps.power(Intent.ACTION_POWER_CONNECTED);
        ChargeVideoView video = ChargeSteps.shownVideo();
        assertNotNull(video);
        MediaPlayer player = ChargeSteps.showSurface(video);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());

        ChargeSteps.power(Intent.ACTION_POWER_DISCONNECTED);
        assertNull(ChargeSteps.shownVideo());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
    }
}
