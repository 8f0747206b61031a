/*
 * Turns a JSON permission configuration into a PermissionGroup. parse(String) builds a JSONObject
 * and passes it to parseConfig, which sends each element of the permission array through
 * parsePermissionItem. That method uses parseIntent, and parseAction for each element of its
 * action array; parseAction in turn fills the scroll, check, identify, locate, operation and click
 * node parsers. Each parse helper returns null for a null object and sets only the fields whose
 * key is present, so absent keys leave the bean's defaults. A JSONException thrown at any depth
 * escapes to parse(String), which prints it and returns null for the whole document rather than a
 * partial group.
 */
package com.soldaren.core.permissioncompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.soldaren.core.accessibility.i.ActionBean;
import com.soldaren.core.accessibility.i.b.CheckNode;
import com.soldaren.core.accessibility.i.b.ClickNode;
import com.soldaren.core.accessibility.i.b.IdentifyNode;
import com.soldaren.core.accessibility.i.b.LocateNode;
import com.soldaren.core.accessibility.i.b.OperationNode;
import com.soldaren.core.accessibility.i.b.ScrollNode;
import com.soldaren.core.permissioncompat.auto.bean.IntentBean;
import com.soldaren.core.permissioncompat.auto.bean.PermissionBean;
import com.soldaren.core.permissioncompat.auto.bean.PermissionGroup;
import com.soldaren.ringtone.BuildConfig;

/**
 * 权限配置解析器
 */
public class PermissionConfigParser {

    /**
     * Keys of the top-level object: version is stored as the group's level, and permission holds
     * the array of permission items.
     */
    private static final String KEY_VERSION = "version";
    private static final String KEY_PERMISSION = "permission";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_CHECKABLE = "checkable";
    private static final String KEY_GUIDE_ANIMATION_TYPE = "guide_animation_type";
    private static final String KEY_GUIDE_TEXT = "guide_text";
    private static final String KEY_INTENT = "intent";
    /**
     * action is read in two shapes: as a string inside an intent object, and as an array of action
     * objects on a permission item.
     */
    private static final String KEY_ACTION = "action";
    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_PACKAGE = "package";
    /**
     * describe appears in both intent and action objects, so this key and KEY_NODE_DESCRIBE hold
     * the same text.
     */
    private static final String KEY_DESCRIBE = "describe";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_DATA = "data";
    private static final String KEY_NEW_EXTRA = "new_extra";
    private static final String KEY_NEW_DATA = "new_data";
    private static final String KEY_NOT_NEED_PERFORM_BACK = "not_need_perform_back";
    private static final String KEY_ID = "id";
    private static final String KEY_NODE_DESCRIBE = "describe";
    private static final String KEY_NEED_WAIT_WINDOW = "need_wait_window";
    private static final String KEY_NEED_WAIT_TIME = "need_wait_time";
    /**
     * class_name is shared by scroll, check, click and locate nodes, so KEY_SCROLL_CLASS_NAME,
     * KEY_CLASS_NAME and KEY_LOCATE_CLASS_NAME are the same key.
     */
    private static final String KEY_SCROLL_NODE = "scroll_node";
    private static final String KEY_SCROLL_CLASS_NAME = "class_name";
    private static final String KEY_CHECK_NODE = "check_node";
    private static final String KEY_CLASS_NAME = "class_name";
    private static final String KEY_CORRECT_STATUS = "correct_status";
    private static final String KEY_CORRECT_TEXT = "correct_text";
    private static final String KEY_PARENT_DEEP = "parent_deep";
    private static final String KEY_CHILD_INDEX = "child_index";
    private static final String KEY_CHECK_NODE_ID_NAME = "check_node_id_name";
    private static final String KEY_CLICK_NODE = "click_node";
    private static final String KEY_LOCATE_NODE = "locate_node";
    /**
     * find_texts is used by both locate_node and identify_node, but only the locate texts get
     * placeholder replacement.
     */
    private static final String KEY_LOCATE_FIND_TEXTS = "find_texts";
    public static final String KEY_LOCATE_CLASS_NAME = "class_name";
    private static final String KEY_IDENTIFY_NODE = "identify_node";
    private static final String KEY_IDENTIFY_FIND_TEXTS = "find_texts";
    private static final String KEY_ALLOW_SKIP = "allow_skip";
    private static final String KEY_OPERATION_NODE = "operation_node";
    private static final String KEY_BEHAVIOR = "behavior";
    // 占位符分隔符，如 "$product_name$"
    private static final String KEY_PLACEHOLDER_SEPARATOR = "$";

