/*
 * Immutable profile of a number, assembled from a NumberProfileBuilder and mapped to and from
 * JSON. Each field has its own try block in both directions, so a missing or malformed key leaves
 * only that field unset and never fails the whole parse. Nested objects delegate to their own
 * fromJson and toJson. The JSON keys differ from the field names for attr (phone_attr),
 * shopComments (shop_show_comments) and shopExts (shop_show_exts).
 */
package alnezo;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumberProfile {
    /**
     * Each has-flag is copied from the builder alongside its value; toJson writes a field only
     * when its flag is true.
     */
    public final NumberSecurityInfo attr;
    public final boolean hasAttr;
    public final PersonalShow personalShow;
    public final boolean hasPersonalShow;
    public final ShopShow shopShow;
    public final boolean hasShopShow;
    public final long timestamp;
    public final boolean hasTimestamp;
    public final PersonalNum personalNum;
    public final boolean hasPersonalNum;
    public final ShopComments shopComments;
    public final boolean hasShopComments;
    public final ShopExts shopExts;
    public final boolean hasShopExts;
    /**
     * exts has no has-flag; whether it is written depends on the vector alone.
     */
    public final Vector<ExtInfo> exts;

    private static final String TAG = "z2";

    NumberProfile(NumberProfileBuilder builder) {
        this.attr = builder.attr;
        this.hasAttr = builder.hasAttr;
        this.personalShow = builder.personalShow;
        this.hasPersonalShow = builder.hasPersonalShow;
        this.shopShow = builder.shopShow;
        this.hasShopShow = builder.hasShopShow;
        this.timestamp = builder.timestamp;
        this.hasTimestamp = builder.hasTimestamp;
        this.personalNum = builder.personalNum;
        this.hasPersonalNum = builder.hasPersonalNum;
        this.shopComments = builder.shopComments;
        this.hasShopComments = builder.hasShopComments;
        this.shopExts = builder.shopExts;
        this.hasShopExts = builder.hasShopExts;
        this.exts = builder.exts;
    }

    /**
     * A null jsonObj makes every read throw, so it returns the same profile as an empty object.
     */
    public static NumberProfile fromJson(JSONObject jsonObj) {
        NumberProfileBuilder builder = newBuilder();
        try {
            // getJSONObject throws when the key is missing or not an object, and the empty catch
            // turns that into an unset field.
            NumberSecurityInfo obj = NumberSecurityInfo.fromJson(jsonObj.getJSONObject("phone_attr"));
            builder.setAttr(obj);
        } catch (Exception ex) {

        }

        try {
            PersonalShow obj = PersonalShow.fromJson(jsonObj.getJSONObject("personal_show"));
            builder.setPersonalShow(obj);
        } catch (Exception ex) {

        }

        try {
            ShopShow obj = ShopShow.fromJson(jsonObj.getJSONObject("shop_show"));
            builder.setShopShow(obj);
        } catch (Exception ex) {

        }

        try {
            // Read as long, matching the field, so the full timestamp range is kept.
            long value = jsonObj.getLong("timestamp");
            builder.setTimestamp(value);
        } catch (Exception ex) {

        }

        try {
            PersonalNum obj = PersonalNum.fromJson(jsonObj.getJSONObject("personal_num"));
            builder.setPersonalNum(obj);
        } catch (Exception ex) {

        }

        try {
            ShopComments obj = ShopComments.fromJson(jsonObj.getJSONObject("shop_show_comments"));
            builder.setShopComments(obj);
        } catch (Exception ex) {

        }

        try {
            ShopExts obj = ShopExts.fromJson(jsonObj.getJSONObject("shop_show_exts"));
            builder.setShopExts(obj);
        } catch (Exception ex) {

        }

        try {
            // One element that is not a JSON object throws a ClassCastException, and the whole
            // exts list is dropped, not just that element.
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

        // build runs even when every key failed, so malformed input still yields a profile rather
        // than null or an exception.
        return builder.build();
    }

    public static NumberProfileBuilder newBuilder() { return new NumberProfileBuilder(); }

    /**
     * A null obj throws on the first field read in each block, and every throw is caught, so the
     * result is an empty JSONObject.
     */
    public static JSONObject toJson(NumberProfile obj) {
        JSONObject jsonObj = new JSONObject();
        try {
            if (obj.hasAttr) {
                jsonObj.put("phone_attr", NumberSecurityInfo.toJson(obj.attr));
            }
        } catch (Exception ex) {

        }

        try {
            if (obj.hasPersonalShow) {
                jsonObj.put("personal_show", PersonalShow.toJson(obj.personalShow));
            }
        } catch (Exception ex) {

        }

        try {
            if (obj.hasShopShow) {
                jsonObj.put("shop_show", ShopShow.toJson(obj.shopShow));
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
            if (obj.hasPersonalNum) {
                jsonObj.put("personal_num", PersonalNum.toJson(obj.personalNum));
            }
        } catch (Exception ex) {

        }

        try {
            if (obj.hasShopComments) {
                jsonObj.put("shop_show_comments", ShopComments.toJson(obj.shopComments));
            }
        } catch (Exception ex) {

        }

        try {
            if (obj.hasShopExts) {
                jsonObj.put("shop_show_exts", ShopExts.toJson(obj.shopExts));
            }
        } catch (Exception ex) {

        }

        // A null exts vector throws from the for loop, so the exts key is left out; an empty
        // vector writes an empty array.
        try {
            JSONArray tmpArray = new JSONArray();
            Vector<ExtInfo> objArray = obj.exts;
            for (ExtInfo object : objArray) {
                tmpArray.put(ExtInfo.toJson(object));
            }
            jsonObj.put("exts", tmpArray);
        } catch (Exception ex) {

        }
        return jsonObj;
    }
}
