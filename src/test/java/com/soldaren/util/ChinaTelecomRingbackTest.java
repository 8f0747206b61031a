package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.cailing.OpenMemberDialog;
import com.soldaren.ui.cailing.VipCallbackHolder;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.ResultBeans;

import ringserver.AppServer;
import ringserver.CarrierActions;

/** A ring row's ringback button on a China Telecom phone, against the Telecom API's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChinaTelecomRingbackTest {
    private static final String PHONE = "18900000001";

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void unpaidIsOfferedVipMemberOpensRingbackBySmsCodeAndGetsTheRing() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46003");
        RingToneMelnodexActivity main = AppSteps.startApp();
        View screen = AppSteps.playFirstRing(main);
        View button = screen.findViewById(R.id.ring_item_button3);
        button.performClick();
        idle();
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.et_bind_phone)).setText(PHONE);
        bind.findViewById(R.id.bind_phone_ok).performClick();

        // unpaid, ringback closed: the VIP offer, and nothing more
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipCallbackHolder));
        ShadowDialog.getLatestDialog().dismiss();

        // a paid order (billing, not the app) makes the number a member: the ringback service is
        // opened with the SMS key the service sent; a wrong key is refused
        CarrierActions.setCtMember(PHONE, true);
        Dialog open = openDialog(button);
        String key = smsKey(open);
        ((EditText) open.findViewById(R.id.et_phone_code)).setText(key.equals("000000") ? "111111" : "000000");
        open.findViewById(R.id.open_migu_member).performClick();
        assertTrue(waitFor(() -> !open.isShowing()));
        assertEquals("验证码错误", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message)).getText().toString());

        Dialog again = openDialog(button);
        ((EditText) again.findViewById(R.id.et_phone_code)).setText(smsKey(again));
        again.findViewById(R.id.open_migu_member).performClick();
        assertTrue(waitFor(() -> !again.isShowing()));
        // asked whether to set the ring now: yes
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.widget_dialog_positive).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != confirm));

        ResultBeans.RingDataListResult ring = (ResultBeans.RingDataListResult) ChinaTelecomUtils.getInstance().queryDefaultRingSync(PHONE);
        assertEquals("810027000001", ring.rings.get(0).ringId);
    }

    private static Dialog openDialog(View button) {
        button.performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof OpenMemberDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Asks for the SMS key and, once the app says it was sent, gives the key the phone got (the
     * last one's stays in the inbox until the new one comes).
     */
    private static String smsKey(Dialog open) {
        ShadowToast.reset();
        open.findViewById(R.id.btn_get_code).performClick();
        assertTrue(waitFor(() -> "验证码短信已发出，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        return CarrierActions.ctSmsInbox(PHONE);
    }

    /** The carrier's answers come on background threads; on a busy machine they may take a while. */
    private static boolean waitFor(java.util.function.BooleanSupplier cond) {
        return AppServer.await(cond) || AppServer.await(cond) || AppServer.await(cond);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
