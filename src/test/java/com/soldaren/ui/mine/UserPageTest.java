package com.soldaren.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.user.UserLoginActivity;

import ringserver.AppServer;

/** On another user's page: their videos, follow them (they show in the mine tab's follows list), then a private message sent is read back. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Waits until the view shows the text; lists lay out their rows on the next frames. */
    private static boolean shows(View v, String text) {
        return AppServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return AppServer.texts(v).contains(text);
        });
    }

    private static <T extends Activity> T open(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void aFollowedUserIsInTheFollowsListAndAMessageToThemIsReadBack() throws Exception {
        RingToneMelnodexActivity main = AppServer.launch(null);
        Robolectric.buildActivity(UserLoginActivity.class).setup().get()
                .findViewById(R.id.btn_qq_login).performClick();

        UserMainPageV2Activity.launchRing(main, "501");
        UserMainPageV2Activity page = open(UserMainPageV2Activity.class);
        assertTrue(shows(page.findViewById(R.id.user_name), "林风"));
        // the video tab: 林风's videos 2001 and 2005 (their scores show)
        ((TabLayout) page.findViewById(R.id.user_main_pager_tab)).getTabAt(UserMainPageV2Activity.TAB_VIDEO).select();
        View videos = page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserVideoFragment).findFirst().get().getView();
        assertTrue(shows(videos, "51\n"));
        assertTrue(AppServer.texts(videos).contains("36\n"));
        page.findViewById(R.id.btn_follow).performClick();
        View letters = page.findViewById(R.id.btn_send_letters);
        assertTrue(AppServer.await(() -> letters.getVisibility() == View.VISIBLE));

        main.findViewById(R.id.buttonFour).performClick();
        main.findViewById(R.id.follow_layout).performClick();
        FollowAndFansActivity follows = open(FollowAndFansActivity.class);
        assertTrue(shows(follows.getWindow().getDecorView(), "林风"));

        letters.performClick();
        ChatActivity chat = open(ChatActivity.class);
        ((EditText) chat.findViewById(R.id.et_write_letters)).setText("你好，铃声很好听");
        chat.findViewById(R.id.btn_commit).performClick();
        assertTrue(shows(chat.getWindow().getDecorView(), "你好，铃声很好听"));

        // the conversation opened again comes from the server
        letters.performClick();
        ChatActivity again = open(ChatActivity.class);
        assertTrue(shows(again.getWindow().getDecorView(), "你好，铃声很好听"));

        // 林风 closes the account, so the server refuses the unfollow: the page still shows them followed
        new java.net.URL("http://" + AppServer.start().host() + "/user?type=destroyuser&uid=501").openStream().close();
        page.findViewById(R.id.btn_follow).performClick();
        assertTrue(AppServer.await(() -> ShadowToast.showedToast("取消失败")));
        assertTrue(shows(page.findViewById(R.id.btn_follow_hint), "取消关注"));
        assertEquals(View.VISIBLE, letters.getVisibility());
    }
}
