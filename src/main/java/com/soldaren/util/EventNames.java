/*
 * Holds string constants used as names of counted and custom events, with no methods or state, so
 * code elsewhere refers to a constant instead of spelling the string out. Each value is a literal
 * fixed at compile time. Some values are lower_snake and some are UPPER_SNAKE, so the form of a
 * recorded name has to be read from the value, not from the constant's name. Changing a value
 * changes the name that every caller records under from then on.
 */
package com.soldaren.util;

/**
 * 所有的计数/自定义事件名称。为了方便查找，在此将其统一维护。
 */

public class EventNames {
	/**
	 * The value is the lower-case form of the constant's name; the constant's name itself is never
	 * what gets recorded.
	 */
	public static final String USER_SETTINGS = "user_settings"; // 用户设置
	public static final String CATEGORY_CLICK = "category_click";// 用户点击分类

	// 用户操作相关事件（user_oper）
	public static final String CONTINUOUS_PLAY_PAUSE_IN_NOTIF = "CONTINUOUS_PLAY_PAUSE_IN_NOTIF"; // 用户点击notif的连续播放的暂停按钮
	/**
	 * The three notification names below differ only in their middle word, so each button keeps
	 * its own count; giving two of them the same value would merge those counts.
	 */
	public static final String CONTINUOUS_PLAY_RESUME_IN_NOTIF = "CONTINUOUS_PLAY_RESUME_IN_NOTIF"; // 用户点击notif的连续播放的播放按钮（继续播放）
	public static final String CONTINUOUS_PLAY_PLAY_IN_NOTIF = "CONTINUOUS_PLAY_PLAY_IN_NOTIF"; // 用户点击notif的连续播放的播放按钮（手动指定具体是播放哪一首歌）
	/**
	 * Switching on and switching off are two separate names rather than one name with a state, so
	 * the direction of a toggle is carried by which name is used.
	 */
	public static final String CONTINUOUS_PLAY_ENABLE = "CONTINUOUS_PLAY_ENABLE"; // 用户打开了连续播放开关
	public static final String CONTINUOUS_PLAY_DISABLE = "CONTINUOUS_PLAY_DISABLE"; // 用户关闭了连续播放开关
	public static final String CREATE_WALLPAPER_SHORTCUT = "CREATE_WALLPAPER_SHORTCUT";// 点击创建壁纸桌面快捷方式
	public static final String USER_RING_UPLOAD = "USER_RING_UPLOAD";// 用户在 上传界面 成功上传录制的铃声
	public static final String USER_VIDEO_UPLOAD = "USER_VIDEO_UPLOAD"; // 用户成功上传视频
	/**
	 * Lower-case, unlike the upper-case names around it in this group.
	 */
	public static final String DUO_SVIDEO = "duo_svideo"; // 短视频页面（来自用户上传）
	public static final String USER_CLICK_UPLOAD = "USER_CLICK_UPLOAD";// 用户点击 "上传" 按钮，不管录制了、编辑了
	/**
	 * A separate key from RECORD_RING, EDIT_RING and the two _SAVE names further down; none of
	 * these strings overlaps another.
	 */
	public static final String MAKE_RING_NUM = "MAKE_RING_NUM";// 成功制作的铃声数目
	public static final String RECORD_RING = "RECORD_RING"; // 录制铃声
	public static final String EDIT_RING = "EDIT_RING"; // 编辑铃声
	public static final String APK_DOWN_DIALOG_CLICK = "APK_DOWN_DIALOG_CLICK"; // 开屏下载广告弹窗界面的 点击下载按钮 和 点击取消 计数
	public static final String CMCC_SUNSHINE_SDK_CRASH = "cmcc_sunshine_sdk_crash"; // 咪咕阳光联运sdk闪退
	public static final String CMCC_SUNSHINE_303_SDK_CRASH = "cmcc_sunshine_303_sdk_crash"; // 咪咕阳光联运sdk3.03版本闪退
	public static final String CUCC_APP_REACH_LIMIT = "cucc_app_reach_limit"; // 联通联运查询APP设置铃声数量上限
	public static final String USER_ACCOUNT_INFO = "USER_ACCOUNT_INFO"; // 用户账号相关信息
	public static final String AREA_SUPPORT_CUCC = "area_support_cucc"; //地区是否支持联通联运界面的开通
	public static final String KUAIXIU_WALL_CRASH = "kuaixiu_wall_crash";
	public static final String BAIDU_APP_WALL_CRASH = "baidu_app_wall_crash";
	public static final String CTCC_OPEN_CHECK = "ctcc_open_check"; // 电信业务开通校验
	public static final String RING_SHEET_PLAY_BUTTON = "ring_sheet_play_button"; // 联单里面的播放按钮
	public static final String CTCC_QUERY_RINGBOX = "ctcc_query_ringbox"; // 通过电信接口查询铃音盒歌曲。
	public static final String CTCC_FIND_MDN_BY_IMSI = "ctcc_find_mdn_by_imsi"; // 通过IMSI,调用电信接口查询手机号码。
	/**
	 * A bare name followed by three names with prefixes; each is its own string, and nothing in
	 * this class ties the prefixed ones to the bare one.
	 */
	public static final String FEED_AD_V3 = "feed_ad_v3";
	public static final String TOUTIAO_FEED_AD_V3 = "toutiao_feed_ad_v3";
	public static final String BAIDU_FEED_AD_V3 = "baidu_feed_ad_v3";
	public static final String GDT_FEED_AD_V3 = "gdt_feed_ad_v3";
	/**
	 * The fail and success names for the same step share every segment but the last.
	 */
	public static final String CM_SDK_INIT_PHONE_NUM_FAIL = "CM_SDK_INIT_PHONE_NUM_FAIL";
	public static final String CM_SDK_INIT_PHONE_NUM_SUC = "CM_SDK_INIT_PHONE_NUM_SUC";
	public static final String HOT_LIST_CHANGE_BATCH = "HOT_LIST_CHANGE_BATCH"; // 热门榜换一批
	public static final String UNKNOWN_PHONE_TYPE = "unknown_phone_type"; // 未知的手机机型
	public static final String MODMGR_ERROR = "MODMGR_ERROR"; // modmgr 错误
	public static final String CLICK_SPLASH_APK_DOWN = "CLICK_SPLASH_APK_DOWN"; // 开屏apk的点击下载按钮事件
	public static final String CLICK_BANNER_AD = "CLICK_BANNER_AD";
	public static final String LOAD_SO_ERROR = "LOAD_SO_ERROR"; // 加载So失败
	public static final String CONNECTION_ERROR = "CONNECTION_ERROR";
	public static final String MUSICALBUM_QUIT_DIALOG = "musicalbum_quit_dialog"; // 退出联单页面的对话框
	public static final String SEARCH_VIEW_SHOW = "search_view_show";
	public static final String PLUGIN_SPLASH_AD = "plugin_splash_ad";
	public static final String PLUGIN_AD = "plugin_ad";
	public static final String SELECT_DOWNLOAD_QUALITY = "select_download_quality"; // 下载界面选择下载铃声质量
	public static final String CUCC_UPLOAD_RING = "cucc_upload_ring";
	public static final String CUCC_SET_RING = "cucc_set_ring";
	public static final String CUCC_OPEN_CAILING = "cucc_open_cailing";
	public static final String CUCC_OPEN_VIP = "cucc_open_vip";
	/**
	 * Differs from CUCC_APP_REACH_LIMIT above only in its middle segment, so the two limits are
	 * counted under different names.
	 */
	public static final String CUCC_API_REACH_LIMIT = "cucc_api_reach_limit";
	public static final String CLICK_SEARCH_AD_DOWN = "CLICK_SEARCH_AD_DOWN";
	public static final String CLICK_MUSIC_ALBUM = "CLICK_MUSIC_ALBUM";
	public static final String CLICK_NAVI_BTN_DY = "click_navi_btn_dy";

