package alnezo;

import org.json.JSONObject;

/**
 * A part of a number profile, kept as the JSON object it was read from, so toJson writes back
 * exactly what fromJson read.
 */
public class TucaoTag {
    private final JSONObject json;

    private TucaoTag(JSONObject json) {
        this.json = json;
    }

    public static TucaoTag fromJson(JSONObject jsonObj) {
        return new TucaoTag(jsonObj);
    }

    public static JSONObject toJson(TucaoTag obj) {
        return obj.json;
    }
}
