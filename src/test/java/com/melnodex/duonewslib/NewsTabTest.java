package com.melnodex.duonewslib;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.CommonUtils;

import ringserver.AppServer;
import ringserver.RingServer;

/** With news on and videos off, the main screen's news tab shows the news feed's list. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RingServer server = AppServer.start();
        server.putConfig("toutiao", "enable", "true", "title", "资讯");
        server.putConfig("video", "enable", "false");
    }

    @Test
    public void theNewsTabShowsTheFeedsArticles() {
        // the server's config (news on, videos off) comes in during the first start and shapes the next one
        AppServer.launch(null);
        assertTrue(AppServer.await(() -> !CommonUtils.isVideoEnabled()));
        RingToneMelnodexActivity main = AppServer.launch(null);
        View screen = main.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> withText(screen, "资讯") != null));
        View tab = withText(screen, "资讯");
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();

        assertTrue(AppServer.await(() -> AppServer.texts(screen).contains("春节档新歌铃声抢先听\n铃声日报")));
        assertTrue(AppServer.texts(screen).contains("充电提示音也能自定义"));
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
