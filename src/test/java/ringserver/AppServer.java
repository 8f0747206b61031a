package ringserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Test helper: the app server's stand-in for a test run, and waiting on the app's background work. */
public final class AppServer {
    private static RingServer server;

    private AppServer() {
    }

    /** Starts the stand-in once and points the app's server setting (ringdd.server.host) at it. */
    public static synchronized RingServer start() throws Exception {
        if (server == null) {
            server = RingServer.start(0);
        }
        System.setProperty("ringdd.server.host", server.host());
        return server;
    }

    /** Runs the main looper until the condition holds or ten seconds pass; gives the condition. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
