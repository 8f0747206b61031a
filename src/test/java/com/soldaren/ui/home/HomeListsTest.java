package com.soldaren.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.MainScreen;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.home.expand.CategoryExpandActivity;
import com.soldaren.ui.utils.DDListFragment;

import app.module.ModuleManager;
import ringserver.AppServer;

/** The home tab's top lists, their tabs and region, paged ring lists, artists and collections. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void closeMainScreen() {
        MainScreen.close();
    }

    @Test
    public void homeTabShowsTheTopListsAndTheRegionalListOfTheChosenProvince() {
        RingToneMelnodexActivity main = MainScreen.start();
        MainScreen.homeList(main, "1");
        View home = MainScreen.home(main).getView();
        String shown = AppServer.texts(home);
        assertTrue(shown, shown.contains("推荐\n热歌\n全国榜\n新歌") && shown.contains("清晨的鸟鸣"));

        withText(home, "全国榜").performClick();
        DDListFragment national = MainScreen.homePage(main, "24");
        national.getView().findViewById(R.id.changeArea).performClick();
        ListView provinces = ShadowDialog.getLatestDialog().findViewById(R.id.area_list);
        provinces.performItemClick(null, 2, 2);   // 北京

        assertEquals("25", national.getListId());
        assertTrue(AppServer.await(() -> AppServer.texts(national.getView()).contains("Blue Sky")));
        String regional = AppServer.texts(national.getView());
        assertTrue(regional, regional.contains("Morning Bell") && !regional.contains("星河"));
        assertTrue(AppServer.texts(home).contains("北京榜"));
    }

    @Test
    public void aTabAddedFromTheLibraryBecomesAHomeTab() {
        RingToneMelnodexActivity main = MainScreen.start();
        MainScreen.homeList(main, "1");
        HomepageFrag home = MainScreen.home(main);
        home.getView().findViewById(R.id.tabMgrBtn).performClick();

        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CategoryExpandActivity.class.getName(), edit.intent.getComponent().getClassName());
        CategoryExpandActivity expand = Robolectric.buildActivity(CategoryExpandActivity.class, edit.intent).setup().visible().get();
        for (String tab : new String[] {"DJ", "歌手", "精选集"}) {
            ((View) withText(expand.getWindow().getDecorView(), tab).getParent()).performClick();
        }
        expand.onBackPressed();
        // the drawer slides out, then the editor finishes and hands its result straight back
        for (int frame = 0; frame < 100 && !expand.isFinishing(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(expand).getResultIntent());

        assertTrue(AppServer.await(() -> AppServer.texts(home.getView()).contains("新歌\nDJ\n歌手\n精选集")));
        assertEquals("DJ", ModuleManager.getTopListManager().getCachedTopList().get(5).name);
        // the DJ list's six rings: the feed ad takes the sixth row and the sixth ring follows it
        withText(home.getView(), "DJ").performClick();
        ListView dj = MainScreen.homeList(main, "4");
        String sixth = ((RingData) dj.getItemAtPosition(dj.getHeaderViewsCount() + 5)).name;
        dj.setSelection(dj.getCount() - 1);
        assertTrue(AppServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return AppServer.texts(dj).contains(sixth);
        }));

        // the artist tab's first artist and the collection tab's first collection list their rings
        ListView artist = firstRowOpens(main, "歌手", "artist", ArtistRingActivity.class);
        assertTrue(AppServer.await(() -> !rings(artist).isEmpty()));
        assertEquals("清晨的鸟鸣", rings(artist).get(0).name);
        assertTrue(rings(artist).stream().allMatch(r -> r.artist.equals("林风")));
        ListView collect = firstRowOpens(main, "精选集", "collect", CollectRingActivity.class);
        assertTrue(AppServer.await(() -> !rings(collect).isEmpty()));
        assertEquals("鼓点", rings(collect).get(0).name);
    }

    @Test
    public void aRingListLoadsItsNextPageWhenScrolledToTheEndAndThenSaysItHasNoMore() throws Exception {
        RingToneMelnodexActivity main = MainScreen.start();
        ListView list = MainScreen.homeList(main, "1");
        assertEquals(25, rings(list).size());   // the first page; feed ads sit between

        scrollToEnd(list);
        assertTrue(AppServer.await(() -> rings(list).size() == 30));
        assertEquals("落日大道", rings(list).get(25).name);

        int asked = AppServer.start().requests().size();
        scrollToEnd(list);
        assertTrue(AppServer.await(() -> AppServer.texts(list).contains("已经到底部啦")));
        assertEquals(asked, AppServer.start().requests().size());
    }

    /** Turns to the home tab of that title and taps its list's first row; the ring list of the screen that opens. */
    private static ListView firstRowOpens(RingToneMelnodexActivity main, String tab, String listId, Class<? extends Activity> screen) {
        withText(MainScreen.home(main).getView(), tab).performClick();
        ListView list = MainScreen.homeList(main, listId);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get().findViewById(R.id.list_view);
    }

    /** The rings among the list's rows. */
    private static java.util.List<RingData> rings(ListView list) {
        java.util.List<RingData> rings = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof RingData) {
                rings.add((RingData) list.getItemAtPosition(i));
            }
        }
        return rings;
    }

    /** A finger scroll that comes to rest at the list's last row. */
    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
