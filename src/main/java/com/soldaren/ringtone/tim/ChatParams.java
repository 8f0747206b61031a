package com.soldaren.ringtone.tim;

/**
 * What a chat view needs to open a conversation: its id, name and type, and for group rooms the
 * owner's IM id and name.
 */
public class ChatParams {
    private String chatId;
    private String chatName;
    private int chatType;
    private boolean noTitle;
    private String owner;
    private String ownerName;
    private String nickname;
    private String groupNotice;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    /**
     * V2TIMConversation.V2TIM_C2C (1) or V2TIM_GROUP (2).
     */
    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public boolean isNoTitle() {
        return noTitle;
    }

    public void setNoTitle(boolean noTitle) {
        this.noTitle = noTitle;
    }

    /**
     * The IM id of the room owner, whose messages the chat marks.
     */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * The user's own nickname in the room.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Nothing sets a notice yet, so chats show the default one.
     */
    public String getGroupNotice() {
        return groupNotice;
    }
}
