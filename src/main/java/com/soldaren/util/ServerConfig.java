/*
 * Holds the app's server-driven settings as strings in one shared map keyed by the constants
 * below, and fills that map in three layers. Built-in defaults go in first, then the values from a
 * locally stored XML file, then a freshly downloaded copy when that file is missing, unreadable or
 * older than ten minutes. loadServerConfig drives the sequence. setDefaultConfig seeds the keys,
 * loadCacheConfig overlays each XML item's attributes, and loadFromNetwork writes the downloaded
 * text to the same file, reparses it and tells config observers to refresh. Callers read through
 * typed getters that lock the map and fall back to an empty string, false or a given default. The
 * same parse also fills the ad source, feed rule and navigation lists.
 */
package com.soldaren.util;

import com.soldaren.ringtone.RingDDApp;

import app.core.base.log.Logger;
import app.listener.RefreshToggleListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 定义全局配置功能类。 提供配置的存取功能，以及配置本地存储功能
 */

public class ServerConfig {

    /**
     * Log tag passed to every Logger call in this class, so all messages about loading, parsing
     * and downloading the config can be filtered together in the log output.
     */
    private static final String SERVER_CONFIG_TAG = "ServerConfig";

    /**
     * Preference key, not a map key. It holds the wall-clock time in milliseconds of the last
     * download that was written and parsed successfully. loadFromNetwork writes it and
     * isCacheExpired compares it against a ten-minute window; a stored 0, the value read back when
     * nothing was stored, means no download has succeeded yet.
     */
    public static final String UPDATE_CONFIG_TIME = "update_config_time";
    /**
     * Preference key under which loadFromNetwork records CommonUtils.getChannelInfo each time a
     * non-empty config arrives. It is written before the new file is parsed, so it changes even
     * when that parse later fails.
     */
    public static final String PREF_CONFIG_SRC = "pref_config_src";

    /**
     * The three update keys have no DEFAULT_ constants. setDefaultConfig seeds them with empty
     * strings, and only an item named update replaces them, storing its ver, url and type
     * attributes with no fallback, so an empty attribute is stored as an empty value.
     */
    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_URL = "update_url";
    public static final String UPDATE_TYPE = "update_type";

    /**
     * Keys filled from the item named ad; each DEFAULT_ string beside a key is both what
     * setDefaultConfig stores first and what the parser substitutes when the matching attribute is
     * empty. Every value in this class, numbers and flags included, is kept as text and converted
     * only when read through getInt, getLong, getFloat or getBoolean.
     */
    public static final String AD_CANCEL_DOWNLOAD = "ad_cancel_download";
    public static final String AD_SWITCH_TIME = "ad_switch_time";
    public static final String AD_INSTALL_IMMEDIATELY = "ad_install_immediately";
    public static final String DEFAULT_AD_CANCEL_DOWNLOAD = "false";
    public static final String DEFAULT_AD_SWITCH_TIME = "10000";
    public static final String DEFAULT_AD_INSTALL_IMMEDIATELY = "true";

    /**
     * Per-platform duration keys. setDefaultConfig seeds them from these defaults, and
     * parseAdSource overwrites the one matching the platform it is given, using literal fallbacks
     * in its switch that equal these same defaults when the duration attribute is empty.
     */
    public static final String MELNODEX_AD_DURATION = "melnodex_ad_duration";
    public static final String DOMOB_AD_DURATION = "domob_ad_duration";
    public static final String BAIDU_AD_DURATION = "baidu_ad_duration";
    public static final String TENCENT_AD_DURATION = "tencent_ad_duration";
    public static final String TAOBAO_AD_DURATION = "taobao_ad_duration";
    public static final String DEFAULT_MELNODEX_AD_DURATION = "0";
    public static final String DEFAULT_DOMOB_AD_DURATION = "0";
    public static final String DEFAULT_BAIDU_AD_DURATION = "3000";
    public static final String DEFAULT_TENCENT_AD_DURATION = "30";
    public static final String DEFAULT_TAOBAO_AD_DURATION = "0";

    /**
     * TAOBAO_WALL_V2 is only an item name that the parser matches; the type attribute of that item
     * is what lands in the map, under TAOBAO_WALL_TYPE.
     */
    public static final String TAOBAO_WALL_V2 = "taobao_wall_v2";
    public static final String TAOBAO_WALL_TYPE = "taobao_wall_type";
    public static final String DEFAULT_TAOBAO_WALL_TYPE = "sdk";

    /**
     * AD_WALL_DEFAULT is filled from the default attribute of the item named ad_wall, which also
     * carries news_ad_enable for the key further down.
     */
    public static final String AD_WALL_DEFAULT = "ad_wall_default";
    public static final String DEFAULT_AD_WALL_DEFAULT = "ebusiness";

    /**
     * GAME_URL1 serves as both the item name and the map key. It has no entry in setDefaultConfig,
     * so getString returns an empty string for it until a parsed file contains an item with that
     * name.
     */
    public static final String GAME_URL1 = "game_url1";
    public static final String DEFAULT_GAME_URL1 = "";

    /**
     * MI_PUSH is the item name; its enable attribute is stored under MI_PUSH_ENABLE, which
     * setDefaultConfig seeds with the text true.
     */
    public static final String DEFAULT_MI_PUSH_ENABLE = "true";
    public static final String MI_PUSH_ENABLE = "mi_push_enable";
    public static final String MI_PUSH = "mi_push";

    /**
     * This flag defaults to the text 1 rather than true, so getBoolean returns false for it, since
     * that getter accepts only the word true. The parser stores whatever the enable attribute of
     * the adturbo item holds, without checking its form.
     */
    public static final String DEFAULT_ADTURBO_ENABLE = "1";
    public static final String ADTURBO = "adturbo";
    public static final String ADTURBO_ENABLE = "adturbo_enable";

    public static final String AD_WALL_NEWS_AD_ENABLE = "ad_wall_news_ad_enable";
    public static final String DEFAULT_AD_WALL_NEWS_AD_ENABLE = "true";

    /**
     * Single-value item whose name equals its key; the value attribute replaces the domain, and an
     * empty attribute restores this default.
     */
    public static final String DEFAULT_BCS_DOMAIN_NAME = "bj.bcebos.com";
    public static final String BCS_DOMAIN_NAME = "bcs_domain_name";

    /**
     * CTCC names the item; its enable, ctfree, package_name and emp_sdk attributes fill the four
     * keys below, each falling back to its DEFAULT_ string when empty.
     */
    public static final String CTCC = "ctcc";
    public static final String CTCC_ENABLE = "ctcc_enable";
    public static final String DEFAULT_CTCC_ENABLE = "true";
    public static final String CTCC_FREE = "ctcc_free";
    public static final String DEFAULT_CTCC_FREE = "true";
    public static final String CTCC_PACKAGE_NAME = "ctcc_package_name";
    public static final String DEFAULT_CTCC_PACKAGE_NAME = "会员炫铃随心换";
    public static final String CTCC_EMP_SDK = "ctcc_emp_sdk";
    public static final String DEFAULT_CTCC_EMP_SDK = "false";

    /**
     * Share texts and links, all from the item named share. Several attribute names differ from
     * the key names: comment_url fills SHARE_COMMENT and set_title fills SHARE_SET_RING_TITLE.
     * Keys whose default is empty return an empty string from getString until the server sends a
     * value.
     */
    public static final String SHARE = "share";
    public static final String SHARE_URL = "share_url";
    public static final String DEFAULT_SHARE_URL = "http://share.mobishare.example/share/index.php";
    public static final String SHARE_VIDEO_URL = "share_video_url";
    public static final String DEFAULT_SHARE_VIDEO_URL = "http://share.sharesite.example/ring_share/video.html";
    public static final String SHARE_CHARGE_URL = "share_charge_url";
    public static final String DEFAULT_SHARE_CHARGE_URL = "http://share.sharesite.example/charge_share/video.html";
    public static final String SHARE_COMMENT = "share_comment";
    public static final String DEFAULT_SHARE_COMMENT = "";
    public static final String SHARE_SET_RING_TITLE = "share_set_ring_title";
    public static final String DEFAULT_SHARE_SET_RING_TITLE = "";
    public static final String SHARE_RINGTONE_DESC = "share_ringtone_desc";
    public static final String DEFAULT_SHARE_RINGTONE_DESC = "♪送你一首酷炫来电铃声，快来试试吧！";
    public static final String SHARE_ALARM_DESC = "share_alarm_desc";
    public static final String DEFAULT_SHARE_ALARM_DESC = "♪送你一首酷炫闹铃，快来试试吧！";
    public static final String SHARE_MESSAGE_DESC = "share_message_desc";
    public static final String DEFAULT_SHARE_MESSAGE_DESC = "♪送你一首酷炫短信铃声，快来试试吧！";
    public static final String SHARE_CAILING_DESC = "share_cailing_desc";
    public static final String DEFAULT_SHARE_CAILING_DESC = "♪送你一首酷炫彩铃，快来试试吧！";
    public static final String SHARE_CALLSHOW_DESC = "share_callshow_desc";
    public static final String DEFAULT_SHARE_CALLSHOW_DESC = "快来试试※视频来电秀※，让来电酷炫飞起！";
    public static final String SHARE_WALLPAPER_DESC = "share_wallpaper_desc";
    public static final String DEFAULT_SHARE_WALLPAPER_DESC = "♥送你酷炫动态壁纸，赶快收下吧！";
    public static final String SHARE_CHARGE_DESC = "share_charge_desc";
    public static final String DEFAULT_SHARE_CHARGE_DESC = "快来试试※充电音※，插上充电线就有好玩的声音跑出来哦！";

    /**
     * DNS keys from the item named dns. Timeout and retry are numeric strings read through getInt
     * or getLong; value1 and value2, and check1 and check2, come in pairs. Two attributes have
     * names unlike their keys: duoduocheck fills DNS_MELNODEX_CHECK and defaultfmt2 fills
     * DNS_MEDIA_DEFAULT_FORMAT.
     */
    public static final String DNS = "dns";
    public static final String DNS_TIMEOUT = "dns_timeout";
    public static final String DEFAULT_DNS_TIMEOUT = "8000";
    public static final String DNS_RETRY = "dns_retry";
    public static final String DEFAULT_DNS_RETRY = "3";
    public static final String DNS_VALUE1 = "dns_value1";
    public static final String DEFAULT_DNS_VALUE1 = "cdnringbd.ringapp.example";
    public static final String DNS_VALUE2 = "dns_value2";
    public static final String DEFAULT_DNS_VALUE2 = "cdnringuc.ringapp.example";
    public static final String DNS_SWITCHCONDITION = "dns_switchcondition";
    public static final String DEFAULT_DNS_SWITCHCONDITION = "network";
    public static final String DNS_CHECK1 = "dns_check1";
    public static final String DEFAULT_DNS_CHECK1 = "http://cdnringbd.ringapp.example/ringres/verify.dat";
    public static final String DNS_CHECK2 = "dns_check2";
    public static final String DEFAULT_DNS_CHECK2 = "http://cdnringuc.ringapp.example/ringres/verify.dat";
    public static final String DNS_MELNODEX_CHECK = "dns_melnodex_check";
    public static final String DEFAULT_DNS_MELNODEX_CHECK = "http://www.ringapp.example/ringv1/verify.dat";
    public static final String DNS_MEDIA_DEFAULT_FORMAT = "dns_media_default_format";
    public static final String DEFAULT_DNS_MEDIA_DEFAULT_FORMAT = "mp3";

    /**
     * AD_DELAY names the item; its time attribute fills AD_DELAY_TIME, seeded with the text 0.
     */
    public static final String AD_DELAY = "ad_delay";
    public static final String AD_DELAY_TIME = "ad_delay_time";
    public static final String DEFAULT_AD_DELAY_TIME = "0";

    /**
     * Feed ad settings read from the item named feed_ad_v3. Most keys here are seeded by
     * setDefaultConfig, but the three FEED_AD_V3_PERCENT_ keys are not, so before a file with that
     * item is parsed getString returns an empty string for them and the numeric getters return the
     * caller's default.
     */
    public static final String FEED_AD_V3 = "feed_ad_v3";
    public static final String FEED_AD_V3_TYPE = "feed_ad_v3_type";
    public static final String DEFAULT_FEED_AD_V3_TYPE = "toutiao";
    public static final String FEED_AD_V3_SHOW_LIMIT = "feed_ad_v3_show_limit";
    public static final String DEFAULT_FEED_AD_V3_SHOW_LIMIT = "2";
    public static final String FEED_AD_V3_CACHE_SIZE = "feed_ad_v3_cache_size";
    public static final String DEFAULT_FEED_AD_V3_CACHE_SIZE = "50";
    public static final String FEED_AD_V3_QUERY_DURATION = "feed_ad_v3_query_duration";
    public static final String DEFAULT_FEED_AD_V3_QUERY_DURATION = "30000";
    /**
     * Stored from the attribute use_cache; the key text keeps the spelling user_cache shown here,
     * so callers must use this constant rather than the attribute name.
     */
    public static final String FEED_AD_V3_USER_CACHE = "feed_ad_v3_user_cache";
    public static final String DEFAULT_FEED_AD_V3_USER_CACHE = "true";
    public static final String FEED_AD_V3_PERCENT_BAIDU = "feed_ad_v3_percent_baidu";
    public static final String DEFAULT_FEED_AD_V3_PERCENT_BAIDU = "1";
    public static final String FEED_AD_V3_PERCENT_GDT = "feed_ad_v3_percent_gdt";
    public static final String DEFAULT_FEED_AD_V3_PERCENT_GDT = "1";
    public static final String FEED_AD_V3_PERCENT_TOUTIAO = "feed_ad_v3_percent_toutiao";
    public static final String DEFAULT_FEED_AD_V3_PERCENT_TOUTIAO = "0";
    public static final String FEED_AD_V3_CAPACITY_BAIDU = "feed_ad_v3_capacity_baidu";
    public static final String DEFAULT_FEED_AD_V3_CAPACITY_BAIDU = "10";
    public static final String FEED_AD_V3_CAPACITY_GDT = "feed_ad_v3_capacity_gdt";
    public static final String DEFAULT_FEED_AD_V3_CAPACITY_GDT = "10";
    public static final String FEED_AD_V3_SHOW_LIMIT_GDT = "feed_ad_v3_show_limit_gdt";
    public static final String DEFAULT_FEED_AD_V3_SHOW_LIMIT_GDT = "4";
    public static final String FEED_AD_V3_CAPACITY_TOUTIAO = "feed_ad_v3_capacity_toutiao";
    public static final String DEFAULT_FEED_AD_V3_CAPACITY_TOUTIAO = "10";
    public static final String FEED_AD_V3_COMMENT_TYPE = "feed_ad_v3_comment_type";
    public static final String DEFAULT_FEED_AD_V3_COMMENT_TYPE = "toutiao";
    public static final String FEED_AD_V3_CAPACITY_COMMENT = "feed_ad_v3_capacity_comment";
    public static final String DEFAULT_FEED_AD_V3_CAPACITY_COMMENT = "4";
    public static final String FEED_AD_V3_FLING_CONTROL = "feed_ad_v3_fling_control";
    public static final String DEFAULT_FEED_AD_V3_FLING_CONTROL = "true";
    public static final String FEED_AD_V3_ERROR_TIME = "feed_ad_v3_error_time";
    public static final String DEFAULT_FEED_AD_V3_ERROR_TIME = "10";
    public static final String FEED_AD_V3_ERROR_GAP = "feed_ad_v3_error_gap";
    public static final String DEFAULT_FEED_AD_V3_ERROR_GAP = "1000";
    public static final String FEED_AD_V3_TIME_AMP = "feed_ad_v3_time_amp";
    /**
     * Decimal string meant for getFloat, which hands the text 1.6 to ValueUtils.parseFloat; the
     * same default also appears for FEED_AD_LIST_TIME_AMP.
     */
    public static final String DEFAULT_FEED_AD_V3_TIME_AMP = "1.6";
    public static final String FEED_AD_V3_ENABLE = "feed_ad_v3_enable";
    public static final String DEFAULT_FEED_AD_V3_ENABLE = "true";
    public static final String FEED_AD_V3_PLAY_AD_ENABLE = "feed_ad_v3_play_ad_enable";
    public static final String DEFAULT_FEED_AD_V3_PLAY_AD_ENABLE = "false";
    public static final String FEED_AD_V3_PLAY_AD_INTERVAL = "feed_ad_v3_play_ad_interval";
    public static final String DEFAULT_FEED_AD_V3_PLAY_AD_INTERVAL = "20000";
    public static final String FEED_AD_V3_GAP = "feed_ad_v3_gap";
    public static final String DEFAULT_FEED_AD_V3_GAP = "9";
    public static final String FEED_AD_V3_START_POS = "feed_ad_v3_start_pos";
    public static final String DEFAULT_FEED_AD_V3_START_POS = "6";
    public static final String FEED_AD_V3_CHANNEL = "feed_ad_v3_channel";
    public static final String DEFAULT_FEED_AD_V3_CHANNEL = "all";
    public static final String FEED_AD_V3_FAVORITE_ENABLE = "feed_ad_v3_favorite_enable";
    public static final String DEFAULT_FEED_AD_V3_FAVORITE_ENABLE = "true";
    public static final String FEED_AD_V3_DOWNLOAD_ENABLE = "feed_ad_v3_download_enable";
    public static final String DEFAULT_FEED_AD_V3_DOWNLOAD_ENABLE = "false";
    public static final String FEED_AD_V3_COMMENT_ENABLE = "feed_ad_v3_comment_enable";
    public static final String DEFAULT_FEED_AD_V3_COMMENT_ENABLE = "false";
    public static final String FEED_AD_V3_AICHANG_ENABLE = "feed_ad_v3_aichang_enable";
    public static final String DEFAULT_FEED_AD_V3_AICHANG_ENABLE = "false";
    public static final String FEED_AD_V3_TOUTIAO_ENABLE = "feed_ad_v3_toutiao_enable";
    public static final String DEFAULT_FEED_AD_V3_TOUTIAO_ENABLE = "false";
    public static final String FEED_AD_V3_BAIDU_OPENSETTINGS = "feed_ad_v3_baidu_opensettings";
    public static final String DEFAULT_FEED_AD_V3_BAIDU_OPENSETTINGS = "true";

    /**
     * Splash keys from the item named splash_ad; over_time and silent_gap are numeric strings and
     * show_tip is a flag read with getBoolean, so only the text true enables it.
     */
    public static final String SPLASH_AD = "splash_ad";
    public static final String SPLASH_AD_ENABLE = "splash_ad_enable";
    public static final String DEFAULT_SPLASH_AD_ENABLE = "true";
    public static final String SPLASH_AD_TYPE = "splash_ad_type";
    public static final String DEFAULT_SPLASH_AD_TYPE = "toutiao";
    public static final String SPLASH_AD_OVER_TIME = "splash_ad_over_time";
    public static final String DEFAULT_SPLASH_AD_OVER_TIME = "4000";
    public static final String SPLASH_AD_SILENT_GAP = "splash_ad_silent_gap";
    public static final String DEFAULT_SPLASH_AD_SILENT_GAP = "30000";
    public static final String SPLASH_AD_SHOW_TIP = "splash_ad_show_tip";
    public static final String DEFAULT_SPLASH_AD_SHOW_TIP = "false";

    /**
     * Quit keys from the item named quit_ad: enable is a flag and type selects a platform by name,
     * stored as given.
     */
    public static final String QUIT_AD = "quit_ad";
    public static final String QUIT_AD_ENABLE = "quit_ad_enable";
    public static final String DEFAULT_QUIT_AD_ENABLE = "true";
    public static final String QUIT_AD_TYPE = "quit_ad_type";
    public static final String DEFAULT_QUIT_AD_TYPE = "baidu";

    /**
     * NEW_VERSION and its default are private because only the parser uses them; other classes
     * reach the param attribute through the public NEW_VERSION_PARAM key.
     */
    private static final String NEW_VERSION = "new_version";
    public static final String NEW_VERSION_PARAM = "new_version_param";
    private static final String DEFAULT_NEW_VERSION_PARAM = "new_version0";

    /**
     * Plugin ad keys. The item name and every default are private, so outside code reads these
     * values only through the public keys and the getters. The timing default is a pipe-separated
     * string that this class stores without splitting.
     */
    private static final String PLUGIN_AD = "plugin_ad";
    public static final String PLUGIN_AD_ENABLE = "plugin_ad_enable";
    private static final String DEFAULT_PLUGIN_AD_ENABLE = "false";
    public static final String PLUGIN_AD_LIMIT = "plugin_ad_limit";
    private static final String DEFAULT_PLUGIN_AD_LIMIT = "2";
    public static final String PLUGIN_AD_INTERVAL = "plugin_ad_interval";
    private static final String DEFAULT_PLUGIN_AD_INTERVAL = "600";
    public static final String PLUGIN_AD_TYPE = "plugin_ad_type";
    private static final String DEFAULT_PLUGIN_AD_TYPE = "tt";
    public static final String PLUGIN_AD_GDT = "plugin_ad_gdt";
    private static final String DEFAULT_PLUGIN_AD_GDT = "0";
    public static final String PLUGIN_AD_TT = "plugin_ad_tt";
    private static final String DEFAULT_PLUGIN_AD_TT = "0";
    public static final String PLUGIN_AD_TT_NEW = "plugin_ad_tt_new";
    private static final String DEFAULT_PLUGIN_AD_TT_NEW = "0";
    public static final String PLUGIN_AD_TIMING = "plugin_ad_timing";
    private static final String DEFAULT_PLUGIN_AD_TIMING = "2|3|4";

