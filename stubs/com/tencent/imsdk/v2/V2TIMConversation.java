// A stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk), which no registry this project uses
// serves. Only what the project's code calls is here.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private int type;
    private String userID;
    private String groupID;
    private String showName;
    private String faceUrl;
    private int unreadCount;

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
