/*
 * Builds query strings for a ringtone server's HTTP API, optionally DES-encrypts them, and sends
 * them as gzip GET or signed JSON POST requests, plus plain and resumable file downloads. Most
 * request methods start from BASE_PARAMS, append "&type=<action>" and their own fields, and hand
 * the string to doRequest. doRequest adds a timestamp, encrypts with encryptParam and picks a base
 * URL by action: the search host, the call-show host, or getActionUrl with its admin, upload or
 * default path. It retries once against a host from online config when the first GET yields no
 * bytes. The async variants run the blocking call on ThreadUtils and post the outcome to the main
 * looper through ResultCallback.
 */
package com.soldaren.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingAntiStealData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.ctcc.ByteEncoder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.core.base.log.Logger;
import app.module.ModuleManager;
import app.listener.PlayerControlListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without an instance; the only object shared
 * across calls and threads is DES_CIPHER.
 */
public class HttpClient2 {

    public static final String BASE_SITE_URL = "http://www.ringapp.example";
    /**
     * Used as the whole base URL when DES is disabled; the plain query then follows the "?" and
     * carries the action only in its type= field.
     */
    public static final String RING_PHP_URL = BASE_SITE_URL + "/ring.php?";
    /**
     * Path for the upload actions chosen by isUploadAction.
     */
    public static final String VOD_UPLOAD_PATH = "/ringv1/vodupload.php?";
    /**
     * Default encrypted path, also used for the server config request and by buildRetryUrl
     * whatever the action.
     */
    public static final String RING_ENC_PATH = "/ring_enc.php?";
    /**
     * Path for the admin actions chosen by isAdminAction.
     */
    public static final String RING_ENC_MGR_PATH = "/ring_enc_mgr.php?";

    private static final String LOG_TAG = "HttpRequest";

    /**
     * Online-config key whose value retryRequest reads as the fallback host; an empty value
     * disables the retry.
     */
    public static final String DNS_CONFIG_KEY = "melnodex_dns";
    /**
     * These identity values are read once, when the class is initialized, and shared by every
     * request.
     */
    private static final String DEFAULT_UID = CommonUtils.getUid();
    private static final String PROD_ID = CommonUtils.getAppVersion();
    private static final String SRC_ID = CommonUtils.getChannelInfo();
    private static final String APP_ID = CommonUtils.getEnglishName();
    /**
     * Uses the one-argument URLEncoder.encode, which encodes with the platform default charset.
     */
    private static final String ENCODED_DEVICE_ID = URLEncoder.encode(CommonUtils.getDeviceIdRaw());

    /**
     * Computed once at class initialization, so a later change of default locale or carrier is not
     * reflected. It has no leading '&', so every piece appended after it must start with '&', e.g.
     * "user=U&prod=P&...&loc=CN&sp=X" followed by "&type=getlist".
     */
    private static final String BASE_PARAMS = "user=" + DEFAULT_UID + "&prod=" + PROD_ID +
            "&isrc=" + SRC_ID + "&dev=" + ENCODED_DEVICE_ID + "&vc=" + CommonUtils.getVersionCode() +
            "&loc=" + Locale.getDefault().getCountry() +
            "&sp=" + CommonUtils.getCarrier().toString();

    /**
     * Single cipher instance used by encryptParam for every encrypted query, including calls from
     * worker threads.
     */
    public static final NativeDES DES_CIPHER = new NativeDES();

    /**
     * The action names below are sent as the type= value in the query and, when DES is enabled,
     * also as cmd= in the URL.
     */
    public static final String CONNECT_3RD = "connect3rd";
    public static final String CLEAR_3RD = "clear3rd";
    public static final String QUERY_3RD = "query3rd";
    public static final String GET_VIDEO_LIST = "getvideolist";// 获取视频列表
    public static final String LIST_VIDEOS = "listVideos";// 获取视频列表
    public static final String MY_FOLLOWING = "myfollowing";// 获取我关注的人列表
    public static final String MY_FOLLOWER = "myfollower";// 获取关注我的人列表
    public static final String SET_USER_INFO = "setuserinfo"; // 设置个人信息
    public static final String UPLOAD_SUCC = "uploadsucc";
    public static final String FOLLOW = "follow";// 关注
    public static final String UNFOLLOW = "unfollow";// 取消关注
    public static final String GET_COMMENT_LIST = "getcommentlist"; //获取评论列表
    public static final String GET_REPLY_COMMENT_LIST = "getreplycommentlist"; // 获取回复列表
    public static final String GET_ADMIN_VIDEO_LIST = "getadminvideolist";// 获取后台管理视频列表
    public static final String GET_ADMIN_HOT_LIST = "getadminhotlist";// 获取后台管理热门列表
    public static final String COMMENT = "comment"; // 评论
    public static final String DEL_COMMENT = "delcomment"; // 删除评论
    public static final String GET_WALLPAPER_LIST = "getwallpaperlist";
    public static final String GET_CALLSHOW_LIST = "getcallshowlist";
    public static final String GET_RELATED_VIDEO = "getrelatedvideo";// 获取相关视频
    public static final String UPVOTE = "upvote";// 点赞
    public static final String ADD_VIDEO_FAVORITE = "addvideofavorite"; // 添加视频收藏
    public static final String GET_VIDEO_FAVORITE = "getvideofavorite"; // 获取视频收藏夹列表
    public static final String DEL_VIDEO_FAVORITE = "delvideofavorite"; // 删除视频收藏
    public static final String BLACKLIST = "blacklist"; // 获取黑名单
    public static final String COMPLAIN = "complain"; // 投诉
    public static final String ADMIN_DEL_COMMENT = "admindelcomment"; // 删除评论
    public static final String DEL_VIDEO = "delvideo"; // 删除视频
    public static final String HIDE_RING_SHEET = "hideringsheet";
    public static final String SET_VIDEO_INFO = "setvideoinfo"; // 设置视频信息
    public static final String PICK_RING = "pickring";
    public static final String RECOVERY = "recovery";

    public static final String CREATE_UPLOAD_IMAGE = "createUploadImage";
    public static final String CREATE_UPLOAD_VIDEO = "createUploadVideo"; // 开始上传视频
    public static final String REFRESH_UPLOAD_VIDEO = "refreshUploadVideo";

    public static final String GET_FEEDS = "getfeeds";
    public static final String USER_VIDEO_LIST = "uservideolist"; //获取用户视频列表
    public static final String LIST_SAME_RING_VIDEO = "listSameRingVideo"; // 获取同名视频列表
    public static final String VIDEO_CONCERNED = "videoconcerned";
    public static final String CONCERNED = "concerned";
    public static final String USER_VIDEO_DEL = "uservideodel";//删除一条用户发布的视频
    public static final String SET_MESSAGE = "setmessage";
    public static final String VOTE_RING = "voteRing"; // 给个彩铃投票
    public static final String GEN_USER_SIG = "genUserSig";
    public static final String LIST_TAB_LIB = "listTabLib";
    public static final String BLOCK_USER = "blockuser"; // 拉黑
    public static final String GET_ROOM_COPYWRITING = "getRoomCopywriting"; // 聊天室文案
    public static final String GET_SHUTTED_UNI = "getShuttedUni";
    public static final String CHAT_REPORT_USER = "chatReportUser"; // 聊天室举报
    public static final String CHAT_SHUT_UP = "chatshutup"; // 聊天室禁言
    public static final String DESTROY_USER = "destroyuser"; // 注销账号