    /**
     * Builds one ActionBean from an element of a permission's action array. A sub-node key whose
     * value is not an object gives a null node through optJSONObject. A wrong type for id,
     * need_wait_time or the two wait/back booleans makes getInt or getBoolean throw, and that
     * fails the whole parse.
     */
    private ActionBean parseAction(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        ActionBean actionBean = new ActionBean();
        if (jsonObject.has(KEY_ID)) {
            actionBean.setActionId(jsonObject.getInt(KEY_ID));
        }
        if (jsonObject.has(KEY_NODE_DESCRIBE)) {
            actionBean.setDescribe(jsonObject.getString(KEY_NODE_DESCRIBE));
        }
        if (jsonObject.has(KEY_NEED_WAIT_WINDOW)) {
            actionBean.setNeedWaitWindow(jsonObject.getBoolean(KEY_NEED_WAIT_WINDOW));
        }
        if (jsonObject.has(KEY_NEED_WAIT_TIME)) {
            actionBean.setNeedWaitTime(jsonObject.getInt(KEY_NEED_WAIT_TIME));
        }
        if (jsonObject.has(KEY_SCROLL_NODE)) {
            // scroll_node
            ScrollNode scrollNode = parseScrollNode(jsonObject.optJSONObject(KEY_SCROLL_NODE));
            actionBean.setScrollNode(scrollNode);
        }
        if (jsonObject.has(KEY_CHECK_NODE)) {
            // check_node
            CheckNode checkNode = parseCheckNode(jsonObject.optJSONObject(KEY_CHECK_NODE));
            actionBean.setCheckNode(checkNode);
        }
        if (jsonObject.has(KEY_IDENTIFY_NODE)) {
            // identify_node
            IdentifyNode identifyNode = parseIdentifyNode(jsonObject.optJSONObject
                    (KEY_IDENTIFY_NODE));
            actionBean.setIdentifyNode(identifyNode);
        }
        if (jsonObject.has(KEY_LOCATE_NODE)) {
            // locate_node
            LocateNode locateNode = parseLocateNode(jsonObject.optJSONObject(KEY_LOCATE_NODE));
            actionBean.setLocateNode(locateNode);
        }
        if (jsonObject.has(KEY_OPERATION_NODE)) {
            // operation_node
            OperationNode operationNode = parseOperationNode(jsonObject.optJSONObject
                    (KEY_OPERATION_NODE));
            actionBean.setOperationNode(operationNode);
        }
        if (jsonObject.has(KEY_CLICK_NODE)) {
            // click_node
            ClickNode clickNode = parseClickNode(jsonObject.optJSONObject(KEY_CLICK_NODE));
            actionBean.setClickNode(clickNode);
        }
        if (jsonObject.has(KEY_NOT_NEED_PERFORM_BACK)) {
            actionBean.setNotNeedPerformBack(jsonObject.getBoolean(KEY_NOT_NEED_PERFORM_BACK));
        }
        return actionBean;
    }

