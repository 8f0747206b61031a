package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.concern.RingList;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.video.VideoPages;
import com.soldaren.ui.video.VideoPlayActivity;

import ringserver.AppServer;

/**
 * Sharing a ring from a list, or a video from its page, hands its link on to Android's share
 * intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void sharingARingOrAVideoToAPlatformStartsTheShareIntentWithItsLink() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        RingList list = new RingList(ListType.LIST_TYPE.list_ring_normal, "1", false, "");
        list.retrieveData();
        assertTrue(AppServer.await(() -> list.size() > 0));
        RingData ring = list.get(0);

        ShareHelper.getInstance().showRingShareBoardFrom(main, ring, "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.util_share_weixin).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = ServerConfig.getInstance().getString("share_url") + "?ddsid=" + ring.rid + "&ddsrc=WEIXIN";
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        VideoPlayActivity play = VideoPages.openFirstVideo(main);
        VideoPages.showing(play.getWindow().getDecorView(), R.id.item_video_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.util_share_weixin).performClick();
        String text = shadowOf(play).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        String videoLink = ServerConfig.getInstance().getString("share_video_url") + "?ddsid=2001&ddsrc=WEIXIN";
        assertTrue(text, text.contains(videoLink) && text.endsWith("&type=Vring"));
    }
}
