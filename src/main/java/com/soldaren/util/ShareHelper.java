/*
 * Builds Umeng share content for rings, comments, sheets, plain web pages and WeChat mini
 * programs, then opens a share board whose click callback sends that content with ShareAction. A
 * single lazily created instance holds mutable shareFrom, ringData, activity and shareType fields.
 * showRingShareBoardFrom and showMiniProgramShareBoard set these fields before showing a board,
 * and the click listener, shareListener and the mini-program and set-ringtone paths read them
 * later, so a newer call overwrites what an earlier open board uses. The other show methods
 * capture their arguments in lambdas instead. Titles, icons, descriptions and target URLs come
 * from ServerConfig, online config or fixed defaults.
 */
package com.soldaren.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.util.Map;

/**
 * 友盟分享工具类：分享铃声、评论、歌单、网页和微信小程序。
 */

public class ShareHelper {
    private static final String LOG_TAG = "UmengSocialUtils";
    /**
     * Written into shareType by showCommentShareBoard; the same number 2 means the message type in
     * getShareDesc and getShareTypeName.
     */
    private static final int COMMENT_TYPE = 2;
    /**
     * Origin tag stored by the field-setting show methods; "set_ring" replaces the ring name in
     * titles with the fixed set-ring sentence, and the value is also appended to the success log
     * and passed to setAsRingtone.
     */
    private String shareFrom;
    private RingData ringData;
    private Activity activity;
    /**
     * Values written to shareType by the show methods; only TYPE_MINI_PROGRAM is read back, in
     * shareWeixinMiniProgram, to pick the video page and cover.
     */
    private final int TYPE_RING = 0;
    private final int TYPE_WEB = 1;
    private final int TYPE_MINI_PROGRAM = 3;
    private int shareType = 0;

    private static ShareHelper instance;

    /**
     * Synchronized lazy creation, so concurrent first callers all receive the one instance whose
     * fields hold the shared state.
     */
    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    private ShareHelper() {

    }

    /**
     * 构建web音乐
     */
    private UMusic buildMusic(Activity activity, RingData ring, SHARE_MEDIA platform, int shareType) {
        String shareDesc = getShareDesc(shareType);
        String shareIcon = getShareIcon(ring);
        String url = buildShareUrl(ring, platform, shareType);
        String shareTitle = getShareTitle(ring);

        // The music payload plays the ring's mp3 URL, while its target URL opens the share page
        // built by buildShareUrl for this platform and type.
        UMusic music = new UMusic(ring.getPlayMp3Url());
        music.setTitle(shareTitle);
        music.setThumb(new UMImage(activity, shareIcon));
        music.setDescription(shareDesc);
        music.setmTargetUrl(url);

        return music;
    }

    /**
     * Depends on the shareFrom field, not an argument, so it reflects whichever field-setting show
     * method ran last.
     */
    private String getShareTitle(RingData ring) {
        String shareTitle = ring.name;
        if ("set_ring".equals(shareFrom)) {
            shareTitle = "我刚刚设置了一首好玩的铃声，快来听听吧！";
        }
        return shareTitle;
    }

    /**
     * Picks the base URL by type (5 and 6 video, 7 charge, all others general), then appends the
     * query after StringUtils.appendQuerySeparator; e.g. rid 123, platform WEIXIN and type 3 give
     * base + "ddsid=123&ddsrc=WEIXIN&share=" + ring.share + "&type=alarm".
     */
    private String buildShareUrl(RingData ring, SHARE_MEDIA platform, int shareType) {
        // 构建targeturl
        String targetUrl;
        if (shareType == 5 || shareType == 6) {
            targetUrl = ServerConfig.getInstance().getString("share_video_url");
        } else if (shareType == 7) {
            targetUrl = ServerConfig.getInstance().getString("share_charge_url");
        } else {
            targetUrl = ServerConfig.getInstance().getString("share_url");
        }

        targetUrl = StringUtils.appendQuerySeparator(targetUrl) +
                ("ddsid=" + ring.rid + "&ddsrc=" + platform.toString() + "&share=" + ring.share + "&type=" + getShareTypeName(shareType));
        Logger.log(LOG_TAG, "[shareRing] targeturl:" + targetUrl);
        return targetUrl;
    }

