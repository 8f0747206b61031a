/*
 * Shows a group's member list from the GroupInfo passed in the intent, and leaves what member,
 * message, muted-entry and transfer-button taps do to subclasses. While setting up, it
 * asynchronously fetches the logged-in user's own member record. The result goes through a Handler
 * that holds the activity weakly, and the handler then decides whether the transfer button
 * appears. Mute changes from subclasses go through sendMuteMessage and the same handler, which
 * edits the matching list entry on the UI thread. onCreate must build the handler before initViews
 * runs, and onDestroy clears pending messages.
 */
package com.soldaren.ringtone.tim;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.soldaren.ringdyd.R;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 群成员列表页的公共逻辑，具体的点击操作由子类实现。
 */
public abstract class BaseMemberManageActivity extends AppCompatActivity {

    /**
     * Because it is constructed in onCreate, it runs on the UI thread. It reaches the activity
     * only through a weak reference, so a queued message never keeps a destroyed activity alive. A
     * message whose obj has the wrong type for its code is ignored.
     */
    private static class MemberHandler extends Handler {
        private static final int MSG_UPDATE_ROLE = 2;
        private static final int MSG_UPDATE_MUTE = 3;
        private static final int MSG_SHOW_ADMIN_BUTTON = 4;

        private final WeakReference<BaseMemberManageActivity> activityRef;

