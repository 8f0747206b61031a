package com.soldaren.ui.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.copywriting.CopywritingActivity;
import com.soldaren.ui.fun.rank.RankListActivity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.settings.UserFeedbackActivity;

import alnezo.NumberInfoImpl;
import ringserver.AppServer;
import ringserver.MoreActions;
import ringserver.RingServer;
import sdk.info.core.model.number.entity.NumberDetail;

/** The fun and rank lists, the copywriting list, feedback, and the caller number lookup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemainingScreensTest {
    private static RingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    /** The home tab's fun header opens the alarm list and the rank lists; the copywriting list shows list 117. */
    @Test
    public void funRankAndCopywritingListsShowTheServersLists() {
        RingToneMelnodexActivity main = AppServer.launch(null);
        View screen = main.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> find(screen, "闹铃榜") != null));

        clickItem(find(screen, "闹铃榜"));
        Activity alarms = open(main, AlarmRingListActivity.class);
        View alarmList = alarms.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(alarmList).contains("闹钟 起床号")));
        assertTrue(AppServer.texts(alarmList).contains("闹钟 猫咪叫醒你"));

        clickItem(find(screen, "排行榜"));
        Activity ranks = open(main, RankListActivity.class);
        View rankList = ranks.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(rankList).contains("DJ 夜场")));
        assertTrue(AppServer.texts(rankList).contains("雨天听什么"));

        CopywritingActivity copy = Robolectric.buildActivity(CopywritingActivity.class).setup().get();
        View copyList = copy.getWindow().getDecorView();
        assertTrue(AppServer.await(() -> AppServer.texts(copyList).contains("把日子过成诗，把铃声设成喜欢的歌")));
    }

    /** The settings' feedback page posts the text and contact; the server keeps them. */
    @Test
    public void feedbackReachesTheServer() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_feedback).performClick();
        UserFeedbackActivity page = (UserFeedbackActivity) open(settings, UserFeedbackActivity.class);
        ((EditText) page.findViewById(R.id.user_feedback_edit)).setText("铃声下载太慢");
        ((EditText) page.findViewById(R.id.contact_info_edit)).setText("qq 12345");
        page.findViewById(R.id.btn_submit_advice).performClick();

        assertTrue(AppServer.await(() -> !MoreActions.of(server).logged("user_feedback").isEmpty()));
        Map<String, String> sent = MoreActions.of(server).logged("user_feedback").get(0);
        assertEquals("铃声下载太慢", decode(sent.get("param")));
        assertEquals("qq 12345", decode(sent.get("contact")));
    }

    /** The caller number information answers from the number data, and knows nothing of other numbers. */
    @Test
    public void numberLookupAnswersFromItsData() throws Exception {
        NumberDetail detail = NumberInfoImpl.getInstance().queryDetail("01012345678");
        assertEquals("骚扰电话", detail.items.get(0).first);
        assertEquals("北京", detail.phoneAttr.first);
        assertEquals("骚扰电话", NumberInfoImpl.getInstance().queryTagInfo(detail.record.second).second);
        assertNull(NumberInfoImpl.getInstance().queryDetail("13900000001"));
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Activity open(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void clickItem(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
