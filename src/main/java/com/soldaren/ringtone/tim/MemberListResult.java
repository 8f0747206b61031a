/*
 * Pairs a list of group members with a sequence number. Both fields are set only by the
 * package-private constructor and have no setters.
 */
package com.soldaren.ringtone.tim;

import java.util.List;

public class MemberListResult {
    private long sequence;
    private List<GroupMemberInfo> members;

    MemberListResult(long sequence, List<GroupMemberInfo> members) {
        this.sequence = sequence;
        this.members = members;
    }

    public List<GroupMemberInfo> getMembers() {
        return members;
    }

    public long getSequence() {
        return sequence;
    }
}