    /**
     * Reads the check_node of an action; as with the other fields, a parent_deep or child_index
     * that cannot be read as an int throws.
     */
    private CheckNode parseCheckNode(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        CheckNode checkNode = new CheckNode();
        if (jsonObject.has(KEY_CLASS_NAME)) {
            checkNode.setClassName(jsonObject.getString(KEY_CLASS_NAME));
        }
        if (jsonObject.has(KEY_CORRECT_STATUS)) {
            String correctStatus = jsonObject.getString(KEY_CORRECT_STATUS);
            // Any correct_status text other than false, ignoring case, is forced to true before
            // parsing: "FALSE" gives false, while "no" or "0" give true.
            if (!"false".equalsIgnoreCase(correctStatus)) {
                correctStatus = "true";
            }
            checkNode.setCorrectStatus(Boolean.parseBoolean(correctStatus));
        }
        if (jsonObject.has(KEY_CORRECT_TEXT)) {
            checkNode.setCorrectText(jsonObject.getString(KEY_CORRECT_TEXT));
        }
        if (jsonObject.has(KEY_PARENT_DEEP)) {
            checkNode.setParentDeep(jsonObject.getInt(KEY_PARENT_DEEP));
        }
        if (jsonObject.has(KEY_CHILD_INDEX)) {
            checkNode.setChildIndex(jsonObject.getInt(KEY_CHILD_INDEX));
        }
        if (jsonObject.has(KEY_CHECK_NODE_ID_NAME)) {
            checkNode.setCheckNodeIdName(jsonObject.getString(KEY_CHECK_NODE_ID_NAME));
        }
        return checkNode;
    }

    /**
     * Only class_name is read; any other key in a click_node is ignored.
     */
    private ClickNode parseClickNode(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        ClickNode clickNode = new ClickNode();
        if (jsonObject.has(KEY_CLASS_NAME)) {
            clickNode.setClassName(jsonObject.getString(KEY_CLASS_NAME));
        }
        return clickNode;
    }

    /**
     * A find_texts value that is not an array leaves the list unset instead of throwing. The texts
     * are copied unchanged, with no placeholder replacement.
     */
    private IdentifyNode parseIdentifyNode(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        IdentifyNode identifyNode = new IdentifyNode();
        if (jsonObject.has(KEY_ALLOW_SKIP)) {
            identifyNode.setAllowSkip(jsonObject.getBoolean(KEY_ALLOW_SKIP));
        }
        if (jsonObject.has(KEY_IDENTIFY_FIND_TEXTS)) {
            JSONArray guideTextArray = jsonObject.optJSONArray(KEY_IDENTIFY_FIND_TEXTS);
            if (guideTextArray != null) {
                List<String> guideTexts = new ArrayList<>();
                for (int i = 0; i < guideTextArray.length(); i++) {
                    guideTexts.add(guideTextArray.getString(i));
                }
                identifyNode.setFindTextList(guideTexts);
            }
        }
        return identifyNode;
    }

    /**
     * Extras and data come only from new_extra and new_data, and each is placeholder-expanded when
     * it holds a "$". A key present with the wrong type throws through getString.
     */
    private IntentBean parseIntent(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        IntentBean intent = new IntentBean();
        if (jsonObject.has(KEY_ACTION)) {
            intent.setAction(jsonObject.getString(KEY_ACTION));
        }
        if (jsonObject.has(KEY_ACTIVITY)) {
            intent.setActivityName(jsonObject.getString(KEY_ACTIVITY));
        }
        if (jsonObject.has(KEY_DESCRIBE)) {
            intent.setDescribe(jsonObject.getString(KEY_DESCRIBE));
        }
        if (jsonObject.has(KEY_PACKAGE)) {
            intent.setPackageName(jsonObject.getString(KEY_PACKAGE));
        }
        if (jsonObject.has(KEY_NEW_EXTRA)) {
            String extra = jsonObject.getString(KEY_NEW_EXTRA);
            // The contains check keeps strings with no "$" unchanged. replacePlaceholders would
            // return an empty string for them, because splitting such a string yields a single
            // segment.
            if (extra.contains("$")) {
                extra = replacePlaceholders(extra);
            }
            intent.setExtra(extra);
        }
        if (jsonObject.has(KEY_NEW_DATA)) {
            String data = jsonObject.getString(KEY_NEW_DATA);
            if (data.contains("$")) {
                data = replacePlaceholders(data);
            }
            intent.setData(data);
        }
        return intent;
    }

