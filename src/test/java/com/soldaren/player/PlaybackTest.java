package com.soldaren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.MainScreen;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.utils.SleepTimerManager;

import ringserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Before
    public void ringsLastThirtySeconds() {
        // Robolectric's MediaPlayer decodes nothing: each downloaded ring "plays" for 30 s of clock time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void closeMainScreen() {
        MainScreen.close();
    }

    @Test
    public void tappingARingPlaysItAndTheMiniPlayerShowsIt() throws Exception {
        RingToneMelnodexActivity main = MainScreen.start();
        ListView list = MainScreen.homeList(main, "1");
        PlayerService ps = MainScreen.tapRing(list, 2);

        assertEquals("海边的风", ps.getCurrentRingData().name);
        View bar = MainScreen.miniPlayer(main);
        assertTrue(AppServer.await(() -> bar.isShown()));
        assertEquals("海边的风", ((TextView) bar.findViewById(R.id.tv_play_controller_song_text)).getText().toString());
        assertTrue("the playing row opens its actions", AppServer.texts(list.getChildAt(2)).contains("设铃声"));
        assertFalse(AppServer.texts(list.getChildAt(1)).contains("设铃声"));
        AppServer.saveScreen(main.getWindow().getDecorView(), "target/mini-player.png");
    }

    @Test
    public void theFullPlayerOpensOnThePlayingRingAndFollowsIt() throws Exception {
        RingToneMelnodexActivity main = MainScreen.start();
        PlayerService ps = MainScreen.tapRing(MainScreen.homeList(main, "1"), 3);
        View bar = MainScreen.miniPlayer(main);
        AppServer.await(bar::isShown);
        bar.findViewById(R.id.tv_play_controller_song_text).performClick();

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DuoPlayerActivity.class.getName(), open.getComponent().getClassName());
        DuoPlayerActivity player = Robolectric.buildActivity(DuoPlayerActivity.class, open).setup().visible().get();
        TextView name = player.findViewById(R.id.smallRingName);
        assertEquals("Morning Bell", name.getText().toString());

        player.findViewById(R.id.nextButton).performClick();
        assertTrue(AppServer.await(() -> ps.getPlayState() == PlayerService.STATUS_PLAYING));
        assertEquals("夏夜萤火", ps.getCurrentRingData().name);
        assertTrue(AppServer.await(() -> "夏夜萤火".equals(name.getText().toString())));
        AppServer.saveScreen(player.getWindow().getDecorView(), "target/full-player.png");
    }

    @Test
    public void playModeDecidesWhatPlaysWhenARingEnds() {
        PlayerService ps = MainScreen.tapRing(MainScreen.homeList(MainScreen.start(), "1"), 1);
        ps.playPrevious();
        assertTrue(AppServer.await(() -> ps.getPlayState() == PlayerService.STATUS_PLAYING));
        assertEquals("in circle mode previous wraps to the last ring loaded", "秋叶", ps.getCurrentRingData().name);

        DuoPlayerActivity player = Robolectric.buildActivity(DuoPlayerActivity.class).setup().get();
        player.findViewById(R.id.playMode).performClick();
        assertEquals(PlayerService.PlayMode.one_circle, ps.getPlayMode());
        endRing();
        assertEquals("秋叶", ps.getCurrentRingData().name);
        assertEquals(24, ps.getCurrentIndex());
        assertTrue("the ring starts again", ps.getCurrentPosition() < 1000);

        player.findViewById(R.id.playMode).performClick();
        player.findViewById(R.id.playMode).performClick();
        assertEquals(PlayerService.PlayMode.circle, ps.getPlayMode());
        endRing();
        assertEquals("清晨的鸟鸣", ps.getCurrentRingData().name);
        assertEquals(PlayerService.STATUS_PLAYING, ps.getPlayState());
    }

    @Test
    public void theSleepTimerPausesPlaybackWhenItRunsOut() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20 * 60000, 0));
        PlayerService ps = MainScreen.tapRing(MainScreen.homeList(MainScreen.start(), "1"), 1);
        DuoPlayerActivity player = Robolectric.buildActivity(DuoPlayerActivity.class).setup().get();
        player.findViewById(R.id.playTiming).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fifteenButton).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(PlayerService.STATUS_PLAYING, ps.getPlayState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(PlayerService.STATUS_PAUSED, ps.getPlayState());
        assertEquals(SleepTimerManager.SleepTimerState.close, SleepTimerManager.getInstance().getState());
    }

    @Test
    public void mediaButtonsSkipAndToggle() {
        PlayerService ps = MainScreen.tapRing(MainScreen.homeList(MainScreen.start(), "1"), 1);
        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        assertTrue(AppServer.await(() -> ps.getPlayState() == PlayerService.STATUS_PLAYING
                && "海边的风".equals(ps.getCurrentRingData().name)));

        pressKey(KeyEvent.KEYCODE_HEADSETHOOK, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("one tap of the headset key pauses", PlayerService.STATUS_PAUSED, ps.getPlayState());
    }

    @Test
    public void aRingThatCannotBeCachedForAFullDiskSaysSo() {
        PlayerService ps = MainScreen.tapRing(MainScreen.homeList(MainScreen.start(), "1"), 1);
        // what DownloadManager reports when writing the cache file finds no space left (ERR_NO_SPACE)
        ps.onCacheProgress(ps.getCurrentSong(), -16);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerService.STATUS_ERROR, ps.getPlayState());
        assertEquals("存储空间不足，无法缓存铃声", ShadowToast.getTextOfLatestToast());
    }

    /** Lets the playing ring run to its end. */
    private static void endRing() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    private static void pressKey(int code, long heldMs) {
        long now = SystemClock.uptimeMillis();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0)));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now + heldMs, KeyEvent.ACTION_UP, code, 0)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
