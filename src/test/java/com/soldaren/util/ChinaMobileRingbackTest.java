package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.cailing.CailingSetSuccessDialog;
import com.soldaren.util.cmcc.CmccVipActivity;

import carrier.cmcc.CrbtService;
import ringserver.AppServer;

/** A ring row's ringback button on a China Mobile phone, against the CMCC service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChinaMobileRingbackTest {
    private static final String PHONE = "13800138000";

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void chinaMobileBindsBySmsCodeOffersMembershipThenSetsTheRingForAMember() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46000");
        RingToneMelnodexActivity main = AppSteps.startApp();
        View screen = AppSteps.playFirstRing(main);
        screen.findViewById(R.id.ring_item_button3).performClick();
        idle();

        // no phone yet: the number is asked for, then the CMCC login by SMS code
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.et_bind_phone)).setText(PHONE);
        bind.findViewById(R.id.bind_phone_ok).performClick();
        idle();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.reget_sms_code).performClick();
        idle();
        String code = CrbtService.smsInbox(PHONE);
        assertNotNull(code);

        EditText codeInput = login.findViewById(R.id.et_random_key);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.positiveButton).performClick();
        idle();
        assertTrue("a wrong code is refused", login.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        codeInput.setText(code);
        login.findViewById(R.id.positiveButton).performClick();
        idle();
        assertFalse(login.isShowing());
        // unpaid: membership is offered and nothing is set
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CmccVipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(main.getString(R.string.cmcc_vip_not_opened), vipState(next));
        assertNull(CrbtService.ringOf(PHONE));

        // a paid order (billing, not the app) makes the number a member; the button now sets the ring
        CrbtService.setMember(PHONE, true);
        assertEquals(main.getString(R.string.cmcc_vip_opened), vipState(next));
        screen.findViewById(R.id.ring_item_button3).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CailingSetSuccessDialog);
        assertEquals("600902000001", CrbtService.ringOf(PHONE));
        assertTrue(CrbtService.isCrbtOpen(PHONE));
    }

    /** What the China Mobile membership page opened by intent says. */
    private static String vipState(Intent intent) {
        CmccVipActivity vip = Robolectric.buildActivity(CmccVipActivity.class, intent).setup().get();
        idle();
        return ((TextView) vip.findViewById(R.id.cmcc_vip_state)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