    private LocateNode parseLocateNode(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        LocateNode locateNode = new LocateNode();
        if (jsonObject.has(KEY_LOCATE_FIND_TEXTS)) {
            // A find_texts value that is not an array leaves the list unset.
            JSONArray guideTextArray = jsonObject.optJSONArray(KEY_LOCATE_FIND_TEXTS);
            if (guideTextArray != null) {
                List<String> guideTexts = new ArrayList<>();
                for (int i = 0; i < guideTextArray.length(); i++) {
                    String guideText = guideTextArray.getString(i);
                    // Each text is expanded separately, so "$product_name$" in one entry becomes
                    // the configured product name while other entries stay as they are.
                    if (guideText.contains("$")) {
                        guideText = replacePlaceholders(guideText);
                    }
                    guideTexts.add(guideText);
                }
                locateNode.setFindTextList(guideTexts);
            }
        }
        // id_name is read with a literal key rather than one of the constants above.
        if (jsonObject.has("id_name")) {
            locateNode.setIdName(jsonObject.getString("id_name"));
        }
        if (jsonObject.has(KEY_LOCATE_CLASS_NAME)) {
            locateNode.setClassName(jsonObject.getString(KEY_LOCATE_CLASS_NAME));
        }
        return locateNode;
    }

    /**
     * Only behavior is read from an operation_node; its string is stored as-is.
     */
    private OperationNode parseOperationNode(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        OperationNode operationNode = new OperationNode();
        if (jsonObject.has(KEY_BEHAVIOR)) {
            operationNode.setBehavior(jsonObject.getString(KEY_BEHAVIOR));
        }
        return operationNode;
    }

    /**
     * Builds one permission entry. Title, type, priority and guide animation type are read only
     * when present; checkable and the lists get the handling below.
     */
    private PermissionBean parsePermissionItem(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        PermissionBean permissionBean = new PermissionBean();
        if (jsonObject.has(KEY_TITLE)) {
            permissionBean.setTitle(jsonObject.getString(KEY_TITLE));
        }
        if (jsonObject.has(KEY_TYPE)) {
            permissionBean.setType(jsonObject.getInt(KEY_TYPE));
        }
        if (jsonObject.has(KEY_PRIORITY)) {
            permissionBean.setPriority(jsonObject.getInt(KEY_PRIORITY));
        }

        // A missing checkable defaults to true. When present, only the integer 1 means true, so 0
        // or 2 give false, and a non-integer value throws.
        if (jsonObject.has(KEY_CHECKABLE)) {
            int checkable = jsonObject.getInt(KEY_CHECKABLE);
            permissionBean.setCheckable(checkable == 1);
        } else {
            permissionBean.setCheckable(true);
        }

        if (jsonObject.has(KEY_GUIDE_ANIMATION_TYPE)) {
            permissionBean.setGuideAnimationType(jsonObject.getInt(KEY_GUIDE_ANIMATION_TYPE));
        }
        if (jsonObject.has(KEY_GUIDE_TEXT)) {
            // optJSONArray returns null for a non-array guide_text, so the list is then left unset
            // rather than failing.
            JSONArray guideTextArray = jsonObject.optJSONArray(KEY_GUIDE_TEXT);
            if (guideTextArray != null) {
                List<String> guideTexts = new ArrayList<>();
                for (int i = 0; i < guideTextArray.length(); i++) {
                    guideTexts.add(guideTextArray.getString(i));
                }
                permissionBean.setGuideTextList(guideTexts);
            }
        }

        if (jsonObject.has(KEY_INTENT)) {
            // 解析 Intent
            IntentBean intent = parseIntent(jsonObject.optJSONObject(KEY_INTENT));
            permissionBean.setIntent(intent);
        }
        if (jsonObject.has(KEY_ACTION)) {
            // 解析 Action 列表
            JSONArray actionArray = jsonObject.optJSONArray(KEY_ACTION);
            if (actionArray != null) {
                List<ActionBean> actionList = new ArrayList<>();
                for (int i = 0; i < actionArray.length(); i++) {
                    // optJSONObject returns null for a non-object element, and parseAction then
                    // returns null, so the list keeps a null at that index. For example, [{...},
                    // 5] gives a two-item list whose second item is null.
                    actionList.add(parseAction(actionArray.optJSONObject(i)));
                }
                permissionBean.setActionList(actionList);
            }
        }
        return permissionBean;
    }

