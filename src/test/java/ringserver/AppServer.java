package ringserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;

/** Test helper: the app server's stand-in for a test run, and waiting on the app's background work. */
public final class AppServer {
    private static RingServer server;
    private static int port;
    private static WelcomeActivity launcher;

    private AppServer() {
    }

    /** Starts the stand-in once and points the app's server setting (ringdd.server.host) at it. */
    public static synchronized RingServer start() throws Exception {
        if (server == null) {
            server = RingServer.start(port);
            port = Integer.parseInt(server.host().substring(server.host().lastIndexOf(':') + 1));
        }
        System.setProperty("ringdd.server.host", server.host());
        return server;
    }

    /** Stops the stand-in; requests fail until start() starts it again at the same address. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Starts the launcher with the given intent (null: as from the home screen), agrees to the
     * consent dialog if it shows, and starts the main screen that WelcomeActivity asks for.
     */
    public static RingToneMelnodexActivity launch(Intent launch) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        launcher = welcome;
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.sureButton).performClick();
        }
        Intent next = afterSplash(welcome);
        // Robolectric binds services only to binders it is given: hand it the real player service's.
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(welcome, PlayerService.class), player.onBind(new Intent(welcome, PlayerService.class)));
        RingToneMelnodexActivity main = Robolectric.buildActivity(RingToneMelnodexActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The launcher the last launch() started. */
    public static WelcomeActivity launcher() {
        return launcher;
    }

    /** Lets the splash ad the launcher shows, if the config allows one, run its time; gives the screen the launcher starts. */
    public static Intent afterSplash(WelcomeActivity welcome) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 10 && !welcome.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds or 30 seconds pass (a busy machine is slow); gives the condition. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            SystemClock.sleep(0);
        }
        return condition.getAsBoolean();
    }

    /** What the screen shows, for a person to look at, as a 480x800 PNG (needs GraphicsMode NATIVE). */
    public static void saveScreen(View root, String path) throws java.io.IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the shown TextViews below root, one line each. */
    public static String texts(View root) {
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
