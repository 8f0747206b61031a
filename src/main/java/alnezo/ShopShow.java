package alnezo;

import org.json.JSONObject;

/**
 * A part of a number profile, kept as the JSON object it was read from, so toJson writes back
 * exactly what fromJson read.
 */
public class ShopShow {
    private final JSONObject json;

    private ShopShow(JSONObject json) {
        this.json = json;
    }

    public static ShopShow fromJson(JSONObject jsonObj) {
        return new ShopShow(jsonObj);
    }

    public static JSONObject toJson(ShopShow obj) {
        return obj.json;
    }
}
