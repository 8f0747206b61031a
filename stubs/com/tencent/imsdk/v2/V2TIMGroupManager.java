// A stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk), which no registry this project uses
// serves. Only what the project's code calls is here: member look-ups, the paged member list and
// muting, answered from the in-memory IM service TIMServer.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    public static final int V2TIM_GROUP_MEMBER_FILTER_ALL = 0;
    private static final int MEMBER_PAGE = 100;

    V2TIMGroupManager() {
    }

    private static V2TIMGroupMemberFullInfo info(TIMServer.Member member) {
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        V2TIMUserFullInfo profile = TIMServer.profile(member.userID);
        info.set(member.userID, profile == null ? null : profile.getNickName(), profile == null ? null : profile.getFaceUrl());
        info.setRole(member.role, member.muteUntil, member.joinTime);
        return info;
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList,
                                    V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        List<V2TIMGroupMemberFullInfo> result = new ArrayList<>();
        synchronized (TIMServer.class) {
            TIMServer.Group group = TIMServer.group(groupID);
            if (group == null) {
                V2TIMManager.fail(callback, TIMServer.ERR_NO_GROUP, "group not found");
                return;
            }
            for (String id : memberList) {
                TIMServer.Member member = group.members.get(id);
                if (member != null) {
                    result.add(info(member));
                }
            }
        }
        V2TIMManager.done(callback, result);
    }

    /**
     * The members from index nextSeq on, a page at a time; the result's next seq is 0 after the last.
     */
    public void getGroupMemberList(String groupID, int filter, long nextSeq,
                                   V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMGroupMemberInfoResult result = new V2TIMGroupMemberInfoResult();
        synchronized (TIMServer.class) {
            TIMServer.Group group = TIMServer.group(groupID);
            if (group == null) {
                V2TIMManager.fail(callback, TIMServer.ERR_NO_GROUP, "group not found");
                return;
            }
            List<TIMServer.Member> members = new ArrayList<>(group.members.values());
            int end = (int) Math.min(members.size(), nextSeq + MEMBER_PAGE);
            for (int i = (int) nextSeq; i < end; i++) {
                result.getMemberInfoList().add(info(members.get(i)));
            }
            result.setNextSeq(end < members.size() ? end : 0);
        }
        V2TIMManager.done(callback, result);
    }

    /**
     * Only the group's owner and admins may mute; 0 seconds lifts the mute.
     */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        synchronized (TIMServer.class) {
            TIMServer.Group group = TIMServer.group(groupID);
            TIMServer.Member self = group == null ? null : group.members.get(V2TIMManager.getInstance().getLoginUser());
            TIMServer.Member member = group == null ? null : group.members.get(userID);
            if (self == null || member == null || self.role <= member.role) {
                V2TIMManager.done(callback, TIMServer.ERR_NOT_MEMBER, "no permission");
                return;
            }
            member.muteUntil = seconds <= 0 ? 0 : System.currentTimeMillis() / 1000 + seconds;
        }
        V2TIMManager.done(callback, 0, null);
    }
}
