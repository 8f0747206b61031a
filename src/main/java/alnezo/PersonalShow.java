package alnezo;

import org.json.JSONObject;

/**
 * A part of a number profile, kept as the JSON object it was read from, so toJson writes back
 * exactly what fromJson read.
 */
public class PersonalShow {
    private final JSONObject json;

    private PersonalShow(JSONObject json) {
        this.json = json;
    }

    public static PersonalShow fromJson(JSONObject jsonObj) {
        return new PersonalShow(jsonObj);
    }

    public static JSONObject toJson(PersonalShow obj) {
        return obj.json;
    }
}
