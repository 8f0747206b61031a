package com.soldaren.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.soldaren.base.bean.CommentData;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;

import ringserver.AppServer;
import ringserver.RingServer;

/** Comments on a ring: a posted comment comes back in the list, a reply lands under it and can be reported; a blank one is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private static RingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    /** The comment page of ring 1001 (by user 501), opened as the app's ring screens open it. */
    private static CommentActivity openComments() {
        AppServer.launch(null);
        Robolectric.buildActivity(UserLoginActivity.class).setup().get()
                .findViewById(R.id.btn_qq_login).performClick();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("tuid", "501").putExtra("name", "清晨的鸟鸣").putExtra("rid", "1001");
        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // the ring's uploader, from the server
        assertTrue(AppServer.await(() -> AppServer.texts(page.findViewById(R.id.userName)).contains("林风")));
        return page;
    }

    private static void commit(CommentActivity page, String text) {
        ((EditText) page.findViewById(R.id.et_write_comment)).setText(text);
        page.findViewById(R.id.btn_commit).performClick();
    }

    /** Waits until the view shows the text; the list lays out its rows on the next frames. */
    private static boolean shows(View v, String text) {
        return AppServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return AppServer.texts(v).contains(text);
        });
    }

    private static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPostedCommentComesBackAndAReplyLandsUnderItAndIsReported() {
        CommentActivity page = openComments();
        commit(page, "这首真好听");
        ListView comments = list(page.findViewById(R.id.comment_layout));
        assertTrue(shows(comments, "这首真好听"));

        // tap the comment (below the list's header), choose "reply"
        comments.performItemClick(null, comments.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.answer_comment).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // half a minute on: the app lets a user comment once per 30 s of wall-clock time
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastCommentTime", System.currentTimeMillis() - 31000);
        assertEquals("回复给:测试用户", ((EditText) page.findViewById(R.id.et_write_comment)).getHint().toString());
        commit(page, "同感");

        assertTrue(shows(comments, "同感"));
        assertTrue(AppServer.texts(comments).contains("@测试用户:这首真好听"));

        // report the comment: the server takes it, though a comment whose id holds its id (as 10
        // holds 1) was reported before
        String cid = ((CommentData) comments.getItemAtPosition(comments.getHeaderViewsCount())).cid;
        PrefsUtils.putStringPref(page, "complain_comment_list", cid + "0");
        comments.performItemClick(null, comments.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.complain).performClick();
        assertTrue(AppServer.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aBlankCommentIsRefused() {
        CommentActivity page = openComments();
        int posts = Collections.frequency(server.requests(), "comment");
        commit(page, "   ");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请留下您的评论再发表吧！", ShadowToast.getTextOfLatestToast());
        assertEquals(posts, Collections.frequency(server.requests(), "comment"));
    }
}
