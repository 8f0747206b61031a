package com.soldaren.ui.makering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.media.MediaFormat;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.soldaren.ringdyd.R;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.DirManager;

import ringserver.AppServer;
import ringserver.RingServer;

/**
 * From the main screen's make-ring button, choose a local song, cut a part, save and upload it; it shows under my productions.
 * A video recorded from the same screen shows under my productions' videos.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeRingTest {
    private static final int BYTES_PER_SECOND = 128000 / 8;

    @BeforeClass
    public static void startServer() throws Exception {
        RingServer server = AppServer.start();
        // the server's keeper points the object storage at the server
        server.putConfig("bcs_domain_name", "value", server.host());
    }

    /** A 10-second song of 128 kbit/s MPEG audio frames in a music app's folder, in the media store. */
    private static String songOnThePhone() throws Exception {
        File song = new File(DirManager.getDirPath(DirManager.ROOT_DIR_ID) + "kgmusic/download/Song.mp3");
        song.getParentFile().mkdirs();
        byte[] data = new byte[10 * BYTES_PER_SECOND];
        for (int i = 0; i + 4 <= data.length; i += 417) {
            data[i] = (byte) 0xFF;
            data[i + 1] = (byte) 0xFB;
            data[i + 2] = (byte) 0x90;
        }
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(data);
        }
        DeviceMedia.install();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, song.getPath());
        row.put(MediaStore.Audio.Media.TITLE, "Song");
        row.put(MediaStore.Audio.Media.ARTIST, "Ann Lee");
        row.put(MediaStore.Audio.Media.DURATION, 10000);
        row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // the phone's media framework reads its audio track
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 10_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, new byte[0]);
        return song.getPath();
    }

    @Test
    public void aCutPartOfALocalSongIsSavedUploadedAndShownUnderMyProductions() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        songOnThePhone();
        RingToneMelnodexActivity main = AppServer.launch(null);
        // signed in (QQ) from the mine tab
        main.findViewById(R.id.buttonFour).performClick();
        main.findViewById(R.id.user_info_layout).performClick();
        Robolectric.buildActivity(UserLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.btn_qq_login).performClick();

        main.findViewById(R.id.tv_record).performClick();
        ActivityController<MakeRingActivity> maker = Robolectric.buildActivity(MakeRingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        View screen = maker.get().getWindow().getDecorView();
        screen.findViewById(R.id.btn_choosetype_edit).performClick();
        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("Song")));

        // the song plays on a tap; its row's edit button opens it for cutting
        ListView songs = screen.findViewById(R.id.lv_choose_music_list);
        songs.performItemClick(songs.getChildAt(0), 0, songs.getItemIdAtPosition(0));
        assertTrue(AppServer.await(() -> screen.findViewById(R.id.ring_item_button1) != null
                && screen.findViewById(R.id.ring_item_button1).isShown()));
        screen.findViewById(R.id.ring_item_button1).performClick();
        maker.newIntent(shadowOf(maker.get()).getNextStartedActivity());
        assertTrue(AppServer.await(() -> screen.findViewById(R.id.editPanel) != null
                && screen.findViewById(R.id.editPanel).isShown()));
        ((SeekBar) screen.findViewById(R.id.startSeek)).setProgress(2000);
        ((SeekBar) screen.findViewById(R.id.endSeek)).setProgress(7000);
        screen.findViewById(R.id.nextButton).performClick();

        assertTrue(AppServer.await(() -> screen.findViewById(R.id.uploadButton) != null));
        screen.findViewById(R.id.uploadButton).performClick();
        // the upload's end: the save screen's "done" confirm closes the maker
        assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppServer.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("铃声已经上传完成")));
        File ring = new File(DirManager.getDirPath(DirManager.RING_RECORDINGS_DIR_ID) + "Song.mp3");
        assertEquals(5 * BYTES_PER_SECOND, ring.length());
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        assertTrue(maker.get().isFinishing());

        main.findViewById(R.id.production_layout).performClick();
        MyProductionActivity productions = Robolectric.buildActivity(MyProductionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View list = productions.findViewById(R.id.viewPager);
        assertTrue(AppServer.texts(list), AppServer.await(() -> AppServer.texts(list).contains("Song")));
        assertTrue(AppServer.texts(list), AppServer.texts(list).contains("00:05 已上传"));

        // the server lists it among the user's rings on the user's own page
        main.findViewById(R.id.user_info_layout).performClick();
        View page = Robolectric.buildActivity(UserMainPageV2Activity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertTrue(AppServer.texts(page), AppServer.await(() -> AppServer.texts(page).contains("Song")));
    }

    @Test
    public void aRecordedVideoShowsUnderMyProductions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4096]);
        }
        RingToneMelnodexActivity main = AppServer.launch(null);
        main.findViewById(R.id.tv_record).performClick();
        MakeRingActivity maker = Robolectric.buildActivity(MakeRingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        maker.findViewById(R.id.btn_choosetype_record_video).performClick();
        AlivcSvideoRecordActivity recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class,
                shadowOf(maker).getNextStartedActivity()).setup().get();
        // the camera app records the clip
        Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertTrue(recorder.isFinishing());

        main.findViewById(R.id.production_layout).performClick();
        MyProductionActivity productions = Robolectric.buildActivity(MyProductionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((ViewPager) productions.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView videos = productions.findViewById(R.id.recyclerView);
        assertEquals(1, videos.getAdapter().getItemCount());
    }
}
