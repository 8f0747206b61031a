package ringserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Carriers: a stand-in for China Telecom's ringback (CRBT) open API as the app reaches it
 * through the vendor proxy (ctcc.HttpUtils: GET/POST /ct/ct_v1.php?cmd=PATH.json&mode=..&param=
 * URL-encoded form of the API's parameters; JSON answers shaped as ChinaTelecomUtils parses them).
 * Each number's state is kept in memory: the random key "sent" by SMS, whether its ringback
 * service is open, its VIP package and its default ringback tone. Membership is billing: every
 * number starts unpaid and no API call makes it a member; only setCtMember (a test's own call,
 * standing for a paid order) does.
 */
public final class CarrierActions {
    static final String CT_PATH = "/ct/";

    private static final class Number {
        String randomKey;
        boolean crbtOpen;
        boolean member;
        String defaultRing;
    }

    private static final Map<String, Number> CT = new HashMap<>();
    private static final Random RANDOM = new Random();

    private CarrierActions() {
    }

    private static Number ct(String mdn) {
        return CT.computeIfAbsent(mdn, k -> new Number());
    }

    static synchronized String ctcc(String rawQuery) throws Exception {
        Map<String, String> q = form(rawQuery);
        Map<String, String> p = form(q.getOrDefault("param", ""));
        String cmd = q.getOrDefault("cmd", "");
        String mdn = p.getOrDefault("mdn", "");
        if (!mdn.matches("1\\d{10}")) {
            return basic("0008", "号码不正确");
        }
        Number n = ct(mdn);
        switch (cmd.substring(cmd.lastIndexOf('/') + 1)) {
            case "opencrbt_sendrandomkey.json":
            case "sendrandom.json":
                n.randomKey = String.format("%06d", RANDOM.nextInt(1000000));
                return basic("0000", "成功");
            case "open.json":
                if (n.randomKey == null || !n.randomKey.equals(p.get("random_key"))) {
                    return basic("0302", "验证码错误");
                }
                n.randomKey = null;
                n.crbtOpen = true;
                return basic("0000", "成功");
            case "iscrbtuser.json":
                return n.crbtOpen ? basic("0000", "彩铃用户") : basic("0001", "非彩铃用户");
            case "querypackagelist.json":
                return "{\"UserPackageListResp\":{\"res_code\":\"0000\",\"res_message\":\"成功\""
                        + (n.member ? ",\"user_package_list\":{\"user_package\":{\"package_id\":\""
                        + p.getOrDefault("package_id", "") + "\",\"status\":\"0\"}}" : "") + "}}";
            case "order_nofee.json":
                if (!n.crbtOpen) {
                    return basic("0703", "未开通彩铃业务");
                }
                if (!n.member) {
                    return basic("0001", "未订购彩铃会员");
                }
                n.defaultRing = p.get("crbt_id");
                return basic("0000", "成功");
            case "setring.json":
                if (!n.crbtOpen || !n.member) {
                    return basic("0001", "未订购彩铃会员");
                }
                n.defaultRing = p.get("crbt_id");
                return basic("0000", "成功");
            case "querydefaultring.json":
                return "{\"defaultRingResponse\":{\"res_code\":\"0000\",\"res_message\":\"成功\""
                        + (n.defaultRing != null ? ",\"crbt_id_list\":{\"crbt_id\":\"" + n.defaultRing + "\"}" : "") + "}}";
            default:
                return basic("9999", "不支持的请求");
        }
    }

    private static String basic(String code, String msg) {
        return "{\"BasicJTResponse\":{\"res_code\":\"" + code + "\",\"res_message\":\"" + msg + "\"}}";
    }

    /** A query or form body's fields (also China Unicom's, UnicomActions). */
    static Map<String, String> form(String raw) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
            }
        }
        return m;
    }

    // --- for tests only: what the phone's owner sees and what billing sets ---

    /** The random key last "sent" by SMS to a China Telecom number, or null. */
    public static synchronized String ctSmsInbox(String mdn) {
        return ct(mdn).randomKey;
    }

    /** Stands for a paid VIP order of a China Telecom number; the app can't call it. */
    public static synchronized void setCtMember(String mdn, boolean member) {
        ct(mdn).member = member;
    }
}
