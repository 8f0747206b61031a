package com.soldaren.ringtone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.ui.home.HomepageFrag;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.PlayerServiceManager;

import ringserver.AppServer;

/** Test helper: the app's start as AppStartTest walks it, up to the main screen with the player service bound. */
public final class MainScreen {
    private MainScreen() {
    }

    public static RingToneMelnodexActivity start() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        if (ShadowDialog.getLatestDialog() != null) {
            // consent is asked on the first start of the process only
            ShadowDialog.getLatestDialog().findViewById(R.id.sureButton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(welcome, PlayerService.class), player.onBind(new Intent(welcome, PlayerService.class)));
        RingToneMelnodexActivity main = Robolectric.buildActivity(RingToneMelnodexActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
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