    /**
     * 获取分享图标
     */
    private String getShareIcon(RingData ring) {
        // Three-step fallback: the ring's cover from CommonUtils, then the online "share_icon"
        // parameter, then a fixed icon address.
        String shareIcon = CommonUtils.getCoverUrl(ring);
        if (TextUtils.isEmpty(shareIcon)) {
            shareIcon = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "share_icon");
            if (TextUtils.isEmpty(shareIcon)) {
                shareIcon = "http://cdn.ringtone.example/ringres/software/ring/ar/icon114.png";
            }
        }
        return shareIcon;
    }

    /**
     * 获取分享描述文字
     */
    private String getShareDesc(int shareType) {
        String shareDesc;
        // Types 1 to 7 each read their own ServerConfig key; any other value, including 0
        // (TYPE_RING), gets the fixed default sentence.
        switch (shareType) {
            case 1:
                // 铃声
                shareDesc = ServerConfig.getInstance().getString("share_ringtone_desc");
                break;
            case 2:
                // 短信
                shareDesc = ServerConfig.getInstance().getString("share_message_desc");
                break;
            case 3:
                // 闹钟
                shareDesc = ServerConfig.getInstance().getString("share_alarm_desc");
                break;
            case 4:
                // 彩铃
                shareDesc = ServerConfig.getInstance().getString("share_cailing_desc");
                break;
            case 5:
                // 来电秀
                shareDesc = ServerConfig.getInstance().getString("share_callshow_desc");
                break;
            case 6:
                // 壁纸
                shareDesc = ServerConfig.getInstance().getString("share_wallpaper_desc");
                break;
            case 7:
                // 充电电池
                shareDesc = ServerConfig.getInstance().getString("share_charge_desc");
                break;
            default:
                // 其他
                shareDesc = "♪送你一首酷炫来电铃声，快来试试吧！";
        }
        return shareDesc;
    }

    /**
     * 构建web Page
     */
    private UMWeb buildWeb(Activity activity, RingData ring, SHARE_MEDIA platform, int shareType) {
        // Same title, icon, description and URL as buildMusic, but shared as a web page; shareRing
        // uses this for types 5 and 6.
        String shareDesc = getShareDesc(shareType);
        String shareIcon = getShareIcon(ring);
        String url = buildShareUrl(ring, platform, shareType);
        String shareTitle = getShareTitle(ring);

        UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        web.setThumb(new UMImage(activity, shareIcon));
        web.setDescription(shareDesc);

        return web;
    }

    /**
     * 构建歌单web Page
     */
    private UMWeb buildSheetWeb(Activity activity, MideRexInfo sheetInfo) {
        String shareIcon = sheetInfo.getCoverImg();
        // A sheet without a cover falls back to the fixed icon; the description is always the
        // fixed invitation text.
        if (TextUtils.isEmpty(shareIcon)) {
            shareIcon = "http://cdn.ringtone.example/ringres/software/ring/ar/icon114.png";
        }
        String url = buildSheetUrl(sheetInfo);
        String shareTitle = sheetInfo.getSheetTitle();

        UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        web.setThumb(new UMImage(activity, shareIcon));
        web.setDescription("邀请你加入一起听房间，和我边听边聊！");

        return web;
    }

    public void showRingShareBoard(Context context, RingData ringData, int shareType) {
        // Only acts when the context is an Activity, because shareRingToPlatform casts it; a null
        // ring or a non-Activity context shows nothing. Arguments are captured by the lambda and
        // are not stored in the fields.
        if(context instanceof Activity && ringData != null) {
            new ShareBoardDialog(context)
                    .setShareBoardListener((platform, snsPlatform) -> shareRingToPlatform(context, ringData, shareType, platform, snsPlatform))
                    .show();
        }
    }

    public void showRingShareBoardFrom(Activity act, RingData ring, String shareFrom) {
        // These fields must be set before the board opens, because boardClickListener and its
        // custom buttons read them only when a platform is tapped.
        this.shareFrom = shareFrom;
        this.ringData = ring;
        this.activity = act;
        shareType = TYPE_RING;
        new ShareBoardDialog(act)
                .setShareBoardListener(boardClickListener)
                .show();
    }

    public void showCommentShareBoard(Activity act, CommentData commentData, String ddId, String shareFrom) {
        // Sets the shared shareType, but the comment path itself takes everything from the
        // lambda's captured arguments.
        shareType = COMMENT_TYPE;
        new ShareBoardDialog(act)
                .setShareBoardListener((platform, snsPlatform) -> shareCommentToPlatform(act, commentData, ddId, shareFrom, platform, snsPlatform))
                .show();
    }

    public void showSheetShareBoard(Activity act, MideRexInfo sheetInfo) {
        new ShareBoardDialog(act)
                .setShareBoardListener((platform, snsPlatform) -> shareSheetToPlatform(act, sheetInfo, platform, snsPlatform))
                .show();
    }

    public void showWebShareBoard(Activity act,String title,String desc,String thumbUrl,String sharePageUrl) {
        shareType = TYPE_WEB;
        // Uses the library's own share board limited to four platforms, and reports through
        // webShareListener, which does not depend on ringData.
        new ShareAction(act)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        shareWebPage(act, title, desc, thumbUrl, sharePageUrl, share_media);
                    }
                }).open();
    }


    public void showMiniProgramShareBoard(Activity act,RingData ring,String shareFrom) {
        // Stores the fields, then every platform tap shares the ring as type 5 (a web page on the
        // video URL); TYPE_MINI_PROGRAM stays in shareType for shareWeixinMiniProgram to read.
        this.shareFrom = shareFrom;
        this.ringData = ring;
        this.activity = act;
        shareType = TYPE_MINI_PROGRAM;
        new ShareBoardDialog(act)
                .setShareBoardListener((platform, snsPlatform) ->shareVideoRingToPlatform(ring, platform, snsPlatform))
                .show();
    }

    /**
     * 分享铃声，类型5和6以网页方式分享，其余以音乐方式分享。
     *
     * @param shareType
     *         分享类型，分享不同的东西显示不用的图片
     */
    private void shareRing(Activity activity, RingData ring, SHARE_MEDIA platform, int shareType) {
        // shareListener reports the result, and its success branch reads the ringData field rather
        // than the ring passed here.
        ShareAction shareAction = new ShareAction(activity)
                .setPlatform(platform)
                .setCallback(shareListener);
        if (shareType == 5 || shareType == 6) {
            shareAction.withMedia(buildWeb(activity, ring, platform, shareType)).share();
        } else {
            shareAction.withMedia(buildMusic(activity, ring, platform, shareType)).share();
        }
    }

    private void shareMusic(Activity activity, RingData ring, SHARE_MEDIA platform) {
        // Always uses type 1, so the description is the ringtone text and, because
        // getShareTypeName has no case for 1, the URL carries type=ring.
        UMusic video = buildMusic(activity, ring, platform, 1);
        new ShareAction(activity).withMedia(video)
                .setPlatform(platform)
                .setCallback(shareListener)
                .share();
    }

    private void shareComment(Activity act, CommentData comment, SHARE_MEDIA platform, String ddId, String shareFrom) {
        String thumbUrl = comment.head_url;
        // Comments longer than 40 characters are cut to their first 39 plus "...", e.g. 50
        // characters give 39 + "..."; a null comment gives an empty title.
        String title;
        if (comment.comment != null) {
            if (comment.comment.length() > 40) {
                title = comment.comment.substring(0, 39) + "...";
            } else {
                title = comment.comment;
            }
        } else {
            title = "";
        }
        // A logged-in user's own non-empty head picture replaces the commenter's picture as the
        // thumbnail.
        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            String selfHeadUrl = ModuleManager.getUserInfoManager().getUserInfo().getHeadPic();
            if (!StringUtils.isEmpty(selfHeadUrl)) {
                thumbUrl = selfHeadUrl;
            }
        }

        String url = ServerConfig.getInstance().getString("share_comment");
        // The query carries ring id, platform, comment id and the commenter's user id.
        url = StringUtils.appendQuerySeparator(url) + ("ddsid=" + comment.rid + "&ddsrc=" + platform.toString() + "&ddcid=" + comment.cid + "&dduid=" + comment.uid);

        Logger.log(LOG_TAG, "[shareRing] targeturl:" + url);

        UMImage image;
        Logger.log(LOG_TAG, "pic url:" + thumbUrl);
        // With no picture URL at all, a bundled drawable is used instead.
        if (StringUtils.isEmpty(thumbUrl)) {
            image = new UMImage(act, R.drawable.melnodex_icon);
        } else {
            image = new UMImage(act, thumbUrl);
        }
        image.compressStyle = UMImage.CompressStyle.QUALITY;

        String desc = "来自铃声多多网友的神评论，赶紧来看看!";
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(desc);

        ShareAction shareAction = new ShareAction(act)
                .withText(desc)
                .withMedia(web)
                .setPlatform(platform)
                .setCallback(shareListener);

        shareAction.share();
    }

    private void shareMideRex(Activity activity, MideRexInfo sheetInfo, SHARE_MEDIA platform) {
        // Sheet shares go through shareListener, whose success branch reacts only when a ring is
        // stored in ringData.
        ShareAction shareAction = new ShareAction(activity)
                .setPlatform(platform)
                .setCallback(shareListener);

        shareAction.withMedia(buildSheetWeb(activity, sheetInfo)).share();
    }

    private String buildSheetUrl(MideRexInfo sheetInfo) {
        // Appends the sheet id to a fixed page address.
        return "http://share.example/chat_share/chat.html?&sheetId=" + sheetInfo.getSheetId();
    }

    /**
     * 分享分享链接
     */
    private void shareWebPage(Activity act, String share_title, String share_desc,
                              String thumbUrl, String targetUrl ,SHARE_MEDIA platform) {

        // Unlike the ring and comment builders, this thumbnail URL has no fallback.
        UMImage image = new UMImage(act, thumbUrl);

        UMWeb web = new UMWeb(targetUrl);
        web.setTitle(share_title);
        web.setThumb(image);
        web.setDescription(share_desc);

        ShareAction shareAction = new ShareAction(act)
                .withMedia(web)
                .setPlatform(platform)
                .setCallback(webShareListener);
        shareAction.share();
    }


    /**
     * 分享到微信小程序
     *
     */
    private void shareWeixinMiniProgram() {
        // Reads ringData, shareFrom, activity and shareType from the fields, so a field-setting
        // show method must have run first. The value under "wx_app_url" is what UMMin receives as
        // its constructor argument.
        String wxAppId = ServerConfig.getInstance().getString("wx_app_url");
        String wxAppThumbUrl = ServerConfig.getInstance().getString("wx_app_thumburl");
        String userName = ServerConfig.getInstance().getString("wx_app_username");
        String miniProgramPath;
        // A mini-program share opens the video list page with vid=rid and prefers the video cover;
        // otherwise the configured path gets "?rid=" appended, e.g. rid 42 gives path + "?rid=42".
        if(shareType == TYPE_MINI_PROGRAM) {
            miniProgramPath = "pages/svideolist/svideolist?vid=" + ringData.rid;
            if(!StringUtils.isEmpty(ringData.getVideoCoverUrl())) {
                wxAppThumbUrl = ringData.getVideoCoverUrl();
            }
        } else {
            miniProgramPath = ServerConfig.getInstance().getString("wx_app_path") + "?rid=" + ringData.rid;
        }
        // A configured title takes precedence; only when it is empty does the ring name, or the
        // set-ring sentence, apply.
        String shareTitle = ServerConfig.getInstance().getString("wx_app_title");
        if(StringUtils.isEmpty(shareTitle)) {
            shareTitle = ringData.name;
            if ("set_ring".equals(shareFrom)) {
                shareTitle = "我刚刚设置了一首好玩的铃声，快来听听吧！";
            }
        }

        UMMin umin = new UMMin(wxAppId);

        // 标题
        umin.setTitle(shareTitle);

        // 分享所需的路径
        umin.setPath(miniProgramPath);
        umin.setUserName(userName);
        UMImage image;
        // An empty thumbnail URL falls back to the bundled drawable.
        if(StringUtils.isEmpty(wxAppThumbUrl)) {
            image = new UMImage(activity, R.drawable.melnodex_icon);
        } else {
            image = new UMImage(activity, wxAppThumbUrl);
        }

        image.compressStyle = UMImage.CompressStyle.QUALITY;
        umin.setThumb(image);

        // Always sent to WEIXIN, whichever board entry led here.
        new ShareAction(activity).withMedia(umin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)//回调监听器
                .share();
    }

    private String getShareTypeName(int shareType) {
        String typeName;
        // Type 1 and every unlisted value map to "ring", so 0 and 1 produce the same URL type.
        switch (shareType) {
            case 2:
                typeName = "message";
                break;
            case 3:
                typeName = "alarm";
                break;
            case 4:
                typeName = "colorring";
                break;
            case 5:
                typeName = "Vring";
                break;
            case 6:
                typeName = "wallpaper";
                break;
            case 7:
                typeName = "battery";
                break;
            default:
                typeName = "ring";
                break;
        }

        return typeName;
    }

    /**
     * 删除平台登陆信息
     */
    public void deleteOauth(Activity act, SHARE_MEDIA platform) {
        // Only completion and error show a toast; start and cancel do nothing.
        UMShareAPI.get(act).deleteOauth(act, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ToastUtils.show("成功退出登录！");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtils.show("退出登录失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
        });
    }

    /**
     * Shared by the ring, comment and sheet paths.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.log(LOG_TAG, "share onStart");
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.log(LOG_TAG, "share onResult");
            // Success is logged, toasted and reported only when a ring is stored in the field, so
            // comment or sheet shares made before any ring board show no success toast.
            if(ringData != null) {
                UserActionLog.logSetRing(ringData.rid, 5, "&from="+shareFrom);
                ToastUtils.show("分享成功!");
                AdStatistics.report("8");
            }
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show("分享失败!");

            // The platform and error are logged only when platform is non-null; the failure toast
            // is shown either way.
            if (platform != null) {
                Logger.log(LOG_TAG, "share onError, media:" + platform.toString() + ", errormsg:" + t.toString());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.log(LOG_TAG, "share onCancel");
            ToastUtils.show("分享取消!");
        }
    };


    /**
     * Used only by shareWebPage; it reports and toasts success without checking ringData.
     */
    private UMShareListener webShareListener = new UMShareListener(){

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            AdStatistics.report("8");
            ToastUtils.show("分享成功!");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.show("分享失败!");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.show("分享取消!");
        }
    };

    /**
     * A null SHARE_MEDIA marks a custom board button, dispatched by its keyword, with unknown
     * keywords ignored; real platforms share the stored ring as music.
     */
    private ShareBoardlistener boardClickListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            if (null == share_media) {
                // 自定义按钮：微信小程序或设为铃声
                switch (snsPlatform.mKeyword) {
                    // 分享到微信小程序
                    case "wx_app":
                        shareWeixinMiniProgram();
                        break;
                    case "share_set_ringtone":
                        setSystemRingtone();
                        break;
                    default:
                        break;
                }
            } else {
                // 通过微信，朋友圈，QQ等多种渠道分享
                StringUtils.isEmpty(ServerConfig.getInstance().getString("wx_app_path"));
                ServerConfig.getInstance().getBoolean("wx_app_first");
                // Uses the activity and ringData fields set by the show method that opened this
                // board.
                shareMusic(activity, ringData, share_media);
            }
        }
    };

    private void setSystemRingtone() {
        // Does nothing unless a field-setting show method has stored both the activity and the
        // ring.
        if (activity != null && ringData != null) {
            SystemRingtoneUtils.setAsRingtone(activity, ringData, shareFrom);
        }
    }

    private void shareRingToPlatform(Context context, RingData ring, int shareType, SnsPlatform snsPlatform, SHARE_MEDIA platform) {
        // showRingShareBoard registers this only for Activity contexts, which is what makes the
        // cast hold.
        shareRing((Activity) context, ring, platform, shareType);
    }

    private void shareCommentToPlatform(Activity act, CommentData commentData, String ddId, String shareFrom,
                                        SnsPlatform snsPlatform, SHARE_MEDIA platform) {
        shareComment(act, commentData, platform, ddId, shareFrom);
    }

    private void shareSheetToPlatform(Activity act, MideRexInfo sheetInfo, SnsPlatform snsPlatform, SHARE_MEDIA platform){
        shareMideRex(act, sheetInfo, platform);
    }

    private void shareVideoRingToPlatform(RingData ring, SnsPlatform snsPlatform, SHARE_MEDIA platform) {
        // Uses the stored activity field and the fixed type 5, so the ring is shared as a web page
        // on the video URL.
        shareRing(activity, ring, platform, 5);
    }
}
