package com.soldaren.callshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldaren.callshow.PhoneSetup;
import com.soldaren.callshow.R;
import com.soldaren.callshow.widget.CallBounceButton;
import com.soldaren.ui.video.VideoPages;

import ringserver.AppServer;
import ringserver.RingServer;

/**
 * The overlay's slide button answers (up) and rejects (down) through TelecomManager, the
 * path the app picks on SDK 35; the after-call card tells an answered call from a rejected one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneSetup.Telephony.class, PhoneSetup.Telecom.class})
public class AnswerRejectTest {

    private static CallLogNotify cardAfter(int... states) {
        for (int state : states) {
            PhoneSetup.callState(state, null);
        }
        assertTrue(VideoPages.await(() -> PhoneSetup.windows(CallLogNotify.class).size() == 1));
        return PhoneSetup.windows(CallLogNotify.class).get(0);
    }

    private static int icon(CallLogNotify card) {
        return shadowOf(((ImageView) card.findViewById(R.id.logTag)).getDrawable()).getCreatedFromResId();
    }

    private static CallBounceButton ringAndFindButton() {
        PhoneSetup.ring("13800138000");
        assertTrue(VideoPages.await(() -> PhoneSetup.windows(CallShowView.class).size() == 1
                && VideoPages.find(PhoneSetup.windows(CallShowView.class).get(0), CallBounceButton.class) != null));
        return VideoPages.find(PhoneSetup.windows(CallShowView.class).get(0), CallBounceButton.class);
    }

    @Test
    public void slidingUpAnswersAndSlidingDownRejectsTheCall() throws Exception {
        RingServer server = AppServer.start();
        PhoneSetup.grantCallShow();
        AppServer.launch(null);
        PhoneSetup.setGlobalVideo("http://" + server.host() + "/video/2002.mp4");

        // up: answered, the overlay goes at once; after the talk the card says answered
        PhoneSetup.drag(ringAndFindButton(), -400);
        assertEquals(Arrays.asList("accept"), PhoneSetup.Telecom.calls);
        assertTrue(PhoneSetup.windows(CallShowView.class).isEmpty());
        CallLogNotify card = cardAfter(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
        assertEquals(R.drawable.callshow_ic_call_log_accept, icon(card));

        // down: the call is ended; idle leaves the card for a rejected call, not a missed one
        PhoneSetup.drag(ringAndFindButton(), 400);
        assertEquals(Arrays.asList("accept", "end"), PhoneSetup.Telecom.calls);
        card = cardAfter(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(R.drawable.callshow_ic_call_log_state_reject, icon(card));
    }
}
