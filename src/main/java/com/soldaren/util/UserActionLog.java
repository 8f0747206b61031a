/*
 * Records user actions as HTTP log reports. String SOURCE_/PREFIX_ values and numeric
 * SOURCE_/TYPE_ codes let callers tag where an action came from. Each log method reads the current
 * UserInfo from ModuleManager, appends uid and unionid to a query fragment, and hands it with a
 * type name to HttpClient2.sendLogAsync. logSetRing also sends a GET on a ThreadUtils worker,
 * first to the favorite endpoint chosen by getFavoriteUrl with a possibly encrypted query, then as
 * a setring log.
 */
package com.soldaren.util;

import com.soldaren.base.bean.UserInfo;

import app.core.base.log.Logger;
import app.module.ModuleManager;

/**
 * 记录用户的动作
 */
public class UserActionLog {
	public static final String SOURCE_MINE = "mine";		// 我的铃声界面(本地的铃声)
	public static final String SOURCE_FAVORITE = "favorite";// 我喜欢的铃声界面
	public static final String SOURCE_MAINPAGE = "mainpage";// 首页
	public static final String SOURCE_RELATED = "related";		// 相关试听界面
	public static final String SOURCE_SEARCH = "search";	// 搜索铃声界面
	public static final String SOURCE_RINGSEARCH = "ringsearch";	// 和搜索铃声界面类似，但是一键为你设置这个功能在搜索铃声界面不存在
	public static final String PREFIX_SQUARE = "square_";	// 广场的分类列表
	public static final String PREFIX_FUN_SQUARE = "fun_square_";	// 悦听界面的分类列表
	public static final String PREFIX_RINGLIST = "ringlist_";	// 个性推荐界面的铃声推荐列表
	public static final String PREFIX_RINGTAG = "ringtag_";		// 广场的标签列表
	public static final String PREFIX_SEARCHTAG = "searchtag_";	// 搜索界面的标签列表
	public static final String SOURCE_RANK = "rank";			// 排行榜
	public static final String SOURCE_DAILY_REC = "daily_rec";	// 每日优选或者人工推荐
	public static final String SOURCE_FUN_RING = "fun_ring"; 	// 悦听界面
	public static final String SOURCE_VIDEO = "video"; 			// 视频彩铃列表
	public static final String SOURCE_RING = "ring";			// 铃声详情界面
	private static String TAG = "UserLog";

	public static boolean logPending = false;

	public static final int SOURCE_28 = 28;// 广场分类列表，人工按钮来源
	public static final int SOURCE_29 = 29;// 广场分类列表，人工背景图片
	public static final int SOURCE_30 = 30;//搜索铃声右侧两个入口按钮

    //记录第一个item来源
	public static final int SOURCE_0 = 0;	// 默认
	public static final int SOURCE_1 = 1;	// 随机彩铃
	public static final int SOURCE_2 = 2;	//热门推荐
	public static final int SOURCE_3 = 3;	//人工推荐
	public static final int SOURCE_4 = 4;	//经典闹铃
	public static final int SOURCE_5 = 5;	//每日优选
	public static final int SOURCE_6 = 6; 	//广告按钮

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1; // 搜索 icon
    public static final int TYPE_2 = 2; // 从搜索框搜索
    public static final int TYPE_3 = 3; // 下载app
    public static final int TYPE_4 = 4; // 点击悦听顶部 banner
    public static final int TYPE_5 = 5; // 点击我的 -> 消息 铃声
    public static final int TYPE_6 = 6; // 通过状态栏 铃声
    public static final int TYPE_7 = 7; // 领取红包
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10; // 注册
    public static final int TYPE_11 = 11; // 登录成功
    public static final int TYPE_12 = 12; // 顶部按钮 更多游戏 铃声
    public static final int TYPE_13 = 13; // 顶部按钮 搜索 铃声
	public static final int TYPE_14 = 14; // 其它，默认
	public static final int TYPE_15 = 15; // 点击来电秀侧边栏

	public static final int TYPE_19 = 19;