        private MemberHandler(BaseMemberManageActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@android.support.annotation.NonNull Message msg) {
            super.handleMessage(msg);
            BaseMemberManageActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_UPDATE_ROLE
                    && msg.obj instanceof String) {
                // An arg1 of 1 promotes the member to admin, and any other value demotes them to
                // an ordinary member.
                boolean makeAdmin = msg.arg1 == 1;
                activity.updateMemberRole((String) msg.obj, makeAdmin);
            } else if (msg.what == MSG_UPDATE_MUTE
                    && msg.obj instanceof String) {
                // arg1 carries the mute length in seconds, as packed by sendMuteMessage.
                activity.updateMuteUntil((String) msg.obj, msg.arg1);
            } else if (msg.what == MSG_SHOW_ADMIN_BUTTON
                    && msg.obj instanceof V2TIMGroupMemberFullInfo) {
                activity.showAdminButton((V2TIMGroupMemberFullInfo) msg.obj);
            }
        }
    }

    private ContactListView memberList;
    private TitleBarLayout titleBar;
    /**
     * These come from the intent's GroupInfo and stay null when the intent has none, because
     * initViews returns before setting them.
     */
    protected String ownerId;
    protected String ownerName;
    private MemberHandler handler;
    /**
     * Hidden until showAdminButton confirms the logged-in user is an ordinary member.
     */
    private View adminButton;
    private GroupInfo groupInfo;

    /**
     * With no GroupInfo extra it returns at once, leaving the title bar, list and button
     * unconfigured.
     */
    private void initViews() {
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (groupInfo == null) {
            return;
        }
        ownerId = groupInfo.getOwner();
        ownerName = groupInfo.getOwnerName();

        titleBar = findViewById(R.id.group_create_title_bar);
        adminButton = findViewById(R.id.adminButton);
        // Hidden first, so the button can appear only after the asynchronous membership check
        // below succeeds.
        adminButton.setVisibility(View.GONE);

        // Only the logged-in user's own record is requested. An empty login ID skips the request,
        // and the button then stays hidden.
        final String loginUserId = V2TIMManager.getInstance().getLoginUser();
        if (!TextUtils.isEmpty(loginUserId)) {
            List<String> userIdList = new ArrayList<>();
            userIdList.add(loginUserId);
            V2TIMManager.getGroupManager().getGroupMembersInfo(
                    groupInfo.getId(), userIdList, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
                        @Override
                        public void onError(int code, String desc) {

                        }

                        @Override
                        public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos) {
                            if (v2TIMGroupMemberFullInfos.isEmpty()) {
                                return;
                            }
                            for (V2TIMGroupMemberFullInfo memberFullInfo : v2TIMGroupMemberFullInfos) {
                                if (loginUserId.equals(memberFullInfo.getUserID()) && handler != null) {
                                    Message msg = handler.obtainMessage(
                                            MemberHandler.MSG_SHOW_ADMIN_BUTTON);
                                    msg.obj = memberFullInfo;
                                    handler.sendMessage(msg);
                                    return;
                                }
                            }
                        }
                    });
        }
        titleBar.setTitle("成员列表", ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getMiddleTitle().setTextColor(Color.parseColor("#4a4a4a"));
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.setLeftIcon(R.drawable.tim_icon_back_dark);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        memberList = findViewById(R.id.group_create_member_list);
        memberList.setGroupInfo(groupInfo);
        memberList.loadDataSource(6);
        memberList.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                // The muted-members entry is recognised by comparing its ID with a localized
                // string. A match opens un-muting for the whole group and never reaches
                // onMemberClick.
                String alreadyForbidden = getString(R.string.already_forbidden);
                // 点击「已禁言」条目
                if (contact.getId() != null && contact.getId().equals(alreadyForbidden)) {
                    onCancelForbidden(groupInfo.getId());
                    return;
                }
                if (contact == null || groupInfo == null) {
                    return;
                }
                String memberId = contact.getId();
                // Subclasses get both the raw ID and the app uid it stands for.
                String encodedMemberId = MessageTypeHelper.toUid(memberId);
                // The arguments are the group ID, raw member ID, converted ID, nickname and avatar
                // URL, in onMemberClick's parameter order.
                onMemberClick(groupInfo.getId(), memberId,
                        encodedMemberId,
                        contact.getNickname(), contact.getAvatarurl());
            }
        });
        memberList.setOnMessageClickListener(new ContactListView.OnMessageClickListener() {
            @Override
            public void onMessageClicked(int position, ContactItemBean contact) {
                // A tap with no contact is ignored.
                if (contact != null) {
                    onMemberChat(contact.getId(), contact.getNickname());
                }
            }
        });
    }

    /**
     * 点击成员
     */
    protected abstract void onMemberClick(String groupId, String memberPureId, String memberEncodedId, String displayName, String avatarUrl);

    /**
     * 点击成员的消息入口
     */
    protected abstract void onMemberChat(String userId, String userNickname);

    /**
     * Callable only after onCreate has created the handler. The list update is queued rather than
     * done here, so it runs on the UI thread. muteSeconds must fit in an int because it travels in
     * arg1.
     */
    protected void sendMuteMessage(String id, long muteSeconds) {
        Message msg = handler.obtainMessage(MemberHandler.MSG_UPDATE_MUTE);
        msg.arg1 = (int) muteSeconds;
        msg.obj = id;
        handler.sendMessage(msg);
    }

    /**
     * 点击「已禁言」条目
     */
    protected abstract void onCancelForbidden(String groupId);

    /**
     * Stores an absolute Unix time in seconds, not a duration. For example, 1,000,000,000 ms now
     * becomes 1,000,000 s, and adding 600 gives 1,000,600. Only the first entry with the ID
     * changes, and an unknown ID changes nothing.
     */
    private void updateMuteUntil(String memberId, int muteSeconds) {
        List<ContactItemBean> data = memberList.getGroupData();
        if (data == null) {
            return;
        }
        for (ContactItemBean contact : data) {
            if (contact.getId() != null && contact.getId().equals(memberId)) {
                contact.setMuteUntil(System.currentTimeMillis() / 1000 + muteSeconds);
                return;
            }
        }
    }

    /**
     * Updates the first entry with that ID and refreshes the whole adapter. An ID not in the list
     * leaves everything unchanged.
     */
    private void updateMemberRole(String memberId, boolean makeAdmin) {
        List<ContactItemBean> data = memberList.getGroupData();
        if (data == null) {
            return;
        }
        for (ContactItemBean contact : data) {
            if (contact.getId() != null && contact.getId().equals(memberId)) {
                contact.setRole(makeAdmin ? V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN : V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
                RecyclerView.Adapter adapter = memberList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    /**
     * 点击管理按钮，传入群 ID 以及群主 ID 和昵称
     */
    protected abstract void onTransferOwner(String groupId, String ownerId, String ownerName);

    /**
     * Admins and the owner never see the button. For any other role it becomes visible, and its
     * click hands over the owner ID and name read from the intent in initViews.
     */
    private void showAdminButton(final V2TIMGroupMemberFullInfo member) {
        if (member.getRole() != V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN && member.getRole() != V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER) {
            adminButton.setVisibility(View.VISIBLE);
            adminButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTransferOwner(groupInfo.getId(), ownerId, ownerName);
                }
            });
        }
    }

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tim_group_member_forbidden_activity);
        // The handler must exist before initViews, because the membership callback started there
        // posts to it.
        handler = new MemberHandler(BaseMemberManageActivity.this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clears queued role, mute and button messages so none of them is delivered after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
