package com.soldaren.callshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soldaren.callshow.model.CallShowInfo;
import com.soldaren.callshow.ui.VideoRingView;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.video.VideoPages;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.ui.video.callshow.ContactsSelectActivity;

import ringserver.AppServer;

/** A video page's call-show button sets its video as the call show for all contacts, then for one. */
@RunWith(RobolectricTestRunner.class)
public class CallShowSetTest {

    /** The set task waits its turn on AsyncTask's one background thread: give a loaded machine 30 s. */
    private static boolean awaitSet(BooleanSupplier stored) {
        return VideoPages.await(stored) || VideoPages.await(stored) || VideoPages.await(stored);
    }

    @Test
    public void aVideosCallShowButtonSetsItForAllContactsThenForOne() throws Exception {
        AppServer.start();
        VideoPages.handDownloadService();
        PhoneSetup.grantCallShow();
        PhoneSetup.addContact("张三", "13800138000");
        Application app = RuntimeEnvironment.getApplication();
        RingToneMelnodexActivity main = AppServer.launch(null);
        VideoPlayActivity play = VideoPages.openVideo(main, 1);
        View page = play.getWindow().getDecorView();
        VideoPages.showSurface(page);

        VideoPages.showing(page, R.id.item_callshow_btn).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.set_call_show).performClick();
        Intent open = shadowOf(play).getNextStartedActivity();
        CallShowPreviewActivity preview = Robolectric.buildActivity(CallShowPreviewActivity.class, open).setup().get();

        // all contacts: the downloaded video becomes the global call show
        preview.findViewById(R.id.setButton).performClick();
        assertTrue(awaitSet(() -> {
            CallShowInfo global = CallShowHelper.GlobalCallShow.getGlobal(app);
            return global != null && global.getContentConfig(2) != null;
        }));
        CallShowInfo global = CallShowHelper.GlobalCallShow.getGlobal(app);
        assertTrue(global.isEnable());
        assertEquals(VideoRingView.class.getName(), global.getContentView(2));
        String video = global.getContentConfig(2);
        assertTrue(new File(video).length() > 0);
        assertNull(CallShowHelper.PhoneCallShow.getByPhone(app, "13800138000"));

        // one contact, picked from the phone's contacts
        preview.findViewById(R.id.selectedContacts).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        ContactsSelectActivity contacts = Robolectric.buildActivity(ContactsSelectActivity.class, pick).setup().get();
        ListView list = contacts.findViewById(R.id.contactsListView);
        assertTrue(VideoPages.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("张三  13800138000", list.getAdapter().getItem(0));
        list.setItemChecked(0, true);
        contacts.findViewById(R.id.widget_app_bar_option).performClick();
        shadowOf(preview).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("张三  ", ((TextView) preview.findViewById(R.id.contactsList)).getText().toString());
        preview.findViewById(R.id.setButton).performClick();
        assertTrue(awaitSet(() -> CallShowHelper.PhoneCallShow.getByPhone(app, "13800138000") != null));
        CallShowInfo one = CallShowHelper.PhoneCallShow.getByPhone(app, "13800138000");
        assertEquals(VideoRingView.class.getName(), one.getContentView(2));
        assertEquals(video, one.getContentConfig(2));
    }
}