    /**
     * Same layout as the plugin group, plus mutex. For mutex, limit and interval the parser calls
     * getStringAttrWithDefault with these defaults as its third argument and stores the result as
     * it comes back, so an empty result stays empty instead of being replaced by the constant.
     */
    private static final String PLUSPL_AD = "pluspl_ad";
    public static final String PLUSPL_AD_ENABLE = "pluspl_ad_enable";
    private static final String DEFAULT_PLUSPL_AD_ENABLE = "false";
    public static final String PLUSPL_AD_TYPE = "pluspl_ad_type";
    private static final String DEFAULT_PLUSPL_AD_TYPE = "tt";
    public static final String PLUSPL_AD_GDT = "pluspl_ad_gdt";
    private static final String DEFAULT_PLUSPL_AD_GDT = "0";
    public static final String PLUSPL_AD_TT = "pluspl_ad_tt";
    private static final String DEFAULT_PLUSPL_AD_TT = "0";
    public static final String PLUSPL_AD_TT_NEW = "pluspl_ad_tt_new";
    private static final String DEFAULT_PLUSPL_AD_TT_NEW = "0";
    public static final String PLUSPL_AD_TIMING = "pluspl_ad_timing";
    private static final String DEFAULT_PLUSPL_AD_TIMING = "1|16";
    public static final String PLUSPL_AD_MUTEX = "pluspl_ad_mutex";
    private static final String DEFAULT_PLUSPL_AD_MUTEX = "1|16";
    public static final String PLUSPL_AD_LIMIT = "pluspl_ad_limit";
    private static final String DEFAULT_PLUSPL_AD_LIMIT = "5";
    public static final String PLUSPL_AD_INTERVAL = "pluspl_ad_interval";
    private static final String DEFAULT_PLUSPL_AD_INTERVAL = "300";

    /**
     * Every key in this group shares the prefix dd_server_ip, which getString tests. When the
     * ringdd.server.host system property is set, any such key except DD_SERVER_IP_DELAY returns
     * the property text instead of the stored value, whatever the file or defaults say.
     */
    public static final String DD_SERVER_IP = "dd_server_ip";
    public static final String DD_SERVER_IP_DOMAIN = "dd_server_ip_domain";
    public static final String DEFAULT_DD_SERVER_IP_DOMAIN = "ring.ringapp.example";
    public static final String DD_SERVER_IP_DELAY = "dd_server_ip_delay";
    public static final String DEFAULT_DD_SERVER_IP_DELAY = "2000";
    public static final String DD_SERVER_IP_1 = "dd_server_ip_1";
    public static final String DEFAULT_DD_SERVER_IP_1 = "203.0.113.1";
    public static final String DD_SERVER_IP_2 = "dd_server_ip_2";
    public static final String DEFAULT_DD_SERVER_IP_2 = "203.0.113.2";
    public static final String DD_SERVER_IP_3 = "dd_server_ip_3";
    public static final String DEFAULT_DD_SERVER_IP_3 = "203.0.113.3";

    /**
     * The parser fills these keys from the item named by NAVI_AD3, and the element children of
     * that item become the navigation entries returned by getNaviEntries.
     */
    public static final String NAVI_AD = "navi_ad";
    public static final String NAVI_AD2 = "navi_ad2";
    public static final String NAVI_AD3 = "navi_ad3";
    public static final String NAVI_AD_ENABLE = "navi_ad_enable";
    public static final String DEFAULT_NAVI_AD_ENABLE = "false";
    public static final String NAVI_AD_TYPE = "navi_ad_type";
    public static final String DEFAULT_NAVI_AD_TYPE = "news";
    public static final String NAVI_AD_TITLE = "navi_ad_title";
    public static final String DEFAULT_NAVI_AD_TITLE = "头条";

    /**
     * APP_INSTALL names the item; its mode attribute fills APP_INSTALL_MODE.
     */
    public static final String APP_INSTALL = "app_install";
    public static final String APP_INSTALL_MODE = "app_install_mode";
    public static final String DEFAULT_APP_INSTALL_MODE = "market";

    /**
     * Carrier keys from the item named cmcc. The text of CMCC_WEB_URL is cmccweb_url, with no
     * underscore after cmcc, so lookups must go through the constant. The month id default is an
     * opaque string, stored and returned unchanged.
     */
    public static final String CMCC = "cmcc";
    public static final String CMCC_MONTH_ID = "cmcc_month_id";
    public static final String CMCC_WEB_URL = "cmccweb_url";
    public static final String CMCC_WEB_SWITCH = "cmcc_web_switch";
    public static final String CMCC_WEB_NEW_ORDER_URL = "cmcc_web_new_order_url";
    public static final String CMCC_RING_MONTH_URL = "cmcc_ring_month_url";
    public static final String DEFAULT_CMCC_MONTH_ID = "698039020020006624";
    public static final String DEFAULT_CMCC_WEB_URL = "https://vip.ringapp.example/cailing/vip/new201803/";
    public static final String DEFAULT_CMCC_WEB_SWITCH = "true";
    public static final String DEFAULT_CMCC_WEB_NEW_ORDER_URL = "https://vip.ringapp.example/cailing/vip/smartvip/vip.html";
    public static final String DEFAULT_CMCC_RING_MONTH_URL = "https://vip.ringapp.example/cailing/vip/smartvip/ring_month_v1.html";

    /**
     * Keys from the item named cucc, whose attributes are secondconfirm, secondconfirm_buyring and
     * confirmurl; the two confirm flags default to opposite values.
     */
    public static final String CUCC = "cucc";
    public static final String CUCC_SECOND_CONFIRM = "cucc_second_confirm";
    public static final String CUCC_SECOND_CONFIRM_BUY_RING = "cucc_second_confirm_buy_ring";
    public static final String DEFAULT_CUCC_SECOND_CONFIRM = "true";
    public static final String DEFAULT_CUCC_SECOND_CONFIRM_BUY_RING = "false";
    public static final String CUCC_SECOND_CONFIRM_URL = "cucc_second_confirm_url";
    public static final String DEFAULT_CUCC_SECOND_CONFIRM_URL = "https://vip.ringapp.example/cailing/vip/smartvip/cucc/confirmresult.html";

    /**
     * SEARCH and SERVICE_DOMAIN are separate items. SERVICE_DOMAIN_SEARCH is also subject to the
     * ringdd.server.host override in getString, while SEARCH_DOMAIN, despite holding the same
     * default, is not.
     */
    public static final String SEARCH = "search";
    public static final String SEARCH_DOMAIN = "search_domain";
    public static final String DEFAULT_SEARCH_DOMAIN = "ringsearch.ringsvc.example";
    public static final String SERVICE_DOMAIN = "service_domain";
    public static final String SERVICE_DOMAIN_SEARCH = "service_domain_search";
    public static final String DEFAULT_SERVICE_DOMAIN_SEARCH = "ringsearch.ringsvc.example";
    public static final String SERVICE_DOMAIN_SMS = "service_domain_sms";
    public static final String DEFAULT_SERVICE_DOMAIN_SMS = "ringsms.ringsvc.example";

    /**
     * Only WX_APP_FIRST is seeded by setDefaultConfig; the other keys here are absent until a
     * wx_app item is parsed, and even then an empty attribute stores the empty default, so
     * getString returns an empty string in both cases.
     */
    public static final String WX_APP = "wx_app";
    public static final String WX_APP_URL = "wx_app_url";
    public static final String DEFAULT_WX_APP_URL = "";
    public static final String WX_APP_THUMBURL = "wx_app_thumburl";
    public static final String DEFAULT_WX_APP_THUMBURL = "";
    public static final String WX_APP_TITLE = "wx_app_title";
    public static final String DEFAULT_WX_APP_TITLE = "";
    public static final String WX_APP_PATH = "wx_app_path";
    public static final String DEFAULT_WX_APP_PATH = "";
    public static final String WX_APP_USERNAME = "wx_app_username";
    public static final String DEFAULT_WX_APP_USERNAME = "";
    public static final String WX_APP_FIRST = "wx_app_first";
    public static final String DEFAULT_WX_APP_FIRST = "true";

    /**
     * Keys from the item named child_app. The default list is written as one pattern with escaped
     * dots joined by bars; the parser stores the list attribute text as given and does no matching
     * itself.
     */
    public static final String CHILD_APP = "child_app";
    public static final String CHILD_APP_ENABLE = "child_app_enable";
    public static final String DEFAULT_CHILD_APP_ENABLE = "true";
    public static final String CHILD_APP_LIST = "child_app_list";
    public static final String DEFAULT_CHILD_APP_LIST = "com\\.melnodex|com\\.xiaobanlong|com\\.babaytree|sinyee\\.babybbus|com\\.mampod";
    public static final String CHILD_APP_TITLE = "child_app_title";
    public static final String DEFAULT_CHILD_APP_TITLE = "宝宝学";
    public static final String CHILD_APP_URL = "child_app_url";
    public static final String DEFAULT_CHILD_APP_URL = "http://bb.ringapp.example/baby/cartoon.php?act=recapp";
    public static final String CHILD_APP_POPUP_LIST = "child_app_popup_list";
    public static final String DEFAULT_CHILD_APP_POPUP_LIST = "";
    public static final String CHILD_APP_POPUP_LIST2 = "child_app_popup_list2";
    public static final String DEFAULT_CHILD_APP_POPUP_LIST2 = "";
    public static final String CHILD_APP_USE_SHORTNAME = "child_app_use_shortname";
    public static final String DEFAULT_CHILD_APP_USE_SHORTNAME = "true";
    /**
     * The key text ends in dialg, not dialog, for both this key and its title; the parser fills
     * them from the freeaddlg and dlgtitle attributes.
     */
    public static final String CHILD_APP_FREEAD_DIALOG = "child_app_freead_dialg";
    public static final String DEFAULT_CHILD_APP_FREEAD_DIALOG = "true";
    public static final String CHILD_APP_FREEAD_DIALOG_TITLE = "child_app_freead_dialg_title";
    public static final String DEFAULT_CHILD_APP_FREEAD_DIALOG_TITLE = "可以免广告啦!";
    public static final String CHILD_APP_DOWN_URL = "child_app_down_url";
    public static final String DEFAULT_CHILD_APP_DOWN_URL = "http://cdnbbbd.ringapp.example/bb/apps/201811/com.melnodex.child.story_3.9.5.0_3950.apk";

    /**
     * Flags and titles from the item named by TOUTIAO; video_type is a numeric string meant for
     * getInt, and ring_vkey is a flag read with getBoolean.
     */
    public static final String TOUTIAO = "toutiao";
    public static final String TOUTIAO_ENABLE = "toutiao_enable";
    public static final String DEFAULT_TOUTIAO_ENABLE = "true";
    public static final String TOUTIAO_TITLE = "toutiao_title";
    public static final String DEFAULT_TOUTIAO_TITLE = "头条";
    public static final String TOUTIAO_SEARCH_ENABLE = "toutiao_search_enable";
    public static final String DEFAULT_TOUTIAO_SEARCH_ENABLE = "true";
    public static final String TOUTIAO_VIDEO_FIRST = "toutiao_video_first";
    public static final String DEFAULT_TOUTIAO_VIDEO_FIRST = "true";
    public static final String TOUTIAO_RING_VKEY = "toutiao_ring_vkey";
    public static final String DEFAULT_TOUTIAO_RING_VKEY = "true";
    public static final String TOUTIAO_VIDEO_TYPE = "toutiao_video_type";
    public static final String DEFAULT_TOUTIAO_VIDEO_TYPE = "0";

    /**
     * Upload limits stored as numeric strings. The text of ALBUM_UPLOAD_SIZE_LIMIT mixes upper
     * case, and since HashMap lookups are case-sensitive, callers must use the constant rather
     * than a retyped lower-case key.
     */
    public static final String ALBUM_UPLOAD = "album_upload";
    public static final String ALBUM_UPLOAD_ENABLE = "album_upload_enable";
    public static final String DEFAULT_ALBUM_UPLOAD_ENABLE = "true";
    public static final String ALBUM_UPLOAD_FANS_LIMIT = "album_upload_fans_limit";
    public static final String DEFAULT_ALBUM_UPLOAD_FANS_LIMIT = "100";
    public static final String ALBUM_UPLOAD_DURATION_LIMIT = "album_upload_duration_limit";
    public static final String DEFAULT_ALBUM_UPLOAD_DURATION_LIMIT = "120";
    public static final String ALBUM_UPLOAD_UNLOGIN_ENABLE = "album_upload_unlogin_enable";
    public static final String DEFAULT_ALBUM_UPLOAD_UNLOGIN_ENABLE = "true";
    public static final String ALBUM_UPLOAD_SIZE_LIMIT = "album_upload_SIZE_LIMIT";
    public static final String DEFAULT_ALBUM_UPLOAD_SIZE_LIMIT = "20";

    /**
     * Video keys from the item named video. VIDEO_PATH is a relative path and VIDEO_PACKAGE a
     * package name, both stored as text without checking; navi_title feeds VIDEO_NAVI_TITLE.
     */
    public static final String VIDEO = "video";
    public static final String VIDEO_UNLOGIN_UPLOAD = "video_unlogin_upload";
    public static final String DEFAULT_VIDEO_UNLOGIN_UPLOAD = "true";
    public static final String VIDEO_PACKAGE = "video_package";
    public static final String VIDEO_POPUP_PLAY = "video_popup_play";
    public static final String DEFAULT_VIDEO_POPUP_PLAY = "true";
    public static final String VIDEO_NAVI_TITLE = "video_navi_title";
    public static final String DEFAULT_VIDEO_NAVI_TITLE = "视频铃声";
    public static final String DEFAULT_VIDEO_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String VIDEO_PATH = "video_path";
    public static final String DEFAULT_VIDEO_PATH = "Android/data/com.ss.android.ugc.aweme/cache/cache/";
    public static final String VIDEO_ENABLE = "video_enable";
    public static final String DEFAULT_VIDEO_ENABLE = "true";
    public static final String VIDEO_SHARE_ENABLE = "video_share_enable";
    public static final String DEFAULT_VIDEO_SHARE_ENABLE = "true";
    public static final String VIDEO_RELATE = "video_relate";
    public static final String DEFAULT_VIDEO_RELATE = "true";
    public static final String VIDEO_WATCH_FILTER = "video_watch_filter";
    public static final String DEFAULT_VIDEO_WATCH_FILTER = "true";
    public static final String VIDEO_DUPLICATE_FILTER = "video_duplicate_filter";
    public static final String DEFAULT_VIDEO_DUPLICATE_FILTER = "true";

    /**
     * Keys from the item named call_show, read from its down_url, title and title_id attributes;
     * only the title has a non-empty default.
     */
    public static final String CALL_SHOW = "call_show";
    public static final String CALL_SHOW_DOWN_URL = "call_show_down_url";
    public static final String DEFAULT_CALL_SHOW_DOWN_URL = "";
    public static final String CALL_SHOW_TITLE = "call_show_title";
    public static final String DEFAULT_CALL_SHOW_TITLE = "来电视频";
    public static final String CALL_SHOW_TITLE_ID = "call_show_title_id";
    public static final String DEFAULT_CALL_SHOW_TITLE_ID = "";

    /**
     * Keys from the item named reward_ad. The initial and skip values are numeric strings; the
     * enable flags are read with getBoolean.
     */
    public static final String REWARD_AD = "reward_ad";
    public static final String REWARD_AD_DOWN_ENABLE = "reward_ad_down_enable";
    public static final String DEFAULT_REWARD_AD_DOWN_ENABLE = "true";
    public static final String REWARD_AD_VIDEO_DOWN_ENABLE = "reward_ad_video_down_enable";
    public static final String DEFAULT_REWARD_AD_VIDEO_DOWN_ENABLE = "true";
    public static final String REWARD_AD_DOWN_INITIAL = "reward_ad_down_initial";
    public static final String DEFAULT_REWARD_AD_DOWN_INITIAL = "15";
    public static final String REWARD_AD_DOWN_SKIP = "reward_ad_down_skip";
    public static final String DEFAULT_REWARD_AD_DOWN_SKIP = "5";
    public static final String REWARD_AD_VIDEO_DOWN_INITIAL = "reward_ad_video_down_initial";
    public static final String DEFAULT_REWARD_AD_VIDEO_DOWN_INITIAL = "2";
    public static final String REWARD_AD_VIDEO_DOWN_SKIP = "reward_ad_video_down_skip";
    public static final String DEFAULT_REWARD_AD_VIDEO_DOWN_SKIP = "2";

    /**
     * Keys from the item named draw_ad; the start position comes from the attribute
     * video_startpos, without an underscore between start and pos.
     */
    public static final String DRAW_AD = "draw_ad";
    public static final String DRAW_AD_VIDEO_ENABLE = "draw_ad_video_enable";
    public static final String DEFAULT_DRAW_AD_VIDEO_ENABLE = "true";
    public static final String DRAW_AD_VIDEO_START_POS = "draw_ad_video_start_pos";
    public static final String DEFAULT_DRAW_AD_VIDEO_START_POS = "5";
    public static final String DRAW_AD_VIDEO_GAP = "draw_ad_video_gap";
    public static final String DEFAULT_DRAW_AD_VIDEO_GAP = "6";
    public static final String DRAW_AD_VIDEO_COUNT = "draw_ad_video_count";
    public static final String DEFAULT_DRAW_AD_VIDEO_COUNT = "100";

    /**
     * Ad unit keys from the item named by TT_AD2. Ids are opaque strings stored and returned
     * unchanged. Several attribute names carry suffixes the keys lack: comment_feed_id_2,
     * down_reward_id2, video_down_reward_id2 and quit_id_2.
     */
    public static final String TT_AD2 = "tt_ad2";
    public static final String TT_AD2_APP_ID = "tt_ad2_app_id";
    public static final String DEFAULT_TT_AD2_APP_ID = "YOUR_TT_APP_ID";
    public static final String TT_AD2_FEED_AD_ID = "tt_ad2_feed_ad_id";
    public static final String DEFAULT_TT_AD2_FEED_AD_ID = "945855869";
    public static final String TT_AD2_PLAY_FEED_ID = "tt_ad2_play_feed_id";
    public static final String DEFAULT_TT_AD2_PLAY_FEED_ID = "";
    public static final String TT_AD2_COMMENT_FEED_AD_ID = "tt_ad2_comment_feed_ad_id";
    public static final String DEFAULT_TT_AD2_COMMENT_FEED_AD_ID = "";
    public static final String TT_AD2_VIDEO_DRAW_AD_ID = "tt_ad2_video_draw_ad_id";
    public static final String DEFAULT_TT_AD2_VIDEO_DRAW_AD_ID = "945855875";
    public static final String TT_AD2_DOWN_REWARD_ID = "tt_ad2_down_reward_id";
    public static final String DEFAULT_TT_AD2_DOWN_REWARD_ID = "945855871";
    public static final String TT_AD2_VIDEO_DOWN_REWARD_ID = "tt_ad2_video_down_reward_id";
    public static final String DEFAULT_TT_AD2_VIDEO_DOWN_REWARD_ID = "945855874";
    public static final String TT_AD2_SPLASH_ID = "tt_ad2_splash_id";
    public static final String DEFAULT_TT_AD2_SPLASH_ID = "887439621";
    public static final String TT_AD2_QUIT_ID = "tt_ad2_quit_id";
    public static final String DEFAULT_TT_AD2_QUIT_ID = "945855870";
    public static final String TT_AD2_PLUGIN_ID = "tt_ad2_plugin_id";
    public static final String DEFAULT_TT_AD2_PLUGIN_ID = "946354172";
    public static final String TT_AD2_PLUGIN_NEW_ID = "tt_ad2_plugin_new_id";
    public static final String DEFAULT_TT_AD2_PLUGIN_NEW_ID = "946354190";
    public static final String TT_AD2_PLUSPL_ID = "tt_ad2_pluspl_id";
    public static final String DEFAULT_TT_AD2_PLUSPL_ID = "946332535";
    public static final String TT_AD2_PLUSPL_NEW_ID = "tt_ad2_pluspl_new_id";
    public static final String DEFAULT_TT_AD2_PLUSPL_NEW_ID = "946332538";
    public static final String TT_AD2_SMALL_VIDEO_ID = "tt_ad2_small_video_id";
    public static final String DEFAULT_TT_AD2_SMALL_VIDEO_ID = "";
    public static final String TT_AD2_SPLASH_TIMER = "tt_ad2_splash_timer";
    public static final String DEFAULT_TT_AD2_SPLASH_TIMER = "7500";
    public static final String TT_AD2_REQ_COUNT = "tt_ad2_req_count";
    public static final String DEFAULT_TT_AD2_REQ_COUNT = "2";

    /**
     * Ad unit keys from the item named by GDT_AD2, read from attributes such as feed_id, quit_id
     * and splash_id; all are opaque strings kept as text.
     */
    public static final String GDT_AD2 = "gdt_ad2";
    public static final String GDT_AD2_APP_ID = "gdt_ad2_app_id";
    public static final String DEFAULT_GDT_AD2_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_AD2_FEED_AD_ID = "gdt_ad2_feed_ad_id";
    public static final String DEFAULT_GDT_AD2_FEED_AD_ID = "7051006093614031";
    public static final String GDT_AD2_COMMENT_FEED_AD_ID = "gdt_ad2_comment_feed_ad_id";
    public static final String DEFAULT_GDT_AD2_COMMENT_FEED_AD_ID = "9061708227992627";
    public static final String GDT_AD2_TOUTIAO_FEED_AD_ID = "gdt_ad2_toutiao_feed_ad_id";
    public static final String DEFAULT_GDT_AD2_TOUTIAO_FEED_AD_ID = "";
    public static final String GDT_AD2_QUIT_AD_ID = "gdt_ad2_quit_ad_id";
    public static final String DEFAULT_GDT_AD2_QUIT_AD_ID = "4001804247299616";
    public static final String GDT_AD2_SPLASH_AD_ID = "gdt_ad2_splash_ad_id";
    public static final String DEFAULT_GDT_AD2_SPLASH_AD_ID = "3040365172697468";
    public static final String GDT_AD2_SPLASH_FEED_AD_ID = "gdt_ad2_splash_feed_ad_id";
    public static final String DEFAULT_GDT_AD2_SPLASH_FEED_AD_ID = "6071004250471851";
    public static final String GDT_AD2_PLUGIN_AD_ID = "gdt_ad2_plugin_ad_id";
    public static final String DEFAULT_GDT_AD2_PLUGIN_AD_ID = "1082503110383802";
    public static final String GDT_AD2_PLUSPL_AD_ID = "gdt_ad2_pluspl_ad_id";
    public static final String DEFAULT_GDT_AD2_PLUSPL_AD_ID = "2062304259330821";