	/**
	 * Distinct from RECORD_RING and EDIT_RING above even though the names share a stem.
	 */
	public static final String RECORD_RING_SAVE = "RECORD_RING_SAVE";
	public static final String EDIT_RING_SAVE = "EDIT_RING_SAVE";
	/**
	 * From here several prefixes each get a bare feed name, a show name and a click name, all
	 * lower-case. The show-rate names below are further separate keys, and no rate is computed in
	 * this class.
	 */
	public static final String GDT_FEED_AD = "gdt_feed_ad"; // 单纯的返回Gdt Feed广告的计数
	public static final String GDT_FEED_AD_SHOW = "gdt_feed_ad_show"; // 在列表页流出该广告的曝光计数
	public static final String GDT_FEED_AD_CLICK = "gdt_feed_ad_click"; // 在列表页流出该广告的点击计数
	public static final String BAIDU_FEED_AD = "baidu_feed_ad";
	public static final String BAIDU_FEED_AD_SHOW = "baidu_feed_ad_show";
	public static final String BAIDU_FEED_AD_CLICK = "baidu_feed_ad_click";
	public static final String TOUTIAO_PLAY_FEED_AD_SHOW = "toutiao_play_feed_ad_show";
	public static final String TOUTIAO_PLAY_FEED_AD_CLICK = "toutiao_play_feed_ad_click";
	public static final String TOUTIAO_FEED_AD_SHOW = "toutiao_feed_ad_show";
	public static final String TOUTIAO_FEED_AD_CLICK = "toutiao_feed_ad_click";
	public static final String GDT_FEED_SHOW_RATE = "gdt_feed_show_rate";
	public static final String TOUTIAO_FEED_SHOW_RATE = "toutiao_feed_show_rate";
	public static final String BAIDU_FEED_SHOW_RATE = "baidu_feed_show_rate";
	public static final String DUOMOB_LIST_FEED_AD = "duomob_list_feed_ad";
	public static final String DUOMOB_FEED_AD_SHOW = "duomob_feed_ad_show";
	public static final String DUOMOB_FEED_AD_CLICK = "duomob_feed_ad_click";
	/**
	 * One show name per splash prefix, each lower-case.
	 */
	public static final String GDT_SPLASH_SHOW = "gdt_splash_show"; // gdt开屏广告流出
	public static final String DUOMOB_SPLASH_SHOW = "duomob_splash_show";
	public static final String BAIDU_SPLASH_SHOW = "baidu_splash_show";
	public static final String TOUTIAO_SPLASH_SHOW = "toutiao_splash_show";

