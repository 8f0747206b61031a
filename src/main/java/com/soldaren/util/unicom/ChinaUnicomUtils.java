/*
 * Wraps the carrier's ring-back-tone open platform. Public methods build name/value or JSON
 * parameters for a path constant and hand them to sendRequest or sendJsonRequest. Those run the
 * HTTP call on a ThreadUtils worker, turn the body into a typed result through parseResponse, pass
 * it to handleResult and then to the listener's postResult. handleResult sends analytics and log
 * events and writes the per-user statusCache plus the net-type and location preferences, all keyed
 * by the logged-in user's number; checkCailingAndVip, queryNetType, queryUserLocation and
 * deleteTone later read these instead of asking the server. Many requests send the phoneNumber
 * field, so setPhoneNumber must come first, and startOrderWithRetry polls an order on a Handler
 * until success or its retry budget runs out.
 */
package com.soldaren.util.unicom;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans.BaseResult;
import com.soldaren.util.telecom.ResultBeans.BooleanResult;
import com.soldaren.util.telecom.ResultBeans.FreeStatusResult;
import com.soldaren.util.telecom.ResultBeans.MobileProvinceResult;
import com.soldaren.util.telecom.ResultBeans.NetworkStateResult;
import com.soldaren.util.telecom.ResultBeans.OrderNoResult;
import com.soldaren.util.telecom.ResultBeans.OrderRingItem;
import com.soldaren.util.telecom.ResultBeans.OrderRingListResult;
import com.soldaren.util.telecom.ResultBeans.PhoneBindInfo;
import com.soldaren.util.telecom.ResultBeans.ProvinceResult;
import com.soldaren.util.telecom.ResultBeans.RingDetail;
import com.soldaren.util.telecom.ResultBeans.RingDetailResult;
import com.soldaren.util.telecom.ResultBeans.RingItem;
import com.soldaren.util.telecom.ResultBeans.RingItemListResult;
import com.soldaren.util.telecom.ResultBeans.RingOrderResult;
import com.soldaren.util.telecom.ResultBeans.SimpleCodeResult;
import com.soldaren.util.telecom.ResultBeans.SubscribeResult;
import com.soldaren.util.telecom.ResultBeans.ToneDetailResult;
import com.soldaren.util.telecom.ResultBeans.ToneResult;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.core.base.log.Logger;
import app.listener.IndexListener;
import app.listener.ResultListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 中国联通彩铃相关接口的工具类
 */
public class ChinaUnicomUtils {

    /**
     * operType values sent by setRingTone: OPEN when a tone is being set, CLOSE when it is being
     * removed.
     */
    public static final String OPER_TYPE_OPEN = "2";
    public static final String OPER_TYPE_CLOSE = "1";
    /**
     * Type codes for startOrderWithRetry; only these two values get a retry Handler, a retry on
     * failure and a success action in queryOrderStatus.
     */
    public static final int TYPE_OPEN_VIP = 1;//订购vip
    public static final int TYPE_OPEN_CAILING = 2;//订购彩铃
    private static final String TAG = "ChinaUnicomUtils";

    /**
     * Product id that marks the VIP subscription: parseResponse sets BooleanResult.flag when it
     * appears among the subscribed products, and subscribeVipProduct, unsubscribeVipProduct and
     * buyVipTone send it as productId.
     */
    private static final String VIP_PRODUCT_ID = "0000001599"; //VIP产品ID
    /**
     * Shared result objects. Null or unparsable bodies become ERROR_MAINTENANCE. Exceptions thrown
     * in sendRequest, sendJsonRequest, getOrderListSync and queryToneSetSync become ERROR_NETWORK.
     * The same instance is handed to every caller that hits the case.
     */
    private static final BaseResult ERROR_MAINTENANCE = new BaseResult("-1", "对不起，中国联通的彩铃服务正在进行系统维护，请谅解"); //接口请求维护时的错误信息
    private static final BaseResult ERROR_NETWORK = new BaseResult("-2", "对不起，网络好像出了点问题，请稍后再试试");  //网络请求的错误信息
    private final int defaultMode = 1;
    /**
     * Each path is both the request address and a switch key in parseResponse and handleResult. A
     * new endpoint needs a parseResponse case to get a typed result, because without one callers
     * get ERROR_MAINTENANCE. It also needs a handleResult branch if it should be reported or
     * cached.
     */
    public static final String URL_SEND_LOGIN_CODE = "/v1/verifyCode/sendLoginCode"; // 发送验证码
    public static final String URL_CODE_LOGIN = "/v1/verifyCode/codeLogin"; // 验证码登录
    public static final String URL_CODE_AUTH_TOKEN = "/v1/token/codeAuthToken"; // 用户获取Token接口
    public static final String URL_ORDER_CONFIRM = "/v1/product/orderConfirm"; // 用户订购产品确认接口
    public static final String URL_SUB_PRODUCT = "/v1/product/subProduct"; // 用户订购产品接口
    public static final String URL_SECOND_CONFIRM_ORDER = "/secondConfirm/order"; // 二次确认，产品订购确认
    public static final String URL_SECOND_CONFIRM_BUY_TONE = "/secondConfirm/buyTone"; // 二次确认，订购彩铃
    public static final String URL_ORDER_ONE_POINT_MONTH = "/fusionManagement/orderRingOnePointMon"; // 订购彩铃
    public static final String URL_GET_ORDER_LIST = "/fusionManagement/getOrderList"; // 查询订购列表
    public static final String URL_QRY_SUBED_PRODUCTS = "/v1/product/qrySubedProductsNoToken"; // 获取用户已订购产品列表（不用token接口）
    public static final String URL_UNSUB_PRODUCT = "/v1/product/unSubProductNoToken"; // 用户取消已订购产品（不用token）
    public static final String URL_QRY_USER_BASIC_INFO = "/v2/ring/qryUserBasInfo"; // 获取用户基础业务状态信息
    public static final String URL_OPEN_ACCOUNT = "/v2/ring/openAccount"; // 彩铃开通接口
    public static final String URL_CLOSE_ACCOUNT = "/v1/ring/closeAccount"; // 彩铃退订接口
    public static final String URL_BUY_TONE = "/v1/ring/buyTone"; // 订购彩铃接口
    public static final String URL_BUY_VIP_TONE = "/v2/ring/buyVipTone"; // 订购VIP彩铃接口
    public static final String URL_DEL_TONE = "/v2/ring/delTone"; // 删除彩铃
    public static final String URL_DEL_ORDER = "/fusionManagement/delOrder"; // 删除视频彩铃
    public static final String URL_SET_TONE = "/v2/ringSetting/setTone"; // 设置彩铃
    public static final String URL_QRY_TONE_SET = "/v2/ringSetting/qryToneSet"; // 查询彩铃设置信息
    public static final String URL_QRY_USER_TONE = "/v2/ring/qryUserTone"; // 查询用户彩铃列表
    public static final String URL_QRY_RING_BY_ID = "/v1/ring/qryRingById"; // 语音彩铃信息查询
    public static final String URL_UPLOAD_RING = "/v1/ring/uploadRing"; // 上传彩铃接口
    public static final String URL_QRY_USER_LOCATION = "/v1/unicomAccount/qryUserLocation";//查询用户归属接口
    public static final String URL_QUERY_UNICOM_USER_INFO = "/v1/unicomAccount/queryUserInfo";//查询用户网络类型接口
    public static final String URL_QUERY_USER_INFO = "/fusionManagement/queryUserInfo";//查询视频彩铃用户开通状态
    public static final String URL_GEN_UNIKEY = "/v1/uerNetInfo/genUnikey";//生成unikey接口
    public static final String URL_QRY_USER_MOBILE = "/v1/uerNetInfo/qryUserMobile";//获取用户手机号接口
    public static final String URL_SEND_MSG = "/v1/msg/sendMsg";//下行消息接口
    public static final String URL_QRY_USER_BOX = "/v2/ringGroup/qryUserBox";//查询用户彩铃盒接口
    public static final String URL_QRY_BOX_MEMBERS = "/v1/ringGroup/qryBoxMem";//查询彩铃盒成员接口
    public static final String URL_QRY_TONE_GROUP = "/v1/ringGroup/qryToneGrp";//查询彩铃成员接口
    public static final String URL_QRY_ORDER = "/secondConfirm/qryOrder";//查询订单信息接口
    public static final String URL_SUBSCRIBE_CURRENT_FEE = "/v1/product/subscribeCurrentFee";//按当前费率订购

    /**
     * Source-only marker on the int type parameters of startOrderWithRetry and queryOrderStatus;
     * it declares no allowed values, so the compiler checks nothing against it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface OperationMode {

    }

    // 开放平台的配置，HttpClient2 用它们拼地址和签名
    String appSecret = "YOUR_APP_SECRET";
    /**
     * channelId is also written into the JSON body that deleteVideoTone sends.
     */
    String channelId = "YOUR_CHANNEL_ID";
    // The setting ringdd.server.host (a system property) points the platform's address at another
    // host, e.g. a server on this machine.
    String host = System.getProperty("ringdd.server.host", "www.ringtone-app.example");
    String platform = "openplatform";

