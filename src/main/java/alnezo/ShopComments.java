package alnezo;

import org.json.JSONObject;

/**
 * A part of a number profile, kept as the JSON object it was read from, so toJson writes back
 * exactly what fromJson read.
 */
public class ShopComments {
    private final JSONObject json;

    private ShopComments(JSONObject json) {
        this.json = json;
    }

    public static ShopComments fromJson(JSONObject jsonObj) {
        return new ShopComments(jsonObj);
    }

    public static JSONObject toJson(ShopComments obj) {
        return obj.json;
    }
}
