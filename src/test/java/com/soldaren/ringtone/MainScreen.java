package com.soldaren.ringtone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.util.ReflectionHelpers;

import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.home.HomepageFrag;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.PlayerServiceManager;

import ringserver.AppServer;

/** Test helper: the main screen's home lists and mini player, and tapping a ring. */
public final class MainScreen {
    private MainScreen() {
    }

    private static RingToneMelnodexActivity shown;

    /** The app started from the home screen (AppServer.launch), its main screen shown in a window. */
    public static RingToneMelnodexActivity start() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "makeVisible");
        shadowOf(Looper.getMainLooper()).idle();
        shown = main;
        return main;
    }

    /**
     * Takes the shown main screen's window down at the end of a test. The app's modules outlive a
     * test in the JVM; a window left behind would go on laying out from them in the next test.
     */
    public static void close() {
        if (shown != null) {
            shown.getWindowManager().removeViewImmediate(shown.getWindow().getDecorView());
            shown = null;
        }
    }

    public static HomepageFrag home(RingToneMelnodexActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomepageFrag) {
                return (HomepageFrag) f;
            }
        }
        throw new AssertionError("no home tab");
    }

    /** The home tab's page showing the ring list listId. */
    public static DDListFragment homePage(RingToneMelnodexActivity main, String listId) {
        for (Fragment f : home(main).getChildFragmentManager().getFragments()) {
            if (f instanceof DDListFragment && listId.equals(((DDListFragment) f).getListId())) {
                return (DDListFragment) f;
            }
        }
        throw new AssertionError("no home page for list " + listId);
    }

    /** The ring list of the home tab's page for listId, once it shows rings. */
    public static ListView homeList(RingToneMelnodexActivity main, String listId) {
        Fragment f = homePage(main, listId);
        assertTrue(AppServer.await(() -> f.getView() != null
                && ((ListView) f.getView().findViewById(R.id.list_view)).getCount() > 2));
        return f.getView().findViewById(R.id.list_view);
    }

    /** The main screen's own mini player bar (the list pages inside the pager carry bars of their own). */
    public static View miniPlayer(RingToneMelnodexActivity main) {
        ViewGroup root = (ViewGroup) main.findViewById(R.id.vPager).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.play_controller) {
                return root.getChildAt(i).findViewById(R.id.play_controller_contain);
            }
        }
        throw new AssertionError("no mini player");
    }

    /** Taps the ring row at position (header row 0 counted) and waits until the player plays it. */
    public static PlayerService tapRing(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        assertTrue(AppServer.await(() -> ps.getPlayState() == PlayerService.STATUS_PLAYING));
        return ps;
    }
}
