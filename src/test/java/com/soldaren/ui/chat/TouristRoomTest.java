package com.soldaren.ui.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.chat.v2.RingChatV2Activity;
import com.soldaren.ui.video.VideoPages;
import com.soldaren.util.PlayerServiceManager;
import com.tencent.imsdk.v2.TIMServer;

import java.time.Duration;

import ringserver.AppServer;

/** A chat room for a logged-out user: the room's messages reach the tourist view by polling the server. */
@RunWith(RobolectricTestRunner.class)
public class TouristRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void touristSeesTheRoomsMessagesPolled() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        RingToneMelnodexActivity main = AppServer.launch(null);
        MideRexInfo room = ChatRoomTest.rooms().get(1);
        // members of the room talk in it
        TIMServer.sendGroupText(room.getRoomId(), "duoduo502", "晚上好");
        TIMServer.sendGroupText(room.getRoomId(), "duoduo503", "海浪声真好听");

        RingChatV2Activity.start(main, room);
        Intent intent = shadowOf(main).getNextStartedActivity();
        RingChatV2Activity screen = Robolectric.buildActivity(RingChatV2Activity.class, intent).setup().get();
        View tourist = screen.findViewById(R.id.touristContainer);
        // the messages come in one by one as time passes, in the order they were sent: the newest
        // at the bottom
        assertTrue(AppServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            String shown = AppServer.texts(tourist);
            return shown.contains("晚上好") && shown.contains("海浪声真好听");
        }));
        assertTrue(VideoPages.rowShowing(tourist, "晚上好").getTop() < VideoPages.rowShowing(tourist, "海浪声真好听").getTop());
        // and its radio plays the room's rings for the tourist too
        assertTrue(AppServer.await(() -> PlayerServiceManager.getInstance().getPlayerService().getCurrentList() != null
                && "radio_3002".equals(PlayerServiceManager.getInstance().getPlayerService().getCurrentList().getListId())));
    }
}
