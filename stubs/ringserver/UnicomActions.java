package ringserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Carriers: a stand-in for China Unicom's ringback open platform as ChinaUnicomUtils reaches
 * it (unicom.HttpClient2: http://HOST/openplatform + path; parameters in the query, or a form
 * body, and for some paths a JSON body; JSON answers with returnCode/description, shaped as
 * ChinaUnicomUtils.parseResponse reads them). Each number's state is kept in memory: the login
 * code "sent" by SMS (a fresh one per request), whether the number has logged in with it, its
 * ringback tone and its monthly VIP package. Membership is billing: every number starts unpaid and
 * no API call makes it a member (an order for a non-member is refused as unpaid); only setCuMember
 * (a test's own call, standing for a paid order) does.
 */
public final class UnicomActions {
    static final String CU_PATH = "/openplatform/";
    private static final String VIP_PRODUCT_ID = "0000001599";

    private static final class Number {
        String loginCode;
        boolean loggedIn;
        boolean member;
        String ring;
    }

    private static final Map<String, Number> CU = new HashMap<>();
    private static final Random RANDOM = new Random();

    private UnicomActions() {
    }

    private static Number cu(String phone) {
        return CU.computeIfAbsent(phone, k -> new Number());
    }

    /** Answers path (after /openplatform) with the query's, the form body's and the JSON body's fields. */
    static synchronized String cucc(String path, String rawQuery, String body) throws Exception {
        Map<String, String> p = CarrierActions.form(rawQuery);
        if (body != null && body.trim().startsWith("{")) {
            Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            while (m.find()) {
                p.putIfAbsent(m.group(1), m.group(2));
            }
        } else {
            CarrierActions.form(body).forEach(p::putIfAbsent);
        }
        String phone = p.getOrDefault("callNumber", p.getOrDefault("phoneNumber", ""));
        if (!phone.matches("1\\d{10}")) {
            return answer("400001", "号码不正确", "");
        }
        Number n = cu(phone);
        switch (path.substring(CU_PATH.length() - 1)) {
            case "/v1/verifyCode/sendLoginCode":
                n.loginCode = String.format("%06d", RANDOM.nextInt(1000000));
                return answer("000000", "成功", "");
            case "/v1/verifyCode/codeLogin":
                if (n.loginCode == null || !n.loginCode.equals(p.get("verifyCode"))) {
                    return answer("300002", "验证码错误", "");
                }
                n.loginCode = null;
                n.loggedIn = true;
                return answer("000000", "成功", "");
            case "/v1/unicomAccount/qryUserLocation":
                return answer("000000", "成功", ",\"provinceId\":\"11\",\"provinceName\":\"北京\"");
            case "/v1/unicomAccount/queryUserInfo":
                return answer("000000", "成功", ",\"netType\":\"4\"");
            case "/fusionManagement/queryUserInfo":
                // the number's own state is told only to a number logged in with its SMS code
                if (!n.loggedIn) {
                    return answer("40307", "用户未认证", "");
                }
                return answer("000000", "成功", ",\"crbtFlag\":\"" + (n.ring != null ? "1" : "0") + "\"");
            case "/v1/product/qrySubedProductsNoToken":
                return answer("000000", "成功", ",\"subedProducts\":["
                        + (n.member ? "{\"productId\":\"" + VIP_PRODUCT_ID + "\",\"productName\":\"彩铃VIP\"}" : "") + "]");
            case "/fusionManagement/orderRingOnePointMon":
                if (!n.loggedIn) {
                    return answer("40307", "用户未认证", "");
                }
                if (!n.member) {
                    return answer("100002", "未订购彩铃会员，请先开通", "");
                }
                n.ring = p.get("ringId");
                return answer("000000", "成功", ",\"orderId\":\"" + Math.abs(RANDOM.nextLong()) + "\"");
            case "/fusionManagement/getOrderList":
                return answer("000000", "成功", ",\"userDepotList\":["
                        + (n.ring != null ? "{\"ringId\":\"" + n.ring + "\",\"ringType\":\"1\",\"settingFlag\":\"1\"}" : "") + "]");
            case "/v1/product/subProduct":
            case "/secondConfirm/order":
                // a monthly package is bought through billing, which this stand-in has not got
                return n.member ? answer("100003", "已订购该产品", "") : answer("100001", "订购未支付", "");
            default:
                return answer("999999", "不支持的请求", "");
        }
    }

    private static String answer(String code, String description, String more) {
        return "{\"returnCode\":\"" + code + "\",\"description\":\"" + description + "\"" + more + "}";
    }

    /**
     * The app server's cucailingurl: where its own copy of the ring with this China Unicom id is
     * ("bitrate TAB format TAB url"), or nothing for an id no listed ring has.
     */
    static String cailingUrl(RingServer s, Map<String, String> p) {
        for (org.w3c.dom.Element ring : s.rings()) {
            if (ring.getAttribute("cucid").equals(p.get("cucid")) && !ring.getAttribute("cucid").isEmpty()) {
                return RingtoneActions.TONE_BITRATE + "\tmp3\thttp://" + s.host() + "/audio/" + ring.getAttribute("rid") + ".mp3";
            }
        }
        return null;
    }

    // --- for tests only: what the phone's owner sees and what billing sets ---

    /** The login code last "sent" by SMS to a China Unicom number, or null. */
    public static synchronized String cuSmsInbox(String phone) {
        return cu(phone).loginCode;
    }

    /** Stands for a paid monthly VIP order of a China Unicom number; the app can't call it. */
    public static synchronized void setCuMember(String phone, boolean member) {
        cu(phone).member = member;
    }

    /** The number's ringback tone, or null. */
    public static synchronized String cuRingOf(String phone) {
        return cu(phone).ring;
    }
}
