package com.soldaren.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;

/** A video page's "same ring" button lists the videos made with that video's ring. */
@RunWith(RobolectricTestRunner.class)
public class SameRingVideoTest {

    @Test
    public void sameRingListShowsTheVideosOfThatRingAndPlaysThem() throws Exception {
        AppServer.start();
        RingToneMelnodexActivity main = AppServer.launch(null);
        VideoPlayActivity play = VideoPages.openFirstVideo(main);
        View page = play.getWindow().getDecorView();
        VideoPages.showSurface(page);

        VideoPages.showing(page, R.id.item_record_video_btn).performClick();
        Intent open = shadowOf(play).getNextStartedActivity();
        assertEquals(SameRingVideoActivity.class.getName(), open.getComponent().getClassName());
        SameRingVideoActivity same = Robolectric.buildActivity(SameRingVideoActivity.class, open).setup().get();
        View list = same.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(list).contains("3个同款")));
        String shown = AppServer.texts(list);
        assertTrue(shown.contains("林间小路") && shown.contains("山间清泉") && shown.contains("清晨跑步"));
        assertFalse(shown.contains("海边的风 日落"));

        VideoPages.row(list, R.id.recyclerView, 1).performClick();
        Intent player = shadowOf(same).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("select_pos", -1));
        assertEquals("same_ring_video", player.getStringExtra("from"));
    }
}
