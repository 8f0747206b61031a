/*
 * CustomMessage subtype for a room message, holding a room id, text, txid and name that
 * parseFields reads from a JSON object. type2 is never read from JSON. It starts at TYPE_FIRST and
 * changes only through setType2, which accepts any int and is not limited to the three constants.
 */
package com.soldaren.ringtone.tim;

import org.json.JSONObject;

public class RoomMessageExtra extends CustomMessage {
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;

    private String message;
    private String name;
    private int type2 = TYPE_FIRST;
    private String roomId;
    private String txid;

    @Override
    void parseFields(JSONObject json) {
        setRoomId(json.optString("roomId"));
        setMessage(json.optString("message"));
        setTxid(json.optString("txid"));
        setName(json.optString("name"));
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    void setTxid(String txid) {
        this.txid = txid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

    public int getType2() {
        return type2;
    }

    public String getMessage() {
        return message;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTxid() {
        return txid;
    }

    public String getName() {
        return name;
    }
}
