package com.soldaren.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;
import ringserver.RingServer;

/** The main screen's video tab lists the server's videos and plays one full-screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {

    @Test
    public void videoTabListsTheServersVideosAndPlaysOneFullScreen() throws Exception {
        RingServer server = AppServer.start();
        List<String> played = VideoPages.playedSources();
        RingToneMelnodexActivity main = AppServer.launch(null);
        main.findViewById(R.id.buttonThree).performClick();
        View screen = main.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("林间小路")));
        assertTrue(AppServer.texts(screen).contains("海边的风 日落"));
        assertTrue(server.requests().contains("listVideos"));

        VideoPages.row(screen, R.id.fragment_video_home_rv, 1).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoPlayActivity.class.getName(), open.intent.getComponent().getClassName());
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, open.intent).setup().get();
        View page = play.getWindow().getDecorView();
        assertTrue(AppServer.texts(page).contains("@吴雨"));
        VideoPages.showSurface(page);
        // the page plays the video itself, not the sound of its ring
        assertTrue(AppServer.await(() -> played.contains("http://" + server.host() + "/video/2002.mp4")));

        VideoPages.showing(page, R.id.item_video_back).performClick();
        ShadowActivity shadowPlay = shadowOf(play);
        assertEquals(VideoPlayActivity.RESULT_POSITION, shadowPlay.getResultCode());
        assertEquals(1, shadowPlay.getResultIntent().getIntExtra("select_pos", -1));
    }

    @Test
    public void withAdsTheLastVideoShowsAfterTheAdWhenTheListEndsAtTheAdSlot() throws Exception {
        AppServer.start();
        // opened at the 4th of the list's 8 videos, the first ad takes slot 5 + 3 = 8: row 7
        VideoPlayActivity play = VideoPages.openVideo(AppServer.launch(null), 3);
        RecyclerView pages = play.findViewById(R.id.videoPlayRecyclerView);
        pages.scrollToPosition(7);
        assertTrue(AppServer.await(() -> AppServer.texts(pages).contains("点击查看详情 >>")));
        // the 8th video follows the ad
        pages.scrollToPosition(pages.getAdapter().getItemCount() - 1);
        assertTrue(AppServer.await(() -> AppServer.texts(pages).contains("Morning Bell 咖啡")));
    }
}
