package com.soldaren.ui.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;

/**
 * Test helper for the video screens: what a phone does by itself and Robolectric doesn't (the
 * download service's binder, video surfaces, media sources that play).
 */
public final class VideoPages {
    private VideoPages() {
    }

    /** Robolectric binds services only to binders it is given: hand it FileDownloader's service. */
    public static void handDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
    }

    /** Every media source opened from now on plays (three seconds); the list collects their URIs. */
    public static List<String> playedSources() {
        List<String> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(uriOf(source));
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        return played;
    }

    private static String uriOf(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(source));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The video view below root gets its surface, as the display gives one once it is shown. */
    public static TextureView showSurface(View root) {
        TextureView texture = find(root, TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 800);
        return texture;
    }

    /** The row of item position of the list below root. */
    public static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * AppServer.await with the clock moving (50 ms a round), for work that the app or a library
     * hands to the main thread with a delay (FileDownloader's callbacks).
     */
    public static boolean await(BooleanSupplier condition) {
        return AppServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The row of a list below root that shows this text. */
    public static View rowShowing(View root, String text) {
        View v = find(root, TextView.class, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && ((TextView) v).getText().toString().equals(text)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the main screen: the video tab's first video (林间小路), opened on its play page. */
    public static VideoPlayActivity openFirstVideo(RingToneMelnodexActivity main) {
        return openVideo(main, 0);
    }

    /** From the main screen: the video tab's video at row (from 0), opened on its play page. */
    public static VideoPlayActivity openVideo(RingToneMelnodexActivity main, int row) {
        main.findViewById(R.id.buttonThree).performClick();
        View screen = main.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("林间小路")));
        row(screen, R.id.fragment_video_home_rv, row).performClick();
        return Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The view with this id on the page whose video view shows (the settled page). */
    public static View showing(View root, int id) {
        View v = find(root, TextureView.class);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
