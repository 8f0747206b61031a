/*
 * Serializable record of one group member, filled either through its setters or by updateFrom,
 * which copies fields from an IM SDK member object and returns the same instance for chaining.
 * Every field is a String or a primitive, so default Java serialization covers the whole record.
 * updateFrom writes only the user id, nickname and face URL, plus join time, role and mute end for
 * full-info objects. Friend remark, name card, remark, member type, last speak time and the friend
 * and admin flags keep whatever was set before.
 */
package com.soldaren.ringtone.tim;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.liteav.FaceUrlUtils;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable {

    private String userId;
    private String friendRemark;
    private String nickName;
    private String nameCard;
    private String remark;
    /**
     * Only setMemberType changes this field; updateFrom leaves it alone.
     */
    private int memberType;
    private int role;
    private long muteUntil;
    private long joinTime;
    private long lastSpeakTime;
    private String faceUrl;
    private boolean isFriend;
    private boolean isAdmin; //是否是管理员

    public void setRole(int role) {
        this.role = role;
    }

    public void setMuteUntil(long muteUntil) {
        this.muteUntil = muteUntil;
    }

    public void  setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }

    public void setLastSpeakTime(long lastSpeakTime) {
        this.lastSpeakTime = lastSpeakTime;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    /**
     * Example: a plain V2TIMGroupMemberInfo that is not a full-info object updates only the id,
     * nickname and face URL. Role, join time and mute end then stay at 0 on a new object, or keep
     * their earlier values on a reused one.
     */
    GroupMemberInfo updateFrom(V2TIMGroupMemberInfo groupMemberInfo) {
        // Only the full-info subtype carries join time, role and mute end, so the code checks with
        // instanceof before casting.
        if (groupMemberInfo instanceof V2TIMGroupMemberFullInfo) {
            V2TIMGroupMemberFullInfo memberFullInfo = (V2TIMGroupMemberFullInfo) groupMemberInfo;
            setJoinTime(memberFullInfo.getJoinTime());
            setRole(memberFullInfo.getRole());
            setMuteUntil(memberFullInfo.getMuteUntil());
            setRole(memberFullInfo.getRole());
        }
        setUserId(groupMemberInfo.getUserID());
        setNickName(groupMemberInfo.getNickName());
        setFaceUrl(FaceUrlUtils.getTimFaceUrl(groupMemberInfo));
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getRemark() {
        return remark;
    }

    public int getRole() {
        return role;
    }

    public long getMuteUntil() {
        return muteUntil;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNameCard() {
        return nameCard;
    }

    public long getLastSpeakTime() {
        return lastSpeakTime;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
