package com.soldaren.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.tim.TimChatLayout;
import com.soldaren.ui.chat.v2.RingChatV2Activity;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.UserDataParser;
import com.tencent.imsdk.v2.TIMServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.module.ModuleManager;
import ringserver.AppServer;

/** A listen-together room from the server's room list, its IM group, chat and radio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The server's chat rooms, as the app asks for them. */
    static List<MideRexInfo> rooms() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        HttpClient2.postAsyncInternal(HttpClient2.GET_CHAT_ROOM_LIST, "", new JSONObject().put("page", 0).put("pageSize", 20),
                new HttpClient2.StringResultCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        answer.set(msg);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        answer.set("");
                    }
                }, true);
        assertTrue(AppServer.await(() -> answer.get() != null));
        return UserDataParser.parseSheetList(new JSONObject(answer.get()).optJSONArray("list"));
    }

    private static ActivityController<RingChatV2Activity> openRoom(RingToneMelnodexActivity main, MideRexInfo room) {
        RingChatV2Activity.start(main, room);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RingChatV2Activity.class, intent).setup();
    }

    @Test
    public void memberChatsInTheRoomAndItsRadioPlaysItsRing() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // animations off: under Robolectric each frame of the room's endless cover spin moves the clock on,
        // which would play the radio's 30 s rings in a blink of the server's real time
        android.animation.ValueAnimator.setDurationScale(0);
        RingToneMelnodexActivity main = AppServer.launch(null);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_qq_login).performClick();
        assertTrue(AppServer.await(() -> ModuleManager.getUserInfoManager().isLoggedIn()));
        MideRexInfo room = rooms().get(0);
        assertEquals("清晨一起听", room.getSheetTitle());

        ActivityController<RingChatV2Activity> first = openRoom(main, room);
        RingChatV2Activity screen = first.get();
        View root = screen.getWindow().getDecorView();
        // joined with the IM id the app derives from the QQ login; the radio plays one of the room's rings
        assertTrue(AppServer.await(() -> TIMServer.groupMembers(room.getRoomId()).contains("duoduoqq_test_qq")));
        assertTrue(AppServer.await(() -> PlayerServiceManager.getInstance().getPlayerService().getCurrentRingData() != null));
        assertTrue(Arrays.asList("1001", "1003", "1004").contains(PlayerServiceManager.getInstance().getPlayerService().getCurrentRingData().rid));
        assertEquals("radio_3001", PlayerServiceManager.getInstance().getPlayerService().getCurrentList().getListId());
        assertEquals(3, PlayerServiceManager.getInstance().getPlayerService().getCurrentList().size());
        // the room shows the ring playing and its members (the owner and this user) in the member strip (after its one fixed item)
        RecyclerView members = root.findViewById(R.id.userList);
        assertTrue(AppServer.await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1 + 2));
        assertTrue(AppServer.await(() -> AppServer.texts(root).contains(PlayerServiceManager.getInstance().getPlayerService().getCurrentRingData().name)));

        // another member's message reaches this member's room
        TIMServer.sendGroupText(room.getRoomId(), "duoduo502", "大家早上好");
        assertTrue(AppServer.await(() -> AppServer.texts(root).contains("大家早上好")));

        // what is typed is sent to the group and shows
        TimChatLayout chat = root.findViewById(R.id.timChatLayout);
        EditText input = chat.getChatLayout().getInputLayout().getInputText();
        input.setText("这首好听");
        ((android.view.ViewGroup) input.getParent()).getChildAt(1).performClick();
        assertTrue(AppServer.await(() -> TIMServer.groupMessages(room.getRoomId(), 0).size() == 2));
        assertTrue(AppServer.await(() -> AppServer.texts(root).contains("这首好听")));

        // 点歌: the member searches a ring in the picker the button opens; the room votes on it, and 赞成 is counted
        chat.getOrdeButton().performClick();
        ShadowActivity.IntentForResult order = shadowOf(screen).getNextStartedActivityForResult();
        AddRingActivity picker = Robolectric.buildActivity(AddRingActivity.class, order.intent).setup().get();
        picker.findViewById(R.id.searchButton).performClick();
        assertTrue(AppServer.await(() -> picker.getSupportFragmentManager().findFragmentByTag("search_fragment") != null));
        View search = picker.getSupportFragmentManager().findFragmentByTag("search_fragment").getView();
        EditText word = search.findViewById(R.id.searchEdit);
        word.setText("午后咖啡");
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = search.findViewById(R.id.recyclerView);
        assertTrue(AppServer.await(() -> found.findViewHolderForAdapterPosition(0) != null && AppServer.texts(found).contains("午后咖啡")));
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addButton).performClick();
        shadowOf(screen).callOnActivityResult(order.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View agree = root.findViewById(R.id.agreeButton);
        assertTrue(AppServer.await(() -> agree.isShown() && AppServer.texts(root).contains("午后咖啡") && AppServer.texts(root).contains("赞成 0  反对 0")));
        agree.performClick();
        assertTrue(AppServer.await(() -> AppServer.texts(root).contains("赞成 1  反对 0")));
        AppServer.saveScreen(root, "target/chat-room.png");

        // the owner of a room opens its ring list (the room's sheet) and picks another ring: the room's radio plays it
        first.pause().stop().destroy();
        MideRexInfo own = rooms().get(2);
        View ownRoot = openRoom(main, own).get().getWindow().getDecorView();
        View ringListButton = ownRoot.findViewById(R.id.ringListButton);
        assertTrue(AppServer.await(() -> ringListButton.isShown() && PlayerServiceManager.getInstance().getPlayerService().getCurrentRingData() != null
                && "radio_3003".equals(PlayerServiceManager.getInstance().getPlayerService().getCurrentList().getListId())));
        String other = "1003".equals(PlayerServiceManager.getInstance().getPlayerService().getCurrentRingData().rid) ? "1005" : "1003";
        ringListButton.performClick();
        RecyclerView ringList = ownRoot.findViewById(R.id.ringRecyclerView);
        assertTrue(AppServer.await(() -> ringList.getAdapter().getItemCount() == 2 && ringList.findViewHolderForAdapterPosition(1) != null));
        ringList.findViewHolderForAdapterPosition("1003".equals(other) ? 0 : 1).itemView.performClick();
        assertTrue(AppServer.await(() -> other.equals(PlayerServiceManager.getInstance().getPlayerService().getCurrentRingData().rid)));
    }
}
