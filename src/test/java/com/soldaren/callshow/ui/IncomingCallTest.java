package com.soldaren.callshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.soldaren.callshow.PhoneSetup;
import com.soldaren.callshow.R;
import com.soldaren.ui.video.VideoPages;

import ringserver.AppServer;
import ringserver.RingServer;

/**
 * A ringing phone shows the call-show overlay with the caller's name from the contacts and the
 * chosen video; idle removes it and posts the after-call card (missed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneSetup.Telephony.class)
public class IncomingCallTest {

    @Test
    public void aRingingCallShowsTheOverlayAndIdleLeavesTheMissedCallCard() throws Exception {
        RingServer server = AppServer.start();
        PhoneSetup.grantCallShow();
        PhoneSetup.addContact("张三", "13800138000");
        AppServer.launch(null);
        String video = PhoneSetup.setGlobalVideo("http://" + server.host() + "/video/2002.mp4");
        List<String> played = VideoPages.playedSources();

        PhoneSetup.ring("13800138000");
        assertTrue(VideoPages.await(() -> PhoneSetup.windows(CallShowView.class).size() == 1));
        CallShowView overlay = PhoneSetup.windows(CallShowView.class).get(0);
        assertTrue(VideoPages.await(() -> AppServer.texts(overlay).contains("张三")));
        VideoPages.showSurface(overlay);
        assertTrue(VideoPages.await(() -> played.contains(video)));
        // Robolectric's software canvas paints a TextureView white (no GPU): the PNG leaves it out
        TextureView texture = VideoPages.find(overlay, TextureView.class);
        texture.setVisibility(View.INVISIBLE);
        AppServer.saveScreen(overlay, "target/call-show-overlay.png");
        texture.setVisibility(View.VISIBLE);

        PhoneSetup.callState(TelephonyManager.CALL_STATE_IDLE, "13800138000");
        assertTrue(VideoPages.await(() -> PhoneSetup.windows(CallShowView.class).isEmpty()));
        assertTrue(VideoPages.await(() -> PhoneSetup.windows(CallLogNotify.class).size() == 1));
        CallLogNotify card = PhoneSetup.windows(CallLogNotify.class).get(0);
        assertTrue(VideoPages.await(() -> AppServer.texts(card).contains("张三")));
        assertEquals(R.drawable.callshow_ic_call_log_missed,
                shadowOf(((ImageView) card.findViewById(R.id.logTag)).getDrawable()).getCreatedFromResId());
    }
}