    private boolean areaSupported;
    /**
     * Number that many requests send as callNumber or phoneNumber. Only setPhoneNumber writes it,
     * so it is null until then. It is separate from the logged-in user's number, which keys
     * statusCache and the preference caches.
     */
    private String phoneNumber;
    /**
     * Filled only when parseResponse handles a URL_CODE_AUTH_TOKEN response that carries a token
     * object (also saved to preferences under accesstoken); subscribeVipProduct and closeAccount
     * send it, so both see null before that.
     */
    private String accessToken;
    /**
     * Non-null only while a startOrderWithRetry cycle for type 1 or 2 is active; cancelRetry
     * clears it, and a null field is what stops retryQueryOrder from scheduling more queries.
     */
    private Handler retryHandler = null;
    /**
     * Remaining query budget for the current order, reset to 5 by startOrderWithRetry and
     * decremented by retryQueryOrder before it decides whether to retry.
     */
    private int retryCount = 5;
    /**
     * Loaded on first use by getSecondConfirmUrl and then kept for the life of the instance.
     */
    private String secondConfirmUrl = null; // 二次确认页面

    /**
     * Status per phone number, keyed by the logged-in user's number. handleResult and
     * handleOpenVipResult write it, both synchronized. queryUserStatus and getCachedUserStatus
     * read it under the same instance lock.
     */
    private HashMap<String, CachedStatus> statusCache = new HashMap<>();

    /**
     * Holder idiom: the JVM initializes INSTANCE when getInstance first touches this class. The
     * constructor stays public, so other instances can exist, each with its own cache, token and
     * phone number.
     */
    private static class InstanceHolder {
        public static ChinaUnicomUtils INSTANCE = new ChinaUnicomUtils();
    }

    public static class StringPair {
        public String first;
        public String second;
    }

    /**
     * 生成带固定前缀的号码，号码不是11位时返回空串。
     */
    public static String buildCallNumber(String phoneNum) {
        // The 11-character number loses its first character, and the remaining ten follow the
        // fixed prefix and "60"; for example 13800000000 gives prefix + "60" + "3800000000". Any
        // other length, including an empty string, returns "", and a null argument throws
        // NullPointerException on length().
        String callNumber = "";
        if (phoneNum.length() == 11) {
            callNumber = "9178900048" + "60" + phoneNum.substring(1, phoneNum.length());
        }
        return callNumber;
    }

    public ChinaUnicomUtils() {
    }

