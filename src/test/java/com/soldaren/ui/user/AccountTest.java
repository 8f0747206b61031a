package com.soldaren.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.smssdk.SMSSDK;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.util.HttpClient2;

import app.module.ModuleManager;
import ringserver.AppServer;

/** J14: a phone login through the SMS code (a wrong code is refused), then the account deleted from the settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aPhoneLoginWithItsCodeSignsInAndDeletingTheAccountSignsOutEverywhere() {
        AppServer.launch(null);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800138000");
        login.findViewById(R.id.btn_get_code).performClick();
        // the code the phone got by text message
        String code = SMSSDK.lastSentCode("86", "13800138000");
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        ((EditText) login.findViewById(R.id.et_login_code)).setText(wrong);
        login.findViewById(R.id.btn_phone_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ModuleManager.getUserInfoManager().isLoggedIn());

        ((EditText) login.findViewById(R.id.et_login_code)).setText(code);
        login.findViewById(R.id.btn_phone_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals("phone_13800138000", ModuleManager.getUserInfoManager().getUid());
        // the server now keeps the user: its profile (ddid) comes back
        assertTrue(AppServer.await(() -> !ModuleManager.getUserInfoManager().getUserInfo().getDDid().isEmpty()));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_destroy_user).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settings.findViewById(R.id.btn_right).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.widget_dialog_positive).performClick();

        assertTrue(AppServer.await(settings::isFinishing));
        assertFalse(ModuleManager.getUserInfoManager().isLoggedIn());
        assertEquals("{}", HttpClient2.requestWithUser("getuserinfo", "&tuid=phone_13800138000"));
    }
}
