package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.mine.v2.MyFavoriteActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.video.VideoPages;
import com.soldaren.ui.video.VideoPlayActivity;

import app.module.ModuleManager;
import ringserver.AppServer;
import ringserver.RingServer;

/** Favourite rings and videos of a signed-in user: shown in the favourites screen, kept on the server, rings back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private static RingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    private static RingData ring(String rid, String name) {
        RingData ring = new RingData();
        ring.rid = rid;
        ring.name = name;
        ring.artist = "吴雨";
        return ring;
    }

    private static RingToneMelnodexActivity startSignedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingToneMelnodexActivity main = AppServer.launch(null);
        Robolectric.buildActivity(UserLoginActivity.class).setup().get()
                .findViewById(R.id.btn_qq_login).performClick();
        return main;
    }

    @Test
    public void aFavouriteShowsInTheFavouritesScreenAndSurvivesARestart() {
        RingToneMelnodexActivity main = startSignedIn();
        ModuleManager.getUserListManager().addRingToList(ring("1002", "海边的风"), "favorite_ring_list");
        assertTrue(AppServer.await(() -> server.requests().contains("adduserfavorite")));
        // a video liked on its play page (video 2001 from the video tab)
        VideoPlayActivity play = VideoPages.openFirstVideo(main);
        VideoPages.showing(play.getWindow().getDecorView(), R.id.item_video_fav_btn).performClick();
        assertTrue(AppServer.await(() -> ModuleManager.getUserInfoManager().getUserInfo().isVideoFavorited("2001")));

        main.findViewById(R.id.buttonFour).performClick();
        main.findViewById(R.id.favorite_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MyFavoriteActivity favorites = Robolectric.buildActivity(MyFavoriteActivity.class, open).setup().get();
        assertTrue(AppServer.await(() -> AppServer.texts(favorites.getWindow().getDecorView()).contains("海边的风")));
        // its video tab, from the server: video 2001's row shows its score
        assertTrue(AppServer.await(() -> AppServer.texts(favorites.getWindow().getDecorView()).contains("\n36\n")));

        // the next start of the app builds its lists anew from what was saved
        UserListManagerImpl restarted = new UserListManagerImpl();
        restarted.init();
        assertTrue(AppServer.await(restarted::isReady));
        assertTrue(((FavoriteRingList) restarted.getListById("favorite_ring_list")).containsRid("1002"));
    }

    @Test
    public void deletingRowIRemovesThatRowsRing() {
        startSignedIn();
        RingListRepository lists = ModuleManager.getUserListManager();
        lists.addRingToList(ring("1001", "清晨的鸟鸣"), "favorite_ring_list");
        lists.addRingToList(ring("1003", "Morning Bell"), "favorite_ring_list");
        lists.addRingToList(ring("1005", "雨落窗台"), "favorite_ring_list");
        DDList favorites = lists.getListById("favorite_ring_list");
        int before = favorites.size();
        RingData shown = (RingData) favorites.get(0);
        RingData next = (RingData) favorites.get(1);
        assertEquals("1005", shown.rid);

        assertTrue(lists.removeRingsAt("favorite_ring_list", Collections.singletonList(0)));

        assertEquals(before - 1, favorites.size());
        assertFalse(lists.containsInList("1005", "favorite_ring_list"));
        assertEquals(next.rid, ((RingData) favorites.get(0)).rid);
    }

    @Test
    public void twoRingsRemovedTogetherStayRemovedAfterARestart() throws Exception {
        startSignedIn();
        assertTrue(AppServer.await(() -> ModuleManager.getUserInfoManager().isLoggedIn()));
        RingListRepository lists = ModuleManager.getUserListManager();
        int deleted = Collections.frequency(server.requests(), "deluserfavorite");
        lists.addRingToList(ring("1006", "City Lights"), "favorite_ring_list");
        lists.addRingToList(ring("1007", "山谷回声"), "favorite_ring_list");
        lists.addRingToList(ring("1008", "星河"), "favorite_ring_list");

        // rows 0 and 1 show the last two added, 1008 and 1007: they are deleted together
        assertEquals("1007", ((RingData) lists.getListById("favorite_ring_list").get(1)).rid);
        assertTrue(lists.removeRingsAt("favorite_ring_list", Arrays.asList(0, 1)));
        assertTrue(AppServer.await(() -> Collections.frequency(server.requests(), "deluserfavorite") > deleted));

        // the next start, offline, builds the list from what was saved
        AppServer.stop();
        try {
            UserListManagerImpl restarted = new UserListManagerImpl();
            restarted.init();
            assertTrue(AppServer.await(restarted::isReady));
            FavoriteRingList favorites = (FavoriteRingList) restarted.getListById("favorite_ring_list");
            assertTrue(favorites.containsRid("1006"));
            assertFalse(favorites.containsRid("1007"));
            assertFalse(favorites.containsRid("1008"));
        } finally {
            server = AppServer.start();
        }
    }
}
