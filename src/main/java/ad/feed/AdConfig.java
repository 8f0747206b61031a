/*
 * Supplies ad placement IDs, letting server-side values win over compiled-in constant defaults.
 * getAppId reads the server app id once and caches it. Each ID getter then re-reads the server app
 * id and returns the matching server key only when that id equals the cached one; otherwise it
 * returns its constant fallback. So getAppId must run before the getters, or they all return
 * fallbacks. isFeedAdListEnabled applies the same test but stores its answer on the first call and
 * keeps it from then on.
 */
package ad.feed;

import com.soldaren.util.ServerConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdConfig {

    /**
     * Null until getAppId first runs. While it is null, every getter's equals test fails, so the
     * getters return their constant fallbacks.
     */
    private static String cachedAppId = null;

    /**
     * Source retention means the compiler discards this annotation. It has no members and carries
     * no meaning at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdKindAnnotation {
    }

    /**
     * Negative, so it cannot collide with the positive layer numbers below.
     */
    public static final int NO_LAYER = -1;
    public static final int LAYER_ONE = 1;

    /**
     * Has the same value 2 as LAYER_TWO, so the two constants are interchangeable in any
     * comparison.
     */
    public static final int LAYER_TWO_ALT = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdSourceAnnotation {
    }

    public static final int LAYER_TWO = 2;

    public static final int LAYER_THREE = 3;
    public static final int LAYER_FOUR = 4;
    public static final int LAYER_FIVE = 5;


    public static final String DEFAULT_AD_ID_B = "YOUR_AD_ID_B";
    public static final String DEFAULT_AD_ID_C = "YOUR_AD_ID_C";
    public static final String DEFAULT_AD_ID_D = "YOUR_AD_ID_D";
    public static final String DEFAULT_AD_ID_E = "YOUR_AD_ID_E";
    public static final String APP_ID_B = "YOUR_APP_ID_B";
    public static final String APP_ID_C = "YOUR_APP_ID_C";
    public static final String APP_ID_D = "YOUR_APP_ID_D";
    public static final String APP_ID_E = "YOUR_APP_ID_E";
    public static final String APP_ID_F = "YOUR_APP_ID_F";
    public static final String APP_ID_G = "YOUR_APP_ID_G";
    public static final String APP_ID_H = "YOUR_APP_ID_H";

    public static final String APP_KEY = "YOUR_APP_KEY";


    public static final String AD_SLOT_J = "YOUR_AD_SLOT_J";
    public static final String AD_SLOT_K = "YOUR_AD_SLOT_K";
    public static final String AD_SLOT_L = "YOUR_AD_SLOT_L";
    public static final String AD_SLOT_M = "YOUR_AD_SLOT_M";
    public static final String AD_SLOT_N = "YOUR_AD_SLOT_N";
    public static final String AD_SLOT_O = "YOUR_AD_SLOT_O";
    public static final String AD_SLOT_P = "YOUR_AD_SLOT_P";
    public static final String AD_SLOT_Q = "YOUR_AD_SLOT_Q";
    public static final String AD_SLOT_R = "YOUR_AD_SLOT_R";
    public static final String AD_SLOT_S = "YOUR_AD_SLOT_S";

    public static final String PRIMARY_APP_ID = "YOUR_PRIMARY_APP_ID";
    /**
     * Fallback of getCommentFeedAdId. Unlike the other getters, its fallback is an empty string
     * rather than a non-empty default.
     */
    public static final String EMPTY_AD_ID = "";
    public static final String DEFAULT_QUIT_AD_ID = "YOUR_QUIT_AD_ID";
    public static final String FEED_AD_ID = "YOUR_FEED_AD_ID";
    public static final String EMPTY_AD_ID_U = "";
    public static final String EMPTY_AD_ID_V = "";
    public static final String VIDEO_DRAW_AD_ID = "YOUR_VIDEO_DRAW_AD_ID";
    public static final String DOWN_REWARD_AD_ID = "YOUR_DOWN_REWARD_AD_ID";
    public static final String VIDEO_DOWN_REWARD_AD_ID = "YOUR_VIDEO_DOWN_REWARD_AD_ID";
    /**
     * Splash 页面广告 ID
     */
    public static final String SPLASH_AD_ID = "YOUR_SPLASH_AD_ID";


    /**
     * Later calls return the stored value even if the server config changes. If the server returns
     * null, the cache stays null and the read repeats on the next call.
     */
    public static String getAppId() {
        if (cachedAppId == null) {
            cachedAppId = ServerConfig.getInstance().getString("tt_ad2_app_id");
        }
        return cachedAppId;
    }

    public static String getCommentFeedAdId() {
        // Example: with the cached id A and the server still reporting A, the server comment-feed
        // id is returned. With the cache still unset because getAppId was never called,
        // EMPTY_AD_ID is returned.
        if (ServerConfig.getInstance().getString("tt_ad2_app_id").equals(cachedAppId)) {
            return ServerConfig.getInstance().getString("tt_ad2_comment_feed_ad_id");
        } else {
            return EMPTY_AD_ID;
        }
    }

    /**
     * Same test as getCommentFeedAdId, but the fallback is the DOWN_REWARD_AD_ID constant; the
     * other getters below differ only in key and fallback.
     */
    public static String getDownRewardAdId() {
        if (ServerConfig.getInstance().getString("tt_ad2_app_id").equals(cachedAppId)) {
            return ServerConfig.getInstance().getString("tt_ad2_down_reward_id");
        } else {
            return DOWN_REWARD_AD_ID;
        }
    }


    public static String getFeedAdId() {
        if (ServerConfig.getInstance().getString("tt_ad2_app_id").equals(cachedAppId)) {
            return ServerConfig.getInstance().getString("tt_ad2_feed_ad_id");
        } else {
            return FEED_AD_ID;
        }
    }

    /**
     * 退出广告
     */
    public static String getQuitAdId() {
        if (ServerConfig.getInstance().getString("tt_ad2_app_id").equals(cachedAppId)) {
            return ServerConfig.getInstance().getString("tt_ad2_quit_id");
        } else {
            return DEFAULT_QUIT_AD_ID;
        }
    }

    /**
     * 闪屏广告
     */
    public static String getSplashAdId() {
        if (ServerConfig.getInstance().getString("tt_ad2_app_id").equals(cachedAppId)) {
            return ServerConfig.getInstance().getString("tt_ad2_splash_id");
        } else {
            return SPLASH_AD_ID;
        }
    }


    public static String getVideoDownRewardAdId() {
        if (ServerConfig.getInstance().getString("tt_ad2_app_id").equals(cachedAppId)) {
            return ServerConfig.getInstance().getString("tt_ad2_video_down_reward_id");
        } else {
            return VIDEO_DOWN_REWARD_AD_ID;
        }
    }


    public static String getVideoDrawAdId() {
        if (ServerConfig.getInstance().getString("tt_ad2_app_id").equals(cachedAppId)) {
            return ServerConfig.getInstance().getString("tt_ad2_video_draw_ad_id");
        } else {
            return VIDEO_DRAW_AD_ID;
        }
    }


    /**
     * Boxed so that null can mean not computed yet. Only isFeedAdListEnabled sets it, and only
     * while it is still null.
     */
    private static Boolean cachedFeedListEnabled = null;

    /**
     * @return 服务端开关 feed_ad_list_enable 的值，app id 与缓存不一致时为 false；只读取一次
     */
    public static boolean isFeedAdListEnabled() {
        // The first call decides for good. If it runs before getAppId has cached the app id, false
        // is stored and every later call returns false.
        if (cachedFeedListEnabled == null) {
            if (ServerConfig.getInstance().getString("tt_ad2_app_id").equals(cachedAppId)) {
                cachedFeedListEnabled = ServerConfig.getInstance().getBoolean("feed_ad_list_enable");
            } else {
                cachedFeedListEnabled = false;
            }
        }
        return cachedFeedListEnabled;
    }
}
