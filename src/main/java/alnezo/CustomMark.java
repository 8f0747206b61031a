package alnezo;

import org.json.JSONObject;

/**
 * A part of a number profile, kept as the JSON object it was read from, so toJson writes back
 * exactly what fromJson read.
 */
public class CustomMark {
    private final JSONObject json;

    private CustomMark(JSONObject json) {
        this.json = json;
    }

    public static CustomMark fromJson(JSONObject jsonObj) {
        return new CustomMark(jsonObj);
    }

    public static JSONObject toJson(CustomMark obj) {
        return obj.json;
    }
}