    public static final String SEND = "send";
    public static final String GET_MESSAGE = "getmessage";
    public static final String GET_SESSION = "getsession";
    public static final String DEL_SESSION = "delsession";

    public static final String SET_CAILING_URL = "setcailingurl";
    public static final String PHONE_CERT = "phonecert";
    public static final String PHONE_UNCERT = "phoneuncert";
    public static final String GET_RADIO_LIST = "getRadioList";
    public static final String GET_CHAT_ROOM_LIST = "getChatRoomList";

    public static final String REQUEST_TOBE_ADMIN = "requestTobeAdmin";
    public static final String CREATE_RING_SHEET = "createMideRex";
    public static final String EDIT_RING_SHEET_INFO = "editMideRexInfo";
    public static final String GET_RING_SHEET_DETAIL = "getMideRexDetail";
    public static final String GET_RING_SHEET_LIST = "getMideRexList";
    public static final String GET_SQUARE_SHEET_LIST = "getSquareSheetList";
    public static final String GET_SHEET_TAG_LIST = "getSheetTagList"; // 获取歌单标签列表
    public static final String DELETE_RING_SHEETS = "deleteRingSheets"; // 删除铃声歌单
    public static final String FAV_RING_SHEET = "favMideRex";
    public static final String DEL_RING_FROM_SHEET = "delRingFromSheet"; //删除歌单中的铃声
    public static final String GET_FRIEND_LIST = "getFriendList";
    public static final String RING_SHEET_ADD_RING = "mideRexAddRing";
    public static final String INITIATE_VOTE_RING = "initiateVoteRing"; //发起投票
    public static final String GET_RADIO_TAG_LIST = "getRadioTagList";// 获取广播歌单标签列表
    public static final String REMOVE_RING_COVER = "removeRingCover";// 删除彩铃的照片
    public static final String SEARCH_SHEET_LIST = "searchSheetList"; // 搜索铃声歌单列表
    public static final String SEARCH_SHEET_VIDEO_LIST = "searchSheetVideoList";
    public static final String CALL_CONFIG = "callconfig";
    public static final String GET_LIST_TOP_SHEETS = "getListTopSheets"; // 获取置顶的铃声合辑
    public static final String GET_RANK_SHEET_LIST = "getRankSheetList"; // 获取铃声合辑排行版
    public static final String GET_RELATED_QUERY = "getRelatedQuery"; // 获取相关热搜词

    public static final String ADD_COVER = "addCover"; // 上传彩铃的照片

    public static final String RING_LYRIC = "ringlyric";//获取彩铃的歌词清单
    public static final String LYRIC_LIST = "lyriclist";

    public static final String LIST_VIDEO_TABS = "listVideoTabs"; // 获取视频tab

    public static final String OFFLINE_RINGS = "offlineRings";
    public static final String LIST_RING_BY_TAG = "listRingByTag";

    public static final String GET_NAVI_AD = "getnaviad"; // 获取导航的广告位
    public static final String RING_LIST = "getlist";
    /**
     * Carries an extra "&iscol=1" inside the value, so using it as an action adds a second query
     * parameter after type=getlist.
     */
    public static final String RING_LIST_COLLECTED = "getlist&iscol=1";
    public static final String HOT_ARTIST = "hotartist";
    public static final String GET_USER_RING_LIST = "getuserringlist";
    public static final String GET_HOT_KEYWORD_V2 = "gethotkeywordv2";

    public static final String GET_COLLECTS = "getcollects";

    public static final String USER_AUDIT_STATUS = "userAuditStatus";

    public static final String OPEN_VIP = "openvip"; // 开通vip
    public static final String GET_RELATED_SHEET = "getrelatedsheet"; // 获取歌单的相关歌单
    public static final String GET_USER_INFO = "getuserinfo"; // 获取用户信息
    public static final String GET_FAVO_VIDEO_LIST = "gefavovideolist";
    public static final String GET_FAVORING_LIST = "getfavoringlist";

    public static final String GET_TABS = "gettabs";



    /**
     * Builds a cailingurl request with mode, cid and a 1/0 nocache flag, adding imsi only when one
     * could be read. It returns doRequest's normalized body, which is "" when both the request and
     * its retry fail.
     */
    public static String getCmCailingUrl(String cid, boolean nocache, String extra) {
        Logger.debug(LOG_TAG, "method: cailingurl");
        StringBuilder paraString = new StringBuilder();

        String imsi = null;
        try {
            // A failure to read the IMSI is only logged; the request still goes out without the
            // imsi field.
            imsi = CommonUtils.getImsi();
        } catch (Exception e) {
            e.printStackTrace();
        }

        paraString.append(BASE_PARAMS);
        paraString.append("&type=cailingurl&mode=").append(extra)
                .append("&cid=").append(cid).append("&nocache=").append(nocache ? "1" : "0")
                .append(TextUtils.isEmpty(imsi) ? "" : "&imsi="+imsi);
        Logger.info(LOG_TAG, "httpGetCMCailingUrl: " + paraString.toString());

        return doRequest("cailingurl", paraString.toString());
    }

    public static RingAntiStealData getCtCailingData(String ctcid, boolean nocache) {
        Logger.debug(LOG_TAG, "method: ctcailingurl");

        StringBuilder paraString = new StringBuilder();

        paraString.append(BASE_PARAMS);
        paraString.append("&type=ctcailingurl");
        paraString.append("&ctcid=").append(ctcid);

        paraString.append("&nocache=").append(nocache ? "1" : "0");

        Logger.info(LOG_TAG, "httpGetCTCailingUrl, paraString:" + paraString.toString());

        String ret = doRequest("ctcailingurl", paraString.toString());
        // doRequest returns "" rather than null on failure; "".split gives one element, so the
        // length check below rejects it.
        if (ret != null) {
            String [] paras = null;
            try {
                // A limit of 0 drops trailing empty strings, so "128\tmp3\t" splits into two parts
                // and fails the length check.
                paras = ret.split("\t",0);
            } catch (Exception e) {
                return null;
            }
            if(paras.length != 3) {
                return null;
            }
            for (int i = 0; i < paras.length; i++) {
                Logger.info(LOG_TAG, "result " + i + ": " + paras[i]);
            }
            int bitrate;
            String format, url;
            Logger.info(LOG_TAG, "httpGetCTCailingUrl: url =" + paras[2]);
            Logger.info(LOG_TAG, "httpGetCTCailingUrl: bitrate =" + paras[0]);
            Logger.info(LOG_TAG, "httpGetCTCailingUrl: format =" + paras[1]);
            try {
                // A non-numeric bitrate such as "hi" makes the whole result null rather than a
                // partial object.
                bitrate = Integer.valueOf(paras[0]);
            } catch (NumberFormatException e) {
                return null;
            }
            // Lowercased so callers can compare formats without caring about the server's case.
            format = paras[1].toLowerCase();
            url = paras[2];
            return new RingAntiStealData(url, format, bitrate);
        }

        return null;
    }

