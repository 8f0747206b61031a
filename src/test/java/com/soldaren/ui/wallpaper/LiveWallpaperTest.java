package com.soldaren.ui.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.TextureView;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.fun.FunVideoListActivity;
import com.soldaren.ui.utils.WallpaperSuccessDialog;
import com.soldaren.ui.video.VideoPages;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.settings.WallpaperSettings;

import ringserver.AppServer;
import ringserver.RingServer;

/**
 * From the home tab's live wallpapers, a video set as live wallpaper is downloaded and handed
 * to the app's wallpaper service.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    @Test
    public void settingALiveWallpaperHandsTheServiceTheChosenVideo() throws Exception {
        RingServer server = AppServer.start();
        VideoPages.handDownloadService();
        List<String> played = VideoPages.playedSources();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingToneMelnodexActivity main = AppServer.launch(null);
        main.findViewById(R.id.wallpaperButton).performClick();
        Intent funIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(2, funIntent.getIntExtra("video_list_id", 0));
        FunVideoListActivity fun = Robolectric.buildActivity(FunVideoListActivity.class, funIntent).setup().get();
        View funScreen = fun.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(funScreen).contains("鸟鸣 山间清泉")));
        VideoPages.rowShowing(funScreen, "鸟鸣 山间清泉").performClick();
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(fun).getNextStartedActivityForResult().intent).setup().get();
        VideoPages.showSurface(play.getWindow().getDecorView());
        VideoPages.showing(play.getWindow().getDecorView(), R.id.item_video_wallpaper_btn).performClick();

        WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class,
                shadowOf(play).getNextStartedActivity()).setup().get();
        String video = "http://" + server.host() + "/video/2004.mp4";
        SurfaceTexture surface = new SurfaceTexture(0);
        TextureView texture = VideoPages.find(preview.getWindow().getDecorView(), TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 800);
        assertTrue(AppServer.await(() -> played.contains(video)));

        ShadowActivity shadowPreview = shadowOf(preview);
        // Robolectric keeps every activity start in one list: drop the ones before this screen's
        while (shadowPreview.getNextStartedActivityForResult() != null) {
        }
        preview.findViewById(R.id.setButton).performClick();
        assertTrue(VideoPages.await(() -> shadowPreview.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult picker = shadowPreview.getNextStartedActivityForResult();
        ComponentName service = new ComponentName(app, LiveWallpaperService.class);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        assertEquals(service, picker.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        File chosen = new File(WallpaperSettings.getWallpaperPath(app));
        try (InputStream in = new URL(video).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(chosen.toPath()));
        }

        // the picker covers the preview and takes its surface; the user sets the wallpaper there
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface);
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(service);
        shadowPreview.receiveResult(picker.intent, Activity.RESULT_OK, null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof WallpaperSuccessDialog && done.isShowing());
        // the wallpaper service plays that file
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertTrue(played.contains(chosen.getPath()));
        // back on the preview, a new surface plays the video again
        played.clear();
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 800);
        assertTrue(AppServer.await(() -> played.contains(video)));

        // the success dialog's play mode goes to the service too
        done.findViewById(R.id.mode_auto).performClick();
        assertEquals(WallpaperSettings.MODE_AUTO, WallpaperSettings.getVideoMode(app));

        // with the app's wallpaper live, setting a video again needs no picker
        done.cancel();
        preview.findViewById(R.id.setButton).performClick();
        assertNull(shadowPreview.getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog() != done && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(chosen.getPath(), WallpaperSettings.getWallpaperPath(app));
    }

    @Test
    public void theWallpaperPlaysWhenItShowsBeforeItsVideoIsReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "wallpaper.mp4");
        Files.write(video.toPath(), new byte[16]);
        WallpaperSettings.setValue(app, WallpaperSettings.KEY_DATA, video.getPath());
        VideoPages.playedSources();
        List<MediaPlayer> players = new ArrayList<>();
        // as on a device, a player started while it still prepares goes into error
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }
}