    /**
     * Keys from the item named permission_cfg. The defaults are private, so outside code reads
     * them only through the getters; tip_count is numeric and splash_enable a flag.
     */
    public static final String PERMISSION_CFG = "permission_cfg";
    public static final String PERMISSION_CFG_TIP_COUNT = "permission_cfg_tip_count";
    private static final String DEFAULT_PERMISSION_CFG_TIP_COUNT = "0";
    public static final String PERMISSION_CFG_SPLASH_ENABLE = "permission_cfg_splash_enable";
    private static final String DEFAULT_PERMISSION_CFG_SPLASH_ENABLE = "true";

    /**
     * Ad unit keys from the item named by BAIDU_AD. The three _DUOMOB keys have no attribute of
     * their own: the parser copies feed_id, quit_id and splash_id into them as well, using each
     * key's own default only when the attribute is empty.
     */
    public static final String BAIDU_AD = "baidu_ad";
    public static final String BAIDU_AD_APP_ID = "baidu_ad_app_id";
    public static final String DEFAULT_BAIDU_AD_APP_ID = "YOUR_BAIDU_APP_ID";
    public static final String BAIDU_AD_FEED_AD_ID = "baidu_ad_feed_ad_id";
    public static final String DEFAULT_BAIDU_AD_FEED_AD_ID = "2417956";
    public static final String BAIDU_AD_COMMENT_FEED_AD_ID = "baidu_ad_comment_feed_ad_id";
    public static final String DEFAULT_BAIDU_AD_COMMENT_FEED_AD_ID = "5856382";
    public static final String BAIDU_AD_FAVORITE_FEED_AD_ID = "baidu_ad_favorite_feed_ad_id";
    public static final String DEFAULT_BAIDU_AD_FAVORITE_FEED_AD_ID = "4697872";
    public static final String BAIDU_AD_QUIT_AD_ID = "baidu_ad_quit_ad_id";
    public static final String DEFAULT_BAIDU_AD_QUIT_AD_ID = "2010241";
    public static final String BAIDU_AD_SPLASH_AD_ID = "baidu_ad_splash_ad_id";
    public static final String DEFAULT_BAIDU_AD_SPLASH_AD_ID = "2385862";
    public static final String BAIDU_AD_TOUTIAO_FEED_AD_ID = "baidu_ad_toutiao_feed_ad_id";
    public static final String DEFAULT_BAIDU_AD_TOUTIAO_FEED_AD_ID = "5870819";
    public static final String BAIDU_AD_FEED_AD_ID_DUOMOB = "baidu_ad_feed_ad_id_duomob";
    public static final String DEFAULT_BAIDU_AD_FEED_AD_ID_DUOMOB = "2652329";
    public static final String BAIDU_AD_QUIT_AD_ID_DUOMOB = "baidu_ad_quit_ad_id_duomob";
    public static final String DEFAULT_BAIDU_AD_QUIT_AD_ID_DUOMOB = "2652479";
    public static final String BAIDU_AD_SPLASH_AD_ID_DUOMOB = "baidu_ad_splash_ad_id_duomob";
    public static final String DEFAULT_BAIDU_AD_SPLASH_AD_ID_DUOMOB = "2652332";

    /**
     * Single flag from the item named ringtone_set, read from its new_method attribute.
     */
    public static final String RINGTONE_SET = "ringtone_set";
    public static final String RINGTONE_SET_NEW_METHOD = "ringtone_set_new_method";
    public static final String DEFAULT_RINGTONE_SET_NEW_METHOD = "true";

    /**
     * Keys from the item named small_video. The style key's text is small_videody_style and is
     * filled from the attribute dy_style.
     */
    public static final String SMALL_VIDEO = "small_video";
    public static final String SMALL_VIDEO_TYPE = "small_video_type";
    public static final String DEFAULT_SMALL_VIDEO_TYPE = "dy";
    public static final String SMALL_VIDEO_DY_STYLE = "small_videody_style";
    public static final String DEFAULT_SMALL_VIDEO_DY_STYLE = "draw";
    public static final String SMALL_VIDEO_ENABLE = "small_video_enable";
    public static final String DEFAULT_SMALL_VIDEO_ENABLE = "true";

    /**
     * Keys from the item named common. Several defaults are private, so outside code reads those
     * values only through the public keys. The judge time comes from the attribute j_time and the
     * click limit from limit_adclick.
     */
    public static final String COMMON = "common";
    public static final String COMMON_SERVICE_QQ = "common_service_qq";
    private static final String DEFAULT_COMMON_SERVICE_QQ = "000000000";
    public static final String COMMON_AD_STRATEGY = "common_ad_strategy";
    private static final String DEFAULT_COMMON_AD_STRATEGY = "1";
    public static final String COMMON_RING_COUNT = "common_ring_count";
    private static final String DEFAULT_COMMON_RING_COUNT = "500";
    public static final String COMMON_JUDGE_TIME = "common_judge_time";
    private static final String DEFAULT_COMMON_JUDGE_TIME = "48";
    public static final String COMMON_LIMIT_AD_CLICK = "common_limit_ad_click";
    public static final String DEFAULT_COMMON_LIMIT_AD_CLICK = "false";
    public static final String COMMON_DOWNLOAD_DIRECT = "common_download_direct";
    public static final String DEFAULT_COMMON_DOWNLOAD_DIRECT = "true";
    public static final String COMMON_FEED_CLOSE = "common_feed_close";
    private static final String DEFAULT_COMMON_FEED_CLOSE = "true";
    public static final String COMMON_MUSICIAN_LINK = "common_musician_link";
    public static final String DEFAULT_COMMON_MUSICIAN_LINK = "";

    /**
     * COLLECT_INTERVAL names the item; its time attribute fills COLLECT_INTERVAL_TIME.
     */
    public static final String COLLECT_INTERVAL = "collect_interval";
    public static final String COLLECT_INTERVAL_TIME = "collect_interval_time";
    private static final String DEFAULT_COLLECT_INTERVAL_TIME = "5";

    /**
     * Single flag from the item named by TAOBAO.
     */
    public static final String TAOBAO = "taobao";
    public static final String TAOBAO_ENABLE = "taobao_enable";
    public static final String DEFAULT_TAOBAO_ENABLE = "true";

    /**
     * Keys from the item named by PDD. The header colour default is six hex digits without a
     * leading hash, and the icon comes from the attribute icon rather than icon_url.
     */
    public static final String PDD = "pdd";
    public static final String PDD_ENABLE = "pdd_enable";
    public static final String DEFAULT_PDD_ENABLE = "false";
    public static final String PDD_PACKAGE = "pdd_package";
    public static final String DEFAULT_PDD_PACKAGE = "com.xunmeng.pinduoduo";
    public static final String PDD_TITLE = "pdd_title";
    public static final String DEFAULT_PDD_TITLE = "大额红包待领取";
    public static final String PDD_HEADER_BKG = "pdd_header_bkg";
    public static final String DEFAULT_PDD_HEADER_BKG = "F25544";
    public static final String PDD_URL = "pdd_url";
    public static final String DEFAULT_PDD_URL = "https://lp.pinduoduo.com/template.html?type=4&id=1072605&acc=&src=app&campaign=&cid=app";
    public static final String PDD_ICON_URL = "pdd_icon_url";
    public static final String DEFAULT_PDD_ICON_URL = "http://cdnringbd.ringapp.example/ringres/software/ring/icon_pdd_red_bag.png";

    /**
     * Three separate items: ring_play fills the history jump flag, ring_sheet its list_gap, and
     * ring_video its start and gap positions.
     */
    public static final String RING_PLAY = "ring_play";
    public static final String RING_PLAY_HISTORY_JUMP = "ring_play_history_jump";
    public static final String DEFAULT_RING_PLAY_HISTORY_JUMP = "true";
    public static final String RING_SHEET = "ring_sheet";
    public static final String RING_SHEET_RINGLIST_GAP = "ring_sheet_ringlist_gap";
    public static final String DEFAULT_RING_SHEET_RINGLIST_GAP = "12";
    public static final String RING_VIDEO = "ring_video";
    public static final String RING_VIDEO_RINGLIST_START = "ring_video_ringlist_start";
    public static final String DEFAULT_RING_VIDEO_RINGLIST_START = "5";
    public static final String RING_VIDEO_RINGLIST_GAP = "ring_video_ringlist_gap";
    public static final String DEFAULT_RING_VIDEO_RINGLIST_GAP = "10";

    /**
     * Keys from the item named feed_ad_list. The enable flag is read from the attribute enable_v1,
     * and the element children of the same item become the FeedAdConfig rules.
     */
    public static final String FEED_AD_LIST = "feed_ad_list";
    public static final String FEED_AD_LIST_ENABLE = "feed_ad_list_enable";
    public static final String DEFAULT_FEED_AD_LIST_ENABLE = "false";
    public static final String FEED_AD_LIST_ERROR_TIMES = "feed_ad_list_error_times";
    public static final String DEFAULT_FEED_AD_LIST_ERROR_TIMES = "10";
    public static final String FEED_AD_LIST_ERROR_GAP = "feed_ad_list_error_gap";
    public static final String DEFAULT_FEED_AD_LIST_ERROR_GAP = "1000";
    public static final String FEED_AD_LIST_TIME_AMP = "feed_ad_list_time_amp";
    public static final String DEFAULT_FEED_AD_LIST_TIME_AMP = "1.6";
    public static final String FEED_AD_LIST_FLING_CONTROL = "feed_ad_list_fling_control";
    public static final String DEFAULT_FEED_AD_LIST_FLING_CONTROL = "true";
    /**
     * FEED_AD_SHOW_CONTROL is its own item; only its fling attribute is read.
     */
    public static final String FEED_AD_SHOW_CONTROL = "feed_ad_show_control";
    public static final String FEED_AD_SHOW_CONTROL_FLING = "feed_ad_show_control_fling";
    public static final String DEFAULT_FEED_AD_SHOW_CONTROL_FLING = "false";

    /**
     * Private item name; its number attribute fills the public key, which is seeded with an empty
     * string.
     */
    private static final String VIDEO_COLUMN_AB = "video_column_ab";
    public static final String VIDEO_COLUMN_AB_NUMBER = "video_column_ab_number";
    public static final String DEFAULT_VIDEO_COLUMN_AB_NUMBER = "";

    /**
     * Resolved once, when the class is initialized, through DirManager. The loader reads this path
     * and the download writes it, so the file written after a download is the same one reparsed
     * right after.
     */
    private static String DEFAULT_CONFIG_PATH = DirManager.getFilePath(DirManager.CONFIG_FILE_ID);

    /**
     * Reset to false at the start of each loadServerConfig and set true only after a downloaded
     * config has been written and parsed; loading the local file alone never sets it.
     */
    private boolean cacheLoaded = false;
    /**
     * True when loadServerConfig parsed a local file whose last download is under ten minutes old
     * and so skipped the network; false whenever a download was started.
     */
    private boolean fromCache = false;

    /**
     * Static map shared by all instances and also the lock for seeding, parsing and reading. Keys
     * and values are both strings; nothing is converted when stored.
     */
    private final static HashMap<String, String> CONFIG_CACHE = new HashMap<>();
    /**
     * Ad sources ranked by ascending order. setDefaultAdSources and loadCacheConfig each replace
     * the field with a new list, the latter starting empty, and parseAdSource appends to whichever
     * list is current.
     */
    private ArrayList<AdSource> adSources;
    /**
     * Fallback returned by getNaviEntries when the parsed child list is empty; it starts as an
     * empty list.
     */
    private ArrayList<NaviEntry> naviEntries = new ArrayList<>();
    /**
     * Entries built from the element children of the NAVI_AD3 item. The list is cleared every time
     * that item is parsed and then refilled in place.
     */
    private ArrayList<NaviEntry> naviEntriesFromChildren = new ArrayList<>();
    /**
     * Rules built from the children of the feed_ad_list item. The list object is reused: it is
     * cleared only when that item has at least one child node, and otherwise keeps the previous
     * rules.
     */
    private ArrayList<FeedAdConfig> feedAdConfigs = new ArrayList<>();

    /**
     * Platform tag carried by each AdSource and switched on in parseAdSource to choose which
     * duration key to update; GOOGLE has no case there and falls to default, leaving the map
     * unchanged.
     */
    public enum AdPlatform {
        DOMOB, GOOGLE, MELNODEX, BAIDU, TENCENT, TAOBAO
    }

    /**
     * Holder class: the JVM initializes it, and so builds the single instance, only on the first
     * getInstance call. Class initialization runs exactly once, so concurrent first calls all
     * receive the same object.
     */
    private static class InstanceHolder {
        public static ServerConfig instance = new ServerConfig();
    }

    /**
     * Returns the shared instance. No configuration is loaded here, so until loadServerConfig
     * runs, the getters find an empty map and return empty strings, false or the caller's
     * defaults.
     */
    public static ServerConfig getInstance() {
        return InstanceHolder.instance;
    }
    {
        // Instance initializer: runs before the constructor body, which then assigns another fresh
        // list, so adSources always refers to a list once construction ends.
        adSources = new ArrayList<>();
    }

    /**
     * One ranked ad platform. order decides its position after sorting, and duration keeps the raw
     * attribute text.
     */
    public static class AdSource {
        /**
         * Kept as attribute text and never parsed in this class; the text 0 is only the value
         * before parseAdSource or a constructor fills it.
         */
        public String duration = "0";

        /**
         * 广告源优先级
         */
        public int order = -1;

        /**
         * BAIDU is only the field's starting value; parseAdSource and the three-argument
         * constructor both set the platform explicitly.
         */
        public AdPlatform platform = AdPlatform.BAIDU;

        /**
         * Empty constructor used by parseAdSource, which then assigns duration, order and platform
         * from the item's attributes.
         */
        AdSource() {
        }

        /**
         * Arguments come in the order order, duration, platform: (0, "3000", BAIDU) builds the
         * first-ranked built-in source and (1, "60", TENCENT) the second.
         */
        AdSource(int order, String duration, AdPlatform platform) {
            this.duration = duration;
            this.order = order;
            this.platform = platform;
        }
    }

    /**
     * Name and link pair for one navigation tab. The parser fills both fields with whatever
     * getStringAttr returns for the child element, so either can be an empty string.
     */
    public static class NaviEntry {
        public NaviEntry() {}

        /**
         * Convenience constructor; the parser itself creates entries with the no-argument form and
         * assigns the two fields afterwards.
         */
        public NaviEntry(String name, String url) {
            this.name = name;
            this.url = url;
        }
        public String name;
        public String url;
    }

    /**
     * One feed ad rule from a child of the feed_ad_list item. cmd and param1 to param5 come from
     * the six bar-separated fields of its cmd attribute; rate, errTime, errGap and timeAmp come
     * from its separate p, err_time, err_gap and amp attributes.
     */
    public static class FeedAdConfig {
        public String cmd;
        public String param1;
        public String param2;
        public int param3;
        public int param4;
        public int param5;
        public float rate;
        public int errTime;
        public int errGap;
        public float timeAmp;

        @Override
        public String toString() {
            // Joins cmd, the five params and rate with bars. Example: cmd feed, params x, y, 3, 5,
            // 4 and rate 0.5 print feed|x|y|3|5|4|0.5; errTime, errGap and timeAmp are left out of
            // the text.
            return cmd + "|" + param1 + "|" + param2 + "|" + param3 + "|" + param4 + "|" + param5 + "|" + rate ;
        }
    }

