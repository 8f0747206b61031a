package com.soldaren.ui.mine.LocalMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.makering.DeviceMedia;
import com.soldaren.util.DirManager;

import ringserver.AppServer;

/** Local music, grouped by the music apps' folders, and local videos, read from the phone's media store. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Before
    public void phoneWithMedia() {
        DeviceMedia.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void song(String path, String title) throws Exception {
        File file = new File(DirManager.getDirPath(DirManager.ROOT_DIR_ID) + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.DURATION, 180000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void theScanListsThePhonesSongsAndGroupsThemByFolder() throws Exception {
        song("kgmusic/download/qingtian.mp3", "晴天");
        song("kgmusic/download/daoxiang.mp3", "稻香");
        song("qqmusic/song/hello.mp3", "Hello");
        song("Recordings/memo.amr", "Memo");
        RingToneMelnodexActivity main = AppServer.launch(null);
        main.findViewById(R.id.buttonFour).performClick();
        main.findViewById(R.id.local_music_layout).performClick();
        LocalMusicActivity local = Robolectric.buildActivity(LocalMusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pages = local.findViewById(R.id.vPager);
        assertTrue(AppServer.await(() -> AppServer.texts(pages).contains("稻香")));
        // the scan's end shows the pages in place of the loading layout
        assertTrue(pages.isShown());
        String songs = AppServer.texts(pages);
        assertTrue(songs, songs.contains("晴天") && songs.contains("Hello"));
        assertFalse(songs, songs.contains("Memo"));

        pages.setCurrentItem(3);
        assertTrue(AppServer.await(() -> AppServer.texts(pages).contains("QQ音乐")));
        ListView folders = local.findViewById(R.id.file_list);
        assertEquals(2, folders.getCount());
        assertTrue(AppServer.texts(folders).contains("酷狗音乐"));
        int kugou = AppServer.texts(folders).startsWith("酷狗音乐") ? 0 : 1;
        folders.performItemClick(folders.getChildAt(kugou), kugou, kugou);
        FolderMusicListActivity folder = Robolectric.buildActivity(FolderMusicListActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        View list = folder.findViewById(R.id.lv_music_list);
        assertTrue(AppServer.await(() -> AppServer.texts(list).contains("晴天")));
        assertTrue(AppServer.texts(list).contains("稻香"));
        assertFalse(AppServer.texts(list).contains("Hello"));
    }

    @Test
    public void theVideosTabListsThePhonesShortVideos() {
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        for (int seconds : new int[]{15, 300}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Video.Media.DATA, DirManager.getDirPath(DirManager.ROOT_DIR_ID) + "DCIM/Camera/v" + seconds + ".mp4");
            row.put(MediaStore.Video.Media.DURATION, seconds * 1000);
            row.put(MediaStore.Video.Media.WIDTH, 720);
            row.put(MediaStore.Video.Media.HEIGHT, 1280);
            media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        }
        LocalMusicActivity local = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        ((ViewPager) local.findViewById(R.id.vPager)).setCurrentItem(2);
        // videos over two minutes are left out
        assertTrue(AppServer.await(() -> local.findViewById(R.id.local_video_list) != null
                && ((RecyclerView) local.findViewById(R.id.local_video_list)).getAdapter().getItemCount() == 1));
        View videos = local.findViewById(R.id.local_video_list);
        assertTrue(AppServer.await(() -> AppServer.texts(videos).contains("00:15")));
    }
}
