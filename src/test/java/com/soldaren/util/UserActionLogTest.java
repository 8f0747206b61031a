package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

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

import ringserver.AdsActions;
import ringserver.AppServer;

/** A user's action reaches the app server's log with its values: the ring, the action and the list. */
@RunWith(RobolectricTestRunner.class)
public class UserActionLogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aSharedRingIsLoggedWithTheRingTheActionAndTheList() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        RingList list = new RingList(ListType.LIST_TYPE.list_ring_normal, "2", false, "");
        list.retrieveData();
        assertTrue(AppServer.await(() -> list.size() > 0));
        RingData ring = list.get(0);

        ShareHelper.getInstance().showRingShareBoardFrom(main, ring, "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.util_share_qq).performClick();

        assertTrue(AppServer.await(() -> !AdsActions.actionLogs().isEmpty()));
        Map<String, String> log = AdsActions.actionLogs().get(0);
        assertEquals(ring.rid, log.get("rid"));
        // action 5: shared
        assertEquals("5", log.get("setring"));
        assertEquals("2", log.get("from"));
    }
}
