package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.ui.cailing.VipCallbackHolder;
import com.soldaren.ui.sheet.detail.MideRexDetailActivity;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.unicom.ChinaUnicomUtils;

import app.module.ModuleManager;
import ringserver.AppServer;
import ringserver.UnicomActions;

/** A sheet's ring row's ringback button on a China Unicom phone, against the Unicom platform's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChinaUnicomRingbackTest {
    private static final String UNPAID = "13000000001";
    private static final String MEMBER = "18600000002";

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void bindsBySmsCodeOffersMembershipToTheUnpaidAndSetsTheRingForAMember() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46001");
        // a pushed sheet opens its detail page; its first ring has a Unicom ringback id
        Intent push = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("action", "ddpush").putExtra("type", "sheet").putExtra("para", "2001");
        RingToneMelnodexActivity main = AppServer.launch(push);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MideRexDetailActivity sheet = Robolectric.buildActivity(MideRexDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = sheet.findViewById(R.id.ringList);
        assertTrue(waitFor(() -> list.findViewById(R.id.ring_item_button3) != null));
        View button = list.findViewById(R.id.ring_item_button3);

        // no number yet: it is asked with Unicom's SMS login code; a wrong code is refused
        Dialog login = askCode(button, UNPAID);
        String code = UnicomActions.cuSmsInbox(UNPAID);
        ((EditText) login.findViewById(R.id.et_random_key)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.positiveButton).performClick();
        Dialog refused = next(login);
        assertEquals("输入验证码不对，请重试！", ((TextView) refused.findViewById(R.id.widget_dialog_message)).getText().toString());
        assertTrue(login.isShowing());
        refused.dismiss();

        // the right code binds the number; unpaid: the VIP offer, and nothing more
        ((EditText) login.findViewById(R.id.et_random_key)).setText(code);
        login.findViewById(R.id.positiveButton).performClick();
        Dialog offer = next(refused);
        assertTrue(offer instanceof VipCallbackHolder);
        assertNull(UnicomActions.cuRingOf(UNPAID));
        offer.dismiss();

        // a paid order (billing, not the app) makes another number a member; signed out, the
        // user binds that one: the ring is offered free and, confirmed, becomes its ringback
        UnicomActions.setCuMember(MEMBER, true);
        ModuleManager.getUserInfoManager().logout();
        Dialog again = askCode(button, MEMBER);
        ((EditText) again.findViewById(R.id.et_random_key)).setText(UnicomActions.cuSmsInbox(MEMBER));
        again.findViewById(R.id.positiveButton).performClick();
        Dialog free = next(again);
        free.findViewById(R.id.widget_dialog_positive).performClick();
        Dialog done = next(free);
        assertEquals("已成功设置为您的当前彩铃.赶快试试吧！", ((TextView) done.findViewById(R.id.widget_dialog_message)).getText().toString());

        ResultBeans.OrderRingListResult rings = (ResultBeans.OrderRingListResult) ChinaUnicomUtils.getInstance().getOrderListSync();
        assertEquals("9178900048601", rings.items[0].toneId);
    }

    /** Taps the ringback button, types the number and asks for the code; gives the dialog once the code is sent. */
    private static Dialog askCode(View button, String phone) {
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        Dialog login = next(before);
        ((EditText) login.findViewById(R.id.et_phone_no)).setText(phone);
        login.findViewById(R.id.reget_sms_code).performClick();
        assertTrue(waitFor(() -> UnicomActions.cuSmsInbox(phone) != null));
        return login;
    }

    /** The next dialog shown after the given one (progress dialogs aside). */
    private static Dialog next(Dialog before) {
        assertTrue(waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && !(d instanceof ProgressDialog);
        }));
        return ShadowDialog.getLatestDialog();
    }

    /** The carrier's answers come on background threads; on a busy machine they may take a while. */
    private static boolean waitFor(java.util.function.BooleanSupplier cond) {
        return AppServer.await(cond) || AppServer.await(cond) || AppServer.await(cond);
    }
}