    public static ChinaUnicomUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reads cucc_second_confirm_url from ServerConfig once and keeps it. A null from the config is
     * not kept, so the next call asks the config again.
     */
    private String getSecondConfirmUrl() {
        if (null == secondConfirmUrl) {
            secondConfirmUrl = ServerConfig.getInstance().getString("cucc_second_confirm_url");
        }
        return secondConfirmUrl;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Turns a response body into the result type for the given path. Null or empty bodies, bodies
     * that fail to parse as JSON and paths without a case give null; the async senders and the two
     * reporting sync methods map that to ERROR_MAINTENANCE, and queryRingByIdSync and
     * queryUserToneSync return it. Every case reads returnCode into resCode and description into
     * resMsg, and optString turns missing fields into empty strings.
     */
    private BaseResult parseResponse(String result, String method) {
        Logger.info(TAG, "content:" + result);
        if (result != null && !result.equals("")) {
            JSONTokener jsonTokener = new JSONTokener(result);
            JSONObject jsonObject;
            try {
                jsonObject = (JSONObject) jsonTokener.nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            switch (method) {
                case URL_GEN_UNIKEY: {
                    OrderNoResult res = new OrderNoResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    res.orderNo = jsonObject.optString("unikey");
                    return res;
                }
                case URL_QRY_USER_LOCATION: {
                    ProvinceResult res = new ProvinceResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    res.provinceId = jsonObject.optString("provinceId");
                    res.provinceName = jsonObject.optString("provinceName");
                    return res;
                }
                case URL_CODE_AUTH_TOKEN: {
                    SimpleCodeResult res = new SimpleCodeResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    // Side effect of parsing: the token is stored in accessToken and persisted in
                    // preferences right here, independent of handleResult, so later token-based
                    // calls pick it up.
                    JSONObject obj = jsonObject.optJSONObject("token");
                    if (obj != null) {
                        res.accessToken = obj.optString("access_token");
                        accessToken = res.accessToken;
                        PrefsUtils.putStringPref(RingDDApp.getAppContext(), "accesstoken", accessToken);
                    }
                    return res;
                }
                // These paths need only the code and message, so they share a plain BaseResult;
                // any other response fields are ignored.
                case URL_SET_TONE:
                case URL_DEL_TONE: 
                case URL_DEL_ORDER: //删除视频彩铃的返回结果
                case URL_BUY_TONE:
                case URL_BUY_VIP_TONE:
                case URL_UPLOAD_RING:
                case URL_OPEN_ACCOUNT:
                case URL_CLOSE_ACCOUNT:
                case URL_SUBSCRIBE_CURRENT_FEE:
                case URL_SEND_LOGIN_CODE:
                case URL_CODE_LOGIN:
                case URL_QRY_ORDER:
                case URL_UNSUB_PRODUCT:{
                    BaseResult res = new BaseResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    return res;
                }
                // product stays null when the response has no product object, so callers must
                // check it before reading productId or productName.
                case URL_SUB_PRODUCT: {
                    SubscribeResult res = new SubscribeResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    JSONObject obj = jsonObject.optJSONObject("product");
                    if (obj != null) {
                        res.product = new PhoneBindInfo();
                        res.product.productId = obj.optString("productId");
                        res.product.productName = obj.optString("productName");
                    }
                    return res;
                }
                case URL_QRY_SUBED_PRODUCTS: {
                    BooleanResult res = new BooleanResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    // flag becomes true if any entry's productId equals VIP_PRODUCT_ID. For
                    // example, two entries whose second carries VIP_PRODUCT_ID give true, and a
                    // missing or empty array gives false. handleResult then turns the flag into
                    // the cached VipStatus.
                    JSONArray subProducts = jsonObject.optJSONArray("subedProducts");
                    boolean flag = false;
                    if (subProducts != null) {
                        for (int i = 0; i < subProducts.length(); i++) {
                            JSONObject subProduct = subProducts.optJSONObject(i);
                            if (null != subProduct) {
                                String productId = subProduct.optString("productId");
                                if (productId != null && VIP_PRODUCT_ID.equals(productId)) {
                                    flag = true;
                                }
                            }
                        }
                    }
                    res.flag = flag;
                    return res;
                }
                // Only userStatus is read from the userInfo object; it becomes cuccStatus, which
                // handleResult caches as userStatus and isCacheValid tests.
                case URL_QRY_USER_BASIC_INFO: {
                    FreeStatusResult res = new FreeStatusResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    JSONObject obj = jsonObject.optJSONObject("userInfo");
                    if (obj != null) {
                        res.cuccStatus = obj.optString("userStatus");
                    }
                    return res;
                }
                case URL_QRY_USER_TONE: {
                    RingItemListResult res = new RingItemListResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    // items stays null when ringConciseInfos is missing or empty; otherwise it
                    // gets one slot per array entry. Entries that are not objects get an empty
                    // RingItem so positions still match the response.
                    res.totalCount = jsonObject.optInt("totalCount");
                    JSONArray array = jsonObject.optJSONArray("ringConciseInfos");
                    if (array != null && array.length() > 0) {
                        res.items = new RingItem[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                RingItem item = new RingItem();
                                item.ringId = obj.optString("ringID");
                                item.ringName = obj.optString("ringName");
                                item.ringPrice = obj.optString("ringPrice");
                                item.provider = obj.optString("ringProvider");
                                item.singer = obj.optString("ringSinger");
                                item.subscribeDate = obj.optString("subcribeDate");
                                item.validDate = obj.optString("validDate");
                                res.items[i] = item;
                            } else {
                                res.items[i] = new RingItem();
                            }
                        }
                    }
                    return res;
                }
                // The mobile lookup reuses RingOrderResult: imsi goes into ringName, mobile into
                // ringId, rateType into ringUrl and APN into price, so callers must read the
                // answer under those field names.
                case URL_QRY_USER_MOBILE: {
                    RingOrderResult res = new RingOrderResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    res.ringName = jsonObject.optString("imsi");
                    res.ringId = jsonObject.optString("mobile");
                    res.ringUrl = jsonObject.optString("rateType");
                    res.price = jsonObject.optString("APN");
                    return res;
                }
                // Both second-confirmation paths fill confirmUrl and orderId from the top level of
                // the response; the two result types differ only in class.
                case URL_SECOND_CONFIRM_ORDER: {
                    SubscribeResult res = new SubscribeResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    res.confirmUrl = jsonObject.optString("confirmUrl");
                    res.orderId = jsonObject.optString("orderId");
                    return res;
                }
                case URL_SECOND_CONFIRM_BUY_TONE: {
                    ToneDetailResult res = new ToneDetailResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    res.confirmUrl = jsonObject.optString("confirmUrl");
                    res.orderId = jsonObject.optString("orderId");
                    return res;
                }
                case URL_ORDER_ONE_POINT_MONTH: {
                    ToneResult res = new ToneResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    res.orderId = jsonObject.optString("orderId");
                    return res;
                }
                // Only crbtFlag is read, into cuccCode. handleResult caches it as ringStatus, and
                // a cached ringStatus of "2" is what sends deleteTone to deleteVideoTone.
                case URL_QUERY_USER_INFO: {
                    FreeStatusResult res = new FreeStatusResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    res.cuccCode = jsonObject.optString("crbtFlag");
                    return res;
                }
                case URL_QUERY_UNICOM_USER_INFO: {
                    MobileProvinceResult res = new MobileProvinceResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    res.netType = jsonObject.optString("netType");
                    return res;
                }
                // Same slot rule as the tone list: a missing or empty userDepotList leaves items
                // null, and non-object entries become empty OrderRingItems.
                case URL_GET_ORDER_LIST: {
                    OrderRingListResult listRes = new OrderRingListResult();
                    listRes.resCode = jsonObject.optString("returnCode");
                    listRes.resMsg = jsonObject.optString("description");
                    JSONArray array = jsonObject.optJSONArray("userDepotList");
                    if (array != null && array.length() > 0) {
                        listRes.items = new OrderRingItem[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                OrderRingItem item = new OrderRingItem();
                                item.ringName = obj.optString("ringName");
                                item.settingType = obj.optString("settingFlag");
                                item.toneId = obj.optString("ringId");
                                item.toneType = obj.optString("ringType");
                                item.time = obj.optString("orderTime");
                                listRes.items[i] = item;
                            } else {
                                listRes.items[i] = new OrderRingItem();
                            }
                        }
                    }
                    return listRes;
                }
                case URL_QRY_RING_BY_ID: {
                    RingDetailResult res = new RingDetailResult();
                    res.resCode = jsonObject.optString("returnCode");
                    res.resMsg = jsonObject.optString("description");
                    // ring is created even when the response has no ring object, so callers always
                    // get a RingDetail, with null fields in that case.
                    res.ring = new RingDetail();
                    JSONObject obj = jsonObject.optJSONObject("ring");
                    if (obj != null) {
                        res.ring.ringId = obj.optString("ringId");
                        res.ring.ringName = obj.optString("ringName");
                        res.ring.ringPrice = obj.optString("ringPrice");
                        res.ring.validDate = obj.optString("ringValidDate");
                        res.ring.validDays = obj.optString("ringValidDays");
                        res.ring.singerName = obj.optString("singerName");
                        res.ring.songId = obj.optString("songId");
                        res.ring.url = obj.optString("url");
                    }
                    return res;
                }
                // Tone settings reuse OrderRingItem: settingObjType goes into settingType and
                // timeType into time, and totalCount is read as an int that is 0 when missing.
                case URL_QRY_TONE_SET: {
                    OrderRingListResult listRes = new OrderRingListResult();
                    listRes.resCode = jsonObject.optString("returnCode");
                    listRes.resMsg = jsonObject.optString("description");
                    listRes.totalCount = jsonObject.optInt("totalCount");
                    JSONArray array = jsonObject.optJSONArray("userToneSettingInfos");
                    if (array != null && array.length() > 0) {
                        listRes.items = new OrderRingItem[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                OrderRingItem item = new OrderRingItem();
                                item.settingId = obj.optString("settingID");
                                item.settingType = obj.optString("settingObjType");
                                item.toneId = obj.optString("toneID");
                                item.toneType = obj.optString("toneType");
                                item.time = obj.optString("timeType");
                                listRes.items[i] = item;
                            } else {
                                listRes.items[i] = new OrderRingItem();
                            }
                        }
                    }
                    return listRes;
                }
                default:
                    Logger.info(TAG,"not support method : " + method);
                    return null;
            }
        }
        return null;
    }

    /**
     * 从联通的服务器或者缓存，获取用户是否开通彩铃的信息，结果通过Listener通知过来。
     */
    public void checkCailingAndVip(final OnResultListener listener) {
        Logger.info(TAG, "checkCailingAndVip");

        // userInfoParams goes out as query parameters of the URL_QUERY_USER_INFO POST, and productParams with
        // URL_QRY_SUBED_PRODUCTS. The net-type and location requests build their own lists from
        // the logged-in number.
        List<NameValuePair> userInfoParams = new ArrayList<>();
        userInfoParams.add(new BasicNameValuePair("callNumber", phoneNumber));

        List<NameValuePair> productParams = new ArrayList<>();
        productParams.add(new BasicNameValuePair("callNumber", phoneNumber));

        // The same "&phone=" log string goes to handleResult for each lookup that queryUserStatus
        // ends up sending to the server.
        queryUserStatus(userInfoParams, productParams, "&phone=" + phoneNumber, listener);
    }

    /**
     * 查询用户彩铃基础业务状态、VIP产品状态、网络类型、归属地，优先使用缓存，否则向联通服务器查询
     */
    private void queryUserStatus(final List<NameValuePair> userInfoParams, final List<NameValuePair> productParams, final String logStr, final OnResultListener listener) {
        // Cache and preference keys use the logged-in user's number, which is also what the
        // net-type and location requests send. The user-info JSON body and the two passed-in lists
        // use the phoneNumber field.
        final String phoneNumber = ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The four sub-results are filled in a fixed order: user info into orderResult,
                // VIP product state into vrbtResult, net type into provinceResult and location
                // into cailingResult. Each comes from a cache when possible and otherwise from one
                // blocking request. That request's result also goes through handleResult, which
                // refreshes the cache for the next call.
                NetworkStateResult result = new NetworkStateResult();
                result.resCode = "000000";
                result.resMsg = "成功";
                CachedStatus status;
                // Read under the instance lock because handleResult and handleOpenVipResult write
                // the map while holding it.
                synchronized (ChinaUnicomUtils.this) {
                    status = statusCache.get(phoneNumber);
                }
                try {
                    // isCacheValid decides here. An entry created only by a VIP subscription still
                    // has userStatus and ringStatus "-1" and is fetched again. After openAccount
                    // succeeds, userStatus is "0" and the cache is used.
                    if (status != null && status.isCacheValid()) {
                        //使用缓存的
                        FreeStatusResult cuccRes = new FreeStatusResult();
                        cuccRes.resCode = "000000";
                        cuccRes.resMsg = "成功";
                        cuccRes.cuccStatus = status.userStatus;
                        cuccRes.cuccCode = status.ringStatus;
                        result.orderResult = cuccRes;
                        Logger.info(TAG, "从缓存获取彩铃基础业务状态， userStatus:" + status.userStatus);
                    } else {
                        // Hand-built JSON body; the field is inserted as is, so a null phoneNumber
                        // becomes the text null inside the quotes.
                        String params = "{" +
                                "\"phoneNumber\" : \"" + ChinaUnicomUtils.this.phoneNumber + "\"" +
                                "}";
                        String res = HttpClient2.postJson(userInfoParams, params,URL_QUERY_USER_INFO);
                        Logger.info(TAG, "run: tester = " + res);
                        if (res != null) {
                            BaseResult baseRes = parseResponse(res, URL_QUERY_USER_INFO);
                            if (baseRes != null) {
                                result.orderResult = baseRes;
                            } else {
                                result.orderResult = ERROR_MAINTENANCE;
                            }
                        } else {
                            result.orderResult = ERROR_MAINTENANCE;
                        }
                        Logger.info(TAG, "从联通获取彩铃基础业务状态， res:" + result.orderResult.toString());
                        handleResult(URL_QUERY_USER_INFO, result.orderResult, logStr);
                    }

                    // The VIP state is taken from the cache whenever it is known, independently of
                    // isCacheValid; VipStatus.unknown or a missing entry triggers the
                    // subscribed-products request.
                    if (status != null && !status.vipStatus.equals(VipStatus.unknown)) {
                        BooleanResult cuccRes = new BooleanResult();
                        cuccRes.resCode = "000000";
                        cuccRes.resMsg = "成功";
                        cuccRes.flag = status.vipStatus.equals(VipStatus.open);
                        result.vrbtResult = cuccRes;
                        Logger.info(TAG, "从缓存获取已订购产品状态， duoduovipOpen:" + cuccRes.flag);
                    } else {
                        String data = HttpClient2.get(productParams, URL_QRY_SUBED_PRODUCTS);
                        if (data != null) {
                            BaseResult baseRes = parseResponse(data, URL_QRY_SUBED_PRODUCTS);
                            if (baseRes != null) {
                                result.vrbtResult = baseRes;
                            } else {
                                result.vrbtResult = ERROR_MAINTENANCE;
                            }
                        } else {
                            result.vrbtResult = ERROR_MAINTENANCE;
                        }
                        Logger.info(TAG, "从联通获取已订购产品状态， res:" + result.vrbtResult.toString());
                        handleResult(URL_QRY_SUBED_PRODUCTS, result.vrbtResult, logStr);
                    }

                    // Net type and location live in preferences under <number>_netType,
                    // <number>_provinceId and <number>_provinceName, written by handleResult. An
                    // empty stored value counts as missing and causes a request.
                    String netType = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), phoneNumber + "_netType", "");
                    if (!TextUtils.isEmpty(netType)) {
                        MobileProvinceResult cuccRes = new MobileProvinceResult();
                        cuccRes.resCode = "000000";
                        cuccRes.resMsg = "成功";
                        cuccRes.netType = netType;
                        result.provinceResult = cuccRes;
                        Logger.info(TAG, "从缓存获取网络类型， netType:" + cuccRes.netType);
                    } else {
                        List<NameValuePair> netTypeParams = new ArrayList<>();
                        netTypeParams.add(new BasicNameValuePair("callNumber", phoneNumber));
                        String data = HttpClient2.get(netTypeParams, URL_QUERY_UNICOM_USER_INFO);
                        if (data != null) {
                            BaseResult baseRes = parseResponse(data, URL_QUERY_UNICOM_USER_INFO);
                            if (baseRes != null) {
                                result.provinceResult = baseRes;
                            } else {
                                result.provinceResult = ERROR_MAINTENANCE;
                            }
                        } else {
                            result.provinceResult = ERROR_MAINTENANCE;
                        }
                        Logger.info(TAG, "从联通获取网络类型， res:" + result.provinceResult.toString());
                        handleResult(URL_QUERY_UNICOM_USER_INFO, result.provinceResult, logStr);
                    }

                    String provinceName = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), phoneNumber + "_provinceName", "");
                    String provinceId = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), phoneNumber + "_provinceId", "");
                    // A location hit depends on provinceId alone; provinceName may still be empty
                    // in the returned result.
                    if (!TextUtils.isEmpty(provinceId)) {
                        ProvinceResult cuccRes = new ProvinceResult();
                        cuccRes.resCode = "000000";
                        cuccRes.resMsg = "成功";
                        cuccRes.provinceId = provinceId;
                        cuccRes.provinceName = provinceName;
                        result.cailingResult = cuccRes;
                        Logger.info(TAG, "从缓存获取归属地， provinceId:" + cuccRes.provinceId);
                    } else {
                        List<NameValuePair> locationParams = new ArrayList<>();
                        locationParams.add(new BasicNameValuePair("callNumber", phoneNumber));
                        String data = HttpClient2.get(locationParams, URL_QRY_USER_LOCATION);
                        if (data != null) {
                            BaseResult baseRes = parseResponse(data, URL_QRY_USER_LOCATION);
                            if (baseRes != null) {
                                result.cailingResult = baseRes;
                            } else {
                                result.cailingResult = ERROR_MAINTENANCE;
                            }
                        } else {
                            result.cailingResult = ERROR_MAINTENANCE;
                        }
                        Logger.info(TAG, "从联通获取归属地， res:" + result.cailingResult.toString());
                        handleResult(URL_QRY_USER_LOCATION, result.cailingResult, logStr);
                    }
                    // The listener gets one combined NetworkStateResult. An exception anywhere
                    // above replaces it with ERROR_MAINTENANCE, not ERROR_NETWORK, and drops the
                    // sub-results already gathered.
                    listener.postResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.postResult(ERROR_MAINTENANCE);
                }
            }
        });
    }

    /**
     * Returns ringStatus, not userStatus, looked up by the logged-in user's number, the key the
     * cache is written with. It
     * gives "" when there is no entry, and "-1" when the entry exists but ringStatus was never
     * filled.
     */
    public synchronized String getCachedUserStatus() {
        CachedStatus cachedStatus = statusCache.get(ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum());
        if (null == cachedStatus) {
            return "";
        }
        return cachedStatus.ringStatus;
    }

    /**
     * 查询彩铃订购状态
     */
    public void getOrderList(final OnResultListener listener) {
        // Async counterpart of getOrderListSync with the same JSON body and an empty query list;
        // handleResult has no branch for this path and only logs it.
        final List<NameValuePair> param = new ArrayList<>();
        final StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"phoneNumber\":\"").append(phoneNumber).append("\", ");
        json.append("\"isVideo\":\"").append(0).append("\"");
        json.append("}");
        Logger.info(TAG, "getOrderList, json:" + json.toString());
        sendJsonRequest(param, URL_GET_ORDER_LIST, json.toString(), listener, "", HttpMethod.POST);
    }

    /**
     * 查询彩铃订购状态，返回BaseResult对象，包含详细错误类容或列表结果。
     *
     * @return 返回结果
     */
    public BaseResult getOrderListSync() {
        // Blocks on the caller's thread. A null or unparsed body gives ERROR_MAINTENANCE and an
        // exception gives ERROR_NETWORK, so the return value is never null; isVideo is always sent
        // as 0.
        final List<NameValuePair> param = new ArrayList<>();
        final StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"phoneNumber\":\"").append(phoneNumber).append("\", ");
        json.append("\"isVideo\":\"").append(0).append("\"");
        json.append("}");
        Logger.info(TAG, "getOrderListSync, json:" + json.toString());
        BaseResult result;
        try {
            String res = HttpClient2.postJson(param, json.toString(),URL_GET_ORDER_LIST);
            if (res != null) {
                result = parseResponse(res,URL_GET_ORDER_LIST);
                if (result == null) {
                    result = ERROR_MAINTENANCE;
                }
            } else {
                result = ERROR_MAINTENANCE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NETWORK;
        }
        handleResult(URL_GET_ORDER_LIST, result, "&phone=" + phoneNumber);
        return result;
    }

    /**
     * 判断省份是否支持彩铃
     *
     * @return 是否支持彩铃
     */
    public boolean isCailingProvince(String provinceId) {
        // Online config cu_cailing_province_new replaces the built-in slash-separated list when it
        // is non-empty. The test is String.contains on that text, so "all" anywhere accepts every
        // province and an id matches wherever it appears as a substring; for example "13" matches
        // the default list. A null provinceId throws NullPointerException in contains.
        String cailingProvince =
                OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_cailing_province_new");
        if (StringUtils.isEmpty(cailingProvince)) {
            cailingProvince = "11/13/17/18/19/30/31/34/36/38/50/51/70/75/76/79/81//85/87/88/89/97";
        }
        return cailingProvince.contains("all") || cailingProvince.contains(provinceId);
    }

    /**
     * 手机开通联通的彩铃业务。
     *
     * @param log      日志参数
     * @param listener 返回结果
     */
    public void openAccount(final String log, OnResultListener listener) {
        // On success handleResult sets the cached userStatus to "0", which makes isCacheValid
        // true, and sends cu_open_cailing plus the cucc_open_cailing analytics event.
        final List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("callNumber", phoneNumber));
        sendRequest(param, URL_OPEN_ACCOUNT, listener, log, HttpMethod.GET);
    }

    /**
     * 彩铃查询（ID）接口
     *
     * @param ringId 彩铃ID
     * @param listener 返回结果
     */
    public void queryRingById(String ringId, OnResultListener listener) {
        // The result arrives as a RingDetailResult through parseResponse, and handleResult only
        // logs this path.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ringId", ringId));
        sendSimpleRequest(params, URL_QRY_RING_BY_ID, listener, HttpMethod.GET);
    }

    /**
     * 根据Id，查询彩铃详情。
     */
    public RingDetailResult queryRingByIdSync(String ringId) {
        // Blocks on the caller's thread and skips handleResult; returns null on a null body, a
        // body parseResponse cannot map, or any exception.
        final List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("ringId", ringId));
        try {
            String data = HttpClient2.get(param, URL_QRY_RING_BY_ID);
            if (data != null) {
                BaseResult baseRes = parseResponse(data, URL_QRY_RING_BY_ID);
                if (baseRes != null && baseRes instanceof RingDetailResult) {
                    return (RingDetailResult) baseRes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 订单查询，向CUCC服务器查询订购状态，如果失败，重试。
     */
    public void startOrderWithRetry(final String orderId, @OperationMode final int type, final String ringId, final String log) {
        // Only the two known types start a retry cycle. The old Handler is cancelled first so a
        // message left from an earlier order cannot re-query it, then the budget is reset to 5.
        // The new Handler re-runs queryOrderStatus with this order's arguments on message 1. new
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. Other types query once, because onFailure retries only for the two known types.
        if (type == TYPE_OPEN_VIP || type == TYPE_OPEN_CAILING) {
            cancelRetry();
            retryCount = 5;
            retryHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1)
                        queryOrderStatus(orderId, type, ringId, log);
                }
            };
        }
        queryOrderStatus(orderId, type, ringId, log);
    }

    /**
     * 查询订单状态接口。
     * 查询失败时每10秒重试一次，最多5次。
     * 如果成功，按对应的类型处理开通VIP结果或记录设置彩铃日志。
     */
    private void queryOrderStatus(final String orderId, final @OperationMode int type, final String ringId, final String log) {
        // A failure retries through retryQueryOrder for both known types; a success runs the
        // type's action and ends the cycle. A null result in either callback does nothing, so no
        // retry is scheduled for it.
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("orderId", orderId));

        sendRequest(params, URL_QRY_ORDER, new OnResultListener() {
            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                if (result != null) {
                    Logger.info(TAG, "onFailure: " + result.resCode + " , resmsg:" + result.resMsg);
                    if (type == TYPE_OPEN_VIP) {
                        retryQueryOrder();
                    } else if (type == TYPE_OPEN_CAILING) {
                        retryQueryOrder();
                    }
                }
            }


            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                if (result != null) {
                    Logger.info(TAG, "onSuccess: " + result.resCode + " , resmsg:" + result.resMsg);
                    if (type == TYPE_OPEN_VIP) {
                        // Updates the cache and local VIP profile, reports the order to the app
                        // server with the ring id, and then stops further retries.
                        handleOpenVipResult(result, log);
                        reportOpenVip(ringId);
                        cancelRetry();
                    } else if (type == TYPE_OPEN_CAILING) {
                        // Logs the ordered tone for ringId with the given log string and ends the
                        // retry cycle.
                        UserActionLog.logSetRing(ringId, 6, log); //订购成功
                        cancelRetry();
                    }
                }
            }
        }, log, HttpMethod.GET);
    }

    /**
     * Trace with the budget of 5: failures leave 4, 3, 2 and 1, and each schedules message 1 after
     * 10 seconds. The fifth failure leaves 0 and cancels, so one order gets at most five queries,
     * the first immediate. With no active Handler the method does nothing.
     */
    private void retryQueryOrder() {
        if (retryHandler != null) {
            retryCount--;
            Logger.info(TAG, "reQryVipOrder: " + retryCount);
            if (retryCount > 0) {
                retryHandler.sendEmptyMessageDelayed(1, 10000);// 延迟10秒
            } else {
                //重试次数用完，停止重试
                cancelRetry();
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending retry message. Clearing the field makes
     * later retryQueryOrder calls do nothing until startOrderWithRetry creates a new Handler.
     */
    private void cancelRetry() {
        if (null != retryHandler) {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }
    }

    /**
     * Sets VIP type 3 and the operating number on the profile. A user who was not logged in
     * becomes a phone login (name and uid from the number, login status 1), and user-center
     * observers are told. VIP observers are notified with index 3 in both cases.
     */
    private void updateLocalVipInfo() {
        final UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        userInfo.setVipType(3);
        userInfo.setPhoneNum(phoneNumber);
        if (!userInfo.isLogin()) {
            userInfo.setUserName(phoneNumber);
            userInfo.setUid("phone_" + phoneNumber);
            userInfo.setLoginStatus(1);
            ModuleManager.getUserInfoManager().setUserInfo(userInfo);
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
                @Override
                public void call() {
                    // observer 为回调所通知的监听对象
                    observer.onResultReceived(1, true, "", "");
                }
            });
        } else {
            ModuleManager.getUserInfoManager().setUserInfo(userInfo);
        }

        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<IndexListener>() {
            @Override
            public void call() {
                observer.onIndexChanged(3);
            }
        });
    }

    /**
     * Synchronized because it writes statusCache. On success the cached VIP state becomes open,
     * creating an entry if needed, and the local profile is updated. On failure a toast shows the
     * server message. The cucc_open_vip analytics event is sent either way, with res set to
     * success or to the result text.
     */
    private synchronized void handleOpenVipResult(BaseResult res, String log) {
        final String phoneNumber = ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum();
        HashMap<String, String> statusMap = new HashMap<>();
        if (res.isSuccess()) {
            statusMap.put("res", "success");
            reportEvent("cu_open_vip", "success", log);
            if (statusCache.get(phoneNumber) != null) {
                statusCache.get(phoneNumber).vipStatus = VipStatus.open;
            } else {
                CachedStatus status = new CachedStatus();
                status.vipStatus = VipStatus.open;
                statusCache.put(phoneNumber, status);
            }
            updateLocalVipInfo();
        } else {
            ToastUtils.show("开通vip失败：" + res.resMsg);
            statusMap.put("res", res.toString());
            reportEvent("cu_open_vip", "fail, " + res.toString(), log);
        }
        MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_open_vip", statusMap);
    }

    /**
     * Used by deleteTone when the cached ringStatus is "2". Sends phone, channelId and ringId as a
     * JSON body to URL_DEL_ORDER, which handleResult only logs.
     */
    private void deleteVideoTone(String ringId, final OnResultListener listener) {
        final List<NameValuePair> params = new ArrayList<>();
        final StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"phoneNumber\":\"").append(phoneNumber).append("\",");
        json.append("\"channelId\":\"").append(channelId).append("\",");
        json.append("\"ringId\":\"").append(ringId).append("\"");
        json.append("}");
        Logger.info(TAG, "delVideoTone, json:" + json.toString());
        sendJsonRequest(params, URL_DEL_ORDER, json.toString(), listener, "&phone=" + phoneNumber, HttpMethod.POST);
    }

    /**
     * 发送联通平台的请求，日志参数为空
     */
    private void sendSimpleRequest(final List<NameValuePair> params, final String url, final OnResultListener listener, final HttpMethod method) {
        sendRequest(params, url, listener, "", method);
    }

    /**
     * 发送联通平台的请求，调用BaseResult用于返回结果
     */
    private void sendRequest(final List<NameValuePair> params, final String url, final OnResultListener listener, final String log, final HttpMethod method) {
        // Request, parsing and handleResult all run inside ThreadUtils.execute, and
        // listener.onResult is then posted to the main thread. Cache updates are therefore
        // already in place when the listener runs. A null or unparsed response gives
        // ERROR_MAINTENANCE, and any thrown exception gives ERROR_NETWORK. listener must not be
        // null.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String res = null;
                BaseResult baseRes;
                try {
                    if (method.equals(HttpMethod.POST)) {
                        res = HttpClient2.post(params, url);
                    } else if (method.equals(HttpMethod.GET)) {
                        res = HttpClient2.get(params, url);
                    }
                    if (res != null) {
                        baseRes = parseResponse(res, url);
                        if (baseRes == null) {
                            baseRes = ERROR_MAINTENANCE;
                        }
                    } else {
                        baseRes = ERROR_MAINTENANCE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    baseRes = ERROR_NETWORK;
                }
                handleResult(url, baseRes, log);
                listener.postResult(baseRes);
            }
        });
    }

    /**
     * Same flow and error mapping as sendRequest. POST sends json as the body through postJson
     * while still passing params; GET ignores the json argument.
     */
    private void sendJsonRequest(final List<NameValuePair> params, final String url, final String json, final OnResultListener listener, final String log, final HttpMethod method) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String res = null;
                BaseResult baseRes;
                try {
                    if (method.equals(HttpMethod.POST)) {
                        res = HttpClient2.postJson(params, json, url);
                    } else if (method.equals(HttpMethod.GET)) {
                        res = HttpClient2.get(params,url);
                    }
                    if (res != null) {
                        baseRes = parseResponse(res, url);
                        if (baseRes == null) {
                            baseRes = ERROR_MAINTENANCE;
                        }
                    } else {
                        baseRes = ERROR_MAINTENANCE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    baseRes = ERROR_NETWORK;
                }
                handleResult(url, baseRes, log);
                listener.postResult(baseRes);
            }
        });
    }

    /**
     * 上报联通返回结果
     */
    private void reportEvent(final String event, final String msg, final String log) {
        // Prefixes the event name with "cu:" and hands it to the sendLogAsync of
        // com.soldaren.util.HttpClient2, a different class from the HttpClient2 used for platform
        // requests.
        com.soldaren.util.HttpClient2.sendLogAsync("cu:" + event, msg, log);
    }

    /**
     * Builds a query-string log from the IMSI, the operating number, the carrier, the login
     * channel and ringId. It sends the log on a worker thread as an openvip request and sends it
     * once more when the answer is not "ok" (case-insensitive).
     */
    private void reportOpenVip(String ringId) {
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        String imsi = CommonUtils.getImsi();
        final String phone = phoneNumber;
        String carrierName = CommonUtils.getCarrier().toString();
        String platFormName;
        // Each known login type maps to a channel name; any other value sends an empty 3rd
        // parameter.
        switch (info.getLoginType()) {
            case 1:
                platFormName = "phone";
                break;

            case 5:
                platFormName = "weixin";
                break;

            case 3:
                platFormName = "weibo";
                break;

            case 2:
                platFormName = "qq";
                break;

            default:
                platFormName = "";
                break;
        }
        final String log = "&newimsi=" + imsi +
                "&phone=" + phone +
                "&st=" + carrierName +
                "&3rd=" + platFormName +     //渠道
                "&rid=" + ringId +           //ringid
                "&viptype=" + "cu_open_vip"; // 移动/联通/电信


        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String result = com.soldaren.util.HttpClient2.requestWithUser("openvip", log);
                if (!"ok".equalsIgnoreCase(result)) {
                    result = com.soldaren.util.HttpClient2.requestWithUser("openvip", log);
                }
                Logger.info(TAG, "open vip report res:" + result);
            }
        });


    }

    /**
     * 统计联通接口返回结果，并更新状态缓存
     */
    private synchronized void handleResult(String url, BaseResult res, String log) {
        // Synchronized so cache writes do not interleave with readers that hold the same lock.
        // Result codes 40303 and 40304 raise their analytics events for any path. Then one branch
        // per path reports success or failure and, for paths that carry state, updates caches
        // keyed by the logged-in user's number. The branches call res.isSuccess(), so res must be
        // non-null, which each caller here ensures.
        if (res != null && res.getResCode().equals("40303")) {
            Map<String, String> event = new HashMap<>();
            event.put("method", url);
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_app_reach_limit", event);
        }
        if (res != null && res.getResCode().equals("40304")) {
            Map<String, String> event = new HashMap<>();
            event.put("method", url);
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_api_reach_limit", event);
        }
        final String phoneNumber = ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum();
        // Both user-info paths update userStatus and ringStatus together from the parsed
        // FreeStatusResult, creating the entry if needed; a non-FreeStatusResult success is only
        // reported.
        if (url.equals(URL_QRY_USER_BASIC_INFO) || url.equals(URL_QUERY_USER_INFO)) {
            if (res.isSuccess()) {
                if (res instanceof FreeStatusResult) {
                    if (statusCache.get(phoneNumber) != null) {
                        statusCache.get(phoneNumber).userStatus = ((FreeStatusResult) res).cuccStatus;
                        statusCache.get(phoneNumber).ringStatus = ((FreeStatusResult) res).cuccCode;
                    } else {
                        CachedStatus status = new CachedStatus();
                        status.userStatus = ((FreeStatusResult) res).cuccStatus;
                        status.ringStatus = ((FreeStatusResult) res).cuccCode;
                        statusCache.put(phoneNumber, status);
                    }
                }
                reportEvent("cu_qry_user_basinfo", "success", log);
            } else {
                reportEvent("cu_qry_user_basinfo", "fail, " + res.toString(), log);
            }
        } else if (url.equals(URL_BUY_TONE) || url.equals(URL_BUY_VIP_TONE)) {
            if (res.isSuccess()) {
                reportEvent("cu_buy_tone", "success", log);
            } else {
                reportEvent("cu_buy_tone", "fail, " + res.toString(), log);
            }
        } else if (url.equals(URL_ORDER_ONE_POINT_MONTH)) {
            // A successful order through the fusionManagement path sets the cached ringStatus to
            // "2". That makes isCacheValid true and routes later deleteTone calls to
            // deleteVideoTone.
            if (res.isSuccess()) {
                reportEvent("cu_buy_tone_5g", "success", log);
                if (statusCache.get(phoneNumber) != null) {
                    statusCache.get(phoneNumber).ringStatus = "2";
                } else {
                    CachedStatus status = new CachedStatus();
                    status.ringStatus = "2";
                    statusCache.put(phoneNumber, status);
                }
            } else {
                reportEvent("cu_buy_tone_5g", "fail, " + res.toString(), log);
            }
        } else if (url.equals(URL_SUB_PRODUCT)) {
            // A successful subscription marks VIP open in the cache, and the cucc_open_vip
            // analytics event is sent on success and failure alike.
            HashMap<String, String> subMap = new HashMap<>();
            if (res.isSuccess()) {
                subMap.put("res", "success");
                reportEvent("cu_open_vip", "success", log);
                if (statusCache.get(phoneNumber) != null) {
                    statusCache.get(phoneNumber).vipStatus = VipStatus.open;
                } else {
                    CachedStatus status = new CachedStatus();
                    status.vipStatus = VipStatus.open;
                    statusCache.put(phoneNumber, status);
                }
            } else {
                subMap.put("res", res.toString());
                reportEvent("cu_open_vip", "fail, " + res.toString(), log);
            }
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_open_vip", subMap);
        } else if (url.equals(URL_OPEN_ACCOUNT)) {
            // Success sets userStatus "0", the value isCacheValid accepts, so the next
            // checkCailingAndVip uses the cache for user info.
            HashMap<String, String> open = new HashMap<>();
            if (res.isSuccess()) {
                open.put("res", "success");
                reportEvent("cu_open_cailing", "success", log);
                if (statusCache.get(phoneNumber) != null) {
                    statusCache.get(phoneNumber).userStatus = "0";
                } else {
                    CachedStatus status = new CachedStatus();
                    status.userStatus = "0";
                    statusCache.put(phoneNumber, status);
                }
            } else {
                open.put("res", res.toString());
                reportEvent("cu_open_cailing", "fail, " + res.toString(), log);
            }
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_open_cailing", open);
        } else if (url.equals(URL_SET_TONE)) {
            HashMap<String, String> map = new HashMap<>();
            if (res.isSuccess()) {
                map.put("res", "success");
                reportEvent("cu_settone", "success", log);
            } else {
                map.put("res", res.toString());
                reportEvent("cu_settone", "fail, " + res.toString(), log);
            }
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_set_ring", map);
        } else if (url.equals(URL_UPLOAD_RING)) {
            HashMap<String, String> map = new HashMap<>();
            if (res.isSuccess()) {
                map.put("res", "success");
                reportEvent("cu_upload_ring", "success", log);
            } else {
                map.put("res", res.toString());
                reportEvent("cu_upload_ring", "fail, " + res.toString(), log);
            }
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "cucc_upload_ring", map);
        } else if (url.equals(URL_QRY_TONE_SET)) {
            if (res.isSuccess()) {
                reportEvent("cu_qry_toneset", "success", log);
            } else {
                reportEvent("cu_qry_toneset", "fail, " + res.toString(), log);
            }
        } else if (url.equals(URL_SEND_LOGIN_CODE)) {
            if (res.isSuccess()) {
                reportEvent("cu_send_login_code", "success", log);
            } else {
                reportEvent("cu_send_login_code", "fail, " + res.toString(), log);
            }
        } else if (url.equals(URL_CODE_LOGIN)) {
            if (res.isSuccess()) {
                reportEvent("cu_code_login", "success", log);
            } else {
                reportEvent("cu_code_login", "fail, " + res.toString(), log);
            }
        } else if (url.equals(URL_CODE_AUTH_TOKEN)) {
            if (res.isSuccess()) {
                reportEvent("cu_get_token", "success", log);
            } else {
                reportEvent("cu_get_token", "fail, " + res.toString(), log);
            }
        } else if (url.equals(URL_QRY_SUBED_PRODUCTS)) {
            // Subscribed-product results set the VIP state to open or close from
            // BooleanResult.flag, so after a successful query the state is no longer unknown.
            if (res.isSuccess()) {
                if (res instanceof BooleanResult) {
                    if (statusCache.get(phoneNumber) != null) {
                        statusCache.get(phoneNumber).vipStatus =
                                ((BooleanResult) res).flag ? VipStatus.open : VipStatus.close;
                    } else {
                        CachedStatus status = new CachedStatus();
                        status.vipStatus =
                                ((BooleanResult) res).flag ? VipStatus.open : VipStatus.close;
                        statusCache.put(phoneNumber, status);
                    }
                }
                reportEvent("cu_qry_subed_products", "success", log);
            } else {
                reportEvent("cu_qry_subed_products", "fail, " + res.toString(), log);
            }
        } else if (url.equals(URL_QRY_USER_TONE)) {
            if (res.isSuccess()) {
                reportEvent("cu_qry_user_tone", "success", log);
            } else {
                reportEvent("cu_qry_user_tone", "fail, " + res.toString(), log);
            }
          } else if(url.equals(URL_QUERY_UNICOM_USER_INFO)){
            // Net type and location are stored in preferences under the logged-in number, the same
            // keys that queryUserStatus reads.
            if (res.isSuccess()) {
                reportEvent("cu_qry_user_info", "success", log);
                if (res instanceof MobileProvinceResult) {
                    PrefsUtils.putStringPref(RingDDApp.getAppContext(), phoneNumber+"_netType",((MobileProvinceResult)res).netType);
                }
            } else {
                reportEvent("cu_qry_user_info", "fail, " + res.toString(), log);
            }
        } else if (url.equals(URL_QRY_USER_LOCATION)) {
            Logger.debug(TAG,"log qryUserLocation");
            if (res.isSuccess()) {
                reportEvent("cu_qry_user_location", "success", log);
                if (res instanceof ProvinceResult) {
                    PrefsUtils.putStringPref(RingDDApp.getAppContext(),phoneNumber+"_provinceId",((ProvinceResult)res).provinceId);
                    PrefsUtils.putStringPref(RingDDApp.getAppContext(), phoneNumber+"_provinceName",((ProvinceResult)res).provinceName);
                }
            } else {
                reportEvent("cu_qry_user_location", "fail, " + res.toString(), log);
            }
        } else {
            // Paths without a branch, such as URL_GET_ORDER_LIST and URL_DEL_TONE, are only logged
            // here.
            Logger.warn(TAG, "do not care method:" + url);
        }
    }

    /**
     * setRing操作，增加设置和删除。
     *
     * @param ringId    彩铃ID
     * @param isSet     设置或删除，true为设置
     * @param accountId 设置时使用的settingID，删除时使用0000000000
     * @param listener  返回
     */
    public void setRingTone(String ringId, boolean isSet, String accountId, OnResultListener listener) {
        // Setting sends operType 2 with accountId as settingID; removal sends operType 1 and
        // replaces accountId with ten zeros. The body is "setting=" followed by a JSON object; for
        // example isSet false and ringId R give setting={... "settingID":"0000000000", ...
        // "toneID":"R"}.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("operType", isSet ? OPER_TYPE_OPEN : OPER_TYPE_CLOSE));
        accountId = isSet ? accountId : "0000000000";
        StringBuilder json = new StringBuilder();
        json.append("setting=");
        json.append("{");
        json.append("\"settingObjType\":\"1\",  ");
        json.append("\"timeType\":\"0\",  ");
        json.append("\"startTime\":\"0\",  ");
        json.append("\"settingID\":\"").append(accountId).append("\",  ");
        json.append("\"endTime\":\"0\",  ");
        json.append("\"toneType\":\"0\",  ");
        json.append("\"toneID\":\"").append(ringId).append("\"");
        json.append("}");
        Logger.info(TAG, "setTone, json:" + json.toString());
        sendJsonRequest(params, URL_SET_TONE, json.toString(), listener, "&phone=" + phoneNumber, HttpMethod.POST);
    }

    /**
     * 发送登录验证码
     */
    public void sendLoginCode(String tel, OnResultListener listener) {
        // Sends tel directly rather than the phoneNumber field, so it can run before
        // setPhoneNumber.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", tel));
        sendRequest(params, URL_SEND_LOGIN_CODE, listener, "&phone=" + tel, HttpMethod.GET);
    }

    /**
     * 设置当前操作的手机号
     */
    public void setPhoneNumber(String number) {
        // Most requests copy the field into their parameters when they are called, while
        // queryUserStatus reads it again inside its worker.
        phoneNumber = number;
    }

    /**
     * 记录归属地是否支持，支持时上报到统计。
     *
     * @param isSupport 是否支持本地
     * @param id        归属地ID
     * @param name      归属地名字
     */
    public void reportAreaSupport(boolean isSupport, String id, String name) {
        // The flag is stored in every case, but the area_support_cucc analytics event is sent only
        // for supported areas.
        areaSupported = isSupport;
        if (isSupport) {
            HashMap<String, String> statusMap = new HashMap<>();
            statusMap.put("provinceId", id);
            statusMap.put("provinceName", name);
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "area_support_cucc", statusMap);
        }
    }

    /**
     * 解析一段示例JSON。
     */
    public void parseSampleJson() {
        String json = "{" +
                "   \"phone\" :" +
                " [\"12345678\"," +
                " \"87654321\"]," +
                "   \"name\" : \"sampleuser01\"," +
                "   \"age\" : 100," +
                "   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" }," +
                "   \"married\" : false" +
                "}";
        try {
            JSONTokener jsonTokenr = new JSONTokener(json);
            JSONObject jsonObject = (JSONObject) jsonTokenr.nextValue();

            JSONObject jsonObj = jsonObject.getJSONObject("address");

            boolean ismarried = jsonObject.getBoolean("married");

            JSONArray arrayObj = jsonObject.getJSONArray("phone");

            String name = jsonObject.getString("name");

            int age = jsonObject.getInt("age");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询用户已订购产品
     *
     * @param listener 返回结果
     */
    public void querySubedProducts(OnResultListener listener) {
        // The result goes through handleResult, which caches the VIP state as open or close
        // depending on whether VIP_PRODUCT_ID was among the products.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        sendRequest(params, URL_QRY_SUBED_PRODUCTS, listener, "&phone=" + phoneNumber, HttpMethod.GET);
    }

    /**
     * 查询彩铃设置信息
     *
     * @param listener 返回结果
     */
    public void queryToneSet(OnResultListener listener) {
        // Asks for page 0 with up to 100 entries; the async result is reported under
        // cu_qry_toneset.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("showNum", "100"));
        params.add(new BasicNameValuePair("pageNo", "0"));
        params.add(new BasicNameValuePair("oprType", "00"));
        sendRequest(params, URL_QRY_TONE_SET, listener, "&phone=" + phoneNumber, HttpMethod.GET);
    }

    /**
     * 同步查询彩铃设置信息
     *
     * @return 返回结果
     */
    public BaseResult queryToneSetSync() {
        // Blocking version with the same parameters. It returns ERROR_MAINTENANCE or ERROR_NETWORK
        // instead of null and still reports through handleResult.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("showNum", "100"));
        params.add(new BasicNameValuePair("pageNo", "0"));
        params.add(new BasicNameValuePair("oprType", "00"));
        BaseResult result;
        try {
            String res = HttpClient2.get(params, URL_QRY_TONE_SET);
            if (res != null) {
                result = parseResponse(res, URL_QRY_TONE_SET);
                if (result == null) {
                    result = ERROR_MAINTENANCE;
                }
            } else {
                result = ERROR_MAINTENANCE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NETWORK;
        }
        handleResult(URL_QRY_TONE_SET, result, "&phone=" + phoneNumber);
        return result;
    }

    /**
     * 查询用户彩铃基础业务状态
     *
     * @param listener 返回结果
     */
    public void queryUserBasicInfo(OnResultListener listener) {
        // handleResult caches userStatus and ringStatus from this result, which can make the cache
        // valid for checkCailingAndVip.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        sendRequest(params, URL_QRY_USER_BASIC_INFO, listener, "&phone=" + phoneNumber, HttpMethod.GET);
    }

    /**
     * 用户彩铃箱查询接口
     *
     * @param listener 返回结果
     */
    public void queryUserBox(final OnResultListener listener) {
        // Page 0 with up to 50 entries, sent with an empty log string.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("showNum", "50"));
        params.add(new BasicNameValuePair("pageNo", "0"));
        sendSimpleRequest(params, URL_QRY_USER_BOX, listener, HttpMethod.GET);
    }

    /**
     * 查询用户网络类型，优先使用缓存
     *
     * @param callNumber 手机号
     * @param listener   返回结果
     */
    public void queryNetType(final String callNumber, final OnResultListener listener) {
        // A cache hit calls the listener synchronously on the caller's thread. A miss calls it
        // later on the main thread, after sendRequest's runnable. The query uses callNumber,
        // while the log parameter uses the field phoneNumber.
        String netType = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), callNumber + "_netType", "");
        if (!TextUtils.isEmpty(netType)) {
            MobileProvinceResult res = new MobileProvinceResult();
            res.resCode = "000000";
            res.resMsg = "成功";
            res.netType = netType;
            Logger.info(TAG, "从缓存获取网络类型， netType:" + netType);
            listener.onResult(res);
            return;
        }
        Logger.info(TAG, "去联通查询网络类型");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", callNumber));
        sendRequest(params, URL_QUERY_UNICOM_USER_INFO, listener, "&phone=" + phoneNumber, HttpMethod.GET);
    }

    /**
     * 查询用户归属地接口
     *
     * @param listener 返回结果
     */
    public void queryUserLocation(final String callNumber,final OnResultListener listener) {
        Logger.info(TAG,"qryUserLocation");
        // Same pattern as queryNetType. A stored provinceId answers synchronously on the caller's
        // thread. Otherwise the result arrives later, and handleResult stores it under the
        // logged-in number, not under callNumber.
        String provinceName = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(),  callNumber+"_provinceName", "");
        String provinceId = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), callNumber+"_provinceId", "");
        if (!TextUtils.isEmpty(provinceId)) {
            ProvinceResult res = new ProvinceResult();
            res.resCode = "000000";
            res.resMsg = "成功";
            res.provinceId = provinceId;
            res.provinceName = provinceName;
            Logger.info(TAG, "从缓存获取归属地， provinceId:" + res.provinceId);
            listener.onResult(res);
        } else {
            Logger.info(TAG,"从联通查询归属地");
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("callNumber", callNumber));
            sendRequest(params, URL_QRY_USER_LOCATION, listener, "&phone=" + phoneNumber, HttpMethod.GET);
        }
    }

    /**
     * 联通手机用户查询接口
     *
     * @param unikey 参数
     * @param listener 返回结果
     */
    public void queryUserMobile(String unikey, final OnResultListener listener) {
        // The lookup comes back under the RingOrderResult field names set in the
        // URL_QRY_USER_MOBILE case of parseResponse.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("unikey", unikey));
        sendSimpleRequest(params, URL_QRY_USER_MOBILE, listener, HttpMethod.GET);
    }

    public void queryUserTone(final OnResultListener listener) {
        // Page 0 with up to 30 entries, reported under cu_qry_user_tone.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("showNum", "30"));
        params.add(new BasicNameValuePair("pageNo", "0"));
        params.add(new BasicNameValuePair("oprType", "00"));
        sendRequest(params, URL_QRY_USER_TONE, listener, "&phone=" + phoneNumber, HttpMethod.GET);
    }

    /**
     * Blocking version that skips handleResult; returns null on a null body, an unparsed body or
     * any exception.
     */
    public BaseResult queryUserToneSync() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("showNum", "30"));
        params.add(new BasicNameValuePair("pageNo", "0"));
        params.add(new BasicNameValuePair("oprType", "00"));
        try {
            String res = HttpClient2.get(params,URL_QRY_USER_TONE);
            if (res != null) {
                BaseResult result = parseResponse(res, URL_QRY_USER_TONE);
                if (result != null)
                    return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成unikey
     *
     * @param listener 返回结果
     */
    public void getUnikey(OnResultListener listener) {
        // Sends no parameters; the unikey comes back in OrderNoResult.orderNo.
        List<NameValuePair> params = new ArrayList<>();
        sendSimpleRequest(params, URL_GEN_UNIKEY, listener, HttpMethod.GET);
    }


    /**
     * Chooses between the get and post calls inside sendRequest and sendJsonRequest.
     */
    private enum HttpMethod {
        GET,
        POST
    }

    /**
     * 验证码登录
     *
     * @param phone    手机号
     * @param code     登录码
     * @param listener 返回结果
     */
    public void loginByVerifyCode(final String phone, String code, OnResultListener listener) {
        // Sends the given phone, not the field; handleResult only reports cu_code_login and keeps
        // no login state.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phone));
        params.add(new BasicNameValuePair("verifyCode", code));
        sendRequest(params, URL_CODE_LOGIN, listener, "&phone=" + phone, HttpMethod.GET);
    }

    /**
     * 使用Token开通VIP产品
     *
     * @param log      日志
     * @param listener 返回结果
     */
    public void subscribeVipProduct(final String log, OnResultListener listener) {
        // Depends on accessToken, which stays null until a URL_CODE_AUTH_TOKEN response has been
        // parsed.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("productId", VIP_PRODUCT_ID));
        sendRequest(params, URL_SUB_PRODUCT, listener, log, HttpMethod.GET);
    }

    /**
     * 带二次确认界面的VIP订购
     *
     * @param log      日志参数
     * @param listener 返回结果
     */
    public void subscribeVipWithConfirm(final String log, @NonNull final OnResultListener listener) {
        // redirectUrl comes from getSecondConfirmUrl, and the result carries confirmUrl and
        // orderId. handleResult only logs this path, so nothing is cached for it.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("orderType", "1"));
        params.add(new BasicNameValuePair("productId", "4900161300"));
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("redirectUrl", getSecondConfirmUrl()));
        params.add(new BasicNameValuePair("orderMethod", "05"));
        Logger.info(TAG, "subProductWidthSecondConfirm: callNumber - " + phoneNumber);
        sendRequest(params, URL_SECOND_CONFIRM_ORDER, listener, log, HttpMethod.GET);

    }

    /**
     * 用户退定VIP产品
     *
     * @param listener 返回结果
     */
    public void unsubscribeVipProduct(OnResultListener listener) {
        // handleResult only logs URL_UNSUB_PRODUCT, so the cached VIP state is left as it was.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("productId", VIP_PRODUCT_ID));
        sendSimpleRequest(params, URL_UNSUB_PRODUCT, listener, HttpMethod.GET);
    }

    /**
     * VIP彩铃的订购
     *
     * @param ringId   vip彩铃的ID
     * @param productId Vip彩铃的产品ID
     * @param log      日志
     * @param listener 返回结果
     */
    public void buyVipTone(final String ringId, String productId, final String log, OnResultListener listener) {
        // The productId argument is sent as contentId, while the productId parameter is always
        // VIP_PRODUCT_ID.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("toneType", "1"));
        params.add(new BasicNameValuePair("toneID", ringId));
        params.add(new BasicNameValuePair("sP_ProductID", "7000100301"));
        params.add(new BasicNameValuePair("oprType", "00"));
        params.add(new BasicNameValuePair("productId", VIP_PRODUCT_ID));
        params.add(new BasicNameValuePair("contentId", productId));
        sendRequest(params, URL_BUY_VIP_TONE, listener, log, HttpMethod.GET);
    }

    /**
     * 上传彩铃
     *
     * @param isUpdate      是否是更新彩铃
     * @param songName      彩铃名称
     * @param ringId        彩铃ID
     * @param companyId     企业编码
     * @param path          彩铃的FTP路径
     * @param ringName      彩铃的文件名
     * @param singerName    歌手的名字
     * @param log           日志
     * @param listener      返回结果
     */
    public void uploadRing(boolean isUpdate, String songName, String ringId, String companyId, String path, String ringName, String singerName, String log, OnResultListener listener) {
        // operType is 4 for an update and 1 for a new upload. The FTP address, SP product id, sp
        // id and cp id each come from online config and fall back to built-in values when the
        // config is empty.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("toneType", "2"));
        params.add(new BasicNameValuePair("operType", isUpdate ? "4" : "1"));
        params.add(new BasicNameValuePair("ringID", ringId));
        params.add(new BasicNameValuePair("accountID", companyId));
        params.add(new BasicNameValuePair("fileName", ringName));
        params.add(new BasicNameValuePair("ftpPath", path));
        String ftpIP = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_ftp_ip");
        if (TextUtils.isEmpty(ftpIP)) {
            ftpIP = "10.123.254.218";
        }
        params.add(new BasicNameValuePair("ftpIP", ftpIP));
        params.add(new BasicNameValuePair("ftpUser", "YOUR_FTP_USER"));
        params.add(new BasicNameValuePair("ftpPwd", "YOUR_FTP_PASSWORD"));
        params.add(new BasicNameValuePair("valiDate", "2018.10.23"));
        params.add(new BasicNameValuePair("tonePrice", "0"));
        String productId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_SP_ProductID");
        if (TextUtils.isEmpty(productId)) {
            productId = "7000102100";
        }
        params.add(new BasicNameValuePair("SP_ProductID", productId));
        String spId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_sp_id");
        if (TextUtils.isEmpty(spId)) {
            spId = "90115000";
        }
        params.add(new BasicNameValuePair("spID", spId));
        String cpId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_cp_id");
        if (TextUtils.isEmpty(cpId)) {
            cpId = "96580000";
        }
        params.add(new BasicNameValuePair("cpID", cpId));
        params.add(new BasicNameValuePair("toneName", songName));
        params.add(new BasicNameValuePair("singerName", singerName));
        sendRequest(params, URL_UPLOAD_RING, listener, log, HttpMethod.GET);
    }

    /**
     * 通过fusionManagement接口订购彩铃
     *
     * @param ringId   订购的彩铃Id
     * @param log      日志
     * @param listener 返回结果
     */
    public void orderOnePointMonthRing(final String ringId, String log, OnResultListener listener) {
        // JSON body of phone and ringId; on success handleResult sets the cached ringStatus to
        // "2".
        final List<NameValuePair> param = new ArrayList<>();
        final StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"phoneNumber\":\"").append(phoneNumber).append("\", ");
        json.append("\"ringId\":\"").append(ringId).append("\"");
        json.append("}");
        Logger.info(TAG, "buyVipTone5G, json:" + json.toString());
        sendJsonRequest(param, URL_ORDER_ONE_POINT_MONTH, json.toString(), listener, log, HttpMethod.POST);
    }

    /**
     * 中国联通彩铃Ringid，toneName的更新
     *
     * @param songName  彩铃名称
     * @param ringId    彩铃Id
     * @param accountId 业务编码
     * @param log       日志
     * @param listener  返回结果
     */
    public void updateRing(String songName, String ringId, String accountId, String log, OnResultListener listener) {
        // Reuses the upload path with operType 2 and empty file fields and singer, so handleResult
        // reports it through the upload events.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("toneType", "2"));
        params.add(new BasicNameValuePair("operType", "2"));
        params.add(new BasicNameValuePair("ringID", ringId));
        params.add(new BasicNameValuePair("accountID", accountId));
        params.add(new BasicNameValuePair("fileName", ""));
        params.add(new BasicNameValuePair("ftpPath", ""));
        params.add(new BasicNameValuePair("ftpIP", ""));
        params.add(new BasicNameValuePair("ftpUser", ""));
        params.add(new BasicNameValuePair("ftpPwd", ""));
        params.add(new BasicNameValuePair("valiDate", "2018.10.23"));
        params.add(new BasicNameValuePair("tonePrice", "0"));
        String productId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_SP_ProductID");
        if (TextUtils.isEmpty(productId)) {
            productId = "7000102100";
        }
        params.add(new BasicNameValuePair("SP_ProductID", productId));
        String spId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_sp_id");
        if (TextUtils.isEmpty(spId)) {
            spId = "90115000";
        }
        params.add(new BasicNameValuePair("spID", spId));
        String cpId = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cu_cp_id");
        if (TextUtils.isEmpty(cpId)) {
            cpId = "96580000";
        }
        params.add(new BasicNameValuePair("cpID", cpId));
        params.add(new BasicNameValuePair("toneName", songName));
        params.add(new BasicNameValuePair("singerName", ""));
        sendRequest(params, URL_UPLOAD_RING, listener, log, HttpMethod.GET);
    }

    /**
     * 彩铃VIP接口  二次确认
     */
    public void orderSecondConfirmTone(String contentID, String log, OnResultListener listener) {
        // orderType 3 with toneId taken from contentID; redirectUrl from getSecondConfirmUrl.
        // handleResult only logs this path.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("orderType", "3"));
        params.add(new BasicNameValuePair("toneType", "1"));
        params.add(new BasicNameValuePair("toneId", contentID));
        params.add(new BasicNameValuePair("callNumber", phoneNumber));
        params.add(new BasicNameValuePair("orderMethod", "05"));
        params.add(new BasicNameValuePair("productId", "4900161300"));
        params.add(new BasicNameValuePair("oprType", "00"));
        params.add(new BasicNameValuePair("redirectUrl", getSecondConfirmUrl()));
        sendRequest(params, URL_SECOND_CONFIRM_BUY_TONE, listener, log, HttpMethod.GET);
    }

    /**
     * 彩铃退订
     *
     * @param listener 返回结果
     */
    public void closeAccount(OnResultListener listener) {
        // Sends accessToken, so it depends on an earlier token response just as
        // subscribeVipProduct does.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("serviceType", "0"));
        sendSimpleRequest(params, URL_CLOSE_ACCOUNT, listener, HttpMethod.GET);
    }

    /**
     * 删除彩铃
     *
     * @param toneId   彩铃id
     * @param listener 返回结果
     */
    public void deleteTone(String toneId, OnResultListener listener) {
        // getCachedUserStatus gives the cached ringStatus. "2" picks the JSON delete through
        // deleteVideoTone; any other value, including "" when there is no entry, uses
        // URL_DEL_TONE.
        if(getCachedUserStatus().equals("2")){
            deleteVideoTone(toneId, listener);
            return;
        }
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("callNumber", phoneNumber));
        param.add(new BasicNameValuePair("toneType", "1"));
        param.add(new BasicNameValuePair("toneID", toneId));
        param.add(new BasicNameValuePair("oprType", "00"));
        sendRequest(param, URL_DEL_TONE, listener, "&phone=" + phoneNumber, HttpMethod.GET);
    }


    /**
     * unknown means the VIP state has not been learned yet; queryUserStatus asks the server while
     * it is unknown.
     */
    private enum VipStatus {
        unknown,
        open,
        close
    }

    /**
     * Created on demand by handleResult and handleOpenVipResult; each field keeps its initial
     * value until a response for it arrives.
     */
    private class CachedStatus {
        public VipStatus vipStatus = VipStatus.unknown;
        public String userStatus = "-1";//-1 表示初始状态
        public String ringStatus = "-1";

        /**
         * Looks only at userStatus and ringStatus: true when userStatus is 0, 2 or 4 or ringStatus
         * is 1 or 2. With both still "-1" it is false and user info is fetched again; vipStatus is
         * checked separately.
         */
        public boolean isCacheValid() {
            return userStatus.equals("0") || userStatus.equals("2") || userStatus.equals("4") || ringStatus.equals("1")
                    || ringStatus.equals("2");
        }
    }
}
