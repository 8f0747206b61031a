package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import com.soldaren.base.bean.RingData;

import ringserver.AppServer;
import ringserver.RingServer;

/** RingtoneUtil's kinds of setting each reach their own target, with the ring fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTargetsTest {
    private static RingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    private static RingData ring() {
        RingData ring = new RingData();
        ring.rid = "1002";
        ring.name = "海边的风";
        ring.artist = "吴雨";
        ring.duration = 31;
        ring.setBaseUrl("http://" + server.host() + "/");
        ring.setMp3URL("audio/1002.mp3");
        return ring;
    }

    private static Uri setting(Context phone, int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(phone, type);
    }

    @Test
    public void messageAlarmAndContactRingsEachReachTheirOwnSetting() {
        Context phone = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        RingtoneUtil.setRingtone(phone, ring(), "1", RingtoneUtil.FLAG_MESSAGE, 0);
        assertTrue(AppServer.await(() -> setting(phone, RingtoneManager.TYPE_NOTIFICATION) != null));
        Uri message = setting(phone, RingtoneManager.TYPE_NOTIFICATION);
        assertNull(setting(phone, RingtoneManager.TYPE_RINGTONE));
        assertNull(setting(phone, RingtoneManager.TYPE_ALARM));

        RingtoneUtil.setRingtone(phone, ring(), "1", RingtoneUtil.FLAG_ALARM, 0);
        assertTrue(AppServer.await(() -> setting(phone, RingtoneManager.TYPE_ALARM) != null));
        assertEquals(message, setting(phone, RingtoneManager.TYPE_NOTIFICATION));
        assertNull(setting(phone, RingtoneManager.TYPE_RINGTONE));

        ShadowContentResolver resolver = shadowOf(phone.getContentResolver());
        RingtoneUtil.createSetRingtoneTask(phone, ring(), Collections.singletonList("7"), 0);
        assertTrue(AppServer.await(() -> !resolver.getUpdateStatements().isEmpty()
                && resolver.getUpdateStatements().get(resolver.getUpdateStatements().size() - 1).getUri().getAuthority().equals(ContactsContract.AUTHORITY)));
        List<ShadowContentResolver.UpdateStatement> updates = resolver.getUpdateStatements();
        ShadowContentResolver.UpdateStatement contact = updates.get(updates.size() - 1);
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), contact.getUri());
        String contactRing = contact.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
        assertTrue(contactRing, contactRing.startsWith("content://media/"));
        assertNull(setting(phone, RingtoneManager.TYPE_RINGTONE));
        // the ring file came from the server once and was reused
        assertEquals(1, Collections.frequency(server.audioServed(), "/audio/1002.mp3"));
    }
}
