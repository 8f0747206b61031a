/*
 * Immutable security record for a number, holding standard and custom marks, levels and
 * thresholds, tags, extensions and popup settings. It is built by SecurityInfoBuilder and
 * converted to and from JSON. fromJson and toJson handle each field in a separate try block, so a
 * missing or malformed key only leaves that field unset or unwritten. Scalars travel with
 * has-flags and are written only when set, except popup_type. The five vectors are written
 * whenever they are non-null.
 */
package alnezo;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumberSecurityInfo {
    /**
     * Four vectors have no has-flag; popupMarks has one, though toJson does not consult it.
     */
    public final Vector<MarkStat> stdMarks;
    public final Vector<CustomMark> cusMarks;
    public final int securityLevel;
    public final boolean hasSecurityLevel;
    public final int blockThreshold;
    public final boolean hasBlockThreshold;
    public final int secLv;
    public final boolean hasSecLv;
    public final int minBlockNum;
    public final boolean hasMinBlockNum;
    public final long timestamp;
    public final boolean hasTimestamp;
    public final Vector<TucaoTag> tucaoTags;
    public final Vector<ExtInfo> exts;
    public final int popupType;
    public final boolean hasPopupType;
    public final Vector<String> popupMarks;
    public final boolean hasPopupMarks;

    private static final String TAG = "z1";

    NumberSecurityInfo(SecurityInfoBuilder builder) {
        this.stdMarks = builder.stdMarks;
        this.cusMarks = builder.cusMarks;
        this.securityLevel = builder.securityLevel;
        this.hasSecurityLevel = builder.hasSecurityLevel;
        this.blockThreshold = builder.blockThreshold;
        this.hasBlockThreshold = builder.hasBlockThreshold;
        this.secLv = builder.secLv;
        this.hasSecLv = builder.hasSecLv;
        this.minBlockNum = builder.minBlockNum;
        this.hasMinBlockNum = builder.hasMinBlockNum;
        this.timestamp = builder.timestamp;
        this.hasTimestamp = builder.hasTimestamp;
        this.tucaoTags = builder.tucaoTags;
        this.exts = builder.exts;
        this.popupType = builder.popupType;
        this.hasPopupType = builder.hasPopupType;
        this.popupMarks = builder.popupMarks;
        this.hasPopupMarks = builder.hasPopupMarks;
    }

    public static NumberSecurityInfo fromJson(JSONObject jsonObj) {
        SecurityInfoBuilder builder = newBuilder();
        try {
            // Elements are parsed by MarkStat.fromJson, which catches its own key errors, so a bad
            // element becomes a MarkStat with no flags; a non-object element instead throws
            // ClassCastException here and drops the whole list.
            Vector<MarkStat> obj = new Vector<MarkStat>();
            JSONArray tmpArray = jsonObj.getJSONArray("stdmarks");
            int len = tmpArray.length();
            JSONObject tmpObj = null;
            for (int i = 0; i< len; i++) {
                tmpObj = (JSONObject) tmpArray.get(i);
                obj.add(MarkStat.fromJson(tmpObj));
            }
            builder.setStdMarks(obj);
        } catch (Exception ex) {

        }

        try {
            // CustomMark parsing is delegated; a failure from it or a non-object element drops the
            // whole cusmarks list.
            Vector<CustomMark> obj = new Vector<CustomMark>();
            JSONArray tmpArray = jsonObj.getJSONArray("cusmarks");
            int len = tmpArray.length();
            JSONObject tmpObj = null;
            for (int i = 0; i< len; i++) {
                tmpObj = (JSONObject) tmpArray.get(i);
                obj.add(CustomMark.fromJson(tmpObj));
            }
            builder.setCusMarks(obj);
        } catch (Exception ex) {

        }

        try {
            // Each scalar is read with getInt, so a missing or non-numeric value leaves that
            // setter uncalled.
            int value = jsonObj.getInt("security_level");
            builder.setSecurityLevel(value);
        } catch (Exception ex) {

        }

        try {
            int value = jsonObj.getInt("block_threshold");
            builder.setBlockThreshold(value);
        } catch (Exception ex) {

        }

        try {
            int value = jsonObj.getInt("sec_lv");
            builder.setSecLv(value);
        } catch (Exception ex) {

        }

        try {
            int value = jsonObj.getInt("min_block_num");
            builder.setMinBlockNum(value);
        } catch (Exception ex) {

        }

        try {
            int value = jsonObj.getInt("timestamp");
            builder.setTimestamp(value);
        } catch (Exception ex) {

        }

        try {
            // Like the other lists, tucao_tags is all or nothing: one element that fails to cast
            // or parse drops the whole vector.
            Vector<TucaoTag> obj = new Vector<TucaoTag>();
            JSONArray tmpArray = jsonObj.getJSONArray("tucao_tags");
            int len = tmpArray.length();
            JSONObject tmpObj = null;
            for (int i = 0; i< len; i++) {
                tmpObj = (JSONObject) tmpArray.get(i);
                obj.add(TucaoTag.fromJson(tmpObj));
            }
            builder.setTucaoTags(obj);
        } catch (Exception ex) {

        }

        try {
            Vector<ExtInfo> obj = new Vector<ExtInfo>();
            JSONArray tmpArray = jsonObj.getJSONArray("exts");
            int len = tmpArray.length();
            JSONObject tmpObj = null;
            for (int i = 0; i< len; i++) {
                tmpObj = (JSONObject) tmpArray.get(i);
                obj.add(ExtInfo.fromJson(tmpObj));
            }
            builder.setExts(obj);
        } catch (Exception ex) {

        }

        try {
            int value = jsonObj.getInt("popup_type");
            builder.setPopupType(value);
        } catch (Exception ex) {

        }

        try {
            // Each popup_mark element is cast to String; a number or object element throws and
            // drops the whole list, so ["a",1] yields no popup marks.
            Vector<String> obj = new Vector<String>();
            JSONArray tmpArray = jsonObj.getJSONArray("popup_mark");
            int len = tmpArray.length();
            for (int i = 0; i< len; i++) {
                obj.add((String) tmpArray.get(i));
            }
            builder.setPopupMarks(obj);
        } catch (Exception ex) {

        }

        // Always returns a built object, even for null or empty input.
        return builder.build();
    }

    public static SecurityInfoBuilder newBuilder() { return new SecurityInfoBuilder(); }

    /**
     * A null obj throws inside every block, and each throw is caught, so toJson(null) returns an
     * empty JSONObject.
     */
    public static JSONObject toJson(NumberSecurityInfo obj) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray tmpArray = new JSONArray();
            Vector<MarkStat> objArray = obj.stdMarks;
            // MarkStat.toJson returns null on failure, and that null is put into the array as is.
            for (MarkStat object : objArray) {
                tmpArray.put(MarkStat.toJson(object));
            }
            // A null stdMarks throws from the loop and the key is omitted; an empty vector writes
            // [].
            jsonObj.put("stdmarks", tmpArray);
        } catch (Exception ex) {

        }

        try {
            JSONArray tmpArray = new JSONArray();
            Vector<CustomMark> objArray = obj.cusMarks;
            for (CustomMark object : objArray) {
                tmpArray.put(CustomMark.toJson(object));
            }
            jsonObj.put("cusmarks", tmpArray);
        } catch (Exception ex) {

        }

        try {
            // security_level, block_threshold, sec_lv, min_block_num and timestamp are written
            // only when their has-flag is set, so an unset value never appears as 0.
            if (obj.hasSecurityLevel) {
                jsonObj.put("security_level", obj.securityLevel);
            }
        } catch (Exception ex) {

        }

        try {
            if (obj.hasBlockThreshold) {
                jsonObj.put("block_threshold", obj.blockThreshold);
            }
        } catch (Exception ex) {

        }

        try {
            if (obj.hasSecLv) {
                jsonObj.put("sec_lv", obj.secLv);
            }
        } catch (Exception ex) {

        }

        try {
            if (obj.hasMinBlockNum) {
                jsonObj.put("min_block_num", obj.minBlockNum);
            }
        } catch (Exception ex) {

        }

        try {
            if (obj.hasTimestamp) {
                jsonObj.put("timestamp", obj.timestamp);
            }
        } catch (Exception ex) {

        }

        try {
            JSONArray tmpArray = new JSONArray();
            Vector<TucaoTag> objArray = obj.tucaoTags;
            for (TucaoTag object : objArray) {
                tmpArray.put(TucaoTag.toJson(object));
            }
            jsonObj.put("tucao_tags", tmpArray);
        } catch (Exception ex) {

        }

        try {
            JSONArray tmpArray = new JSONArray();
            Vector<ExtInfo> objArray = obj.exts;
            for (ExtInfo object : objArray) {
                tmpArray.put(ExtInfo.toJson(object));
            }
            jsonObj.put("exts", tmpArray);
        } catch (Exception ex) {

        }

        try {
            if (obj.hasPopupType) {
                jsonObj.put("popup_type", obj.popupType);
            } else {
                // popup_type is always written: an unset type becomes 0, so reading this JSON back
                // gives hasPopupType true with type 0.
                jsonObj.put("popup_type", 0);

            }
        } catch (Exception ex) {

        }

        try {
            JSONArray tmpArray = new JSONArray();
            // Written from the vector alone, regardless of hasPopupMarks; a null vector omits the
            // key.
            Vector<String> objArray = obj.popupMarks;
            for (String object : objArray) {
                tmpArray.put(object);
            }
            jsonObj.put("popup_mark", tmpArray);
        } catch (Exception ex) {

        }
        return jsonObj;
    }
}
