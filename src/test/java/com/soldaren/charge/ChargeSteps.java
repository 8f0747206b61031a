package com.soldaren.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.charge.ChargeRingtoneActivity;

import ringserver.AppServer;

/** Test steps of the charging sounds: what the phone does by itself and Robolectric doesn't. */
final class ChargeSteps {
    private ChargeSteps() {
    }

    /** The app started from the home screen, on a phone whose player plays every file. */
    static RingToneMelnodexActivity startApp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Robolectric binds services only to binders it is given: hand it FileDownloader's service
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
        return AppServer.launch(null);
    }

    /** The charge button of the home tab's fun header opens the charging sounds screen. */
    static ChargeRingtoneActivity openChargeScreen(RingToneMelnodexActivity main) {
        View screen = main.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> screen.findViewById(R.id.chargeRingButton) != null));
        screen.findViewById(R.id.chargeRingButton).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChargeRingtoneActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ChargeRingtoneActivity.class, open).setup().get();
    }

    /**
     * Confirms the type dialog as shown (plugging in is checked), lets the permission screen that
     * `from` opens report, and waits for the charge setting; gives the stored file.
     */
    static String confirmTypeAndWaitForSetting(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent fix = shadowOf(from).getNextStartedActivity();
        assertEquals(ChargePermissionFixActivity.class.getName(), fix.getComponent().getClassName());
        Robolectric.buildActivity(ChargePermissionFixActivity.class, fix).setup();
        Context app = RuntimeEnvironment.getApplication();
        // the download's callbacks come through delayed messages: let the phone's time pass
        assertTrue(AppServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return DuoChargeReceiver.getRingtonePath(app, ChargeRingtoneHelper.FLAG_CHARGE) != null;
        }));
        return DuoChargeReceiver.getRingtonePath(app, ChargeRingtoneHelper.FLAG_CHARGE);
    }

    /** Creates the service the app started at its start (Robolectric only records the start). */
    static void runChargeService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DuoChargeService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DuoChargeService.class, started).create();
    }

    /** The phone's battery broadcast. */
    static void power(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The charging sound's player, null when none plays. */
    static MediaPlayer soundPlayer() {
        return ReflectionHelpers.getStaticField(DuoChargeReceiver.class, "player");
    }

    /** The charging video shown over the screen (a window of its own), or null. */
    static ChargeVideoView shownVideo() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof ChargeVideoView) {
                return (ChargeVideoView) v;
            }
        }
        return null;
    }

    /** The video view gets its surface, as the display gives one once it is shown; gives its player. */
    static MediaPlayer showSurface(View video) {
        TextureView texture = find(video, TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(video, "player");
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
