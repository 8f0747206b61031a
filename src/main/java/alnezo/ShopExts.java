package alnezo;

import org.json.JSONObject;

/**
 * A part of a number profile, kept as the JSON object it was read from, so toJson writes back
 * exactly what fromJson read.
 */
public class ShopExts {
    private final JSONObject json;

    private ShopExts(JSONObject json) {
        this.json = json;
    }

    public static ShopExts fromJson(JSONObject jsonObj) {
        return new ShopExts(jsonObj);
    }

    public static JSONObject toJson(ShopExts obj) {
        return obj.json;
    }
}