    /**
     * Seeds CONFIG_CACHE with the default of each key listed below, inside the map lock, so a
     * getter waits until every key is in. The map is not cleared first, so keys with no entry
     * here, such as GAME_URL1 or the WX_APP_ links, keep whatever an earlier parse stored.
     */
    private void setDefaultConfig() {
        synchronized (CONFIG_CACHE) {
            // Update keys start as empty strings; only an item named update replaces them.
            CONFIG_CACHE.put(UPDATE_VERSION, "");
            CONFIG_CACHE.put(UPDATE_URL, "");
            CONFIG_CACHE.put(UPDATE_TYPE, "");

            // These four ad defaults are the same constants the ad and ad_wall branches of the
            // parser fall back to, so an empty attribute and no item at all give the same value.
            CONFIG_CACHE.put(AD_CANCEL_DOWNLOAD, DEFAULT_AD_CANCEL_DOWNLOAD);
            CONFIG_CACHE.put(AD_SWITCH_TIME, DEFAULT_AD_SWITCH_TIME);
            CONFIG_CACHE.put(AD_INSTALL_IMMEDIATELY, DEFAULT_AD_INSTALL_IMMEDIATELY);
            CONFIG_CACHE.put(AD_WALL_DEFAULT, DEFAULT_AD_WALL_DEFAULT);

            // These duration defaults equal the literal fallbacks in parseAdSource's switch, so an
            // empty duration attribute there leaves the key with the same value it had after
            // seeding.
            CONFIG_CACHE.put(MELNODEX_AD_DURATION, DEFAULT_MELNODEX_AD_DURATION);
            CONFIG_CACHE.put(DOMOB_AD_DURATION, DEFAULT_DOMOB_AD_DURATION);
            CONFIG_CACHE.put(BAIDU_AD_DURATION, DEFAULT_BAIDU_AD_DURATION);
            CONFIG_CACHE.put(TENCENT_AD_DURATION, DEFAULT_TENCENT_AD_DURATION);
            CONFIG_CACHE.put(TAOBAO_AD_DURATION, DEFAULT_TAOBAO_AD_DURATION);

            // Seeded with the text 1, not true, so getBoolean on this key returns false right
            // after seeding.
            CONFIG_CACHE.put(ADTURBO_ENABLE, DEFAULT_ADTURBO_ENABLE);

            CONFIG_CACHE.put(TAOBAO_WALL_TYPE, DEFAULT_TAOBAO_WALL_TYPE);
            CONFIG_CACHE.put(AD_WALL_NEWS_AD_ENABLE, DEFAULT_AD_WALL_NEWS_AD_ENABLE);

            // Share defaults seeded in full; the empty comment and title defaults make getString
            // return empty strings until a share item supplies them.
            CONFIG_CACHE.put(SHARE_URL, DEFAULT_SHARE_URL);
            CONFIG_CACHE.put(SHARE_VIDEO_URL, DEFAULT_SHARE_VIDEO_URL);
            CONFIG_CACHE.put(SHARE_CHARGE_URL, DEFAULT_SHARE_CHARGE_URL);
            CONFIG_CACHE.put(SHARE_COMMENT, DEFAULT_SHARE_COMMENT);
            CONFIG_CACHE.put(SHARE_SET_RING_TITLE, DEFAULT_SHARE_SET_RING_TITLE);
            CONFIG_CACHE.put(SHARE_RINGTONE_DESC, DEFAULT_SHARE_RINGTONE_DESC);
            CONFIG_CACHE.put(SHARE_ALARM_DESC, DEFAULT_SHARE_ALARM_DESC);
            CONFIG_CACHE.put(SHARE_MESSAGE_DESC, DEFAULT_SHARE_MESSAGE_DESC);
            CONFIG_CACHE.put(SHARE_CAILING_DESC, DEFAULT_SHARE_CAILING_DESC);
            CONFIG_CACHE.put(SHARE_CALLSHOW_DESC, DEFAULT_SHARE_CALLSHOW_DESC);
            CONFIG_CACHE.put(SHARE_WALLPAPER_DESC, DEFAULT_SHARE_WALLPAPER_DESC);
            CONFIG_CACHE.put(SHARE_CHARGE_DESC, DEFAULT_SHARE_CHARGE_DESC);


            // The domain, push and CTCC flags are seeded together; each is later replaced by its
            // own item if the file contains one.
            CONFIG_CACHE.put(BCS_DOMAIN_NAME, DEFAULT_BCS_DOMAIN_NAME);

            CONFIG_CACHE.put(MI_PUSH_ENABLE, DEFAULT_MI_PUSH_ENABLE);
            CONFIG_CACHE.put(CTCC_ENABLE, DEFAULT_CTCC_ENABLE);
            CONFIG_CACHE.put(CTCC_FREE, DEFAULT_CTCC_FREE);
            CONFIG_CACHE.put(CTCC_PACKAGE_NAME, DEFAULT_CTCC_PACKAGE_NAME);
            CONFIG_CACHE.put(CTCC_EMP_SDK, DEFAULT_CTCC_EMP_SDK);

            // DNS defaults: retry 3 and timeout 8000 are numeric strings read with getInt or
            // getLong, the rest are host names or links.
            CONFIG_CACHE.put(DNS_RETRY, DEFAULT_DNS_RETRY);
            CONFIG_CACHE.put(DNS_TIMEOUT, DEFAULT_DNS_TIMEOUT);
            CONFIG_CACHE.put(DNS_VALUE1, DEFAULT_DNS_VALUE1);
            CONFIG_CACHE.put(DNS_VALUE2, DEFAULT_DNS_VALUE2);
            CONFIG_CACHE.put(DNS_MEDIA_DEFAULT_FORMAT, DEFAULT_DNS_MEDIA_DEFAULT_FORMAT);
            CONFIG_CACHE.put(DNS_CHECK1, DEFAULT_DNS_CHECK1);
            CONFIG_CACHE.put(DNS_CHECK2, DEFAULT_DNS_CHECK2);
            CONFIG_CACHE.put(DNS_SWITCHCONDITION, DEFAULT_DNS_SWITCHCONDITION);
            CONFIG_CACHE.put(DNS_MELNODEX_CHECK, DEFAULT_DNS_MELNODEX_CHECK);

            CONFIG_CACHE.put(AD_DELAY_TIME, DEFAULT_AD_DELAY_TIME);

            // Feed ad seeding. The three FEED_AD_V3_PERCENT_ keys are not seeded here, unlike the
            // rest of the group, so they stay absent until a feed_ad_v3 item is parsed.
            CONFIG_CACHE.put(FEED_AD_V3_TYPE, DEFAULT_FEED_AD_V3_TYPE);
            CONFIG_CACHE.put(FEED_AD_V3_ENABLE, DEFAULT_FEED_AD_V3_ENABLE);
            CONFIG_CACHE.put(FEED_AD_V3_PLAY_AD_ENABLE, DEFAULT_FEED_AD_V3_PLAY_AD_ENABLE);
            CONFIG_CACHE.put(FEED_AD_V3_PLAY_AD_INTERVAL, DEFAULT_FEED_AD_V3_PLAY_AD_INTERVAL);
            CONFIG_CACHE.put(FEED_AD_V3_GAP, DEFAULT_FEED_AD_V3_GAP);
            CONFIG_CACHE.put(FEED_AD_V3_START_POS, DEFAULT_FEED_AD_V3_START_POS);
            CONFIG_CACHE.put(FEED_AD_V3_CHANNEL, DEFAULT_FEED_AD_V3_CHANNEL);
            CONFIG_CACHE.put(FEED_AD_V3_SHOW_LIMIT, DEFAULT_FEED_AD_V3_SHOW_LIMIT);
            CONFIG_CACHE.put(FEED_AD_V3_FAVORITE_ENABLE, DEFAULT_FEED_AD_V3_FAVORITE_ENABLE);
            CONFIG_CACHE.put(FEED_AD_V3_COMMENT_ENABLE, DEFAULT_FEED_AD_V3_COMMENT_ENABLE);
            CONFIG_CACHE.put(FEED_AD_V3_AICHANG_ENABLE, DEFAULT_FEED_AD_V3_AICHANG_ENABLE);
            CONFIG_CACHE.put(FEED_AD_V3_DOWNLOAD_ENABLE, DEFAULT_FEED_AD_V3_DOWNLOAD_ENABLE);
            CONFIG_CACHE.put(FEED_AD_V3_TOUTIAO_ENABLE, DEFAULT_FEED_AD_V3_TOUTIAO_ENABLE);
            CONFIG_CACHE.put(FEED_AD_V3_CAPACITY_BAIDU, DEFAULT_FEED_AD_V3_CAPACITY_BAIDU);
            CONFIG_CACHE.put(FEED_AD_V3_CAPACITY_GDT, DEFAULT_FEED_AD_V3_CAPACITY_GDT);
            CONFIG_CACHE.put(FEED_AD_V3_SHOW_LIMIT_GDT, DEFAULT_FEED_AD_V3_SHOW_LIMIT_GDT);
            CONFIG_CACHE.put(FEED_AD_V3_CAPACITY_TOUTIAO, DEFAULT_FEED_AD_V3_CAPACITY_TOUTIAO);
            CONFIG_CACHE.put(FEED_AD_V3_COMMENT_TYPE, DEFAULT_FEED_AD_V3_COMMENT_TYPE);
            CONFIG_CACHE.put(FEED_AD_V3_CAPACITY_COMMENT, DEFAULT_FEED_AD_V3_CAPACITY_COMMENT);
            CONFIG_CACHE.put(FEED_AD_V3_CACHE_SIZE, DEFAULT_FEED_AD_V3_CACHE_SIZE);
            CONFIG_CACHE.put(FEED_AD_V3_QUERY_DURATION, DEFAULT_FEED_AD_V3_QUERY_DURATION);
            CONFIG_CACHE.put(FEED_AD_V3_USER_CACHE, DEFAULT_FEED_AD_V3_USER_CACHE);
            CONFIG_CACHE.put(FEED_AD_V3_BAIDU_OPENSETTINGS, DEFAULT_FEED_AD_V3_BAIDU_OPENSETTINGS);
            CONFIG_CACHE.put(FEED_AD_V3_FLING_CONTROL, DEFAULT_FEED_AD_V3_FLING_CONTROL);
            CONFIG_CACHE.put(FEED_AD_V3_ERROR_TIME, DEFAULT_FEED_AD_V3_ERROR_TIME);
            CONFIG_CACHE.put(FEED_AD_V3_ERROR_GAP, DEFAULT_FEED_AD_V3_ERROR_GAP);
            CONFIG_CACHE.put(FEED_AD_V3_TIME_AMP, DEFAULT_FEED_AD_V3_TIME_AMP);

            // Feed list defaults; the error count, gap and amplifier match the feed_ad_v3 defaults
            // of the same kind.
            CONFIG_CACHE.put(FEED_AD_LIST_ENABLE, DEFAULT_FEED_AD_LIST_ENABLE);
            CONFIG_CACHE.put(FEED_AD_LIST_ERROR_TIMES, DEFAULT_FEED_AD_LIST_ERROR_TIMES);
            CONFIG_CACHE.put(FEED_AD_LIST_ERROR_GAP, DEFAULT_FEED_AD_LIST_ERROR_GAP);
            CONFIG_CACHE.put(FEED_AD_LIST_TIME_AMP, DEFAULT_FEED_AD_LIST_TIME_AMP);
            CONFIG_CACHE.put(FEED_AD_LIST_FLING_CONTROL, DEFAULT_FEED_AD_LIST_FLING_CONTROL);
            CONFIG_CACHE.put(FEED_AD_SHOW_CONTROL_FLING, DEFAULT_FEED_AD_SHOW_CONTROL_FLING);

            // Splash and quit defaults; both enable flags start true.
            CONFIG_CACHE.put(SPLASH_AD_ENABLE, DEFAULT_SPLASH_AD_ENABLE);
            CONFIG_CACHE.put(SPLASH_AD_TYPE, DEFAULT_SPLASH_AD_TYPE);
            CONFIG_CACHE.put(SPLASH_AD_OVER_TIME, DEFAULT_SPLASH_AD_OVER_TIME);
            CONFIG_CACHE.put(SPLASH_AD_SILENT_GAP, DEFAULT_SPLASH_AD_SILENT_GAP);
            CONFIG_CACHE.put(SPLASH_AD_SHOW_TIP, DEFAULT_SPLASH_AD_SHOW_TIP);

            CONFIG_CACHE.put(QUIT_AD_ENABLE, DEFAULT_QUIT_AD_ENABLE);
            CONFIG_CACHE.put(QUIT_AD_TYPE, DEFAULT_QUIT_AD_TYPE);

            // Plugin defaults, including the pipe-separated timing string stored without
            // splitting.
            CONFIG_CACHE.put(PLUGIN_AD_ENABLE, DEFAULT_PLUGIN_AD_ENABLE);
            CONFIG_CACHE.put(PLUGIN_AD_TYPE, DEFAULT_PLUGIN_AD_TYPE);
            CONFIG_CACHE.put(PLUGIN_AD_TIMING, DEFAULT_PLUGIN_AD_TIMING);
            CONFIG_CACHE.put(PLUGIN_AD_GDT, DEFAULT_PLUGIN_AD_GDT);
            CONFIG_CACHE.put(PLUGIN_AD_TT, DEFAULT_PLUGIN_AD_TT);
            CONFIG_CACHE.put(PLUGIN_AD_TT_NEW, DEFAULT_PLUGIN_AD_TT_NEW);
            CONFIG_CACHE.put(PLUGIN_AD_INTERVAL, DEFAULT_PLUGIN_AD_INTERVAL);
            CONFIG_CACHE.put(PLUGIN_AD_LIMIT, DEFAULT_PLUGIN_AD_LIMIT);

            // Pluspl defaults. The parser later writes mutex, limit and interval from
            // getStringAttrWithDefault instead of the empty-string test used elsewhere.
            CONFIG_CACHE.put(PLUSPL_AD_ENABLE, DEFAULT_PLUSPL_AD_ENABLE);
            CONFIG_CACHE.put(PLUSPL_AD_TYPE, DEFAULT_PLUSPL_AD_TYPE);
            CONFIG_CACHE.put(PLUSPL_AD_GDT, DEFAULT_PLUSPL_AD_GDT);
            CONFIG_CACHE.put(PLUSPL_AD_TT, DEFAULT_PLUSPL_AD_TT);
            CONFIG_CACHE.put(PLUSPL_AD_TT_NEW, DEFAULT_PLUSPL_AD_TT_NEW);
            CONFIG_CACHE.put(PLUSPL_AD_TIMING, DEFAULT_PLUSPL_AD_TIMING);
            CONFIG_CACHE.put(PLUSPL_AD_MUTEX, DEFAULT_PLUSPL_AD_MUTEX);
            CONFIG_CACHE.put(PLUSPL_AD_LIMIT, DEFAULT_PLUSPL_AD_LIMIT);
            CONFIG_CACHE.put(PLUSPL_AD_INTERVAL, DEFAULT_PLUSPL_AD_INTERVAL);

            // Version parameter seeded from a private default that outside code cannot read
            // directly.
            CONFIG_CACHE.put(NEW_VERSION_PARAM, DEFAULT_NEW_VERSION_PARAM);

            // Server address defaults. With ringdd.server.host set, getString returns that
            // property for every key here except DD_SERVER_IP_DELAY, whatever is stored.
            CONFIG_CACHE.put(DD_SERVER_IP_DOMAIN, DEFAULT_DD_SERVER_IP_DOMAIN);
            CONFIG_CACHE.put(DD_SERVER_IP_DELAY, DEFAULT_DD_SERVER_IP_DELAY);
            CONFIG_CACHE.put(DD_SERVER_IP_1, DEFAULT_DD_SERVER_IP_1);
            CONFIG_CACHE.put(DD_SERVER_IP_2, DEFAULT_DD_SERVER_IP_2);
            CONFIG_CACHE.put(DD_SERVER_IP_3, DEFAULT_DD_SERVER_IP_3);

            // Navigation defaults: the flag starts false, so navigation ads stay off until an item
            // turns them on.
            CONFIG_CACHE.put(NAVI_AD_ENABLE, DEFAULT_NAVI_AD_ENABLE);
            CONFIG_CACHE.put(NAVI_AD_TYPE, DEFAULT_NAVI_AD_TYPE);
            CONFIG_CACHE.put(NAVI_AD_TITLE, DEFAULT_NAVI_AD_TITLE);

            // Install mode and the carrier defaults seeded together; the month id is an opaque
            // string.
            CONFIG_CACHE.put(APP_INSTALL_MODE, DEFAULT_APP_INSTALL_MODE);
            CONFIG_CACHE.put(CMCC_MONTH_ID, DEFAULT_CMCC_MONTH_ID);
            CONFIG_CACHE.put(CMCC_WEB_URL, DEFAULT_CMCC_WEB_URL);
            CONFIG_CACHE.put(CMCC_WEB_SWITCH, DEFAULT_CMCC_WEB_SWITCH);
            CONFIG_CACHE.put(CMCC_WEB_NEW_ORDER_URL, DEFAULT_CMCC_WEB_NEW_ORDER_URL);
            CONFIG_CACHE.put(CMCC_RING_MONTH_URL, DEFAULT_CMCC_RING_MONTH_URL);

            CONFIG_CACHE.put(CUCC_SECOND_CONFIRM, DEFAULT_CUCC_SECOND_CONFIRM);
            CONFIG_CACHE.put(CUCC_SECOND_CONFIRM_BUY_RING, DEFAULT_CUCC_SECOND_CONFIRM_BUY_RING);
            CONFIG_CACHE.put(CUCC_SECOND_CONFIRM_URL, DEFAULT_CUCC_SECOND_CONFIRM_URL);

            // Search and service domains; SERVICE_DOMAIN_SEARCH is also covered by the
            // ringdd.server.host override in getString.
            CONFIG_CACHE.put(SEARCH_DOMAIN, DEFAULT_SEARCH_DOMAIN);
            CONFIG_CACHE.put(SERVICE_DOMAIN_SEARCH, DEFAULT_SERVICE_DOMAIN_SEARCH);
            CONFIG_CACHE.put(SERVICE_DOMAIN_SMS, DEFAULT_SERVICE_DOMAIN_SMS);

            // Child app defaults, including the pattern list and the empty popup lists.
            CONFIG_CACHE.put(CHILD_APP_ENABLE, DEFAULT_CHILD_APP_ENABLE);
            CONFIG_CACHE.put(CHILD_APP_LIST, DEFAULT_CHILD_APP_LIST);
            CONFIG_CACHE.put(CHILD_APP_TITLE, DEFAULT_CHILD_APP_TITLE);
            CONFIG_CACHE.put(CHILD_APP_URL, DEFAULT_CHILD_APP_URL);
            CONFIG_CACHE.put(CHILD_APP_POPUP_LIST, DEFAULT_CHILD_APP_POPUP_LIST);
            CONFIG_CACHE.put(CHILD_APP_POPUP_LIST2, DEFAULT_CHILD_APP_POPUP_LIST2);
            CONFIG_CACHE.put(CHILD_APP_DOWN_URL, DEFAULT_CHILD_APP_DOWN_URL);
            CONFIG_CACHE.put(CHILD_APP_USE_SHORTNAME, DEFAULT_CHILD_APP_USE_SHORTNAME);
            CONFIG_CACHE.put(CHILD_APP_FREEAD_DIALOG, DEFAULT_CHILD_APP_FREEAD_DIALOG);
            CONFIG_CACHE.put(CHILD_APP_FREEAD_DIALOG_TITLE, DEFAULT_CHILD_APP_FREEAD_DIALOG_TITLE);


            // Flags and titles seeded before any item is parsed.
            CONFIG_CACHE.put(TOUTIAO_ENABLE, DEFAULT_TOUTIAO_ENABLE);
            CONFIG_CACHE.put(TOUTIAO_SEARCH_ENABLE, DEFAULT_TOUTIAO_SEARCH_ENABLE);
            CONFIG_CACHE.put(TOUTIAO_TITLE, DEFAULT_TOUTIAO_TITLE);
            CONFIG_CACHE.put(TOUTIAO_VIDEO_FIRST, DEFAULT_TOUTIAO_VIDEO_FIRST);
            CONFIG_CACHE.put(TOUTIAO_RING_VKEY, DEFAULT_TOUTIAO_RING_VKEY);
            CONFIG_CACHE.put(TOUTIAO_VIDEO_TYPE, DEFAULT_TOUTIAO_VIDEO_TYPE);

            // Album and video defaults; the numeric limits are text read through getInt.
            CONFIG_CACHE.put(ALBUM_UPLOAD_ENABLE, DEFAULT_ALBUM_UPLOAD_ENABLE);
            CONFIG_CACHE.put(ALBUM_UPLOAD_DURATION_LIMIT, DEFAULT_ALBUM_UPLOAD_DURATION_LIMIT);
            CONFIG_CACHE.put(ALBUM_UPLOAD_FANS_LIMIT, DEFAULT_ALBUM_UPLOAD_FANS_LIMIT);
            CONFIG_CACHE.put(ALBUM_UPLOAD_UNLOGIN_ENABLE, DEFAULT_ALBUM_UPLOAD_UNLOGIN_ENABLE);
            CONFIG_CACHE.put(ALBUM_UPLOAD_SIZE_LIMIT, DEFAULT_ALBUM_UPLOAD_SIZE_LIMIT);
            CONFIG_CACHE.put(VIDEO_PACKAGE, DEFAULT_VIDEO_PACKAGE);
            CONFIG_CACHE.put(VIDEO_PATH, DEFAULT_VIDEO_PATH);
            CONFIG_CACHE.put(VIDEO_ENABLE, DEFAULT_VIDEO_ENABLE);
            CONFIG_CACHE.put(VIDEO_SHARE_ENABLE, DEFAULT_VIDEO_SHARE_ENABLE);
            CONFIG_CACHE.put(VIDEO_UNLOGIN_UPLOAD, DEFAULT_VIDEO_UNLOGIN_UPLOAD);
            CONFIG_CACHE.put(VIDEO_POPUP_PLAY, DEFAULT_VIDEO_POPUP_PLAY);
            CONFIG_CACHE.put(VIDEO_NAVI_TITLE, DEFAULT_VIDEO_NAVI_TITLE);
            CONFIG_CACHE.put(VIDEO_RELATE, DEFAULT_VIDEO_RELATE);
            CONFIG_CACHE.put(VIDEO_WATCH_FILTER, DEFAULT_VIDEO_WATCH_FILTER);
            CONFIG_CACHE.put(VIDEO_DUPLICATE_FILTER, DEFAULT_VIDEO_DUPLICATE_FILTER);
            CONFIG_CACHE.put(CALL_SHOW_DOWN_URL, DEFAULT_CALL_SHOW_DOWN_URL);
            CONFIG_CACHE.put(CALL_SHOW_TITLE, DEFAULT_CALL_SHOW_TITLE);
            CONFIG_CACHE.put(CALL_SHOW_TITLE_ID, DEFAULT_CALL_SHOW_TITLE_ID);

            // Reward counts and flags; both enable flags start true.
            CONFIG_CACHE.put(REWARD_AD_VIDEO_DOWN_INITIAL, DEFAULT_REWARD_AD_VIDEO_DOWN_INITIAL);
            CONFIG_CACHE.put(REWARD_AD_VIDEO_DOWN_SKIP, DEFAULT_REWARD_AD_VIDEO_DOWN_SKIP);
            CONFIG_CACHE.put(REWARD_AD_DOWN_INITIAL, DEFAULT_REWARD_AD_DOWN_INITIAL);
            CONFIG_CACHE.put(REWARD_AD_DOWN_SKIP, DEFAULT_REWARD_AD_DOWN_SKIP);
            CONFIG_CACHE.put(REWARD_AD_DOWN_ENABLE, DEFAULT_REWARD_AD_DOWN_ENABLE);
            CONFIG_CACHE.put(REWARD_AD_VIDEO_DOWN_ENABLE, DEFAULT_REWARD_AD_VIDEO_DOWN_ENABLE);

            // Draw ad position, gap and count defaults, all numeric strings.
            CONFIG_CACHE.put(DRAW_AD_VIDEO_ENABLE, DEFAULT_DRAW_AD_VIDEO_ENABLE);
            CONFIG_CACHE.put(DRAW_AD_VIDEO_START_POS, DEFAULT_DRAW_AD_VIDEO_START_POS);
            CONFIG_CACHE.put(DRAW_AD_VIDEO_GAP, DEFAULT_DRAW_AD_VIDEO_GAP);
            CONFIG_CACHE.put(DRAW_AD_VIDEO_COUNT, DEFAULT_DRAW_AD_VIDEO_COUNT);

            // Ad ids are opaque strings stored and returned unchanged; empty defaults such as
            // TT_AD2_PLAY_FEED_ID make getString return an empty string for them.
            CONFIG_CACHE.put(TT_AD2_APP_ID, DEFAULT_TT_AD2_APP_ID);
            CONFIG_CACHE.put(TT_AD2_FEED_AD_ID, DEFAULT_TT_AD2_FEED_AD_ID);
            CONFIG_CACHE.put(TT_AD2_PLAY_FEED_ID, DEFAULT_TT_AD2_PLAY_FEED_ID);
            CONFIG_CACHE.put(TT_AD2_COMMENT_FEED_AD_ID, DEFAULT_TT_AD2_COMMENT_FEED_AD_ID);
            CONFIG_CACHE.put(TT_AD2_VIDEO_DRAW_AD_ID, DEFAULT_TT_AD2_VIDEO_DRAW_AD_ID);
            CONFIG_CACHE.put(TT_AD2_DOWN_REWARD_ID, DEFAULT_TT_AD2_DOWN_REWARD_ID);
            CONFIG_CACHE.put(TT_AD2_VIDEO_DOWN_REWARD_ID, DEFAULT_TT_AD2_VIDEO_DOWN_REWARD_ID);
            CONFIG_CACHE.put(TT_AD2_SPLASH_ID, DEFAULT_TT_AD2_SPLASH_ID);
            CONFIG_CACHE.put(TT_AD2_QUIT_ID, DEFAULT_TT_AD2_QUIT_ID);
            CONFIG_CACHE.put(TT_AD2_SMALL_VIDEO_ID, DEFAULT_TT_AD2_SMALL_VIDEO_ID);
            CONFIG_CACHE.put(TT_AD2_SPLASH_TIMER, DEFAULT_TT_AD2_SPLASH_TIMER);
            CONFIG_CACHE.put(TT_AD2_REQ_COUNT, DEFAULT_TT_AD2_REQ_COUNT);
            CONFIG_CACHE.put(TT_AD2_PLUGIN_ID, DEFAULT_TT_AD2_PLUGIN_ID);
            CONFIG_CACHE.put(TT_AD2_PLUGIN_NEW_ID, DEFAULT_TT_AD2_PLUGIN_NEW_ID);
            CONFIG_CACHE.put(TT_AD2_PLUSPL_ID, DEFAULT_TT_AD2_PLUSPL_ID);
            CONFIG_CACHE.put(TT_AD2_PLUSPL_NEW_ID, DEFAULT_TT_AD2_PLUSPL_NEW_ID);


            // Ad ids for the GDT_AD2 group, seeded for every key the parser can write.
            CONFIG_CACHE.put(GDT_AD2_APP_ID, DEFAULT_GDT_AD2_APP_ID);
            CONFIG_CACHE.put(GDT_AD2_FEED_AD_ID, DEFAULT_GDT_AD2_FEED_AD_ID);
            CONFIG_CACHE.put(GDT_AD2_COMMENT_FEED_AD_ID, DEFAULT_GDT_AD2_COMMENT_FEED_AD_ID);
            CONFIG_CACHE.put(GDT_AD2_TOUTIAO_FEED_AD_ID, DEFAULT_GDT_AD2_TOUTIAO_FEED_AD_ID);
            CONFIG_CACHE.put(GDT_AD2_QUIT_AD_ID, DEFAULT_GDT_AD2_QUIT_AD_ID);
            CONFIG_CACHE.put(GDT_AD2_SPLASH_AD_ID, DEFAULT_GDT_AD2_SPLASH_AD_ID);
            CONFIG_CACHE.put(GDT_AD2_SPLASH_FEED_AD_ID, DEFAULT_GDT_AD2_SPLASH_FEED_AD_ID);
            CONFIG_CACHE.put(GDT_AD2_PLUGIN_AD_ID, DEFAULT_GDT_AD2_PLUGIN_AD_ID);
            CONFIG_CACHE.put(GDT_AD2_PLUSPL_AD_ID, DEFAULT_GDT_AD2_PLUSPL_AD_ID);


            // Each _DUOMOB id has its own default, which differs from the plain key's default; the
            // parser only uses it when the attribute is empty.
            CONFIG_CACHE.put(BAIDU_AD_APP_ID, DEFAULT_BAIDU_AD_APP_ID);
            CONFIG_CACHE.put(BAIDU_AD_FEED_AD_ID, DEFAULT_BAIDU_AD_FEED_AD_ID);
            CONFIG_CACHE.put(BAIDU_AD_FAVORITE_FEED_AD_ID, DEFAULT_BAIDU_AD_FAVORITE_FEED_AD_ID);
            CONFIG_CACHE.put(BAIDU_AD_COMMENT_FEED_AD_ID, DEFAULT_BAIDU_AD_COMMENT_FEED_AD_ID);
            CONFIG_CACHE.put(BAIDU_AD_TOUTIAO_FEED_AD_ID, DEFAULT_BAIDU_AD_TOUTIAO_FEED_AD_ID);
            CONFIG_CACHE.put(BAIDU_AD_QUIT_AD_ID, DEFAULT_BAIDU_AD_QUIT_AD_ID);
            CONFIG_CACHE.put(BAIDU_AD_SPLASH_AD_ID, DEFAULT_BAIDU_AD_SPLASH_AD_ID);
            CONFIG_CACHE.put(BAIDU_AD_FEED_AD_ID_DUOMOB, DEFAULT_BAIDU_AD_FEED_AD_ID_DUOMOB);
            CONFIG_CACHE.put(BAIDU_AD_QUIT_AD_ID_DUOMOB, DEFAULT_BAIDU_AD_QUIT_AD_ID_DUOMOB);
            CONFIG_CACHE.put(BAIDU_AD_SPLASH_AD_ID_DUOMOB, DEFAULT_BAIDU_AD_SPLASH_AD_ID_DUOMOB);

            // Single flag seeded as true.
            CONFIG_CACHE.put(RINGTONE_SET_NEW_METHOD, DEFAULT_RINGTONE_SET_NEW_METHOD);

            // Common settings; several defaults here are private constants, so this is the only
            // route by which their values reach callers.
            CONFIG_CACHE.put(COMMON_SERVICE_QQ, DEFAULT_COMMON_SERVICE_QQ);
            CONFIG_CACHE.put(COMMON_AD_STRATEGY, DEFAULT_COMMON_AD_STRATEGY);
            CONFIG_CACHE.put(COMMON_RING_COUNT, DEFAULT_COMMON_RING_COUNT);
            CONFIG_CACHE.put(COMMON_LIMIT_AD_CLICK, DEFAULT_COMMON_LIMIT_AD_CLICK);
            CONFIG_CACHE.put(COMMON_DOWNLOAD_DIRECT, DEFAULT_COMMON_DOWNLOAD_DIRECT);
            CONFIG_CACHE.put(COMMON_MUSICIAN_LINK, DEFAULT_COMMON_MUSICIAN_LINK);
            CONFIG_CACHE.put(COMMON_FEED_CLOSE, DEFAULT_COMMON_FEED_CLOSE);
            CONFIG_CACHE.put(COMMON_JUDGE_TIME, DEFAULT_COMMON_JUDGE_TIME);

            CONFIG_CACHE.put(TAOBAO_ENABLE, DEFAULT_TAOBAO_ENABLE);

            // Defaults for the PDD group, including its colour string and package name.
            CONFIG_CACHE.put(PDD_ENABLE, DEFAULT_PDD_ENABLE);
            CONFIG_CACHE.put(PDD_URL, DEFAULT_PDD_URL);
            CONFIG_CACHE.put(PDD_TITLE, DEFAULT_PDD_TITLE);
            CONFIG_CACHE.put(PDD_ICON_URL, DEFAULT_PDD_ICON_URL);
            CONFIG_CACHE.put(PDD_HEADER_BKG, DEFAULT_PDD_HEADER_BKG);
            CONFIG_CACHE.put(PDD_PACKAGE, DEFAULT_PDD_PACKAGE);

            // Only the first flag of the WX_APP group is seeded; the link, title, path and user
            // keys stay absent until parsed.
            CONFIG_CACHE.put(WX_APP_FIRST, DEFAULT_WX_APP_FIRST);

            // Permission defaults: tip count 0 and the splash flag on.
            CONFIG_CACHE.put(PERMISSION_CFG_TIP_COUNT, DEFAULT_PERMISSION_CFG_TIP_COUNT);
            CONFIG_CACHE.put(PERMISSION_CFG_SPLASH_ENABLE, DEFAULT_PERMISSION_CFG_SPLASH_ENABLE);

            // Small video defaults; type and style are names compared by callers, not by this
            // class.
            CONFIG_CACHE.put(SMALL_VIDEO_TYPE, DEFAULT_SMALL_VIDEO_TYPE);
            CONFIG_CACHE.put(SMALL_VIDEO_DY_STYLE, DEFAULT_SMALL_VIDEO_DY_STYLE);
            CONFIG_CACHE.put(SMALL_VIDEO_ENABLE, DEFAULT_SMALL_VIDEO_ENABLE);

            // Ring list gaps and start positions are numeric strings read through getInt.
            CONFIG_CACHE.put(RING_PLAY_HISTORY_JUMP, DEFAULT_RING_PLAY_HISTORY_JUMP);
            CONFIG_CACHE.put(RING_SHEET_RINGLIST_GAP, DEFAULT_RING_SHEET_RINGLIST_GAP);
            CONFIG_CACHE.put(RING_VIDEO_RINGLIST_GAP, DEFAULT_RING_VIDEO_RINGLIST_GAP);
            CONFIG_CACHE.put(RING_VIDEO_RINGLIST_START, DEFAULT_RING_VIDEO_RINGLIST_START);

            // Seeded with an empty string, so the key counts as present: getInt on it passes that
            // empty text to ValueUtils.parseInt rather than returning def directly.
            CONFIG_CACHE.put(VIDEO_COLUMN_AB_NUMBER, DEFAULT_VIDEO_COLUMN_AB_NUMBER);

            CONFIG_CACHE.put(COLLECT_INTERVAL_TIME, DEFAULT_COLLECT_INTERVAL_TIME);

            // Replaces the ad source list with the built-in entries in the same locked step as the
            // key defaults.
            setDefaultAdSources();
            Logger.debug(SERVER_CONFIG_TAG,"load default config");
        }
    }

