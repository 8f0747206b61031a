package com.soldaren.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.HttpClient2;

import app.module.ModuleManager;
import ringserver.AppServer;

/** The mine tab's head leads to the login screen; a QQ login shows the user there and a reply to them in 消息, logging out clears it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void loggingInShowsTheUserAndTheirMessagesInTheMineTabAndLoggingOutClearsIt() throws Exception {
        RingToneMelnodexActivity main = AppServer.launch(null);
        main.findViewById(R.id.buttonFour).performClick();
        View head = main.findViewById(R.id.user_info_layout);
        assertTrue(AppServer.texts(head).contains("点击登录"));

        head.performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        screen.findViewById(R.id.btn_qq_login).performClick();
        assertTrue(screen.isFinishing());

        // the profile the server keeps for the new user (its ddid) reaches the head
        View mine = main.findViewById(R.id.mineList);
        assertTrue(AppServer.await(() -> AppServer.texts(mine).contains("多多ID: ")));
        assertTrue(AppServer.texts(mine).contains("测试用户"));
        assertEquals("qq_test_qq", ModuleManager.getUserInfoManager().getUid());
        AppServer.saveScreen(main.getWindow().getDecorView(), "target/mine-screen.png");

        // 消息: 林风 (501, from another phone) replies to the user's comment on ring 1001
        String cid = new JSONObject(HttpClient2.postRequest("comment", "&rid=1001",
                new JSONObject().put("rid", "1001").put("comment", "好听"))).getString("cid");
        HttpClient2.postRequest("comment", "&rid=1001", new JSONObject().put("uid", "501").put("rid", "1001")
                .put("tcid", cid).put("comment", "谢谢喜欢"));
        main.findViewById(R.id.notification_layout).performClick();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppServer.await(() -> AppServer.texts(messages.getWindow().getDecorView()).contains("林风\n谢谢喜欢\n")));

        main.findViewById(R.id.settingButton).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        setting.findViewById(R.id.setting_logout).performClick();

        assertFalse(ModuleManager.getUserInfoManager().isLoggedIn());
        assertTrue(AppServer.texts(mine).contains("点击登录"));
        assertFalse(AppServer.texts(mine).contains("测试用户"));
    }
}