    /**
     * Same tab-separated parsing as getCtCailingData, but for cucid; the empty check here turns a
     * failed request straight into null before splitting.
     */
    public static RingAntiStealData getCuCailingData(String cucid, boolean nocache) {
        Logger.debug(LOG_TAG, "method: cucailingurl");

        StringBuilder paraString = new StringBuilder();

        paraString.append(BASE_PARAMS);
        paraString.append("&type=cucailingurl");
        paraString.append("&cucid=").append(cucid);
        paraString.append("&nocache=").append(nocache ? "1" : "0");

        Logger.info(LOG_TAG, "httpGetCUCailingUrl, paraString:" + paraString.toString());

        String ret = doRequest("cucailingurl", paraString.toString());
        if (!StringUtils.isEmpty(ret)) {
            String [] paras = null;
            try {
                paras = ret.split("\t",0);
            } catch (Exception e) {
                return null;
            }
            if(paras.length != 3) {
                return null;
            }
            for (int i = 0; i < paras.length; i++) {
                Logger.info(LOG_TAG, "result " + i + ": " + paras[i]);
            }
            int bitrate;
            String format, url;
            Logger.info(LOG_TAG, "httpGetCUCailingUrl: url =" + paras[2]);
            Logger.info(LOG_TAG, "httpGetCUCailingUrl: bitrate =" + paras[0]);
            Logger.info(LOG_TAG, "httpGetCUCailingUrl: format =" + paras[1]);
            try {
                bitrate = Integer.valueOf(paras[0]);
            } catch (NumberFormatException e) {
                return null;
            }
            format = paras[1].toLowerCase();
            url = paras[2];
            return new RingAntiStealData(url, format, bitrate);
        }

        return null;
    }

    /**
     * Requests the category list with only the base fields and returns doRequest's normalized
     * body.
     */
    public static String getCategoryList() {
        Logger.debug(LOG_TAG, "method: getcategory");
        StringBuilder paraString = new StringBuilder();

        Logger.info(LOG_TAG, "httpGetCategoryList, st:" + CommonUtils.getCarrier());
        paraString.append(BASE_PARAMS);
        paraString.append("&type=getcategory");

        Logger.info(LOG_TAG, "httpGetCategoryList: paraString = " + paraString.toString());

        return doRequest("getcategory", paraString.toString());
    }

    /**
     * Tries the configured domain, then ip1, ip2 and ip3 in that order, stopping at the first host
     * that returns bytes. It records which attempt succeeded (or "fail" with the network state) in
     * an analytics event, then returns the normalized body, or "" when all four fail.
     */
    public static String getServerConfig() {
        Logger.debug(LOG_TAG, "method: getconfig");
        String request_result = "";
        Logger.info(LOG_TAG, "httpGetConfig: " + BASE_PARAMS + "&type=getconfig");
        // The four candidate hosts come from ServerConfig keys and are used as given, without
        // going through DnsDetector.
        String domain_name = ServerConfig.getInstance().getString("dd_server_ip_domain");
        String ip1 = ServerConfig.getInstance().getString("dd_server_ip_1");
        String ip2 = ServerConfig.getInstance().getString("dd_server_ip_2");
        String ip3 = ServerConfig.getInstance().getString("dd_server_ip_3");
        HashMap<String, String> map = new HashMap<>();
        byte[] ret = requestConfigBytes(domain_name);
        if (ret == null) {
            Logger.info(LOG_TAG, "httpGetConfig retry 1");
            ret = requestConfigBytes(ip1);
            if (ret == null) {
                Logger.info(LOG_TAG, "httpGetConfig retry 2");
                ret = requestConfigBytes(ip2);
                if (ret == null) {
                    Logger.info(LOG_TAG, "httpGetConfig retry 3");
                    ret = requestConfigBytes(ip3);
                    if (ret == null) {
                        map.put("res", "fail");
                        map.put("network", NetworkStateUtil.getNetworkState());
                    } else {
                        map.put("res", "ip3-success");
                    }
                } else {
                    map.put("res", "ip2-success");
                }
            } else {
                map.put("res", "ip1-success");
            }
        } else {
            map.put("res", "domain_name-success");
        }

        // The event is sent only while a network is available, so failures caused by being offline
        // are not reported.
        if (NetworkStateUtil.isNetworkAvailable()) {
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "get_server_config_new2", map);
        }

