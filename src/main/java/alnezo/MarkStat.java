/*
 * Immutable pair of type and count with has-flags, converted to and from JSON. fromJson reads each
 * key in its own try, so a missing or non-numeric key just leaves that field unset; toJson writes
 * only the fields whose flag is set.
 */
package alnezo;

import org.json.JSONObject;

public final class MarkStat {
    public final int type;
    public final boolean hasType;
    public final int count;
    public final boolean hasCount;

    private static final String TAG = "z3";

    MarkStat(MarkStatBuilder builder) {
        this.type = builder.type;
        this.hasType = builder.hasType;
        this.count = builder.count;
        this.hasCount = builder.hasCount;
    }

    public static MarkStat fromJson(JSONObject jsonObj) {
        MarkStatBuilder builder = newBuilder();
        try {
            int value = jsonObj.getInt("type");
            builder.setType(value);
        } catch (Exception ex) {

        }

        try {
            int value = jsonObj.getInt("count");
            builder.setCount(value);
        } catch (Exception ex) {

        }

        return builder.build();
    }

    public static MarkStatBuilder newBuilder() { return new MarkStatBuilder(); }

    /**
     * Any exception, including one from a null obj, makes this return null rather than a partial
     * object.
     */
    public static JSONObject toJson(MarkStat obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            if (obj.hasCount) {
                jsonObj.put("count", obj.count);
            }
            if (obj.hasType) {
                jsonObj.put("type", obj.type);
            }
        } catch (Exception ex) {
            return null;
        }
        return jsonObj;
    }
}
