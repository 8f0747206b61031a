package com.soldaren.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.RefreshListener;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import ringserver.AppServer;

/** Back on the main screen asks to quit; quitting closes the screen and releases the app's parts. */
@RunWith(RobolectricTestRunner.class)
public class AppExitTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void quittingFromTheDialogClosesTheScreenAndReleasesListeners() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        AtomicInteger exits = new AtomicInteger();
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_APP, new RefreshListener() {
            @Override
            public void onRefreshStart() {
            }

            @Override
            public void onRefreshResult(boolean success, boolean hasNext) {
            }

            @Override
            public void onRefreshEnd() {
                exits.incrementAndGet();
            }
        });

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.ok).performClick();
        // only what is due now: the last step, 500 ms on, ends the process
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        assertEquals(1, exits.get());
        assertTrue(RingDDApp.isExited());
        // the observer hub was released: a later notification reaches nobody
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_APP,
                new ObserverCenter.ObserverCallback<RefreshListener>() {
                    @Override
                    public void call() {
                        observer.onRefreshEnd();
                    }
                });
        assertEquals(1, exits.get());
    }
}
