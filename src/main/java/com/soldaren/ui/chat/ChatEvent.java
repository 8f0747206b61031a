package com.soldaren.ui.chat;

/**
 * A custom event of a room group: its type (0 text, 1 vote, 2 member list), id, the room it came
 * from and the message text sent with it.
 */
public class ChatEvent {

    private int type;
    private long id;
    private String roomId;
    private String message;

    public void setType(int type) {
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
