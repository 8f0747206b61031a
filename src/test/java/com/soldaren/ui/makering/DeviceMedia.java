package com.soldaren.ui.makering;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The phone's media store for a test: external audio and video rows, inserted through the content resolver. */
public class DeviceMedia extends ContentProvider {
    private SQLiteDatabase db;

    /** Puts this media store in place (Robolectric has none). */
    public static void install() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, duration INTEGER,"
                + " mime_type TEXT, is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, duration INTEGER, width INTEGER,"
                + " height INTEGER, date_added INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        return path.equals("/external/audio/media") ? "audio" : path.equals("/external/video/media") ? "video" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return table(uri) == null ? null : db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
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