	public static final String DUOMOB_SPLASHAD_DISMISS = "duomob_splashad_dismiss";
	public static final String DUOMOB_SPLASHAD_FAIL = "duomob_splashad_fail";
	public static final String BAIDU_SPLASHAD_DISMISS = "baidu_splashad_dismiss";
	public static final String BAIDU_SPLASHAD_FAIL = "baidu_splashad_fail";
	public static final String BAIDU_BANNER_SHOW = "baidu_banner_show"; // 百度banner展示
	/**
	 * Upper-case, while the show name on the line above is lower-case.
	 */
	public static final String BAIDU_BANNER_FAILED = "BAIDU_BANNER_FAILED"; // 百度banner失败
	public static final String MELNODEX_SPLASH_AD_CLICK = "MELNODEX_SPLASH_AD_CLICK";
	public static final String SPLASHAD_OVER_TIME = "splashad_over_time";  //开屏广告过期
	public static final String USER_LOGOUT = "USER_LOGOUT";
	public static final String USER_LOGIN = "USER_LOGIN"; // 用户主动登录，成功登录，登录事件
	/**
	 * Upper-case, and distinct from the lower-case splash show name with the same prefix above.
	 */
	public static final String DUOMOB_SPLASH_AD = "DUOMOB_SPLASH_AD";
	public static final String DD_SPLASH_AD = "DD_SPLASH_AD";
	public static final String DD_SPLASH_AD_CLICK = "DD_SPLASH_AD_CLICK";
	public static final String MELNODEX_FILE_CHECK_BY_NETWORK = "melnodex_file_check_by_network"; // 通过网络链接请求来检查优铃壳文件
	public static final String MELNODEX_FILE_CHECK_BY_CONTENT = "melnodex_file_check_by_content"; // 通过校验SD卡上的文件内容来检查优铃壳文件
	/**
	 * Carries the same comment text as the network check two lines up but has a different value,
	 * so the two checks are recorded under separate names.
	 */
	public static final String CDN_FILE_CHECK_BY_NETWORK = "cdn_file_check_by_network"; // 通过网络链接请求来检查优铃壳文件
	/**
	 * Likewise distinct from the content check two lines up, despite the shared comment.
	 */
	public static final String CDN_FILE_CHECK_BY_CONTENT = "cdn_file_check_by_content"; // 通过校验SD卡上的文件内容来检查优铃壳文件
	public static final String TT_SPLASH_AD_NEW2 = "TT_SPLASH_AD_NEW2"; // 是否展示穿山甲开屏广告
	public static final String TT_QUIT_AD2 = "TT_QUIT_AD2"; // 新穿山甲退出APP广告

	/**
	 * Same comment as TT_SPLASH_AD_NEW2 but a different string, so the two are counted apart; the
	 * same holds for GDT_SPLASH_AD and GDT_SPLASH_AD_NEW below.
	 */
	public static final String TT_SPLASH_AD = "TT_SPLASH_AD"; // 是否展示穿山甲开屏广告
	public static final String GDT_SPLASH_AD = "GDT_SPLASH_AD"; // 是否展示gdt开屏广告
	/**
	 * The DNS names come as an error name and a check name for each of two prefixes, plus one
	 * connection name; only the error names carry a _new suffix.
	 */
	public static final String MELNODEX_SERVER_DNS_ERROR_NEW = "melnodex_server_dns_error_new";
	public static final String MELNODEX_SERVER_DNS_CHECK = "melnodex_server_dns_check";
	public static final String CDN_DNS_ERROR_NEW = "cdn_dns_error_new";
	public static final String CDN_BUILD_CONNECTION = "cdn_build_connection";
	public static final String CDN_DNS_CHECK = "cdn_dns_check";
	public static final String START_AD_SHOW = "START_AD_SHOW"; // 开屏广告类型显示计数
	public static final String BAIDU_SPLASH_AD = "BAIDU_SPLASH_AD"; // 是否展示百度开屏广告
	public static final String GDT_SPLASH_AD_NEW = "GDT_SPLASH_AD_NEW"; // 是否展示gdt开屏广告
	public static final String AD_STRATEGY_EFFECT = "ad_strategy_effect";

	// 双SIM卡
	public static final String DUAL_SIM_CARD_CMCC = "DUAL_SIM_CARD_CMCC";

	/**
	 * The _NEW suffix is part of the value, so this is a different name from any name without it.
	 */
	public static final String COLLECT_RING_NUM_NEW = "COLLECT_RING_NUM_NEW";
	/**
	 * Lower-case, unlike the upper-case name above it.
	 */
	public static final String RING_DOWN = "ring_down";
}