        // Unlike getSearchSuggest, failure here yields "" rather than null.
        if (ret != null) {
            request_result = new String(ret);
            return StringUtils.normalizeResponse(request_result);
        } else {
            return request_result;
        }

    }

    /**
     * Builds an encrypted getconfig URL on the given host and fetches it directly. It bypasses
     * doRequest, so there is no ptime/tstamp and no DNS retry, and it returns null when the fetch
     * fails.
     */
    private static byte[] requestConfigBytes(String host) {
        String url = "http://" + host + RING_ENC_PATH + "cmd=getconfig&q="
                + encryptParam(BASE_PARAMS + "&type=getconfig");
        Logger.info(LOG_TAG, "request config, url:" + url);
        return HttpUtils.httpGetGzip(url);
    }

    /**
     * Hot keywords with no from= field, the default keyword set.
     */
    public static String getHotKeyword() {
        return getHotKeywordFrom(null);
    }

    /**
     * The from value is appended only when non-empty, so null and "" both produce the default
     * request.
     */
    private static String getHotKeywordFrom(@Nullable String from) {
        Logger.info(LOG_TAG, "method: gethotkeyword - " + from);
        StringBuilder paraString = new StringBuilder();

        paraString.append(BASE_PARAMS);
        paraString.append("&type=gethotkeyword");
        if (!TextUtils.isEmpty(from)) {
            paraString.append("&from=").append(from);
        }

        Logger.info(LOG_TAG, "httpGetHotKeyword: paraString = " + paraString.toString());

        return doRequest("gethotkeyword", paraString.toString());
    }

    /**
     * 获取铃声列表
     *
     * @param paraString 附加的请求参数
     */
    public static String getRingList(String paraString) {
        // paraString is appended as given, so the caller must start it with '&' and URL-encode its
        // values.
        Logger.debug(LOG_TAG, "method: " + RING_LIST);
        String fullRequestString = BASE_PARAMS + "&type=" + RING_LIST + paraString;

        Logger.info(LOG_TAG, "httpGetRingList: paraString = " + fullRequestString);
        return doRequest(RING_LIST, fullRequestString);
    }

    /**
     * Plain GET of a static XML file on the DnsDetector host; no encryption, timestamp or retry,
     * and "" on failure.
     */
    public static String getSearchAd() {
        Logger.debug(LOG_TAG, "method: getSearchAd");
        String urlString = "http://" + DnsDetector.getInstance().getDdServerHost() + "/ringv1/xmldata/searchad_ar.xml";

        Logger.info(LOG_TAG, urlString);
        byte[] ret = HttpUtils.httpGetGzip(urlString);
        if (ret != null) {
            Logger.info(LOG_TAG, "get search ad success");
            return StringUtils.normalizeResponse(new String(ret));
        } else {
            Logger.info(LOG_TAG, "get search ad failed");
            return "";
        }
    }

    public static String getSquareHotKeyword() {
        return getHotKeywordFrom("sheetSquare");
    }

    /**
     * Fetches up to 10 suggestions from the search domain with the keyword UTF-8 encoded. The
     * query is not encrypted, and null is returned when the fetch fails.
     */
    public static String getSearchSuggest(String keyword) {
        Logger.debug(LOG_TAG, "method: search suggest");

        String searchHost = ServerConfig.getInstance().getString("service_domain_search");

        String baseUrl = "http://" + searchHost + "/ringv1/suggest.php?";
        String paraString = "";
        try {
            paraString = "word=" + URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String shownum = "&count=10";

        String url = baseUrl + paraString + shownum;

        Logger.info(LOG_TAG, "url:" + url);
        byte[] ret = HttpUtils.httpGetGzip(url);

        if (ret == null) {
            return null;
        }

        return StringUtils.normalizeResponse(new String(ret));
    }

    /**
     * Returns null without any request when no user_uid is stored. Otherwise it sends uid, the
     * session as sig, unionid, localsig only when given, and the URL-encoded tokens as ridlist1.
     */
    public static String getUserFavorite(String session, String localSig, String tokens) {
        Logger.debug(LOG_TAG, "method: httpGetUserFavorite, type = getuserfavorite");
        String uid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_uid", "");
        if (TextUtils.isEmpty(uid)) {
            Logger.warn(LOG_TAG, "not login, no online favorite ring list");
            return null;
        }
        String unionId = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_unionid", "");
        String local = "";
        if (!StringUtils.isEmpty(localSig)) {
            local = "&localsig=" + localSig;
        }
        String realRequestString = BASE_PARAMS + "&type=getuserfavorite&uid=" + uid + "&sig=" + session
                + "&unionid=" + unionId + local;
        String tokenEncoded = "";
        if (!StringUtils.isEmpty(tokens)) {
            tokenEncoded = ValueUtils.urlEncode(tokens);
        }
        // ridlist1 is always present; it is empty when tokens is null or empty.
        realRequestString += "&ridlist1=" + tokenEncoded;
        Logger.info(LOG_TAG, "httpGetUserFavorite: param = " + realRequestString);

        return doRequest("getuserfavorite", realRequestString);
    }

    /**
     * 获取用户制作的列表
     */
    public static String getUserMakeRingList() {
        Logger.debug(LOG_TAG, "method: httpGetUserMakeRingList, type = userringlist");
        String uid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_uid", "");
        String unionId = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_unionid", "");
        String realRequestString = BASE_PARAMS + "&type=userringlist&uid=" + uid + "&unionid=" + unionId;
        Logger.info(LOG_TAG, "httpGetUserMakeRingList: param = " + realRequestString);

        return doRequest("userringlist", realRequestString);
    }

    public static String getVideoHotKeyword() {
        return getHotKeywordFrom("video");
    }

    /**
     * Unsigned-flag variant: addSign still adds timestamp and sign to the JSON body, but false is
     * passed on to httpPostJson.
     */
    public static final String postRequest(String action, String param, JSONObject data) {
        return postSignedRequest(action, param, data, false);
    }

    /**
     * Mutates data by adding timestamp and sign, builds the same base query as requestWithUser
     * plus param, then posts data as JSON to the action's URL with the encrypted query. It returns
     * whatever httpPostJson returns.
     */
    public static final String postSignedRequest(String action, String param, JSONObject data, boolean isSign) {
        Logger.debug(LOG_TAG, "post method: " + action);
        Logger.info(LOG_TAG, "param: " + param);

        addSign(data);

        String uid, unionid;
        // The in-memory user info is preferred; preferences fill in only when its uid or unionid
        // is empty.
        uid = ModuleManager.getUserInfoManager().getUserInfo().getUid();
        unionid = ModuleManager.getUserInfoManager().getUserInfo().getUnionId();
        if (StringUtils.isEmpty(uid)) {
            uid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_uid", "");
        }

        if (StringUtils.isEmpty(unionid)) {
            unionid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_unionid", "");
        }

        // param is inserted as given, so it must begin with '&'. tstamp is the current time in
        // milliseconds, and both trailing fields end up inside the encrypted query.
        param = BASE_PARAMS +
                "&type=" + action +
                "&uid=" + uid +
                "&unionid=" + unionid +
                param +
                "&ptime=2021-08-09&tstamp=" + System.currentTimeMillis();
        Logger.info(LOG_TAG, "request param:" + param);
        String url;
        // Search actions are routed to the search host before falling back to the per-action URL.
        if (isSearchAction(action)) {
            url = getSearchBaseUrl(action);
        } else {
            url = getActionUrl(action);
        }
        url += encryptParam(param);
        Logger.info(LOG_TAG, "request url encoded:" + url);
        return HttpUtils.httpPostJson(url, data, isSign);
    }

    /**
     * Async unsigned post whose result arrives on the main thread.
     */
    public static void postAsync(String action, String param, JSONObject data, StringResultCallback callback) {
        postAsyncInternal(action, param, data, callback, false);
    }

    /**
     * Runs postSignedRequest on a worker thread. The Handler is bound to the main looper, so
     * callbacks run on the main thread whatever thread called this. A null or empty response
     * becomes onFailure("-1", "error").
     */
    public static void postAsyncInternal(final String action, final String param, final JSONObject data, final StringResultCallback callback, final boolean isSign) {
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String res = postSignedRequest(action, param, data, isSign);
                if (!StringUtils.isEmpty(res)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(res);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1", "error");
                        }
                    });
                }
            }
        });
    }

    /**
     * Searches rings by keyword with paging, including the ctdb/cudb flags and optionally
     * searchtype=cailing. It returns "" if GBK encoding is unavailable.
     */
    public static String searchRing(String keyword, String src, int pageId, int pageNum, boolean isCailingSearch) {
        Logger.debug(LOG_TAG, "method: search ring, is cailing:" + isCailingSearch);
        StringBuilder paraString = new StringBuilder();
        try {
            // With DES enabled the raw keyword goes into the query, which encryptParam then
            // encrypts and URL-encodes as a whole; without DES it must be GBK-escaped here because
            // the query goes out in the clear.
            String word = NativeDES.isDesEnabled() ? keyword : URLEncoder.encode(keyword, "GBK");
            paraString.append(BASE_PARAMS)
                    .append("&type=search")
                    .append("&keyword=").append(word)
                    .append("&src=").append(src)
                    .append("&page=").append(pageId)
                    .append("&pagesize=").append(pageNum)
                    .append("&include=all").append("&ctdb=1&cudb=1").append(isCailingSearch ? "&searchtype=cailing" : "");
            // superuser=1 is added only for a known super user; a null user info simply omits it.
            UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
            if (userInfo != null) {
                paraString.append(userInfo.isSuperUser() ? "&superuser=1" : "");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        Logger.info(LOG_TAG, "paraString before encode:" + paraString.toString());

        return doRequest("search", paraString.toString());
    }

    /**
     * Same query shape as searchRing with searchtype=user and no include/ctdb/cudb fields.
     */
    public static String searchUser(String keyword, String src, int pageId, int pageNum) {
        Logger.debug(LOG_TAG, "method: search user");
        StringBuilder paraString = new StringBuilder();
        try {
            String word = NativeDES.isDesEnabled() ? keyword : URLEncoder.encode(keyword, "GBK");
            paraString.append(BASE_PARAMS)
                    .append("&type=search")
                    .append("&keyword=").append(word)
                    .append("&src=").append(src)
                    .append("&page=").append(pageId)
                    .append("&pagesize=").append(pageNum)
                    .append("&searchtype=user");

            UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
            if (userInfo != null) {
                paraString.append(userInfo.isSuperUser() ? "&superuser=1" : "");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.info(LOG_TAG, "paraString before encod:" + paraString.toString());

        return doRequest("search", paraString.toString());
    }

    /**
     * Same query shape with searchtype=video and no superuser flag.
     */
    public static String searchVideo(String keyword, String src, int pageId, int pageNum) {
        Logger.debug(LOG_TAG, "method: search video");
        StringBuilder paraString = new StringBuilder();
        try {
            String word = NativeDES.isDesEnabled() ? keyword : URLEncoder.encode(keyword, "GBK");
            paraString.append(BASE_PARAMS)
                    .append("&type=search")
                    .append("&keyword=").append(word)
                    .append("&src=").append(src)
                    .append("&page=").append(pageId)
                    .append("&pagesize=").append(pageNum)
                    .append("&searchtype=video");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.info(LOG_TAG, "paraString before encod:" + paraString.toString());

        return doRequest("search", paraString.toString());
    }

    /**
     * Reports a finished upload and returns true only when the server body is exactly "0". It is
     * sent through its own GET, so no ptime/tstamp and no retry apply.
     */
    public static boolean reportUploadSuccess(RingData rd, String tags, String rid) {
        Logger.debug(LOG_TAG, "method: " + UPLOAD_SUCC);
        String uid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_uid", "");
        String unionId = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_unionid", "");

        // The cast requires rd to actually be a MakeRingData; any other RingData throws
        // ClassCastException here.
        MakeRingData rdMake = (MakeRingData) rd;

        int isRecord;
        // makeType 0 is treated as a recording (isrec=1); every other value counts as an edited
        // ring.
        if (rdMake.makeType == 0) {
            isRecord = 1;
        } else {
            isRecord = 0;
        }

        String strUserName = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_upload_name", "");
        String filePath = rdMake.localPath;
        File file = new File(filePath);
        String fileExtension = FileUtils2.getExtension(filePath);
        String urlToRingFile = "http://" + ServerConfig.getInstance().getString("bcs_domain_name");
        if (isRecord == 1) {
            urlToRingFile += "/melnodex-ring-user-upload/record-ring/" + rid + "." + fileExtension;
        } else {
            urlToRingFile += "/melnodex-ring-user-upload/edit-ring/" + rid + "." + fileExtension;
        }
        String headPicUrl = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_headpic", "");
        // duration is multiplied by 1000 before sending, and length is the local file's size in
        // bytes (0 if the file is missing).
        String paraString = "&type=" + UPLOAD_SUCC +
                "&rid=" + rid +
                "&uid=" + uid +
                "&unionid=" + unionId +
                "&url=" + urlEncode(urlToRingFile) +
                "&isrec=" + isRecord +
                "&tags=" + tags +
                "&username=" + urlEncode(strUserName) +
                "&artist=" + urlEncode(rd.artist) +
                "&duration=" + rd.duration * 1000 +
                "&length=" + file.length() +
                "&fmt=" + fileExtension +
                "&name=" + urlEncode(rd.longName) +
                "&date=" + urlEncode(rdMake.makeDate) +
                "&headurl=" + ValueUtils.urlEncode(headPicUrl);

        String fullRequestString = BASE_PARAMS + paraString;

        Logger.info(LOG_TAG, "httpUploadSuccess: url = " + getActionUrl(UPLOAD_SUCC) + fullRequestString);
        String url = getActionUrl(UPLOAD_SUCC) + encryptParam(fullRequestString);
        Logger.info(LOG_TAG, "httpUploadSuccess: url = " + url);

        byte[] ret = HttpUtils.httpGetGzip(url);
        return ret != null && new String(ret).equals("0");
    }

    /**
     * Actions listed here are sent to RING_ENC_MGR_PATH instead of the default path.
     */
    private static boolean isAdminAction(String action) {
        return GET_ADMIN_HOT_LIST.equals(action) ||
                GET_ADMIN_VIDEO_LIST.equals(action) ||
                DEL_VIDEO.equals(action) ||
                ADMIN_DEL_COMMENT.equals(action) ||
                PICK_RING.equals(action) ||
                HIDE_RING_SHEET.equals(action) ||
                CHAT_SHUT_UP.equals(action) ||
                OFFLINE_RINGS.equals(action) ||
                REMOVE_RING_COVER.equals(action) ||
                SET_VIDEO_INFO.equals(action);
    }

    /**
     * Actions listed here are sent to VOD_UPLOAD_PATH.
     */
    private static boolean isUploadAction(String action) {
        return CREATE_UPLOAD_IMAGE.equals(action) ||
                CREATE_UPLOAD_VIDEO.equals(action) ||
                REFRESH_UPLOAD_VIDEO.equals(action);
    }

    /**
     * 搜索相关的action
     */
    private static boolean isSearchAction(String action) {
        return "search".equals(action)
                        || SEARCH_SHEET_LIST.equals(action)
                        || SEARCH_SHEET_VIDEO_LIST.equals(action)
                        || GET_RELATED_QUERY.equals(action);
    }

    /**
     * Admin membership is checked first, then upload; anything else uses RING_ENC_PATH.
     */
    private static String getPathForAction(String action) {
        String path;
        if (isAdminAction(action)) {
            path = RING_ENC_MGR_PATH;
        } else if (isUploadAction(action)) {
            path = VOD_UPLOAD_PATH;
        } else {
            path = RING_ENC_PATH;
        }
        return path;
    }

    public static String getActionUrl(String action) {
        if (NativeDES.isDesEnabled()) {
            String url;
            if (SEND.equalsIgnoreCase(action)) {
                url = "http://";
                url += ServerConfig.getInstance().getString("service_domain_sms");
                url += getPathForAction(action);
                url += "cmd=" + action + "&q=";
                return url;
            } else {
                url = "http://";
                url += DnsDetector.getInstance().getDdServerHost();
                url += getPathForAction(action);
                url += "cmd=" + action + "&q=";
                return url;
            }
        } else {
            return RING_PHP_URL;
        }
    }

    /**
     * Retry URLs use RING_ENC_PATH for every action, including admin and upload ones, and include
     * cmd= even when DES is disabled.
     */
    private static String buildRetryUrl(String action, String host) {
        String url = "http://";
        url += host;
        url += RING_ENC_PATH;
        url += "cmd=" + action + "&q=";
        return url;
    }


    /**
     * Adds a ring to the user's favorites; localsig is always sent, empty when none was given.
     */
    public static String addUserFavorite(String rid, String localSig) {
        Logger.debug(LOG_TAG, "method: adduserfavorite");
        String uid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_uid", "");
        String unionId = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_unionid", "");
        String paraString = "&type=adduserfavorite" +
                "&uid=" + uid +
                "&rid=" + rid +
                "&unionid=" + unionId;
        String realRequestString = BASE_PARAMS + paraString;
        realRequestString += "&localsig=" + (StringUtils.isEmpty(localSig) ? "" : localSig);
        Logger.info(LOG_TAG, "httpAddUserFavorite: param = " + realRequestString);

        return doRequest("adduserfavorite", realRequestString);
    }

    /**
     * Mirror of addUserFavorite for the deluserfavorite action.
     */
    public static String delUserFavorite(String rid, String localSig) {
        Logger.debug(LOG_TAG, "method: deluserfavorite");
        String uid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_uid", "");
        String unionId = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_unionid", "");
        String paraString = "&type=deluserfavorite" +
                "&uid=" + uid +
                "&rid=" + rid +
                "&unionid=" + unionId;
        String realRequestString = BASE_PARAMS + paraString;
        realRequestString += "&localsig=" + (StringUtils.isEmpty(localSig) ? "" : localSig);
        Logger.info(LOG_TAG, "httpDelUserFavorite: param = " + realRequestString);

        return doRequest("deluserfavorite", realRequestString);
    }

    /**
     * Fire-and-forget deletion: uid and unionid are read on the calling thread, the request runs
     * on a worker, and the response is only logged.
     */
    public static void deleteUserRing(final String rid) {
        final String uid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_uid", "");
        final String unionId = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_unionid", "");

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(LOG_TAG, "method: userringdel, 删除用户作品");

                String paraString = "&type=userringdel" +
                        "&uid=" + uid +
                        "&rid=" + rid +
                        "&unionid=" + unionId;
                String fullRequestString = BASE_PARAMS + paraString;
                Logger.info(LOG_TAG, "httpUploadSuccess: url = " + getActionUrl("userringdel") + fullRequestString);
                String url = getActionUrl("userringdel") + encryptParam(fullRequestString);
                Logger.info(LOG_TAG, "httpUploadSuccess: url = " + url);

                byte[] ret = HttpUtils.httpGetGzip(url);
                if (ret != null) {
                    Logger.info(LOG_TAG, "delete ring, ret:" + new String(ret));
                }
            }
        });
    }

    /**
     * Shorthand for sendLogAsync with no extra fields.
     */
    public static void logEvent(String key, String param) {
        sendLogAsync(key, param, "");
    }

    /**
     * Sends a key/value log line by plain GET to the log server on a worker thread; the query is
     * not encrypted. The key is prefixed with "ringDD_ar:", the value is UTF-8 encoded, and
     * extraInfo is appended as given, so it must start with '&'.
     */
    public static void sendLogAsync(final String key, final String value, final String extraInfo) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(LOG_TAG, "method: ringapplog， action:" + key);
                String base_url = "http://log.ringapp.example/log.php?";
                // The setting ringdd.server.host points the log server too at that host.
                if (System.getProperty("ringdd.server.host") != null) {
                    base_url = "http://" + System.getProperty("ringdd.server.host") + "/log.php?";
                }
                String urlType = "&type=keyvalue";
                // If encoding fails, param is still sent, with an empty value.
                String realKey = "&key=ringDD_ar:" + key;
                try {
                    String realValue = URLEncoder.encode(value, "UTF-8");
                    realKey += "&param=" + realValue;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    realKey += "&param=";
                }

                UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
                String uid = userInfo.getUid();
                // Falls back to the device-level uid when the logged-in user has none.
                if (StringUtils.isEmpty(uid)) {
                    uid = CommonUtils.getUid();
                }

                try {
                    uid = URLEncoder.encode(uid, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String unionId = userInfo.getUnionId();
                String time = System.currentTimeMillis() + "";

                String paramString = BASE_PARAMS + urlType + realKey +
                        "&uid=" + uid +
                        "&unionid=" + unionId +
                        "&ptime=2021-08-09" +
                        "&tstamp=" + time +
                        extraInfo;

                String url = base_url + paramString;
                Logger.info(LOG_TAG, url);
                HttpUtils.httpGet(url);
            }
        });
    }

    /**
     * Asks the server for a new rid; video uploads add isvideo=1, all others add checkphone=1.
     */
    public static String genRid(boolean isVideo) {
        Logger.debug(LOG_TAG, "method: genrid");
        String uid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_uid", "");
        String unionId = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_unionid", "");

        String realRequestString = BASE_PARAMS + "&type=genrid&uid=" + uid + "&unionid=" + unionId;
        if (isVideo) {
            realRequestString += "&isvideo=1";
        } else {
            realRequestString += "&checkphone=1";
        }

        Logger.info(LOG_TAG, "httpGenRid: param = " + realRequestString);

        return doRequest("genrid", realRequestString);
    }


    /**
     * Shared GET path for most requests. It returns the normalized response body, or "" when both
     * the first request and the retry return no bytes.
     */
    private static String doRequest(String action, String extraParams) {
        // The timestamp is added before encryption, so it travels inside the ciphertext, and the
        // same encrypted string is reused by the retry.
        extraParams += "&ptime=2021-08-09&tstamp=" + System.currentTimeMillis();
        Logger.info(LOG_TAG, "param:" + extraParams);

        extraParams = encryptParam(extraParams);

        String url = "";

        // Order matters: search actions go to the search host, then callconfig to the call-show
        // URL, and only the rest use getActionUrl.
        if (isSearchAction(action)) {
            url = getSearchBaseUrl(action);
        } else if (CALL_CONFIG.equals(action)) {
            url = getCallShowUrl();
        } else { // 非search action
            url = getActionUrl(action);
        }
        url += extraParams;

        Logger.info(LOG_TAG, "realRequest: url = " + url);
        byte[] ret = HttpUtils.httpGetGzip(url);

        // The retry happens only when no bytes came back; an empty or error body from the server
        // is returned as-is.
        if (ret == null) {
            Logger.info(LOG_TAG, "retry request");
            ret = retryRequest(action, extraParams);
        }
        String resultString = "";
        if (ret != null) {
            String utf8String = new String(ret);
            resultString = StringUtils.normalizeResponse(utf8String);
        }
        return resultString;
    }

    /**
     * Rebuilds the URL on the fallback host from online config and repeats the GET with the
     * already encrypted query. It returns null when no host is configured or the fetch fails.
     */
    private static byte[] retryRequest(String action, String request) {
        // 重试dns
        byte[] ret = null;
        String retryIp = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), DNS_CONFIG_KEY);
        if (retryIp == null || retryIp.equals("")) {
            return ret;
        }

        String url = buildRetryUrl(action, retryIp);
        url += request;
        Logger.info(LOG_TAG, "retryRequest, url:" + url);
        ret = HttpUtils.httpGetGzip(url);

        return ret;
    }

    /**
     * Uses a 10-second connect timeout; a read timeout of 0 leaves the connection's default in
     * place.
     */
    public static boolean downloadFile(String url, String filePath, boolean shouldGzip) {
        return downloadStream(url, filePath, shouldGzip, 10000, 0);
    }

    /**
     * Returns null rather than throwing if UTF-8 encoding fails.
     */
    public static String urlEncode(String s) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encoded;
    }

    /**
     * Signs a JSON body in place. The current time is stored as "timestamp" first, so it is part
     * of what gets signed. All top-level keys are sorted and joined as "k=v" pairs with '&', e.g.
     * {"b":"2","a":"1"} becomes "a=1&b=2&timestamp=<ms>". That string is passed through
     * ByteEncoder.encode and stored as "sign". A null object is left alone, and a JSONException
     * leaves data partly updated.
     */
    private static void addSign(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            data.put("timestamp", System.currentTimeMillis());
            Iterator<String> iterator = data.keys();
            Map<String, String> map = new HashMap<>();
            List<String> keys = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                keys.add(key);
                // optString turns numbers and nested objects or arrays into their string form, so
                // nested values are signed as their JSON text.
                String value = data.optString(key);
                map.put(key, value);
                Logger.info(LOG_TAG, "addSign: key = " + key + " , value = " + value);
            }
            // Natural String order is case-sensitive: "Z" sorts before "a".
            Collections.sort(keys);
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                if (i != 0) {
                    builder.append("&");
                }
                builder.append(key);
                builder.append("=");
                builder.append(map.get(key));
            }
            String org = builder.toString();
            Logger.info(LOG_TAG, "addSign: org = " + org);
            String result = ByteEncoder.encode(org);
            Logger.info(LOG_TAG, "addSign: signed = " + result);
            data.put("sign", result);
            Logger.info(LOG_TAG, "addSign: result = " + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.info(LOG_TAG, "addSign: error = " + e.getMessage());
        }
    }


    /**
     * Writes the whole response body to filePath and returns true on success. The connection is
     * opened first, so an existing file is kept when it fails; after that the old file is deleted,
     * or missing parent directories are created, before writing. Any exception returns false and
     * can leave a partial file behind.
     */
    public static boolean downloadStream(String url,
                                         String filePath,
                                         boolean shouldGzip,
                                         int connectTimeOut,
                                         int readTimeOut) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openConnection(url, shouldGzip, connectTimeOut, readTimeOut);
            if (in == null) {
                return false;
            }
            File file = new File(filePath);

            // 如果文件存在，则删除
            if (file.exists()) {
                file.delete();
            } else {
                // 创建目录
                String dir_name = file.getParent();
                File fileDir = new File(dir_name);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            while (in != null && (len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests bytes from position to the end and writes them at that offset in filePath. The
     * listener gets onSeek with the length the server reports for this response, onPositionChanged
     * with the absolute offset after each chunk, and onStart once the copy completes. For example,
     * position 1000 and 500 bytes sent give onSeek(500) and a last onPositionChanged(1500).
     */
    public static boolean downloadResumable(String urlString, String filePath, long position, PlayerControlListener listener) {
        Logger.info(LOG_TAG, "download soft: url = " + urlString);
        Logger.info(LOG_TAG, "download soft: path = " + filePath);

        Logger.info(LOG_TAG, "start_pos = " + position);


        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile tmpfile = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            Logger.info(LOG_TAG, "download soft: conn = " + conn.toString());
            // HTTP header names are case-insensitive, so "RANGE" is read as Range.
            conn.setRequestProperty("RANGE", "bytes=" + position + "-");

            conn.connect();
            Logger.info(LOG_TAG, "download soft: connect finished!");

            int filesize = conn.getContentLength();
            // getContentLength returns -1 when the length is unknown or too large for an int; both
            // cases are reported as onErrorCode(0) and return false.
            if (filesize <= 0) {
                Logger.info(LOG_TAG, "download soft: filesize Error! filesize= " + filesize);
                if (listener != null) {
                    listener.onErrorCode(0);
                }
                return false;
            } else {
                if (listener != null) {
                    listener.onSeek(filesize);
                }
            }

            Logger.info(LOG_TAG, "download soft: filesize = " + filesize);
            in = conn.getInputStream();

            // RandomAccessFile完成不连续的写文件。
            tmpfile = new RandomAccessFile(filePath, "rw");

            // "rw" creates the file if it is missing and keeps existing bytes, so seeking to
            // position appends the new range after what was already downloaded.
            tmpfile.seek(position);

            // Reads in 10 KB chunks, each followed by a progress callback.
            byte[] buffer = new byte[1024 * 10];
            int bytesRead = 0;

            while ((bytesRead = in.read(buffer, 0, 1024 * 10)) > 0) {
                tmpfile.write(buffer, 0, bytesRead);
                position += bytesRead;
                if (listener != null) {
                    listener.onPositionChanged(position);
                }
            }
            tmpfile.close();
            conn.disconnect();
            if (listener != null) {
                listener.onStart();
            }
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (tmpfile != null) {
                    tmpfile.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Null or empty input is returned unchanged. With DES disabled the plain string is returned;
     * otherwise the DES ciphertext is URL-encoded with the one-argument encode so it can follow
     * "q=".
     */
    public static String encryptParam(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return paramString;
        }
        String encryptString = paramString;
        if (NativeDES.isDesEnabled()) {
            encryptString = URLEncoder.encode(DES_CIPHER.Encrypt(paramString));
        }

        return encryptString;
    }

    /**
     * Exposes the shared base query so other code can build requests in the same format.
     */
    public static String getBaseParams() {
        return BASE_PARAMS;
    }

    /**
     * Plain GET on a worker thread with the result delivered on the main thread. A null or empty
     * body fails with ("-1", "error"). A StringResultCallback gets the raw body; a
     * JsonResultCallback gets the parsed result field on success, or result and msg as the failure
     * code and message. A callback implementing neither gets no call for a non-empty body.
     */
    public static void getWithCallback(final String url, final ResultCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = HttpUtils.httpGet(url);
                if (bytes == null || StringUtils.isEmpty(new String(bytes))) {
                    postFailure(handler, callback, "-1", "error");
                } else {
                    String response = new String(bytes);
                    if (callback instanceof StringResultCallback) {
                        postSuccess(handler, callback, response);
                    } else if (callback instanceof JsonResultCallback) {
                        Gson gson;
                        gson = new Gson();
                        HttpJsonRes res = null;
                        try {
                            res = gson.fromJson(response, HttpJsonRes.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        if (res != null) {
                            // "success" is matched ignoring case, and onSuccess receives the
                            // result string, not the full body.
                            if ("success".equalsIgnoreCase(res.getResult())) {
                                postSuccess(handler, callback, res.getResult());
                            } else {
                                postFailure(handler, callback, res.getResult(), res.getMsg());
                            }
                        } else {
                            postFailure(handler, callback, "-1", "error");
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts onSuccess to the handler's thread; with a null handler the callback is not invoked.
     */
    private static void postSuccess(final Handler handler, final ResultCallback callback, final String msg) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(msg);
                }
            });
        }
    }

    /**
     * Posts onFailure with the given code and message; with a null handler nothing is delivered.
     */
    private static void postFailure(final Handler handler, final ResultCallback callback, final String code, final String msg) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code, msg);
                }
            });
        }
    }

    /**
     * 异常会自己捕获
     */
    public static InputStream openConnection(String url, boolean shouldGzip, int connectTimeOut, int readTimeOut) {
        InputStream ins = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (shouldGzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            conn.setConnectTimeout(connectTimeOut);
            if (readTimeOut > 0) {
                conn.setReadTimeout(readTimeOut);
            }
            // Reading the content encoding is what actually opens the connection and sends the
            // request.
            String contentEncoding = conn.getContentEncoding();
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                ins = new GZIPInputStream(conn.getInputStream());
            } else {
                ins = conn.getInputStream();
            }
        } catch (Exception ex) {
            ins = null;
            System.out.println(ex.getMessage());
        }
        return ins;
    }

    /**
     * Fixed call-show host with RING_ENC_PATH; the encrypted query is appended after "&q=" by
     * doRequest.
     */
    public static String getCallShowUrl() {
        String urlString = "http://";
        urlString += "callshow.ringapp.example" + RING_ENC_PATH + "&q=";
        return urlString;
    }

    public static String getSearchBaseUrl(String action) {
        if (NativeDES.isDesEnabled()) {
            String searchEncBaseUrl = ServerConfig.getInstance().getString("service_domain_search");
            String ddHost = DnsDetector.getInstance().getDdServerHost();
            // 服务器地址不是域名时直接使用该地址
            if (!ddHost.endsWith("com") && !ddHost.endsWith("cn")) {
                return "http://" + DnsDetector.getInstance().getDdServerHost() + RING_ENC_PATH + "cmd=" + action + "&q=";
            }
            return "http://" + searchEncBaseUrl + RING_ENC_PATH + "cmd=" + action + "&q=";
        }
        return RING_PHP_URL;
    }

    /**
     * Result contract for the async helpers; which subinterface a callback implements decides how
     * the response body is delivered.
     */
    public interface ResultCallback {
        void onFailure(String code, String msg);

        void onSuccess(String msg);
    }

    /**
     * Marker: the response is parsed as HttpJsonRes and its result field decides success or
     * failure.
     */
    public interface JsonResultCallback extends ResultCallback {
    }

    /**
     * Marker: the raw response string is handed to onSuccess.
     */
    public interface StringResultCallback extends ResultCallback {
    }

    /**
     * Goes through doRequest with CALL_CONFIG, so the request is sent to getCallShowUrl.
     */
    public static final String getCallConfig() {
        return requestWithUser(CALL_CONFIG, "");
    }

    /**
     * Runs requestWithUser on a worker thread and delivers the response on the main thread, with
     * the same String/JSON dispatch and ("-1", "error") failure as getWithCallback.
     */
    public static void requestWithUserCallback(final String action, final String params, final ResultCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String json = requestWithUser(action, params);
                if (!StringUtils.isEmpty(json)) {
                    if (callback instanceof StringResultCallback) {
                        postSuccess(handler, callback, json);
                    } else if (callback instanceof JsonResultCallback) {
                        Gson gson;
                        gson = new Gson();
                        HttpJsonRes res = null;
                        try {
                            res = gson.fromJson(json, HttpJsonRes.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        if (res != null) {
                            if ("success".equalsIgnoreCase(res.getResult())) {
                                postSuccess(handler, callback, res.getResult());
                            } else {
                                postFailure(handler, callback, res.getResult(), res.getMsg());
                            }
                        } else {
                            postFailure(handler, callback, "-1", "error");
                        }
                    }
                } else {
                    postFailure(handler, callback, "-1", "error");
                }
            }
        });
    }

    /**
     * Adds type, uid and unionid to the base query, taking them from the in-memory user with a
     * preferences fallback, then appends extraParams as given (it must start with '&') and sends
     * it through doRequest.
     */
    public static final String requestWithUser(String action, String extraParams) {
        Logger.debug(LOG_TAG, "method: " + action);
        Logger.info(LOG_TAG, "param: " + extraParams);

        String uid = ModuleManager.getUserInfoManager().getUserInfo().getUid();
        String unionid = ModuleManager.getUserInfoManager().getUserInfo().getUnionId();
        if (StringUtils.isEmpty(uid)) {
            uid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_uid", "");
        }

        if (StringUtils.isEmpty(unionid)) {
            unionid = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "user_unionid", "");
        }

        String param = BASE_PARAMS +
                "&type=" + action +
                "&uid=" + uid +
                "&unionid=" + unionid;
        param += TextUtils.isEmpty(extraParams) ? "" : extraParams;
        Logger.info(LOG_TAG, "request param:" + param);

        return doRequest(action, param);
    }

    /**
     * text is appended as given, so it must start with '&' and be encoded by the caller.
     */
    public static String getAntiStealUrl(String text) {
        Logger.debug(LOG_TAG, "method: geturlv1");
        StringBuilder paraString = new StringBuilder();

        paraString.append(BASE_PARAMS);
        paraString.append("&type=geturlv1");
        paraString.append(text);

        Logger.info(LOG_TAG, "httpGetAntiStealLink: paraString = " + paraString.toString());

        return doRequest("geturlv1", paraString.toString());
    }

}
