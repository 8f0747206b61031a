package com.soldaren.ui.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.PrefsUtils;

import ringserver.AppServer;
import ringserver.RingServer;

/** A video page's save button puts the video into the gallery folder, two a day free. */
@RunWith(RobolectricTestRunner.class)
public class VideoSaveTest {

    @Test
    public void savingAVideoPutsItInTheGalleryOnceAndReportsAFailedDownload() throws Exception {
        RingServer server = AppServer.start();
        VideoPages.handDownloadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingToneMelnodexActivity main = AppServer.launch(null);
        VideoPlayActivity play = VideoPages.openFirstVideo(main);
        View page = play.getWindow().getDecorView();
        VideoPages.showSurface(page);

        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/2001.mp4");
        VideoPages.showing(page, R.id.item_video_download_btn).performClick();
        assertTrue(VideoPages.await(() -> "视频已保存至手机相册".equals(ShadowToast.getTextOfLatestToast())));
        byte[] served;
        try (InputStream in = new URL("http://" + server.host() + "/video/2001.mp4").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        // saved already: the gallery keeps its file and nothing is downloaded again
        ShadowToast.reset();
        Files.write(saved.toPath(), new byte[] {1});
        VideoPages.showing(page, R.id.item_video_download_btn).performClick();
        assertEquals("视频已保存至手机相册", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, saved.length());

        // the second save is the day's last free one; the third asks for the reward video instead
        saved.delete();
        ShadowToast.reset();
        VideoPages.showing(page, R.id.item_video_download_btn).performClick();
        assertTrue(VideoPages.await(() -> "视频已保存至手机相册".equals(ShadowToast.getTextOfLatestToast())));
        saved.delete();
        VideoPages.showing(page, R.id.item_video_download_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.down_tip_cancel).performClick();
        // a new day (the day the saves were counted on is now yesterday) saves for free again
        PrefsUtils.putLongPref(play, "video_download_reward_day", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        ShadowToast.reset();
        VideoPages.showing(page, R.id.item_video_download_btn).performClick();
        assertTrue(VideoPages.await(() -> "视频已保存至手机相册".equals(ShadowToast.getTextOfLatestToast())));

        // no server: the download fails and says so
        saved.delete();
        AppServer.stop();
        VideoPages.showing(page, R.id.item_video_download_btn).performClick();
        assertTrue(VideoPages.await(() -> "视频下载失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(saved.exists());
    }
}