	public static final int TYPE_20 = 20; //"点击首页图标"
	public static final int TYPE_21 = 21; //"点击支付成功页图标"
	public static final int TYPE_22 = 22; //"点击跳往应用首页"
	public static final int TYPE_23 = 23; //"点击下载应用"
	public static final int TYPE_24 = 24; //"点击开启realtone彩铃"
	public static final int TYPE_25 = 25; //"呼吸灯彩铃"
	public static final int TYPE_26 = 26; //"赠款浅金专属二维码"
	public static final int TYPE_27 = 27; //"撕开专属二维码"

    // 收藏日志的上报地址，支持加密时使用加密接口
    public static String getFavoriteUrl() {
        // The encrypted form ends in "q=", so the appended ciphertext becomes the q value; the
        // plain form ends in "?", so the appended query follows directly.
        if (NativeDES.isAvailable()) {
            return "http://" + DnsDetector.getInstance().getDdServerHost() +
                    "/ring_enc.php?type=favorite&q=";
        } else {
            return "http://www.ringapp.example/ring.php?";
        }
    }

    // 记录用户点击${sheet}的日志，不论成功与否。
    public static void logClickSheet(long sheetId, String fromPage, String uniqueId/*可空*/) {
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        HttpClient2.sendLogAsync(
                "clickSheet",
                "",
                "&listId=sheetId_" + sheetId + "&from=" + fromPage +
                        "&uid=" + info.getUid() + "&unionid=" + info.getUnionId() + uniqueId);
    }

    /**
     * Same query shape as logClickSheet, differing only in the favoriteSheet type.
     */
    public static void logFavoriteSheet(long sheetId, String fromPage, String uniqueId/*可空*/) {
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        HttpClient2.sendLogAsync(
                "favoriteSheet",
                "",
                "&listId=sheetId_" + sheetId + "&from=" + fromPage +
                        "&uid=" + info.getUid() + "&unionid=" + info.getUnionId() + uniqueId);
    }

    /**
     * 记录用户设置铃声、彩铃等收藏的行为
     * @param rid
     * @param operation
     * @param listInfo
     */
    public static void logSetRing(final String rid, final int operation, final String listInfo) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder url = new StringBuilder();

                //获取日志url参数
                UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();

                // Base params come first, so the later "&key=" pieces attach to an existing query.
                url.append(HttpClient2.getBaseParams());
                url.append("&type=favorite");
                url.append("&rid=").append(rid);
                url.append("&setring=").append(operation);
                url.append("&uid=").append(userInfo.getUid());
                url.append("&unionid=").append(userInfo.getUnionId());
                url.append("&ptime=").append("2021-08-09");
                // listInfo is appended as-is; without a leading "&" it would merge into the ptime
                // value.
                url.append(listInfo);

                Logger.d(TAG, "logUserRingAction: url = " + url.toString());
                // The whole query is encrypted as one string, and then the builder is emptied and
                // reused to prefix the endpoint.
                String encryptedUrl = CommonUtils.encryptIfEnabled(url.toString());
                url.setLength(0);
                url.append(getFavoriteUrl()).append(encryptedUrl);
                HttpUtils.httpGet(url.toString());


				// The second report is built separately from the unencrypted fields and does not
				// include the base params.
				String params = "&rid=" + rid + "&uid=" + userInfo.getUid() + "&unionid=" + userInfo.getUnionId() + listInfo;
				HttpClient2.sendLogAsync("setring", "" + operation, params);
            }
        });
    }

    // 记录上传动作
    public static void logUpload(String rid, String mimetype) {
        // Unlike logSetRing, this sends only the async log, with no favorite-endpoint GET.
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        HttpClient2.sendLogAsync(
                "upload",
                "",
                "&rid=" + rid + "&mimetype=" + mimetype + "&uid=" + info.getUid() + "&unionid=" + info.getUnionId()
        );
    }

    /**
     * 用户设置、取消设置、下载视频彩铃的日志
     */
    public static void logSetVideo(String rid, int operation, String listInfo) {
        // Uses the same parameter shape as logSetRing's second report, under type setvideo and on
        // the calling thread.
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        String params = "&rid=" + rid + "&uid=" + info.getUid() + "&unionid=" + info.getUnionId() + listInfo;
        HttpClient2.sendLogAsync("setvideo", "" + operation, params);
    }
}
