package com.soldaren.util;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;

import ringserver.AppServer;

/** Test steps: the app started as AppStartTest does, on a phone that can play audio and lets it store files. */
final class AppSteps {
    private AppSteps() {
    }

    static RingToneMelnodexActivity startApp() {
        // the phone's player knows every file; storage is granted as a user would on the prompt
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the consent dialog shows on the first start only (a second start in the same run skips it)
        android.app.Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.sureButton).performClick();
        }
        Intent next = AppServer.afterSplash(welcome);
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(welcome, PlayerService.class), player.onBind(new Intent(welcome, PlayerService.class)));
        RingToneMelnodexActivity main = Robolectric.buildActivity(RingToneMelnodexActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the first ring of the home list; gives the screen once the row shows its buttons (it plays). */
    static View playFirstRing(RingToneMelnodexActivity main) {
        View screen = tapRing(main, 0);
        if (!AppServer.await(() -> screen.findViewById(R.id.ring_item_button2) != null
                && screen.findViewById(R.id.ring_item_button2).isShown())) {
            throw new AssertionError("ring row did not open");
        }
        return screen;
    }

    /** Taps the ring at row (from 0) of the home list once it shows; gives the screen. */
    static View tapRing(RingToneMelnodexActivity main, int row) {
        View screen = main.getWindow().getDecorView();
        if (!AppServer.await(() -> AppServer.texts(screen).contains("清晨的鸟鸣"))) {
            throw new AssertionError("home list not shown");
        }
        ListView list = shownList(screen);
        int pos = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        return screen;
    }

    private static ListView shownList(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
