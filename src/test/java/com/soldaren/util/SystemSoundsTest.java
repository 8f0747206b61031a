package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.mine.changering.CurrentRingSettingActivity;

import ringserver.AppServer;

/** The current system sounds and the lists of the phone's own sounds. */
@RunWith(RobolectricTestRunner.class)
public class SystemSoundsTest {

    /** The phone's media store with its built-in sounds (internal storage). */
    public static class PhoneSounds extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                    + " duration INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
            add(1, "ringtones/Ring_Synth.ogg", "Ring Synth", 1, 0, 0);
            add(2, "ringtones/Beep_Once.ogg", "Beep Once", 1, 0, 0);
            add(3, "notifications/Tweeters.ogg", "Tweeters", 0, 1, 0);
            add(4, "alarms/Cesium.ogg", "Cesium", 0, 0, 1);
            return true;
        }

        private void add(int id, String path, String title, int ring, int notify, int alarm) {
            db.execSQL("INSERT INTO audio VALUES (?, ?, ?, '', 3000, ?, ?, ?)",
                    new Object[]{id, "/system/media/audio/" + path, title, ring, notify, alarm});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getLastPathSegment().matches("\\d+")) {
                return db.query("audio", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
            }
            return uri.getPathSegments().get(0).equals("internal")
                    ? db.query("audio", projection, selection, args, null, null, order) : null;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phoneWithItsSounds() {
        Robolectric.setupContentProvider(PhoneSounds.class, MediaStore.AUTHORITY);
        Context phone = RuntimeEnvironment.getApplication();
        Uri internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        RingtoneManager.setActualDefaultRingtoneUri(phone, RingtoneManager.TYPE_RINGTONE, Uri.withAppendedPath(internal, "2"));
        RingtoneManager.setActualDefaultRingtoneUri(phone, RingtoneManager.TYPE_NOTIFICATION, Uri.withAppendedPath(internal, "3"));
        RingtoneManager.setActualDefaultRingtoneUri(phone, RingtoneManager.TYPE_ALARM, Uri.withAppendedPath(internal, "4"));
    }

    @Test
    public void currentSoundsAndTheSystemRingtoneListShowThePhonesSounds() {
        CurrentRingSettingActivity page = Robolectric.buildActivity(CurrentRingSettingActivity.class)
                .setup().windowFocusChanged(true).get();
        assertEquals("Beep Once", ((TextView) page.findViewById(R.id.tv_current_ringtone)).getText().toString());
        assertEquals("Tweeters", ((TextView) page.findViewById(R.id.tv_current_notification)).getText().toString());
        assertEquals("Cesium", ((TextView) page.findViewById(R.id.tv_current_alarm)).getText().toString());

        // the tabs' pages: ringtones, notifications, alarms
        ViewGroup pages = page.findViewById(R.id.viewPager);
        assertTrue(AppServer.await(() -> AppServer.texts(pages.getChildAt(2)).contains("Cesium")));
        String ringtones = AppServer.texts(pages.getChildAt(0));
        assertTrue(ringtones, ringtones.contains("Ring Synth") && ringtones.contains("Beep Once"));
        assertFalse(ringtones, ringtones.contains("Tweeters") || ringtones.contains("Cesium"));
        assertTrue(AppServer.texts(pages.getChildAt(1)).startsWith("Tweeters"));
    }
}