    /**
     * Builds the two built-in sources in a local list and assigns the field only once both are in,
     * so adSources never points at a partly built list. Orders 0 and 1 already match the ascending
     * sort that loadCacheConfig applies.
     */
    private void setDefaultAdSources() {
        ArrayList<AdSource> tmpAdSources = new ArrayList<>();
        tmpAdSources.add(new AdSource(0, "3000", AdPlatform.BAIDU));
        tmpAdSources.add(new AdSource(1, "60", AdPlatform.TENCENT));
        adSources = tmpAdSources;
    }

    /**
     * Compares now with the stored time of the last successful download. Example: stored 1,000,000
     * and now 1,700,000 give 700,000 ms, above the 600,000 ms (ten-minute) limit, so the cache is
     * expired. A stored 0 means no download has succeeded and also counts as expired. A clock set
     * backwards gives a negative duration, which counts as fresh.
     */
    private boolean isCacheExpired() {
        long updateConfigTime = PrefsUtils.getLongPref(RingDDApp.getAppContext(), UPDATE_CONFIG_TIME, 0L);
        long curTime = System.currentTimeMillis();
        if (updateConfigTime != 0) {
            long duration = curTime - updateConfigTime;
            Logger.debug(SERVER_CONFIG_TAG,"cache time duration:" + duration);
            // The test is strictly greater, so a duration of exactly 600,000 ms still counts as
            // fresh.
            if (duration > 600000) {
                // 缓存过期
                Logger.debug(SERVER_CONFIG_TAG,"cache out of data, download new data");
                return true;
            } else {
                return false;
            }
        } else {
            // No recorded download: report expired so loadServerConfig starts one even if a local
            // file parsed.
            return true;
        }
    }

