package com.soldaren.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.smssdk.SMSSDK;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.video.VideoPages;
import com.soldaren.util.HttpClient2;

import app.module.ModuleManager;
import app.user.UserInfoManagerImpl;
import ringserver.AppServer;

/** A phone login through the SMS code (a wrong code is refused), a profile edit (nickname, area) kept for the next start, then the account deleted from the settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aPhoneLoginWithItsCodeSignsInAndDeletingTheAccountSignsOutEverywhere() {
        RingToneMelnodexActivity main = AppServer.launch(null);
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

        // a new nickname from the own page's edit screen: saved, audited, kept for the next start
        UserMainPageV2Activity.launchRing(main, "phone_13800138000");
        UserMainPageV2Activity page = Robolectric.buildActivity(UserMainPageV2Activity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(AppServer.await(() -> AppServer.texts(page.findViewById(R.id.user_name)).length() > 0));
        page.findViewById(R.id.btn_follow).performClick();
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.et_user_name);
        assertTrue(AppServer.await(() -> name.getText().length() > 0));
        name.setText("晨风");
        // 地区: the picker lists the provinces and their cities; the city chosen is kept
        assertTrue(AppServer.await(() -> {
            edit.findViewById(R.id.tv_area).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && VideoPages.find(d.getWindow().getDecorView(), NumberPicker.class) != null;
        }));
        ViewGroup wheels = (ViewGroup) VideoPages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                NumberPicker.class).getParent();
        NumberPicker provinces = (NumberPicker) wheels.getChildAt(0);
        NumberPicker cities = (NumberPicker) wheels.getChildAt(1);
        int zhejiang = Arrays.asList(provinces.getDisplayedValues()).indexOf("浙江省");
        provinces.setValue(zhejiang);
        shadowOf(provinces).getOnValueChangeListener().onValueChange(provinces, 0, zhejiang);
        assertEquals("宁波市", cities.getDisplayedValues()[1]);
        cities.setValue(1);
        ((ViewGroup) ((ViewGroup) wheels.getParent()).getChildAt(0)).getChildAt(2).performClick();
        assertEquals("宁波市", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(AppServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return edit.isFinishing();
        }));
        UserInfoManagerImpl restarted = new UserInfoManagerImpl();
        restarted.init();
        assertEquals("晨风", restarted.getUserInfo().getUserName());
        String kept = HttpClient2.requestWithUser("getuserinfo", "&tuid=phone_13800138000");
        assertTrue(kept, kept.contains("晨风") && kept.contains("宁波市"));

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
