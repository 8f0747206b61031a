package com.soldaren.callshow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import com.soldaren.callshow.service.CallShowService;
import com.soldaren.callshow.ui.VideoRingView;

/** Test helper: what a phone has and Robolectric doesn't (a contacts provider, call-show grants, a ring). */
public final class PhoneSetup {
    private PhoneSetup() {
    }

    /** The permissions and special accesses the call-show screens ask for, granted. */
    public static void grantCallShow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationListenerAccessGranted(new ComponentName(app, CallShowNotificationListenerService.class), true);
    }

    /** A contacts provider holding one table of phone rows (contact_id, display_name, data1). */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones (contact_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.getPath().startsWith("/data/phones")) {
                return null;
            }
            return db.query("phones", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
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

    /** The phone's contacts, with one contact added; returns its id. */
    public static long addContact(String name, String number) {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
        return ContentUris.parseId(row);
    }

    /**
     * The phone rings from number: the system's PHONE_STATE broadcast (the call-show receiver starts
     * its service, which Robolectric only records, so it is created here) and the telephony state
     * the service listens to. Returns the running service.
     */
    private static ServiceController<CallShowService> running;

    public static CallShowService ring(String number) {
        Application app = RuntimeEnvironment.getApplication();
        Intent state = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(state);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        if (start == null) {
            throw new AssertionError("the phone-state broadcast started no call-show service");
        }
        // a running service only hears the start again
        if (running == null || running.get().getApplication() != app) {
            running = Robolectric.buildService(CallShowService.class, start).create();
        }
        running.withIntent(start).startCommand(0, 1);
        callState(TelephonyManager.CALL_STATE_RINGING, number);
        return running.get();
    }

    /**
     * The call show as CallShowPreviewActivity leaves it for all contacts (CallShowSetTest goes
     * that way): the video downloaded from the server, stored as the global content view.
     */
    public static String setGlobalVideo(String videoUrl) throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "callshow.mp4");
        try (InputStream in = new URL(videoUrl).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        CallShowHelper.GlobalCallShow.setGlobalEnable(app, true);
        CallShowHelper.GlobalCallShow.setGlobalContentConfig(app, VideoRingView.class, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /** The views the app has put in windows of its own (overlays) of this type. */
    public static <T extends View> List<T> windows(Class<T> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<T> found = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    /** A finger drags the view by dy pixels. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    public static void callState(int state, String number) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
    }

    /**
     * TelephonyManager whose listeners hear the current state through the main looper, as on a
     * phone (after the registering service's onCreate); Robolectric's calls them at once.
     */
    @Implements(TelephonyManager.class)
    public static class Telephony extends ShadowTelephonyManager {
        @Override
        protected void initListener(PhoneStateListener listener, int flags) {
            new Handler(Looper.getMainLooper()).post(() -> super.initListener(listener, flags));
        }
    }

    /** TelecomManager that keeps what the app asked of it (Robolectric's answers nothing). */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        public static final List<String> calls = new ArrayList<>();

        @Implementation
        @Override
        protected void acceptRingingCall() {
            calls.add("accept");
        }

        @Implementation
        @Override
        public boolean endCall() {
            calls.add("end");
            return true;
        }
    }
}