    /**
     * 从缓存中获取配置，如果缓存不存在或者读取缓存失败，返回false 否则，返回true
     */
    private boolean loadCacheConfig() {
        // A missing file returns false before the lock is taken, leaving adSources and every map
        // value as they were.
        if (!FileUtils2.isFileExist(DEFAULT_CONFIG_PATH)) {
            return false;
        }
        Logger.debug(SERVER_CONFIG_TAG,"load cache config");

        // Everything below runs under the map lock, so a getter on another thread waits until the
        // whole file has been applied or the load has failed.
        synchronized (CONFIG_CACHE) {
            // The list is reset before parsing; a parse that fails afterwards leaves it empty
            // rather than restoring the previous sources.
            adSources = new ArrayList<>();
            try {
                // The settings below turn off external general and parameter entities, external
                // DTD loading, XInclude and entity expansion, so the parser does not fetch
                // resources the file refers to. Each feature goes through setParserFeature, which
                // logs and continues when a parser lacks it.
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                setParserFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
                setParserFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
                setParserFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The stream is closed in finally, so the file handle is released even when parse
                // throws; the exception then reaches the catches below and the method returns
                // false.
                FileInputStream configStream = new FileInputStream(
                        DEFAULT_CONFIG_PATH);
                Document dom;
                try {
                    dom = builder.parse(configStream);
                } finally {
                    configStream.close();
                }
                // A document without a root element ends the load with false; the defaults seeded
                // earlier stay in the map.
                Element root = dom.getDocumentElement();
                if (root == null) {
                    Logger.error(SERVER_CONFIG_TAG,"getDocumentElement return null");
                    return false;
                }
                // getElementsByTagName returns every descendant named item in document order, at
                // any depth, so an item element nested inside another is visited as well.
                NodeList items = root.getElementsByTagName("item");

                // Each item is dispatched on its name attribute, compared ignoring case. The first
                // matching branch wins and an unrecognized name is skipped. Two items with the
                // same name both run, so the later one's values overwrite the earlier.
                for (int i = 0; i < items.getLength(); i++) {
                    Node item = items.item(i);
                    NamedNodeMap attrs = item.getAttributes();

                    // Within a branch, an attribute that comes back as an empty string is replaced
                    // by its DEFAULT_ constant before storing. So an item present but missing an
                    // attribute resets that key to its default, while an item absent from the file
                    // leaves its keys at their current values.
                    String strName = CommonUtils.getStringAttr(attrs, "name");
                    if (strName.equalsIgnoreCase("update")) {
                        // Update values are stored with no fallback, so an empty ver is stored as
                        // an empty UPDATE_VERSION.
                        String str = CommonUtils.getStringAttr(attrs, "ver");
                        CONFIG_CACHE.put(UPDATE_VERSION, str);
                        str = CommonUtils.getStringAttr(attrs, "url");
                        CONFIG_CACHE.put(UPDATE_URL, str);
                        str = CommonUtils.getStringAttr(attrs, "type");
                        CONFIG_CACHE.put(UPDATE_TYPE, str);
                    }
                    else if (strName.equalsIgnoreCase("ad")) {
                        // Attribute and key names differ here: cancel_enable fills
                        // AD_CANCEL_DOWNLOAD and switch_time fills AD_SWITCH_TIME.
                        String str = CommonUtils.getStringAttr(attrs,
                                "cancel_enable");
                        CONFIG_CACHE.put(AD_CANCEL_DOWNLOAD, str.equals("") ? DEFAULT_AD_CANCEL_DOWNLOAD : str);
                        str = CommonUtils.getStringAttr(attrs, "switch_time");
                        CONFIG_CACHE.put(AD_SWITCH_TIME, str.equals("") ? DEFAULT_AD_SWITCH_TIME : str);
                        str = CommonUtils.getStringAttr(attrs,
                                "install_immediately");
                        CONFIG_CACHE.put(AD_INSTALL_IMMEDIATELY, str.equals("") ? DEFAULT_AD_INSTALL_IMMEDIATELY : str);
                    }
                    else if (strName.equalsIgnoreCase("ad_wall")) {
                        // The ad_wall item carries two keys: default and news_ad_enable.
                        String str = CommonUtils.getStringAttr(attrs, "default");
                        CONFIG_CACHE.put(AD_WALL_DEFAULT, str.equals("") ? DEFAULT_AD_WALL_DEFAULT : str);
                        str = CommonUtils.getStringAttr(attrs, "news_ad_enable");
                        CONFIG_CACHE.put(AD_WALL_NEWS_AD_ENABLE, str.equals("") ? DEFAULT_AD_WALL_NEWS_AD_ENABLE : str);

                    }
                    else if (strName.equalsIgnoreCase(GAME_URL1)) {
                        // GAME_URL1's default is an empty string, so an empty url stores an empty
                        // value either way.
                        String url = CommonUtils.getStringAttr(attrs, "url");
                        CONFIG_CACHE.put(GAME_URL1, url.equals("") ? DEFAULT_GAME_URL1 : url);

                    }
                    else if (strName.equalsIgnoreCase(TAOBAO_WALL_V2)) {
                        String str = CommonUtils.getStringAttr(attrs, "type");
                        CONFIG_CACHE.put(TAOBAO_WALL_TYPE, str.equals("") ? DEFAULT_TAOBAO_WALL_TYPE : str);

                    }
                    else if (strName.equalsIgnoreCase(BCS_DOMAIN_NAME)) {
                        // value is the single attribute read for this item.
                        String newStr = CommonUtils.getStringAttr(attrs, "value");
                        CONFIG_CACHE.put(BCS_DOMAIN_NAME, newStr.equals("") ? DEFAULT_BCS_DOMAIN_NAME : newStr);
                    }
                    else if (strName.equalsIgnoreCase(MI_PUSH)) {
                        // Only the enable attribute of the push item is read.
                        String pushString = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(MI_PUSH_ENABLE, pushString.equals("") ? DEFAULT_MI_PUSH_ENABLE : pushString);
                    }
                    else if (strName.equalsIgnoreCase(ADTURBO)) {
                        // Whatever form the enable attribute uses, 1 or true, is stored unchanged;
                        // the reader decides how to interpret it.
                        String adturboString = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(ADTURBO_ENABLE, adturboString.equals("") ? DEFAULT_ADTURBO_ENABLE : adturboString);
                    }
                    else if(strName.equalsIgnoreCase(CTCC)) {
                        // Four flags and one name are read from this one item, each with its own
                        // fallback.
                        String enableStr = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(CTCC_ENABLE, enableStr.equals("") ? DEFAULT_CTCC_ENABLE : enableStr);

                        String ctfreeStr = CommonUtils.getStringAttr(attrs, "ctfree");
                        CONFIG_CACHE.put(CTCC_FREE, ctfreeStr.equals("") ? DEFAULT_CTCC_FREE : ctfreeStr);

                        String packageNameStr = CommonUtils.getStringAttr(attrs, "package_name");
                        CONFIG_CACHE.put(CTCC_PACKAGE_NAME, packageNameStr.equals("") ? DEFAULT_CTCC_PACKAGE_NAME : packageNameStr);

                        String empSdkStr = CommonUtils.getStringAttr(attrs, "emp_sdk");
                        CONFIG_CACHE.put(CTCC_EMP_SDK, empSdkStr.equals("") ? DEFAULT_CTCC_EMP_SDK : empSdkStr);
                    }
                    else if(strName.equalsIgnoreCase(SHARE)){
                        // Each share attribute maps to one key; comment_url fills SHARE_COMMENT
                        // and set_title fills SHARE_SET_RING_TITLE.
                        String str = CommonUtils.getStringAttr(attrs, "url");
                        CONFIG_CACHE.put(SHARE_URL, str.equals("") ? DEFAULT_SHARE_URL : str);
                        str = CommonUtils.getStringAttr(attrs, "video_url");
                        CONFIG_CACHE.put(SHARE_VIDEO_URL, str.equals("") ? DEFAULT_SHARE_VIDEO_URL : str);
                        str = CommonUtils.getStringAttr(attrs, "charge_url");
                        CONFIG_CACHE.put(SHARE_CHARGE_URL, str.equals("") ? DEFAULT_SHARE_CHARGE_URL : str);
                        str = CommonUtils.getStringAttr(attrs, "comment_url");
                        CONFIG_CACHE.put(SHARE_COMMENT, str.equals("") ? DEFAULT_SHARE_COMMENT : str);
                        str = CommonUtils.getStringAttr(attrs, "set_title");
                        CONFIG_CACHE.put(SHARE_SET_RING_TITLE, str.equals("") ? DEFAULT_SHARE_SET_RING_TITLE : str);
                        str = CommonUtils.getStringAttr(attrs, "ringtone_desc");
                        CONFIG_CACHE.put(SHARE_RINGTONE_DESC, str.equals("") ? DEFAULT_SHARE_RINGTONE_DESC : str);
                        str = CommonUtils.getStringAttr(attrs, "alarm_desc");
                        CONFIG_CACHE.put(SHARE_ALARM_DESC, str.equals("") ? DEFAULT_SHARE_ALARM_DESC : str);
                        str = CommonUtils.getStringAttr(attrs, "message_desc");
                        CONFIG_CACHE.put(SHARE_MESSAGE_DESC, str.equals("") ? DEFAULT_SHARE_MESSAGE_DESC : str);
                        str = CommonUtils.getStringAttr(attrs, "cailing_desc");
                        CONFIG_CACHE.put(SHARE_CAILING_DESC, str.equals("") ? DEFAULT_SHARE_CAILING_DESC : str);
                        str = CommonUtils.getStringAttr(attrs, "callshow_desc");
                        CONFIG_CACHE.put(SHARE_CALLSHOW_DESC, str.equals("") ? DEFAULT_SHARE_CALLSHOW_DESC : str);
                        str = CommonUtils.getStringAttr(attrs, "wallpaper_desc");
                        CONFIG_CACHE.put(SHARE_WALLPAPER_DESC, str.equals("") ? DEFAULT_SHARE_WALLPAPER_DESC : str);
                        str = CommonUtils.getStringAttr(attrs, "charge_desc");
                        CONFIG_CACHE.put(SHARE_CHARGE_DESC, str.equals("") ? DEFAULT_SHARE_CHARGE_DESC : str);
                    }
                    else if(strName.equalsIgnoreCase(FEED_AD_V3)) {
                        // Every attribute of this item maps to one key, with names that differ in
                        // places: play_feed_enable to FEED_AD_V3_PLAY_AD_ENABLE, use_cache to
                        // FEED_AD_V3_USER_CACHE, fling to FEED_AD_V3_FLING_CONTROL and amp to
                        // FEED_AD_V3_TIME_AMP.
                        String type = CommonUtils.getStringAttr(attrs, "type");
                        CONFIG_CACHE.put(FEED_AD_V3_TYPE, type.equals("") ? DEFAULT_FEED_AD_V3_TYPE : type);
                        String enable = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(FEED_AD_V3_ENABLE, enable.equals("") ? DEFAULT_FEED_AD_V3_ENABLE : enable);
                        String playFeedEnable = CommonUtils.getStringAttr(attrs, "play_feed_enable");
                        CONFIG_CACHE.put(FEED_AD_V3_PLAY_AD_ENABLE, playFeedEnable.equals("") ? DEFAULT_FEED_AD_V3_PLAY_AD_ENABLE : playFeedEnable);
                        String playAdInterval = CommonUtils.getStringAttr(attrs, "play_feed_interval");
                        CONFIG_CACHE.put(FEED_AD_V3_PLAY_AD_INTERVAL, playAdInterval.equals("") ? DEFAULT_FEED_AD_V3_PLAY_AD_INTERVAL : playAdInterval);
                        String str = CommonUtils.getStringAttr(attrs, "gap");
                        CONFIG_CACHE.put(FEED_AD_V3_GAP, str.equals("") ? DEFAULT_FEED_AD_V3_GAP : str);
                        str = CommonUtils.getStringAttr(attrs, "start_pos");
                        CONFIG_CACHE.put(FEED_AD_V3_START_POS, str.equals("") ? DEFAULT_FEED_AD_V3_START_POS : str);
                        str = CommonUtils.getStringAttr(attrs, "use_cache");
                        CONFIG_CACHE.put(FEED_AD_V3_USER_CACHE, str.equals("") ? DEFAULT_FEED_AD_V3_USER_CACHE : str);
                        str = CommonUtils.getStringAttr(attrs, "cache_size");
                        CONFIG_CACHE.put(FEED_AD_V3_CACHE_SIZE, str.equals("") ? DEFAULT_FEED_AD_V3_CACHE_SIZE : str);
                        str = CommonUtils.getStringAttr(attrs, "query_duration");
                        CONFIG_CACHE.put(FEED_AD_V3_QUERY_DURATION, str.equals("") ? DEFAULT_FEED_AD_V3_QUERY_DURATION : str);

                        str = CommonUtils.getStringAttr(attrs, "fling");
                        CONFIG_CACHE.put(FEED_AD_V3_FLING_CONTROL, str.equals("") ? DEFAULT_FEED_AD_V3_FLING_CONTROL : str);
                        str = CommonUtils.getStringAttr(attrs, "err_time");
                        CONFIG_CACHE.put(FEED_AD_V3_ERROR_TIME, str.equals("") ? DEFAULT_FEED_AD_V3_ERROR_TIME : str);
                        str = CommonUtils.getStringAttr(attrs, "err_gap");
                        CONFIG_CACHE.put(FEED_AD_V3_ERROR_GAP, str.equals("") ? DEFAULT_FEED_AD_V3_ERROR_GAP : str);
                        str = CommonUtils.getStringAttr(attrs, "amp");
                        CONFIG_CACHE.put(FEED_AD_V3_TIME_AMP, str.equals("") ? DEFAULT_FEED_AD_V3_TIME_AMP : str);

                        str = CommonUtils.getStringAttr(attrs, "channel");
                        CONFIG_CACHE.put(FEED_AD_V3_CHANNEL, str.equals("") ? DEFAULT_FEED_AD_V3_CHANNEL : str);
                        str = CommonUtils.getStringAttr(attrs, "show_limit");
                        CONFIG_CACHE.put(FEED_AD_V3_SHOW_LIMIT, str.equals("") ? DEFAULT_FEED_AD_V3_SHOW_LIMIT : str);

                        // The baidu, gdt and toutiao attributes fill the PERCENT keys; this branch
                        // is the only place in the class that writes them, falling back to 1, 1
                        // and 0.
                        str = CommonUtils.getStringAttr(attrs, "baidu");
                        CONFIG_CACHE.put(FEED_AD_V3_PERCENT_BAIDU, str.equals("") ? DEFAULT_FEED_AD_V3_PERCENT_BAIDU : str);
                        str = CommonUtils.getStringAttr(attrs, "gdt");
                        CONFIG_CACHE.put(FEED_AD_V3_PERCENT_GDT, str.equals("") ? DEFAULT_FEED_AD_V3_PERCENT_GDT : str);
                        str = CommonUtils.getStringAttr(attrs, "toutiao");
                        CONFIG_CACHE.put(FEED_AD_V3_PERCENT_TOUTIAO, str.equals("") ? DEFAULT_FEED_AD_V3_PERCENT_TOUTIAO : str);
                        str = CommonUtils.getStringAttr(attrs, "fav_enable");
                        CONFIG_CACHE.put(FEED_AD_V3_FAVORITE_ENABLE, str.equals("") ? DEFAULT_FEED_AD_V3_FAVORITE_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "comment_enable");
                        CONFIG_CACHE.put(FEED_AD_V3_COMMENT_ENABLE, str.equals("") ? DEFAULT_FEED_AD_V3_COMMENT_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "aichang_enable");
                        CONFIG_CACHE.put(FEED_AD_V3_AICHANG_ENABLE, str.equals("") ? DEFAULT_FEED_AD_V3_AICHANG_ENABLE : str);
                        // toutiao_enable is distinct from the toutiao attribute read just above:
                        // one is a flag, the other a percent value.
                        str = CommonUtils.getStringAttr(attrs, "toutiao_enable");
                        CONFIG_CACHE.put(FEED_AD_V3_TOUTIAO_ENABLE, str.equals("") ? DEFAULT_FEED_AD_V3_TOUTIAO_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "down_enable");
                        CONFIG_CACHE.put(FEED_AD_V3_DOWNLOAD_ENABLE, str.equals("") ? DEFAULT_FEED_AD_V3_DOWNLOAD_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "capacity_baidu");
                        CONFIG_CACHE.put(FEED_AD_V3_CAPACITY_BAIDU, str.equals("") ? DEFAULT_FEED_AD_V3_CAPACITY_BAIDU : str);
                        str = CommonUtils.getStringAttr(attrs, "capacity_gdt");
                        CONFIG_CACHE.put(FEED_AD_V3_CAPACITY_GDT, str.equals("") ? DEFAULT_FEED_AD_V3_CAPACITY_GDT : str);
                        str = CommonUtils.getStringAttr(attrs, "show_limit_gdt");
                        CONFIG_CACHE.put(FEED_AD_V3_SHOW_LIMIT_GDT, str.equals("") ? DEFAULT_FEED_AD_V3_SHOW_LIMIT_GDT : str);
                        str = CommonUtils.getStringAttr(attrs, "capacity_toutiao");
                        CONFIG_CACHE.put(FEED_AD_V3_CAPACITY_TOUTIAO, str.equals("") ? DEFAULT_FEED_AD_V3_CAPACITY_TOUTIAO : str);
                        str = CommonUtils.getStringAttr(attrs, "comment_type");
                        CONFIG_CACHE.put(FEED_AD_V3_COMMENT_TYPE, str.equals("") ? DEFAULT_FEED_AD_V3_COMMENT_TYPE : str);
                        str = CommonUtils.getStringAttr(attrs, "capacity_comment");
                        CONFIG_CACHE.put(FEED_AD_V3_CAPACITY_COMMENT, str.equals("") ? DEFAULT_FEED_AD_V3_CAPACITY_COMMENT : str);
                        str = CommonUtils.getStringAttr(attrs, "baidu_opensettings");
                        CONFIG_CACHE.put(FEED_AD_V3_BAIDU_OPENSETTINGS, str.equals("") ? DEFAULT_FEED_AD_V3_BAIDU_OPENSETTINGS : str);
                    }
                    else if (strName.equalsIgnoreCase(DNS)) {
                        // DNS retry and timeout are stored as text; getInt or getLong converts
                        // them on read.
                        String str = CommonUtils.getStringAttr(attrs, "retry");
                        CONFIG_CACHE.put(DNS_RETRY, str.equals("") ? DEFAULT_DNS_RETRY :
                                str);
                        str = CommonUtils.getStringAttr(attrs, "timeout");
                        CONFIG_CACHE.put(DNS_TIMEOUT, str.equals("") ? DEFAULT_DNS_TIMEOUT
                                : str);
                        str = CommonUtils.getStringAttr(attrs, "value1");
                        CONFIG_CACHE.put(DNS_VALUE1, str.equals("") ? DEFAULT_DNS_VALUE1 : str);
                        str = CommonUtils.getStringAttr(attrs, "value2");
                        CONFIG_CACHE.put(DNS_VALUE2, str.equals("") ? DEFAULT_DNS_VALUE2 : str);
                        str = CommonUtils.getStringAttr(attrs, "check1");
                        CONFIG_CACHE.put(DNS_CHECK1, str.equals("") ? DEFAULT_DNS_CHECK1 : str);
                        str = CommonUtils.getStringAttr(attrs, "check2");
                        CONFIG_CACHE.put(DNS_CHECK2, str.equals("") ? DEFAULT_DNS_CHECK2 : str);
                        // The attribute duoduocheck fills DNS_MELNODEX_CHECK.
                        str = CommonUtils.getStringAttr(attrs, "duoduocheck");
                        CONFIG_CACHE.put(DNS_MELNODEX_CHECK, str.equals("") ? DEFAULT_DNS_MELNODEX_CHECK : str);
                        str = CommonUtils.getStringAttr(attrs, "switchcondition");
                        CONFIG_CACHE.put(DNS_SWITCHCONDITION, str.equals("") ? DEFAULT_DNS_SWITCHCONDITION : str);
                        // The attribute defaultfmt2 fills DNS_MEDIA_DEFAULT_FORMAT.
                        str = CommonUtils.getStringAttr(attrs, "defaultfmt2");
                        CONFIG_CACHE.put(DNS_MEDIA_DEFAULT_FORMAT, str.equals("") ? DEFAULT_DNS_MEDIA_DEFAULT_FORMAT : str);

                    }
                    else if (strName.equalsIgnoreCase(AD_DELAY)){
                        // The delay is stored as text; getInt or getLong converts it on read.
                        String delayTime = CommonUtils.getStringAttr(attrs, "time");
                        CONFIG_CACHE.put(AD_DELAY_TIME, delayTime.equals("") ? DEFAULT_AD_DELAY_TIME : delayTime);
                    }
                    else if (strName.equalsIgnoreCase(SPLASH_AD)){
                        // Splash attributes enable, type, over_time, silent_gap and show_tip map
                        // one to one onto the splash keys.
                        String str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(SPLASH_AD_ENABLE, str.equals("") ? DEFAULT_SPLASH_AD_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "type");
                        CONFIG_CACHE.put(SPLASH_AD_TYPE, str.equals("") ? DEFAULT_SPLASH_AD_TYPE : str);
                        str = CommonUtils.getStringAttr(attrs, "over_time");
                        CONFIG_CACHE.put(SPLASH_AD_OVER_TIME, str.equals("") ? DEFAULT_SPLASH_AD_OVER_TIME : str);
                        str = CommonUtils.getStringAttr(attrs, "silent_gap");
                        CONFIG_CACHE.put(SPLASH_AD_SILENT_GAP, str.equals("") ? DEFAULT_SPLASH_AD_SILENT_GAP : str);
                        str = CommonUtils.getStringAttr(attrs, "show_tip");
                        CONFIG_CACHE.put(SPLASH_AD_SHOW_TIP, str.equals("") ? DEFAULT_SPLASH_AD_SHOW_TIP : str);
                    }
                    else if (strName.equalsIgnoreCase(QUIT_AD)){
                        // The quit item has only enable and type.
                        String str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(QUIT_AD_ENABLE, str.equals("") ? DEFAULT_QUIT_AD_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "type");
                        CONFIG_CACHE.put(QUIT_AD_TYPE, str.equals("") ? DEFAULT_QUIT_AD_TYPE : str);
                    }
                    else if (strName.equalsIgnoreCase(PLUGIN_AD)){
                        // Plugin attributes map one to one onto the plugin keys; timing stays a
                        // pipe-separated string.
                        String str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(PLUGIN_AD_ENABLE, str.equals("") ? DEFAULT_PLUGIN_AD_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "type");
                        CONFIG_CACHE.put(PLUGIN_AD_TYPE, str.equals("") ? DEFAULT_PLUGIN_AD_TYPE : str);
                        str = CommonUtils.getStringAttr(attrs, "timing");
                        CONFIG_CACHE.put(PLUGIN_AD_TIMING, str.equals("") ? DEFAULT_PLUGIN_AD_TIMING : str);
                        str = CommonUtils.getStringAttr(attrs, "gdt");
                        CONFIG_CACHE.put(PLUGIN_AD_GDT, str.equals("") ? DEFAULT_PLUGIN_AD_GDT : str);
                        str = CommonUtils.getStringAttr(attrs, "tt");
                        CONFIG_CACHE.put(PLUGIN_AD_TT, str.equals("") ? DEFAULT_PLUGIN_AD_TT : str);
                        str = CommonUtils.getStringAttr(attrs, "tt_new");
                        CONFIG_CACHE.put(PLUGIN_AD_TT_NEW, str.equals("") ? DEFAULT_PLUGIN_AD_TT_NEW : str);
                        str = CommonUtils.getStringAttr(attrs, "limit");
                        CONFIG_CACHE.put(PLUGIN_AD_LIMIT, str.equals("") ? DEFAULT_PLUGIN_AD_LIMIT : str);
                        str = CommonUtils.getStringAttr(attrs, "interval");
                        CONFIG_CACHE.put(PLUGIN_AD_INTERVAL, str.equals("") ? DEFAULT_PLUGIN_AD_INTERVAL : str);
                    }
                    else if (strName.equalsIgnoreCase(PLUSPL_AD)){
                        // The first six pluspl attributes use the usual empty-string fallback.
                        String str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(PLUSPL_AD_ENABLE, str.equals("") ? DEFAULT_PLUSPL_AD_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "type");
                        CONFIG_CACHE.put(PLUSPL_AD_TYPE, str.equals("") ? DEFAULT_PLUSPL_AD_TYPE : str);
                        str = CommonUtils.getStringAttr(attrs, "gdt");
                        CONFIG_CACHE.put(PLUSPL_AD_GDT, str.equals("") ? DEFAULT_PLUSPL_AD_GDT : str);
                        str = CommonUtils.getStringAttr(attrs, "tt");
                        CONFIG_CACHE.put(PLUSPL_AD_TT, str.equals("") ? DEFAULT_PLUSPL_AD_TT : str);
                        str = CommonUtils.getStringAttr(attrs, "tt_new");
                        CONFIG_CACHE.put(PLUSPL_AD_TT_NEW, str.equals("") ? DEFAULT_PLUSPL_AD_TT_NEW : str);
                        str = CommonUtils.getStringAttr(attrs, "timing");
                        CONFIG_CACHE.put(PLUSPL_AD_TIMING, str.equals("") ? DEFAULT_PLUSPL_AD_TIMING : str);
                        // From here the default is passed to getStringAttrWithDefault instead, and
                        // the ternary stores the returned text unchanged, so an empty result is
                        // kept as an empty value rather than swapped for the DEFAULT_ constant.
                        str = CommonUtils.getStringAttrWithDefault(attrs, "mutex", DEFAULT_PLUSPL_AD_MUTEX);
                        CONFIG_CACHE.put(PLUSPL_AD_MUTEX, str.equals("") ? "" : str);
                        str = CommonUtils.getStringAttrWithDefault(attrs, "limit", DEFAULT_PLUSPL_AD_LIMIT);
                        CONFIG_CACHE.put(PLUSPL_AD_LIMIT, str.equals("") ? "" : str);
                        str = CommonUtils.getStringAttrWithDefault(attrs, "interval", DEFAULT_PLUSPL_AD_INTERVAL);
                        CONFIG_CACHE.put(PLUSPL_AD_INTERVAL, str.equals("") ? "" : str);
                    }
                    else if (strName.equalsIgnoreCase(NEW_VERSION)){
                        String str = CommonUtils.getStringAttr(attrs, "param");
                        CONFIG_CACHE.put(NEW_VERSION_PARAM, str.equals("") ? DEFAULT_NEW_VERSION_PARAM : str);
                    }
                    else if (strName.equalsIgnoreCase(DD_SERVER_IP)) {
                        // Domain, delay and three addresses come from one item; getString's
                        // system-property override applies to all of them except the delay.
                        String str = CommonUtils.getStringAttr(attrs, "domain");
                        CONFIG_CACHE.put(DD_SERVER_IP_DOMAIN, str.equals("") ? DEFAULT_DD_SERVER_IP_DOMAIN : str);
                        str = CommonUtils.getStringAttr(attrs, "delay");
                        CONFIG_CACHE.put(DD_SERVER_IP_DELAY, str.equals("") ? DEFAULT_DD_SERVER_IP_DELAY : str);
                        str = CommonUtils.getStringAttr(attrs, "ip1");
                        CONFIG_CACHE.put(DD_SERVER_IP_1, str.equals("") ? DEFAULT_DD_SERVER_IP_1 : str);
                        str = CommonUtils.getStringAttr(attrs, "ip2");
                        CONFIG_CACHE.put(DD_SERVER_IP_2, str.equals("") ? DEFAULT_DD_SERVER_IP_2 : str);
                        str = CommonUtils.getStringAttr(attrs, "ip3");
                        CONFIG_CACHE.put(DD_SERVER_IP_3, str.equals("") ? DEFAULT_DD_SERVER_IP_3 : str);
                    }
                    else if(strName.equalsIgnoreCase(NAVI_AD3)) {
                        // Enable, type and title come from the item's own attributes; its children
                        // are read next.
                        String str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(NAVI_AD_ENABLE, str.equals("") ? DEFAULT_NAVI_AD_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "type");
                        CONFIG_CACHE.put(NAVI_AD_TYPE, str.equals("") ? DEFAULT_NAVI_AD_TYPE : str);
                        str = CommonUtils.getStringAttr(attrs, "title");
                        CONFIG_CACHE.put(NAVI_AD_TITLE, str.equals("") ? DEFAULT_NAVI_AD_TITLE : str);

                        // The list is emptied on every navi_ad3 item, so an item with no element
                        // children leaves getNaviEntries falling back to naviEntries.
                        naviEntriesFromChildren.clear();
                        // getChildNodes includes text nodes such as the whitespace between tags;
                        // per DOM their getAttributes is null, which the check below uses to skip
                        // them.
                        NodeList actions = item.getChildNodes();
                        for (int j = 0; j < actions.getLength(); j++) {
                            Node action = actions.item(j);
                            NamedNodeMap actionAttr = action.getAttributes();
                            if (actionAttr == null) {
                                continue;
                            }
                            // Each element child becomes one entry in document order, even when
                            // both its name and url are empty.
                            NaviEntry entry = new NaviEntry();
                            entry.name = CommonUtils.getStringAttr(actionAttr, "name");
                            entry.url = CommonUtils.getStringAttr(actionAttr, "url");

                            naviEntriesFromChildren.add(entry);
                        }
                    }

                    else if (strName.equalsIgnoreCase(FEED_AD_LIST)) {
                        // The enable flag is read from enable_v1, not enable.
                        String str = CommonUtils.getStringAttr(attrs, "enable_v1");
                        CONFIG_CACHE.put(FEED_AD_LIST_ENABLE, str.equals("") ? DEFAULT_FEED_AD_LIST_ENABLE : str);

                        str = CommonUtils.getStringAttr(attrs, "err_time");
                        CONFIG_CACHE.put(FEED_AD_LIST_ERROR_TIMES, str.equals("") ? DEFAULT_FEED_AD_LIST_ERROR_TIMES : str);
                        str = CommonUtils.getStringAttr(attrs, "err_gap");
                        CONFIG_CACHE.put(FEED_AD_LIST_ERROR_GAP, str.equals("") ? DEFAULT_FEED_AD_LIST_ERROR_GAP : str);
                        str = CommonUtils.getStringAttr(attrs, "amp");
                        CONFIG_CACHE.put(FEED_AD_LIST_TIME_AMP, str.equals("") ? DEFAULT_FEED_AD_LIST_TIME_AMP : str);
                        str = CommonUtils.getStringAttr(attrs, "fling");
                        CONFIG_CACHE.put(FEED_AD_LIST_FLING_CONTROL, str.equals("") ? DEFAULT_FEED_AD_LIST_FLING_CONTROL : str);

                        // Old rules are cleared only when the item has at least one child node of
                        // any kind, whitespace included; a self-closed item keeps the rules from
                        // the previous parse.
                        NodeList actions = item.getChildNodes();
                        if (actions.getLength() > 0) {
                            feedAdConfigs.clear();
                        }

                        for (int j = 0; j < actions.getLength(); j++) {
                            Node action = actions.item(j);
                            NamedNodeMap attr = action.getAttributes();
                            if (attr == null) {
                                continue;
                            }

                            FeedAdConfig feedAdConfig = new FeedAdConfig();
                            String cmdStr = CommonUtils.getStringAttr(attr, "cmd");
                            try {
                                // split takes a regular expression, so the bar is escaped to split
                                // on the literal character. Example: feed|x|y|3|5|4 yields six
                                // fields: cmd feed, param1 x, param2 y, and the last three passed
                                // to ValueUtils.parseInt with 2, 2 and 4 as second arguments.
                                String[] fields = cmdStr.split("\\|");
                                // Fewer than six fields throws ArrayIndexOutOfBoundsException here
                                // or on a following line, caught below, so the whole rule is
                                // dropped. split also drops trailing empty fields: a|b|c|1|2|
                                // gives five fields and is dropped.
                                feedAdConfig.cmd = fields[0];
                                feedAdConfig.param1 = fields[1];
                                feedAdConfig.param2 = fields[2];
                                feedAdConfig.param3 = ValueUtils.parseInt(fields[3], 2);
                                feedAdConfig.param4 = ValueUtils.parseInt(fields[4], 2);
                                feedAdConfig.param5 = ValueUtils.parseInt(fields[5], 4);
                                // p, err_time, err_gap and amp are separate attributes of the same
                                // child, not parts of cmd.
                                String s = CommonUtils.getStringAttr(attr, "p");
                                feedAdConfig.rate = ValueUtils.parseFloat(s, 0.f);

                                s = CommonUtils.getStringAttr(attr, "err_time");
                                feedAdConfig.errTime = ValueUtils.parseInt(s, 0);

                                s = CommonUtils.getStringAttr(attr, "err_gap");
                                feedAdConfig.errGap = ValueUtils.parseInt(s, 0);

                                s = CommonUtils.getStringAttr(attr, "amp");
                                feedAdConfig.timeAmp = ValueUtils.parseFloat(s, 0.f);

                                // Added only after every field is read, so a failing rule never
                                // enters the list half filled.
                                feedAdConfigs.add(feedAdConfig);

                            } catch (Exception e) {
                                // The failure is printed and the loop moves to the next child; one
                                // bad rule does not fail the load.
                                e.printStackTrace();
                            }

                        }
                    }
                    else if (strName.equalsIgnoreCase(FEED_AD_SHOW_CONTROL)) {
                        // Only the fling attribute of this item is read.
                        String str = CommonUtils.getStringAttr(attrs, "fling");
                        CONFIG_CACHE.put(FEED_AD_SHOW_CONTROL_FLING, str.equals("") ? DEFAULT_FEED_AD_SHOW_CONTROL_FLING : str);
                    }
                    else if (strName.equalsIgnoreCase(APP_INSTALL)) {
                        // The mode is stored as text; callers compare it against their own values.
                        String str = CommonUtils.getStringAttr(attrs, "mode");
                        CONFIG_CACHE.put(APP_INSTALL_MODE, str.equals("") ? DEFAULT_APP_INSTALL_MODE : str);
                    }
                    else if (strName.equalsIgnoreCase(CMCC)) {
                        // Five carrier values come from one item; the month id is kept as an
                        // opaque string.
                        String newStr = CommonUtils.getStringAttr(attrs, "month_id");
                        CONFIG_CACHE.put(CMCC_MONTH_ID, newStr.equals("") ? DEFAULT_CMCC_MONTH_ID : newStr);
                        newStr = CommonUtils.getStringAttr(attrs, "web_url");
                        CONFIG_CACHE.put(CMCC_WEB_URL, newStr.equals("") ? DEFAULT_CMCC_WEB_URL : newStr);
                        newStr = CommonUtils.getStringAttr(attrs, "web_switch");
                        CONFIG_CACHE.put(CMCC_WEB_SWITCH, newStr.equals("") ? DEFAULT_CMCC_WEB_SWITCH : newStr);
                        newStr = CommonUtils.getStringAttr(attrs, "web_new_order_url");
                        CONFIG_CACHE.put(CMCC_WEB_NEW_ORDER_URL, newStr.equals("") ? DEFAULT_CMCC_WEB_NEW_ORDER_URL : newStr);
                        newStr = CommonUtils.getStringAttr(attrs, "ring_month_url");
                        CONFIG_CACHE.put(CMCC_RING_MONTH_URL, newStr.equals("") ? DEFAULT_CMCC_RING_MONTH_URL : newStr);
                    }
                    else if (strName.equalsIgnoreCase(SEARCH)){
                        // This item holds only a domain.
                        String domain = CommonUtils.getStringAttr(attrs, "domain");
                        CONFIG_CACHE.put(SEARCH_DOMAIN, domain.equals("") ? DEFAULT_SEARCH_DOMAIN : domain);
                    }
                    else if (strName.equalsIgnoreCase(SERVICE_DOMAIN)){
                        // search and sms are separate attributes of the same item, each with its
                        // own default.
                        String searchStr = CommonUtils.getStringAttr(attrs, "search");
                        CONFIG_CACHE.put(SERVICE_DOMAIN_SEARCH, searchStr.equals("") ? DEFAULT_SERVICE_DOMAIN_SEARCH : searchStr);
                        String smsStr = CommonUtils.getStringAttr(attrs, "sms");
                        CONFIG_CACHE.put(SERVICE_DOMAIN_SMS, smsStr.equals("") ? DEFAULT_SERVICE_DOMAIN_SMS : smsStr);
                    }
                    else if(strName.equalsIgnoreCase(WX_APP)){
                        // Each wx_app attribute falls back to an empty default except first, which
                        // falls back to true.
                        String urlStr = CommonUtils.getStringAttr(attrs, "url");
                        CONFIG_CACHE.put(WX_APP_URL, urlStr.equals("") ? DEFAULT_WX_APP_URL : urlStr);
                        String thumbStr = CommonUtils.getStringAttr(attrs, "thumburl");
                        CONFIG_CACHE.put(WX_APP_THUMBURL, thumbStr.equals("") ? DEFAULT_WX_APP_THUMBURL : thumbStr);
                        String titleStr = CommonUtils.getStringAttr(attrs, "title");
                        CONFIG_CACHE.put(WX_APP_TITLE, titleStr.equals("") ? DEFAULT_WX_APP_TITLE : titleStr);
                        String pathStr = CommonUtils.getStringAttr(attrs, "path");
                        CONFIG_CACHE.put(WX_APP_PATH, pathStr.equals("") ? DEFAULT_WX_APP_PATH : pathStr);
                        String usernameStr = CommonUtils.getStringAttr(attrs, "username");
                        CONFIG_CACHE.put(WX_APP_USERNAME, usernameStr.equals("") ? DEFAULT_WX_APP_USERNAME : usernameStr);
                        String firstStr = CommonUtils.getStringAttr(attrs, "first");
                        CONFIG_CACHE.put(WX_APP_FIRST, firstStr.equals("") ? DEFAULT_WX_APP_FIRST : firstStr);

                    }
                    else if (strName.equalsIgnoreCase(CHILD_APP)){
                        // Attribute names here are short forms: popuplist, popuplist2, downurl,
                        // shortname, freeaddlg and dlgtitle feed the longer key names.
                        String enable = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(CHILD_APP_ENABLE, enable.equals("") ? DEFAULT_CHILD_APP_ENABLE : enable);
                        String pattern_list = CommonUtils.getStringAttr(attrs, "list");
                        CONFIG_CACHE.put(CHILD_APP_LIST, pattern_list.equals("") ? DEFAULT_CHILD_APP_LIST : pattern_list);
                        String title = CommonUtils.getStringAttr(attrs, "title");
                        CONFIG_CACHE.put(CHILD_APP_TITLE, title.equals("") ? DEFAULT_CHILD_APP_TITLE : title);
                        String url = CommonUtils.getStringAttr(attrs, "url");
                        CONFIG_CACHE.put(CHILD_APP_URL, url.equals("") ? DEFAULT_CHILD_APP_URL : url);
                        String popupList = CommonUtils.getStringAttr(attrs, "popuplist");
                        CONFIG_CACHE.put(CHILD_APP_POPUP_LIST, popupList.equals("") ? DEFAULT_CHILD_APP_POPUP_LIST : popupList);
                        String popupList2 = CommonUtils.getStringAttr(attrs, "popuplist2");
                        CONFIG_CACHE.put(CHILD_APP_POPUP_LIST2, popupList2.equals("") ? DEFAULT_CHILD_APP_POPUP_LIST2 : popupList2);
                        String downUrl = CommonUtils.getStringAttr(attrs, "downurl");
                        CONFIG_CACHE.put(CHILD_APP_DOWN_URL, downUrl.equals("") ? DEFAULT_CHILD_APP_DOWN_URL : downUrl);
                        String shortName = CommonUtils.getStringAttr(attrs, "shortname");
                        CONFIG_CACHE.put(CHILD_APP_USE_SHORTNAME, shortName.equals("") ? DEFAULT_CHILD_APP_USE_SHORTNAME : shortName);
                        String freeAdDialog = CommonUtils.getStringAttr(attrs, "freeaddlg");
                        CONFIG_CACHE.put(CHILD_APP_FREEAD_DIALOG, freeAdDialog.equals("") ? DEFAULT_CHILD_APP_FREEAD_DIALOG : freeAdDialog);
                        String freeAdDialogTitle = CommonUtils.getStringAttr(attrs, "dlgtitle");
                        CONFIG_CACHE.put(CHILD_APP_FREEAD_DIALOG_TITLE, freeAdDialogTitle.equals("") ? DEFAULT_CHILD_APP_FREEAD_DIALOG_TITLE : freeAdDialogTitle);

                    }
                    else if(strName.equalsIgnoreCase(TOUTIAO)){
                        // Six values from one item; video_type is numeric text.
                        String str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(TOUTIAO_ENABLE, str.equals("") ? DEFAULT_TOUTIAO_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "search_enable");
                        CONFIG_CACHE.put(TOUTIAO_SEARCH_ENABLE, str.equals("") ? DEFAULT_TOUTIAO_SEARCH_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "title");
                        CONFIG_CACHE.put(TOUTIAO_TITLE, str.equals("") ? DEFAULT_TOUTIAO_TITLE : str);
                        str = CommonUtils.getStringAttr(attrs, "video_first");
                        CONFIG_CACHE.put(TOUTIAO_VIDEO_FIRST, str.equals("") ? DEFAULT_TOUTIAO_VIDEO_FIRST : str);
                        str = CommonUtils.getStringAttr(attrs, "ring_vkey");
                        CONFIG_CACHE.put(TOUTIAO_RING_VKEY, str.equals("") ? DEFAULT_TOUTIAO_RING_VKEY : str);
                        str = CommonUtils.getStringAttr(attrs, "video_type");
                        CONFIG_CACHE.put(TOUTIAO_VIDEO_TYPE, str.equals("") ? DEFAULT_TOUTIAO_VIDEO_TYPE : str);
                    }
                    else if(strName.equalsIgnoreCase(CUCC)){
                        // The two confirm flags default to opposite values, true and false.
                        String str = CommonUtils.getStringAttr(attrs, "secondconfirm");
                        CONFIG_CACHE.put(CUCC_SECOND_CONFIRM, str.equals("") ? DEFAULT_CUCC_SECOND_CONFIRM : str);
                        str = CommonUtils.getStringAttr(attrs, "secondconfirm_buyring");
                        CONFIG_CACHE.put(CUCC_SECOND_CONFIRM_BUY_RING, str.equals("") ? DEFAULT_CUCC_SECOND_CONFIRM_BUY_RING : str);
                        str = CommonUtils.getStringAttr(attrs, "confirmurl");
                        CONFIG_CACHE.put(CUCC_SECOND_CONFIRM_URL, str.equals("") ? DEFAULT_CUCC_SECOND_CONFIRM_URL : str);

                    }
                    else if(strName.equalsIgnoreCase(ALBUM_UPLOAD)){
                        // Album limits are numeric strings; size_limit fills the mixed-case
                        // ALBUM_UPLOAD_SIZE_LIMIT key.
                        String str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(ALBUM_UPLOAD_ENABLE, str.equals("") ? DEFAULT_ALBUM_UPLOAD_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "fans_limit");
                        CONFIG_CACHE.put(ALBUM_UPLOAD_FANS_LIMIT, str.equals("") ? DEFAULT_ALBUM_UPLOAD_FANS_LIMIT : str);
                        str = CommonUtils.getStringAttr(attrs, "duration_limit");
                        CONFIG_CACHE.put(ALBUM_UPLOAD_DURATION_LIMIT, str.equals("") ? DEFAULT_ALBUM_UPLOAD_DURATION_LIMIT : str);
                        str = CommonUtils.getStringAttr(attrs, "unlogin_enable");
                        CONFIG_CACHE.put(ALBUM_UPLOAD_UNLOGIN_ENABLE, str.equals("") ? DEFAULT_ALBUM_UPLOAD_UNLOGIN_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "size_limit");
                        CONFIG_CACHE.put(ALBUM_UPLOAD_SIZE_LIMIT, str.equals("") ? DEFAULT_ALBUM_UPLOAD_SIZE_LIMIT : str);

                    }
                    else if(strName.equalsIgnoreCase(VIDEO)){
                        // package and path are stored as given; the remaining attributes are flags
                        // plus the navi_title text.
                        String str = CommonUtils.getStringAttr(attrs, "package");
                        CONFIG_CACHE.put(VIDEO_PACKAGE, str.equals("") ? DEFAULT_VIDEO_PACKAGE : str);
                        str = CommonUtils.getStringAttr(attrs, "path");
                        CONFIG_CACHE.put(VIDEO_PATH, str.equals("") ? DEFAULT_VIDEO_PATH : str);
                        str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(VIDEO_ENABLE, str.equals("") ? DEFAULT_VIDEO_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "share_enable");
                        CONFIG_CACHE.put(VIDEO_SHARE_ENABLE, str.equals("") ? DEFAULT_VIDEO_SHARE_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "unlogin_upload");
                        CONFIG_CACHE.put(VIDEO_UNLOGIN_UPLOAD, str.equals("") ? DEFAULT_VIDEO_UNLOGIN_UPLOAD : str);
                        str = CommonUtils.getStringAttr(attrs, "relate");
                        CONFIG_CACHE.put(VIDEO_RELATE, str.equals("") ? DEFAULT_VIDEO_RELATE : str);
                        str = CommonUtils.getStringAttr(attrs, "watch_filter");
                        CONFIG_CACHE.put(VIDEO_WATCH_FILTER, str.equals("") ? DEFAULT_VIDEO_WATCH_FILTER : str);
                        str = CommonUtils.getStringAttr(attrs, "duplicate_filter");
                        CONFIG_CACHE.put(VIDEO_DUPLICATE_FILTER, str.equals("") ? DEFAULT_VIDEO_DUPLICATE_FILTER : str);
                        str = CommonUtils.getStringAttr(attrs, "navi_title");
                        CONFIG_CACHE.put(VIDEO_NAVI_TITLE, str.equals("") ? DEFAULT_VIDEO_NAVI_TITLE : str);

                    }
                    else if(strName.equalsIgnoreCase(CALL_SHOW)){
                        // Only the title has a non-empty default; down_url and title_id stay empty
                        // when absent.
                        String str = CommonUtils.getStringAttr(attrs, "down_url");
                        CONFIG_CACHE.put(CALL_SHOW_DOWN_URL, str.equals("") ? DEFAULT_CALL_SHOW_DOWN_URL : str);
                        str = CommonUtils.getStringAttr(attrs, "title");
                        CONFIG_CACHE.put(CALL_SHOW_TITLE, str.equals("") ? DEFAULT_CALL_SHOW_TITLE : str);
                        str = CommonUtils.getStringAttr(attrs, "title_id");
                        CONFIG_CACHE.put(CALL_SHOW_TITLE_ID, str.equals("") ? DEFAULT_CALL_SHOW_TITLE_ID : str);

                    }
                    else if(strName.equalsIgnoreCase(REWARD_AD)){
                        // Initial and skip counts are numeric strings; the two enable flags
                        // follow.
                        String str = CommonUtils.getStringAttr(attrs, "down_initial");
                        CONFIG_CACHE.put(REWARD_AD_DOWN_INITIAL, str.equals("") ? DEFAULT_REWARD_AD_DOWN_INITIAL : str);
                        str = CommonUtils.getStringAttr(attrs, "down_skip");
                        CONFIG_CACHE.put(REWARD_AD_DOWN_SKIP, str.equals("") ? DEFAULT_REWARD_AD_DOWN_SKIP : str);
                        str = CommonUtils.getStringAttr(attrs, "video_down_initial");
                        CONFIG_CACHE.put(REWARD_AD_VIDEO_DOWN_INITIAL, str.equals("") ? DEFAULT_REWARD_AD_VIDEO_DOWN_INITIAL : str);
                        str = CommonUtils.getStringAttr(attrs, "video_down_skip");
                        CONFIG_CACHE.put(REWARD_AD_VIDEO_DOWN_SKIP, str.equals("") ? DEFAULT_REWARD_AD_VIDEO_DOWN_SKIP : str);
                        str = CommonUtils.getStringAttr(attrs, "down_enable");
                        CONFIG_CACHE.put(REWARD_AD_DOWN_ENABLE, str.equals("") ? DEFAULT_REWARD_AD_DOWN_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "video_down_enable");
                        CONFIG_CACHE.put(REWARD_AD_VIDEO_DOWN_ENABLE, str.equals("") ? DEFAULT_REWARD_AD_VIDEO_DOWN_ENABLE : str);
                    }
                    else if(strName.equalsIgnoreCase(DRAW_AD)){
                        // The start position is read from video_startpos, without an underscore
                        // between start and pos.
                        String str = CommonUtils.getStringAttr(attrs, "video_enable");
                        CONFIG_CACHE.put(DRAW_AD_VIDEO_ENABLE, str.equals("") ? DEFAULT_DRAW_AD_VIDEO_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "video_startpos");
                        CONFIG_CACHE.put(DRAW_AD_VIDEO_START_POS, str.equals("") ? DEFAULT_DRAW_AD_VIDEO_START_POS : str);
                        str = CommonUtils.getStringAttr(attrs, "video_gap");
                        CONFIG_CACHE.put(DRAW_AD_VIDEO_GAP, str.equals("") ? DEFAULT_DRAW_AD_VIDEO_GAP : str);
                        str = CommonUtils.getStringAttr(attrs, "video_count");
                        CONFIG_CACHE.put(DRAW_AD_VIDEO_COUNT, str.equals("") ? DEFAULT_DRAW_AD_VIDEO_COUNT : str);

                    }
                    else if(strName.equalsIgnoreCase(TT_AD2)) {
                        // Several attribute names carry suffixes the keys lack: comment_feed_id_2,
                        // down_reward_id2, video_down_reward_id2 and quit_id_2.
                        String str = CommonUtils.getStringAttr(attrs, "app_id");
                        CONFIG_CACHE.put(TT_AD2_APP_ID, str.equals("") ? DEFAULT_TT_AD2_APP_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "feed_id");
                        CONFIG_CACHE.put(TT_AD2_FEED_AD_ID, str.equals("") ? DEFAULT_TT_AD2_FEED_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "play_feed_id");
                        CONFIG_CACHE.put(TT_AD2_PLAY_FEED_ID, str.equals("") ? DEFAULT_TT_AD2_PLAY_FEED_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "comment_feed_id_2");
                        CONFIG_CACHE.put(TT_AD2_COMMENT_FEED_AD_ID, str.equals("") ? DEFAULT_TT_AD2_COMMENT_FEED_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "video_draw_id");
                        CONFIG_CACHE.put(TT_AD2_VIDEO_DRAW_AD_ID, str.equals("") ? DEFAULT_TT_AD2_VIDEO_DRAW_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "down_reward_id2");
                        CONFIG_CACHE.put(TT_AD2_DOWN_REWARD_ID, str.equals("") ? DEFAULT_TT_AD2_DOWN_REWARD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "video_down_reward_id2");
                        CONFIG_CACHE.put(TT_AD2_VIDEO_DOWN_REWARD_ID, str.equals("") ? DEFAULT_TT_AD2_VIDEO_DOWN_REWARD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "splash_id");
                        CONFIG_CACHE.put(TT_AD2_SPLASH_ID, str.equals("") ? DEFAULT_TT_AD2_SPLASH_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "quit_id_2");
                        CONFIG_CACHE.put(TT_AD2_QUIT_ID, str.equals("") ? DEFAULT_TT_AD2_QUIT_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "small_video_id");
                        CONFIG_CACHE.put(TT_AD2_SMALL_VIDEO_ID, str.equals("") ? DEFAULT_TT_AD2_SMALL_VIDEO_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "splash_timer");
                        CONFIG_CACHE.put(TT_AD2_SPLASH_TIMER, str.equals("") ? DEFAULT_TT_AD2_SPLASH_TIMER : str);
                        str = CommonUtils.getStringAttr(attrs, "req_count");
                        CONFIG_CACHE.put(TT_AD2_REQ_COUNT, str.equals("") ? DEFAULT_TT_AD2_REQ_COUNT : str);
                        str = CommonUtils.getStringAttr(attrs, "plugin_id");
                        CONFIG_CACHE.put(TT_AD2_PLUGIN_ID, str.equals("") ? DEFAULT_TT_AD2_PLUGIN_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "plugin_new_id");
                        CONFIG_CACHE.put(TT_AD2_PLUGIN_NEW_ID, str.equals("") ? DEFAULT_TT_AD2_PLUGIN_NEW_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "pluspl_id");
                        CONFIG_CACHE.put(TT_AD2_PLUSPL_ID, str.equals("") ? DEFAULT_TT_AD2_PLUSPL_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "pluspl_new_id");
                        CONFIG_CACHE.put(TT_AD2_PLUSPL_NEW_ID, str.equals("") ? DEFAULT_TT_AD2_PLUSPL_NEW_ID : str);
                    }
                    else if(strName.equalsIgnoreCase(GDT_AD2)) {
                        // GDT_AD2 attributes map to their keys one to one; an empty id restores
                        // that key's default.
                        String str = CommonUtils.getStringAttr(attrs, "app_id");
                        CONFIG_CACHE.put(GDT_AD2_APP_ID, str.equals("") ? DEFAULT_GDT_AD2_APP_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "feed_id");
                        CONFIG_CACHE.put(GDT_AD2_FEED_AD_ID, str.equals("") ? DEFAULT_GDT_AD2_FEED_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "comment_feed_id");
                        CONFIG_CACHE.put(GDT_AD2_COMMENT_FEED_AD_ID, str.equals("") ? DEFAULT_GDT_AD2_COMMENT_FEED_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "toutiao_feed_id");
                        CONFIG_CACHE.put(GDT_AD2_TOUTIAO_FEED_AD_ID, str.equals("") ? DEFAULT_GDT_AD2_TOUTIAO_FEED_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "quit_id");
                        CONFIG_CACHE.put(GDT_AD2_QUIT_AD_ID, str.equals("") ? DEFAULT_GDT_AD2_QUIT_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "splash_id");
                        CONFIG_CACHE.put(GDT_AD2_SPLASH_AD_ID, str.equals("") ? DEFAULT_GDT_AD2_SPLASH_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "splash_feed_id");
                        CONFIG_CACHE.put(GDT_AD2_SPLASH_FEED_AD_ID, str.equals("") ? DEFAULT_GDT_AD2_SPLASH_FEED_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "plugin_id");
                        CONFIG_CACHE.put(GDT_AD2_PLUGIN_AD_ID, str.equals("") ? DEFAULT_GDT_AD2_PLUGIN_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "pluspl_id");
                        CONFIG_CACHE.put(GDT_AD2_PLUSPL_AD_ID, str.equals("") ? DEFAULT_GDT_AD2_PLUSPL_AD_ID : str);
                    }
                    else if(strName.equalsIgnoreCase(BAIDU_AD)) {
                        // app_id has no _DUOMOB twin; the next three ids do.
                        String str = CommonUtils.getStringAttr(attrs, "app_id");
                        CONFIG_CACHE.put(BAIDU_AD_APP_ID, str.equals("") ? DEFAULT_BAIDU_AD_APP_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "feed_id");
                        CONFIG_CACHE.put(BAIDU_AD_FEED_AD_ID, str.equals("") ? DEFAULT_BAIDU_AD_FEED_AD_ID : str);
                        // Example: feed_id 123 stores 123 under both BAIDU_AD_FEED_AD_ID and its
                        // _DUOMOB twin; an empty feed_id stores each key's own default, and those
                        // two defaults differ.
                        if (str.equals("")) {
                            str = DEFAULT_BAIDU_AD_FEED_AD_ID_DUOMOB;
                        }
                        CONFIG_CACHE.put(BAIDU_AD_FEED_AD_ID_DUOMOB, str);
                        str = CommonUtils.getStringAttr(attrs, "favorite_feed_id");
                        CONFIG_CACHE.put(BAIDU_AD_FAVORITE_FEED_AD_ID, str.equals("") ? DEFAULT_BAIDU_AD_FAVORITE_FEED_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "comment_feed_id");
                        CONFIG_CACHE.put(BAIDU_AD_COMMENT_FEED_AD_ID, str.equals("") ? DEFAULT_BAIDU_AD_COMMENT_FEED_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "toutiao_feed_id");
                        CONFIG_CACHE.put(BAIDU_AD_TOUTIAO_FEED_AD_ID, str.equals("") ? DEFAULT_BAIDU_AD_TOUTIAO_FEED_AD_ID : str);
                        str = CommonUtils.getStringAttr(attrs, "quit_id");
                        CONFIG_CACHE.put(BAIDU_AD_QUIT_AD_ID, str.equals("") ? DEFAULT_BAIDU_AD_QUIT_AD_ID : str);
                        // Same pairing for quit_id: a value fills both keys, while an empty
                        // attribute gives each key its own default.
                        if (str.equals("")) {
                            str = DEFAULT_BAIDU_AD_QUIT_AD_ID_DUOMOB;
                        }
                        CONFIG_CACHE.put(BAIDU_AD_QUIT_AD_ID_DUOMOB, str);
                        str = CommonUtils.getStringAttr(attrs, "splash_id");
                        CONFIG_CACHE.put(BAIDU_AD_SPLASH_AD_ID, str.equals("") ? DEFAULT_BAIDU_AD_SPLASH_AD_ID : str);
                        // Same pairing for splash_id.
                        if (str.equals("")) {
                            str = DEFAULT_BAIDU_AD_SPLASH_AD_ID_DUOMOB;
                        }
                        CONFIG_CACHE.put(BAIDU_AD_SPLASH_AD_ID_DUOMOB, str);
                    }
                    else if(strName.equalsIgnoreCase(PERMISSION_CFG)) {
                        // Tip count is numeric text; splash_enable is a flag.
                        String str = CommonUtils.getStringAttr(attrs, "tip_count");
                        CONFIG_CACHE.put(PERMISSION_CFG_TIP_COUNT, str.equals("") ? DEFAULT_PERMISSION_CFG_TIP_COUNT : str);
                        str = CommonUtils.getStringAttr(attrs, "splash_enable");
                        CONFIG_CACHE.put(PERMISSION_CFG_SPLASH_ENABLE, str.equals("") ? DEFAULT_PERMISSION_CFG_SPLASH_ENABLE : str);
                    }
                    else if(strName.equalsIgnoreCase(RINGTONE_SET)) {
                        // Only new_method is read.
                        String str = CommonUtils.getStringAttr(attrs, "new_method");
                        CONFIG_CACHE.put(RINGTONE_SET_NEW_METHOD, str.equals("") ? DEFAULT_RINGTONE_SET_NEW_METHOD : str);
                    }
                    else if(strName.equalsIgnoreCase(COMMON)) {
                        // Attribute names are shorter than the keys: limit_adclick fills
                        // COMMON_LIMIT_AD_CLICK, down_direct fills COMMON_DOWNLOAD_DIRECT and
                        // j_time fills COMMON_JUDGE_TIME.
                        String str = CommonUtils.getStringAttr(attrs, "service_qq");
                        CONFIG_CACHE.put(COMMON_SERVICE_QQ, str.equals("") ? DEFAULT_COMMON_SERVICE_QQ : str);
                        str = CommonUtils.getStringAttr(attrs, "ad_strategy");
                        CONFIG_CACHE.put(COMMON_AD_STRATEGY, str.equals("") ? DEFAULT_COMMON_AD_STRATEGY : str);
                        str = CommonUtils.getStringAttr(attrs, "ring_count");
                        CONFIG_CACHE.put(COMMON_RING_COUNT, str.equals("") ? DEFAULT_COMMON_RING_COUNT : str);
                        str = CommonUtils.getStringAttr(attrs, "limit_adclick");
                        CONFIG_CACHE.put(COMMON_LIMIT_AD_CLICK, str.equals("") ? DEFAULT_COMMON_LIMIT_AD_CLICK : str);

                        str = CommonUtils.getStringAttr(attrs, "down_direct");
                        CONFIG_CACHE.put(COMMON_DOWNLOAD_DIRECT, str.equals("") ? DEFAULT_COMMON_DOWNLOAD_DIRECT : str);

                        str = CommonUtils.getStringAttr(attrs, "feed_close");
                        CONFIG_CACHE.put(COMMON_FEED_CLOSE, str.equals("") ? DEFAULT_COMMON_FEED_CLOSE : str);

                        str = CommonUtils.getStringAttr(attrs, "musician_link");
                        CONFIG_CACHE.put(COMMON_MUSICIAN_LINK, str.equals("") ? DEFAULT_COMMON_MUSICIAN_LINK : str);

                        str = CommonUtils.getStringAttr(attrs, "j_time");
                        CONFIG_CACHE.put(COMMON_JUDGE_TIME, str.equals("") ? DEFAULT_COMMON_JUDGE_TIME : str);
                    }
                    else if(strName.equalsIgnoreCase(TAOBAO)) {
                        // Only enable is read.
                        String str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(TAOBAO_ENABLE, str.equals("") ? DEFAULT_TAOBAO_ENABLE : str);
                    }
                    else if(strName.equalsIgnoreCase(COLLECT_INTERVAL)) {
                        // The time is numeric text, converted on read.
                        String str = CommonUtils.getStringAttr(attrs, "time");
                        CONFIG_CACHE.put(COLLECT_INTERVAL_TIME, str.equals("") ? DEFAULT_COLLECT_INTERVAL_TIME : str);
                    }
                    else if(strName.equalsIgnoreCase(SMALL_VIDEO)) {
                        // dy_style fills SMALL_VIDEO_DY_STYLE, whose key text is
                        // small_videody_style.
                        String str = CommonUtils.getStringAttr(attrs, "type");
                        CONFIG_CACHE.put(SMALL_VIDEO_TYPE, str.equals("") ? DEFAULT_SMALL_VIDEO_TYPE : str);
                        str = CommonUtils.getStringAttr(attrs, "dy_style");
                        CONFIG_CACHE.put(SMALL_VIDEO_DY_STYLE, str.equals("") ? DEFAULT_SMALL_VIDEO_DY_STYLE : str);
                        str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(SMALL_VIDEO_ENABLE, str.equals("") ? DEFAULT_SMALL_VIDEO_ENABLE : str);
                    }
                    else if(strName.equalsIgnoreCase(PDD)) {
                        // icon fills PDD_ICON_URL and header_bkg fills PDD_HEADER_BKG.
                        String str = CommonUtils.getStringAttr(attrs, "enable");
                        CONFIG_CACHE.put(PDD_ENABLE, str.equals("") ? DEFAULT_PDD_ENABLE : str);
                        str = CommonUtils.getStringAttr(attrs, "url");
                        CONFIG_CACHE.put(PDD_URL, str.equals("") ? DEFAULT_PDD_URL : str);
                        str = CommonUtils.getStringAttr(attrs, "title");
                        CONFIG_CACHE.put(PDD_TITLE, str.equals("") ? DEFAULT_PDD_TITLE : str);
                        str = CommonUtils.getStringAttr(attrs, "icon");
                        CONFIG_CACHE.put(PDD_ICON_URL, str.equals("") ? DEFAULT_PDD_ICON_URL : str);
                        str = CommonUtils.getStringAttr(attrs, "header_bkg");
                        CONFIG_CACHE.put(PDD_HEADER_BKG, str.equals("") ? DEFAULT_PDD_HEADER_BKG : str);
                        str = CommonUtils.getStringAttr(attrs, "package");
                        CONFIG_CACHE.put(PDD_PACKAGE, str.equals("") ? DEFAULT_PDD_PACKAGE : str);
                    }
                    else if(strName.equalsIgnoreCase(RING_PLAY)) {
                        // Single flag from the ring_play item.
                        String str = CommonUtils.getStringAttr(attrs, "history_jump");
                        CONFIG_CACHE.put(RING_PLAY_HISTORY_JUMP, str.equals("") ? DEFAULT_RING_PLAY_HISTORY_JUMP : str);
                    }
                    else if(strName.equalsIgnoreCase(RING_SHEET)) {
                        // list_gap fills RING_SHEET_RINGLIST_GAP.
                        String str = CommonUtils.getStringAttr(attrs, "list_gap");
                        CONFIG_CACHE.put(RING_SHEET_RINGLIST_GAP, str.equals("") ? DEFAULT_RING_SHEET_RINGLIST_GAP : str);
                    }
                    else if(strName.equalsIgnoreCase(RING_VIDEO)) {
                        // start and gap fill the two RING_VIDEO_ keys.
                        String str = CommonUtils.getStringAttr(attrs, "start");
                        CONFIG_CACHE.put(RING_VIDEO_RINGLIST_START, str.equals("") ? DEFAULT_RING_VIDEO_RINGLIST_START : str);
                        str = CommonUtils.getStringAttr(attrs, "gap");
                        CONFIG_CACHE.put(RING_VIDEO_RINGLIST_GAP, str.equals("") ? DEFAULT_RING_VIDEO_RINGLIST_GAP : str);
                    }
                    else if(strName.equalsIgnoreCase(VIDEO_COLUMN_AB)) {
                        // number fills the public VIDEO_COLUMN_AB_NUMBER key.
                        String str = CommonUtils.getStringAttr(attrs, "number");
                        CONFIG_CACHE.put(VIDEO_COLUMN_AB_NUMBER, str.equals("") ? DEFAULT_VIDEO_COLUMN_AB_NUMBER : str);
                    }

                }
                // Sorts ascending by order. Collections.sort is stable, so sources with equal
                // order keep the order in which they were added. The comparator returns -1, 0 or 1
                // from a direct comparison rather than a subtraction, so extreme order values
                // cannot overflow.
                Collections.sort(adSources, new Comparator<AdSource>() {
                    @Override
                    public int compare(AdSource s1, AdSource s2) {
                        if (s1.order > s2.order) {
                            return 1;
                        } else if (s1.order < s2.order) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            } catch (IOException e) {
                // Each failure is logged and returns false. CONFIG_CACHE keeps the defaults plus
                // every item applied before the failure, and adSources stays at the empty list set
                // above.
                Logger.exception(e);
                return false;
            } catch (SAXException e) {
                Logger.exception(e);
                return false;
            } catch (ParserConfigurationException e) {
                Logger.exception(e);
                return false;
            } catch (DOMException e) {
                Logger.exception(e);
                return false;
            } catch (Exception e) {
                // Catches runtime errors too, such as one thrown while reading an attribute, so
                // the caller only ever sees true or false.
                Logger.exception(e);
                return false;
            }
        }
        // Reached only when the whole file parsed; the callers use this result to decide whether
        // to mark the cache loaded or to start a download.
        Logger.debug(SERVER_CONFIG_TAG,"end load cache! return TRUE!");
        return true;
    }

    /**
     * Applies one parser feature, logging at debug level and carrying on when the factory rejects
     * it, so a parser lacking one of the settings can still read the file.
     */
    private static void setParserFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            Logger.debug(SERVER_CONFIG_TAG, "parser feature not supported: " + feature);
        }
    }

    /**
     * Builds an AdSource from an item's duration and neworder attributes. It joins adSources only
     * when order is 0 or more and duration is neither empty nor 0: neworder 2 with duration 3000
     * is added, neworder -1 or duration 0 is not. Either way the platform's duration key is
     * updated. Added sources are ranked only when loadCacheConfig sorts after its loop.
     */
    private AdSource parseAdSource(NamedNodeMap attrs, AdPlatform platform) {
        AdSource adSource = new AdSource();
        adSource.duration = CommonUtils.getStringAttr(attrs, "duration");

        adSource.order = ValueUtils.parseInt(CommonUtils.getStringAttr(attrs, "neworder"), -1);
        adSource.platform = platform;
        // A duration of 0 or empty keeps the source out of the ranked list but still records 0, or
        // the platform's fallback, under its duration key below.
        if (adSource.order >= 0 && !adSource.duration.equalsIgnoreCase("0")
                && !adSource.duration.equalsIgnoreCase("")) {
            adSources.add(adSource);
        }

        // Empty durations fall back to literals equal to the DEFAULT_ constants; GOOGLE has no
        // duration key and reaches default.
        switch (platform) {
            case MELNODEX:
                CONFIG_CACHE.put(MELNODEX_AD_DURATION, adSource.duration.equals("") ? "0" : adSource.duration);
                break;
            case DOMOB:
                CONFIG_CACHE.put(DOMOB_AD_DURATION, adSource.duration.equals("") ? "0" : adSource.duration);
                break;
            case BAIDU:
                CONFIG_CACHE.put(BAIDU_AD_DURATION, adSource.duration.equals("") ? "3000" : adSource.duration);
                break;
            case TENCENT:
                CONFIG_CACHE.put(TENCENT_AD_DURATION, adSource.duration.equals("") ? "30" : adSource.duration);
                break;
            case TAOBAO:
                CONFIG_CACHE.put(TAOBAO_AD_DURATION, adSource.duration.equals("") ? "0" : adSource.duration);
                break;
            default:
                break;
        }
        return adSource;
    }



    /**
     * Returns the live list, not a copy. loadCacheConfig and setDefaultAdSources assign a new list
     * to the field, so a reference obtained earlier keeps the old contents after a reload.
     */
    public ArrayList<AdSource> getAdSources() {
        return adSources;
    }

    /**
     * Returns the stored text, or an empty string for a key never put. The override runs first,
     * outside the lock and whatever the map holds. Example with the property set: dd_server_ip_1
     * and service_domain_search return the property, while dd_server_ip_delay and search_domain
     * return the stored value.
     */
    public String getString(String param_key) {
        // The setting ringdd.server.host (a system property) points the app server's addresses
        // (and its search service's) at another host, e.g. a server on this machine.
        String serverHost = System.getProperty("ringdd.server.host");
        // Precedence groups the last test as: prefix dd_server_ip and not the delay key, or equal
        // to SERVICE_DOMAIN_SEARCH, with both parts guarded by the null checks before them.
        if (serverHost != null && param_key != null && (param_key.startsWith("dd_server_ip")
                && !param_key.equals(DD_SERVER_IP_DELAY) || param_key.equals(SERVICE_DOMAIN_SEARCH))) {
            return serverHost;
        }
        synchronized (CONFIG_CACHE) {
            // containsKey and get run under one lock, so a parse on another thread cannot change
            // the map between the two calls.
            if (CONFIG_CACHE.containsKey(param_key)) {
                return CONFIG_CACHE.get(param_key);
            } else {
                return "";
            }
        }
    }

    public boolean getBoolean(String param_key) {
        synchronized (CONFIG_CACHE) {
            if (CONFIG_CACHE.containsKey(param_key)) {
                // True only for the text true in any case, such as TRUE or True; 1, yes, an empty
                // value or a missing key all give false.
                return "true".equalsIgnoreCase(CONFIG_CACHE.get(param_key));
            } else {
                return false;
            }
        }
    }

    public float getFloat(String param_key, float def) {
        synchronized (CONFIG_CACHE) {
            if (CONFIG_CACHE.containsKey(param_key)) {
                // A missing key returns def directly; a present value, such as 1.6 for
                // FEED_AD_V3_TIME_AMP, is handed with def to ValueUtils.parseFloat.
                String str = CONFIG_CACHE.get(param_key);
                return ValueUtils.parseFloat(str, def);
            } else {
                return def;
            }
        }
    }

    public int getInt(String param_key, int def) {
        synchronized (CONFIG_CACHE) {
            if (CONFIG_CACHE.containsKey(param_key)) {
                // A stored empty string, as seeded for VIDEO_COLUMN_AB_NUMBER, still counts as
                // present and goes to ValueUtils.parseInt with def.
                String str = CONFIG_CACHE.get(param_key);
                return ValueUtils.parseInt(str, def);
            } else {
                return def;
            }
        }
    }

    public long getLong(String param_key, long def) {
        synchronized (CONFIG_CACHE) {
            if (CONFIG_CACHE.containsKey(param_key)) {
                // Same lookup as getInt, through ValueUtils.parseLong, for values such as the
                // millisecond intervals.
                String str = CONFIG_CACHE.get(param_key);
                return ValueUtils.parseLong(str, def);
            } else {
                return def;
            }
        }
    }

    public ArrayList<FeedAdConfig> getFeedAdConfigs() {
        // The list object is reused across parses: loadCacheConfig clears and refills it in place,
        // so a reference taken earlier shows the latest rules.
        return feedAdConfigs;
    }

    public ArrayList<NaviEntry> getNaviEntries() {
        synchronized (CONFIG_CACHE) {
            // Prefers entries from the last navi_ad3 item and falls back to naviEntries when none
            // were parsed; the list itself is returned, and the child list is cleared and refilled
            // in place on each parse.
            if (naviEntriesFromChildren.size() > 0)
            {
                return naviEntriesFromChildren;
            }
            return naviEntries;
        }
    }

    /**
     * 数据是否来自缓存
     */
    public boolean isFromCache() {
        // Reflects only the last loadServerConfig decision; a background download that succeeds
        // later does not change it.
        return fromCache;
    }

    public boolean isCacheLoaded() {
        // Stays false after a local-file load and turns true only in the download callback, after
        // the new file has parsed.
        return cacheLoaded;
    }

    /**
     * 从网络上获取服务器配置。
     */
    private void loadFromNetwork() {
        // The fetch, write and reparse all run in this Runnable on a background thread, so
        // loadFromNetwork returns at once and readers keep the current values until the reparse
        // takes the lock.
        Runnable loadFromNet = new Runnable() {

            @Override
            public void run() {
                Logger.debug(SERVER_CONFIG_TAG,"loadFromNetwork Thread, ThreadID = "
                        + Thread.currentThread().getId());
                // An empty reply ends the attempt with an error log; the file, the timestamp and
                // the map stay as they were.
                String str = HttpClient2.getServerConfig();
                if (!StringUtils.isEmpty(str)) {
                    // 写入缓存中
                    if (!FileUtils2.writeFile(DEFAULT_CONFIG_PATH, str)) {
                        // A failed write is logged but the flow continues, so the parse that
                        // follows reads whatever file is on disk, possibly the previous one.
                        Logger.error(SERVER_CONFIG_TAG, "write config to sd card failed, 请检查SD卡存取权限");
                    }
                    // Taken before parsing but stored only if the parse succeeds, so a failed
                    // parse leaves the previous timestamp in place.
                    long currentTime = System.currentTimeMillis();
                    // 记录更新配置的渠道号
                    PrefsUtils.putStringPref(RingDDApp.getAppContext(), PREF_CONFIG_SRC, CommonUtils.getChannelInfo());
                    // Reparses the file just written, overlaying its items on the values already
                    // in the map. Keys belonging to items the new file omits keep their current
                    // values rather than returning to defaults.
                    if (loadCacheConfig()) {
                        cacheLoaded = true;
                        PrefsUtils.putLongPref(RingDDApp.getAppContext(), UPDATE_CONFIG_TIME, currentTime);
                        // Observers of OBSERVER_CONFIG get onRefreshToggled(true) only after the
                        // new values are in the map, cacheLoaded is set and the timestamp is
                        // saved.
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_CONFIG,
                                new ObserverCenter.ObserverCallback<RefreshToggleListener>() {

                                    @Override
                                    public void call() {
                                        observer.onRefreshToggled(true);
                                    }
                                });
                    } else {
                        // Parsing failed after a download: nothing is marked loaded and no
                        // observer is told.
                        Logger.warn(SERVER_CONFIG_TAG,"load cache failed");
                    }
                } else {
                    Logger.error(SERVER_CONFIG_TAG,"get server config error!!");
                }
            }
        };

        // Hands the work to ThreadUtils.runInBackground; each call builds a new Runnable, so every
        // loadFromNetwork call makes its own download attempt.
        ThreadUtils.runInBackground(loadFromNet);
    }

