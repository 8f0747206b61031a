/*
 * Abstract base for custom chat payloads. fromJson reads the integer "type", picks a subclass,
 * sets the type and then lets the subclass parse its own fields.
 */
package com.soldaren.ringtone.tim;

import org.json.JSONObject;

public abstract class CustomMessage {

    // 消息类型
    public static final int TYPE_NONE = 0;
    public static final int TYPE_REQUEST_ADMIN = 1; //用户申请管理员权限

    private int type; //取值用于UI标识该消息类型

    CustomMessage() {
    }

    /**
     * For example, {"type":1} yields a RoomMessageExtra. A missing or non-numeric type falls back
     * to 0 through optInt, and 0 or any unlisted value returns null.
     */
    public static CustomMessage fromJson(JSONObject json) {
        int type = json.optInt("type", TYPE_NONE);
        CustomMessage customMessage = null;
        switch (type) {
            case TYPE_REQUEST_ADMIN:
                customMessage = new RoomMessageExtra();
                break;
        }
        if (customMessage == null) {
            return null;
        }
        // The type is set before parseFields, so the subclass can already read getType while it
        // parses.
        customMessage.setType(type);
        customMessage.parseFields(json);

        return customMessage;
    }


    abstract void parseFields(JSONObject json);

    public int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }
}