    private PermissionGroup parseConfig(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        PermissionGroup config = new PermissionGroup();
        if (jsonObject.has(KEY_VERSION)) {
            // optInt gives 0 when version cannot be read as an int, so unlike the other ints in
            // this parser it never throws.
            config.setLevel(jsonObject.optInt(KEY_VERSION));
        }

        if (jsonObject.has(KEY_PERMISSION)) {
            // 解析权限列表
            JSONArray permissionArray = jsonObject.getJSONArray(KEY_PERMISSION);
            if (permissionArray != null) {
                List<PermissionBean> permissions = new ArrayList<>();
                for (int i = 0; i < permissionArray.length(); i++) {
                    // Non-object elements become null entries, as with actions, so consumers of
                    // the list must allow nulls.
                    permissions.add(parsePermissionItem(permissionArray.optJSONObject(i)));
                }
                config.setPermissions(permissions);
            }
        }
        return config;
    }

    private ScrollNode parseScrollNode(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        ScrollNode scrollNode = new ScrollNode();
        if (jsonObject.has(KEY_SCROLL_CLASS_NAME)) {
            scrollNode.setClassName(jsonObject.getString(KEY_SCROLL_CLASS_NAME));
        }
        return scrollNode;
    }

    /**
     * 替换占位符
     *
     * @param input 包含占位符的字符串
     * @return 替换后的字符串
     */
    private String replacePlaceholders(String input) {
        // The lookup table is rebuilt on each call. The product name and both product keys map to
        // fixed build-time values.
        Map<String, String> paramReplacements = new HashMap<>();
        paramReplacements.put("product_name", "铃声多多");
        paramReplacements.put("new_product_data", BuildConfig.PACKAGE_NAME);
        paramReplacements.put("new_product_extra", BuildConfig.PACKAGE_NAME);
        // Splitting on the quoted "$" treats it literally, and only segment 1, the text between
        // the first and second "$", is looked up. Trace: "open $product_name$ now" splits into
        // ["open ", "product_name", " now"]; segment 1 is replaced and the parts are rejoined
        // without the "$" signs. An unknown key stays as plain text, so "a$x$b" becomes "axb", and
        // only the first placeholder in a string is looked up.
        String[] split = input.split(Pattern.quote("$"));
        if (split.length >= 2) {
            String key = split[1];
            if (paramReplacements.containsKey(key)) {
                split[1] = paramReplacements.get(key);
            }
        } else {
            // Fewer than two segments gives an empty string. String.split drops trailing empty
            // strings, so "abc$" splits into ["abc"] and comes back as "".
            return "";
        }
        StringBuilder replaced = new StringBuilder();
        for (String value : split) {
            replaced.append(value);
        }
        return replaced.toString();
    }

    /**
     * Any failure, such as malformed JSON or a wrongly typed value deep in the tree, is printed
     * and turned into null, so callers must null-check the result.
     */
    public PermissionGroup parse(String json) {
        try {
            return parseConfig(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole stream as UTF-8 and parses it like parse(String). A read failure also gives
     * null. The stream is left open for the caller to close.
     */
    public static PermissionGroup parse(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding waits until the whole stream is buffered, so a multi-byte UTF-8 character
            // split across two reads still decodes correctly. JSON errors are caught inside
            // parse(String), so only an IOException from reading reaches the catch below.
            return new PermissionConfigParser().parse(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