    /**
     * Entry point. It resets cacheLoaded, seeds defaults, overlays the local file and then either
     * keeps the result or starts a download. Example: the file parses and the last download was 5
     * minutes ago, so fromCache becomes true and nothing is fetched. If the file parses but the
     * download was 20 minutes ago, or there is no file, fromCache is false and loadFromNetwork
     * runs.
     */
    public void loadServerConfig() {
        Logger.debug(SERVER_CONFIG_TAG,"begin loadServerConfig");
        cacheLoaded = false;
        // Defaults go in first, so the file only needs to carry the items that differ from them.
        setDefaultConfig();
        boolean loadResult;
        if (!loadCacheConfig()) {
            Logger.warn(SERVER_CONFIG_TAG,"server cache not exist or load failed");
            loadResult = false;

        } else {
            Logger.debug(SERVER_CONFIG_TAG,"load server cache success");
            loadResult = true;
        }

        // isCacheExpired runs first in this test, so the preference is read even when the file
        // failed; both a fresh timestamp and a parsed file are needed to skip the download.
        if (!isCacheExpired() && loadResult) {
            // 缓存未过期且加载成功，不从网络读取
            fromCache = true;
            Logger.debug(SERVER_CONFIG_TAG,"cache is available, use cache");
        } else {
            Logger.debug(SERVER_CONFIG_TAG,"cache is out of date or load failed, get server config");
            fromCache = false;
            // Values from defaults and any partly parsed file stay readable while the download
            // runs in the background.
            this.loadFromNetwork();
        }
    }

    /**
     * Private, so only InstanceHolder creates the instance; the list assigned here replaces the
     * one the instance initializer built just before.
     */
    private ServerConfig() {
        adSources = new ArrayList<>();
    }
}
