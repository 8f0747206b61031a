package com.soldaren.ui.home;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.ringtone.MainScreen;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeListsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void homeTabShowsTheFirstTopListAndPagesAtTheEnd() throws Exception {
        app.core.base.log.Logger.debugEnabled = true;
        org.robolectric.shadows.ShadowLog.stream = System.out;
        RingToneMelnodexActivity main = MainScreen.start();
        View screen = main.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("清晨的鸟鸣")));
        HomepageFrag home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            System.out.println("frag " + f);
            if (f instanceof HomepageFrag) home = (HomepageFrag) f;
        }
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            System.out.println("child " + f + " visible " + f.getUserVisibleHint());
        }
        Fragment page = home.getChildFragmentManager().getFragments().get(1);
        ListView list = page.getView().findViewById(R.id.list_view);
        System.out.println("count " + list.getCount() + " children " + list.getChildCount() + " h " + list.getHeight());
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        System.out.println("shown " + AppServer.await(() -> list.getCount() > 30));
        System.out.println("count " + list.getCount());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(2);
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        System.out.println("playing " + AppServer.await(() -> ps.getPlayState() == PlayerService.STATUS_PLAYING) + " state " + ps.getPlayState());
        System.out.println("ring " + (ps.getCurrentRingData() == null ? null : ps.getCurrentRingData().name));
        System.out.println("--- main screen ---\n" + AppServer.texts(screen));
        System.out.println("--- asked --- " + AppServer.start().requests());
    }
}
