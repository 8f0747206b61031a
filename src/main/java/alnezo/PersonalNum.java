package alnezo;

import org.json.JSONObject;

/**
 * A part of a number profile, kept as the JSON object it was read from, so toJson writes back
 * exactly what fromJson read.
 */
public class PersonalNum {
    private final JSONObject json;

    private PersonalNum(JSONObject json) {
        this.json = json;
    }

    public static PersonalNum fromJson(JSONObject jsonObj) {
        return new PersonalNum(jsonObj);
    }

    public static JSONObject toJson(PersonalNum obj) {
        return obj.json;
    }
}
