package com.soldaren.ui.chat;

import com.soldaren.ringtone.tim.BaseMemberManageActivity;

/**
 * The member list of a room, opened from the room chat (TimChatLayout.openGroupMembers). A tap on
 * a member opens the member sheet, where owner and admins can mute; members can ask the owner for
 * the admin role.
 */
public class GroupMemberActivity extends BaseMemberManageActivity {

    @Override
    protected void onMemberClick(String groupId, String memberPureId, String memberEncodedId,
                                 String displayName, String avatarUrl) {
        UserOperationDialog dialog = UserOperationDialog.newInstance(getSupportFragmentManager(), groupId,
                displayName, avatarUrl, memberEncodedId, memberPureId);
        dialog.setShutUpListener((userName, selfIsAdmin, seconds) -> sendMuteMessage(memberPureId, seconds));
        dialog.setAdminListener((targetIsAdmin, group, userId) -> AdminRequest.send(group));
    }

    @Override
    protected void onMemberChat(String userId, String userNickname) {
        SimpleChatActivity.start(this, userId, userNickname, 1);
    }

    /**
     * The member list here has no entry for muted members, so there is nothing to lift.
     */
    @Override
    protected void onCancelForbidden(String groupId) {
    }

    @Override
    protected void onTransferOwner(String groupId, String ownerId, String ownerName) {
        AdminRequest.send(groupId);
    }
}
