package com.soldaren.ui.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.MainScreen;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.home.HomepageFrag;
import com.soldaren.ui.home.expand.CategoryExpandActivity;

import ringserver.AppServer;
import ringserver.RingServer;

/** A web tab added from the tab library loads its page from the server. */
@RunWith(RobolectricTestRunner.class)
public class WebTabTest {
    private static RingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @After
    public void closeMainScreen() {
        MainScreen.close();
    }

    @Test
    public void aWebTabFromTheLibraryLoadsTheServersPage() {
        RingToneMelnodexActivity main = MainScreen.start();
        MainScreen.homeList(main, "1");
        HomepageFrag home = MainScreen.home(main);
        home.getView().findViewById(R.id.tabMgrBtn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        CategoryExpandActivity expand = Robolectric.buildActivity(CategoryExpandActivity.class, edit.intent).setup().visible().get();
        ((View) withText(expand.getWindow().getDecorView(), "公告").getParent()).performClick();
        expand.onBackPressed();
        for (int frame = 0; frame < 100 && !expand.isFinishing(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(expand).getResultIntent());
        assertTrue(AppServer.await(() -> withText(home.getView(), "公告") != null));

        withText(home.getView(), "公告").performClick();
        assertTrue(AppServer.await(() -> webTab(home) != null && shadowOf(webTab(home)).getLastLoadedUrl() != null));
        String loaded = shadowOf(webTab(home)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://" + server.host() + "/web/notice.html?isrc="));
    }

    private static WebView webTab(HomepageFrag home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HtmlFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.webview_content);
            }
        }
        return null;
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
