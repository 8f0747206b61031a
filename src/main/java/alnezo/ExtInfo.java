package alnezo;

import org.json.JSONObject;

/**
 * A part of a number profile, kept as the JSON object it was read from, so toJson writes back
 * exactly what fromJson read.
 */
public class ExtInfo {
    private final JSONObject json;

    private ExtInfo(JSONObject json) {
        this.json = json;
    }

    public static ExtInfo fromJson(JSONObject jsonObj) {
        return new ExtInfo(jsonObj);
    }

    public static JSONObject toJson(ExtInfo obj) {
        return obj.json;
    }
}
