// A stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk), which no registry this project uses
// serves. Only what the project's code calls is here. Messages are made by V2TIMMessageManager; the
// in-memory service (TIMServer) stamps sender and sequence when it takes one.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    private final int elemType;
    private V2TIMTextElem textElem;
    private V2TIMCustomElem customElem;
    private String sender;
    private String nickName;
    private String faceUrl;
    private String groupID;
    private String userID;
    private boolean self;
    private final long timestamp;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;

    /**
     * Every message of this stand-in is made on this device, so it counts as the user's own.
     */
    V2TIMMessage(int elemType) {
        this(elemType, System.currentTimeMillis() / 1000);
        this.self = true;
    }

    private V2TIMMessage(int elemType, long timestamp) {
        this.elemType = elemType;
        this.timestamp = timestamp;
    }

    static V2TIMMessage text(String text) {
        V2TIMMessage message = new V2TIMMessage(V2TIM_ELEM_TYPE_TEXT);
        message.textElem = new V2TIMTextElem(text);
        return message;
    }

    static V2TIMMessage custom(byte[] data) {
        V2TIMMessage message = new V2TIMMessage(V2TIM_ELEM_TYPE_CUSTOM);
        message.customElem = new V2TIMCustomElem(data);
        return message;
    }

    private long seq;

    /** The message as another member receives it: not the receiver's own. */
    V2TIMMessage copyForReceiver() {
        V2TIMMessage copy = new V2TIMMessage(elemType, timestamp);
        copy.textElem = textElem;
        copy.customElem = customElem;
        copy.sender = sender;
        copy.nickName = nickName;
        copy.faceUrl = faceUrl;
        copy.groupID = groupID;
        copy.userID = userID;
        copy.seq = seq;
        copy.self = false;
        return copy;
    }

    void setSender(String sender, String nickName, String faceUrl, long seq) {
        this.sender = sender;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.seq = seq;
    }

    void setSelf(boolean self) {
        this.self = self;
    }

    public long getSeq() {
        return seq;
    }

    void setReceiver(String userID, String groupID) {
        this.userID = userID;
        this.groupID = groupID;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isSelf() {
        return self;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
