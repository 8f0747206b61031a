package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import app.favorite.DownloadRingList;
import app.module.ModuleManager;
import ringserver.AppServer;
import ringserver.RingServer;

/** A ring is downloaded once (while it plays) and the download button then takes it from the cache. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the cases share the app's lists: the first starts with none downloaded
public class DownloadRingTest {
    private static RingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @Test
    public void playedRingIsDownloadedOnceAndTheDownloadButtonCopiesItFromTheCache() {
        RingToneMelnodexActivity main = AppSteps.startApp();
        AppSteps.playFirstRing(main);
        DownloadManager dm = DownloadManager.getInstance(main);
        assertTrue(AppServer.await(() -> {
            RingCacheData cached = dm.queryRingCache(1001);
            return cached != null && cached.totalSize > 0 && cached.downSize == cached.totalSize;
        }));

        // the main screen's mini player (the list panels hold hidden ones of the same id)
        View miniPlayer = ReflectionHelpers.getField(main, "playerControllerView");
        miniPlayer.findViewById(R.id.iv_download_ring).performClick();
        DDList downloads = ModuleManager.getUserListManager().getListById("download_ring_list");
        assertTrue(AppServer.await(() -> downloads.size() == 1));
        assertEquals("1001", ((com.soldaren.base.bean.RingData) downloads.get(0)).rid);
        File copy = new File(DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID), "清晨的鸟鸣-林风.mp3");
        assertEquals(new File(dm.queryRingCache(1001).getSongPath()).length(), copy.length());
        assertEquals(1, Collections.frequency(server.audioServed(), "/audio/1001.mp3"));
    }

    @Test
    public void theDownloadButtonStartsAgainADownloadCutOffByALostConnection() throws Exception {
        RingToneMelnodexActivity main = AppSteps.startApp();
        assertTrue(AppServer.await(() -> AppServer.texts(main.getWindow().getDecorView()).contains("海边的风")));
        // the connection is lost as the second ring is tapped: its download fails, its record stays unfinished
        AppServer.stop();
        try {
            AppSteps.tapRing(main, 1);
            PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
            assertTrue(AppServer.await(() -> ps.getPlayState() == PlayerService.STATUS_ERROR));
        } finally {
            server = AppServer.start();
        }

        View miniPlayer = ReflectionHelpers.getField(main, "playerControllerView");
        miniPlayer.findViewById(R.id.iv_download_ring).performClick();
        DownloadRingList downloads = (DownloadRingList) ModuleManager.getUserListManager().getListById("download_ring_list");
        assertTrue(AppServer.await(() -> downloads.findByRid("1002") != null));
        File cached = new File(DownloadManager.getInstance(main).queryRingCache(1002).getSongPath());
        File copy = new File(DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID), cached.getName());
        assertTrue(copy.length() > 0);
        assertEquals(cached.length(), copy.length());
    }
}
