/*
 * Decides whether and which ads and promotional blocks to show by combining ServerConfig values,
 * values saved through PrefsUtils and the user's login and VIP state. isFeedAdShown and
 * isFeedAdHidden apply the same channel and enable test with opposite results. Several answers are
 * computed once and kept in static fields that this class never clears, so later config changes
 * are not seen in the same process. recordFirstStart and checkNewVersionParam write the
 * new_version_param preference that isNewUser compares against the current server value. Many
 * switch methods return fixed constants and read no config.
 */
package com.soldaren.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.soldaren.ringtone.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 广告工具类
 */
public class AdUtils {
	public static final String AD_TYPE_SHOP = "shop";
	public static final String AD_TYPE_NEWS = "news";
	public static final String AD_TYPE_VIDEO = "video";

	public static final int STRATEGY_NONE = 0; // 无任何广告策略
	public static final int STRATEGY_ONE = 1;
	public static final int STRATEGY_TWO = 2;
	private static final String TAG = "AdUtils";
	public static final String NEW_VERSION_PARAM_KEY = "new_version_param";
	private static final int UNSET_VALUE = -1;
	private static final String FIRST_START_TIME_KEY = "first_start_time:";
	private static final long TWO_HOURS_MILLIS = 2 * 60 * 60 * 1000L;
	/**
	 * Only a true result is ever returned from this cache; a false value is recomputed on each
	 * isAdDelayElapsed call, so it can become true once the delay has passed.
	 */
	private static Boolean cachedAdDelayPassed = null;
	/**
	 * Public cache for isChildAppLearnMode; null means not yet computed.
	 */
	public static Boolean childLearnShown = null;                                        // 是否显示了少儿版block
	private static String cachedNaviAdType = null;
	private static Boolean cachedToutiaoEnabled = null;
	private static Boolean cachedToutiaoVideoFirst = null;
	private static Boolean unusedCacheE = null;  // 废弃字段
	private static Boolean unusedCacheH = null; // 废弃字段

	/**
	 * 判断当前用户是个new user
	 *
	 * @return true表示new user，false表示old user
	 */
	private static boolean isNewUser() {
		// The user counts as new if either the time test or the play-count test passes. Time test
		// example: judgeTime 48 gives a limit of 60*60*48 = 172800 in the units of the two params;
		// saved 1000 and current 1500 give diff 500, which is below the limit, so timeNew is true.
		boolean timeNew;
		final int playedCount = PrefsUtils.getIntPref(RingDDApp.getAppContext(), "play_history_count", 0);

		// 先判断安装时间
		final long saved = PrefsUtils.getLongPref(RingDDApp.getAppContext(), NEW_VERSION_PARAM_KEY, 0L);
		// A saved -1 means recordFirstStart found no server value, and that user is treated as
		// new.
		if (saved != UNSET_VALUE) {
			int judgeTime = ServerConfig.getInstance().getInt("common_judge_time", 48);
			final long comparedTimeLong = 60 * 60 * judgeTime;
			final long param = ServerConfig.getInstance().getLong(NEW_VERSION_PARAM_KEY, 0);
			long diff = param - saved;
			Logger.d(TAG, "isNewUser: saved = " + saved + " , current = " + param + " , limit = " + comparedTimeLong + " , diff = " + diff);
			timeNew = diff < comparedTimeLong;
		} else {
			timeNew = true;
		}

		// 再判断历史看过的彩铃数量
		int limitCount = ServerConfig.getInstance().getInt("common_ring_count", 500);
		Logger.d(TAG, "isNewUser: playedCount = " + playedCount + " , limitCount = " + limitCount);
		// With the default limit of 500, a user with 499 plays is new even when the time test
		// fails.
		return timeNew || (playedCount < limitCount);
	}

	public static boolean isToutiaoVideoFirst() {
		if (cachedToutiaoVideoFirst != null) {
			return cachedToutiaoVideoFirst;
		}

		// Assigns and returns in one step, so the first config read is reused for the rest of the
		// process.
		return cachedToutiaoVideoFirst = ServerConfig.getInstance().getBoolean("toutiao_video_first");
	}

	/**
	 * 判断当前用户是否时已经开通了VIP
	 *
	 * @return true表示是vip，false表示不是vip
	 */
	private static boolean isVipUser() {
		Context context = RingDDApp.getAppContext();

		int userVipLevel = PrefsUtils.getIntPref(context, "user_vip_type", 0);
		int loginStatus = PrefsUtils.getIntPref(context, "user_loginStatus", 0);
		int appRingMonth = PrefsUtils.getIntPref(context, "user_ring_month", -1);

		// Login status must equal 1, and then either a nonzero VIP level or a ring-month flag of
		// exactly 1 is enough. The flag's default of -1 means a missing value never counts.
		return loginStatus == 1 && (userVipLevel != 0 || appRingMonth == 1);
	}

	/**
	 * 记录第一次启动时间
	 *
	 * @param context 上下文
	 */
	public static void recordFirstStart(Context context) {
		final long param = ServerConfig.getInstance().getLong(NEW_VERSION_PARAM_KEY, 0);
		Logger.d(TAG, "recordFirstStart: " + param);
		// A server value of 0 is stored as -1 (UNSET_VALUE), which isNewUser treats as new and
		// checkNewVersionParam uses as its cue to record again.
		PrefsUtils.putLongPref(context, NEW_VERSION_PARAM_KEY, (param == 0) ? UNSET_VALUE : param);
	}

	/**
	 * Fixed answer; reads no config or state.
	 */
	public static synchronized boolean isAdBlocked() {
        return false;
	}

	/**
	 * 该函数决定feed广告是否隐藏
	 */
	public static synchronized boolean isFeedAdHidden() {
		// VIP checks short-circuit before any config is read.
		if (isVipUser() || VipUtils.isVipActive()) {
			return true;
		}

		final String adChannels = ServerConfig.getInstance().getString("feed_ad_v3_channel");
		final String enableStr = ServerConfig.getInstance().getString("feed_ad_v3_enable");

		// Channel matching is a substring test on the configured string, so channel "ab" also
		// matches a list holding "abc". The literal "all" matches every channel.
		boolean inChannel = adChannels.contains(CommonUtils.getUmengChannel()) ||
				adChannels.equals("all");
		// The enable value must be exactly "true"; this result is the inverse of isFeedAdShown for
		// the same inputs.
		boolean enable = enableStr.equals("true") && inChannel;
		return !enable;
	}

	public static synchronized boolean isInterstitialAdDisabled() {
        return false;
	}

	/**
	 * 是否展示少儿模式进入的block
	 * @return 展示则返回true
	 */
	public static boolean isChildAppLearnMode() {
		// Memoized, so the analytics event below fires only on the call that first computes true,
		// not on later cached hits.
		if (childLearnShown != null) {
			return childLearnShown;
		}

		// 配置项child_app_enable用来控制是否展示少儿入口
		boolean childAppEnable = ServerConfig.getInstance().getBoolean("child_app_enable");
		if (!childAppEnable) {
			childLearnShown = false;
			return false;
		}
		// The delay check runs first, so the installed-package scan happens only once the delay
		// has elapsed.
		childLearnShown = isAdDelayElapsed() && isChildAppInstalled();
		if (childLearnShown) { // 展示了少儿模式课程表
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "user_show_child_learn");
		}
		return childLearnShown;
	}

	public static synchronized boolean isInternalAdOff() {
        return false;
	}

	public static boolean isToutiaoEnabled() {
		if (cachedToutiaoEnabled != null) {
			return cachedToutiaoEnabled;
		}
		if (ServerConfig.getInstance().getBoolean("toutiao_enable")) {
			cachedToutiaoEnabled = true;
			return true;
		} else {
			cachedToutiaoEnabled = false;
			return false;
		}
	}

	public static boolean isPlayAdEnabled() {
		// Only isVipUser is checked here, not VipUtils.isVipActive as in the feed-ad methods.
		if (isVipUser()) {
			return false;
		}
		return ServerConfig.getInstance().getBoolean("feed_ad_v3_play_ad_enable");
	}

	/**
	 * 该接口判断是否显示feed广告
	 *
	 * @return true表示显示，false表示隐藏
	 */
	public static boolean isFeedAdShown() {
		if (isVipUser() || VipUtils.isVipActive()) {
			return false;
		}

		final String adChannels = ServerConfig.getInstance().getString("feed_ad_v3_channel");
		final String enableStr = ServerConfig.getInstance().getString("feed_ad_v3_enable");

		boolean inChannel = adChannels.contains(CommonUtils.getUmengChannel()) ||
				adChannels.equals("all");
		return enableStr.equals("true") && inChannel;
	}

	private static synchronized boolean isAdDelayElapsed() {
		// A cached true returns at once; false or null falls through and rechecks the clock.
		if (cachedAdDelayPassed != null && cachedAdDelayPassed) {
			return true;
		}

		// The first start time is stored per channel info, under a key prefixed with
		// FIRST_START_TIME_KEY. A null context makes PrefsUtils use its default app context.
		long firstStartTime = PrefsUtils.getLongPref(null, FIRST_START_TIME_KEY + CommonUtils.getChannelInfo(), 0L);
		long currentTime = System.currentTimeMillis();
		if (firstStartTime == 0) {
			// When nothing is stored yet, the first check stores the current time, so the delay
			// counts from that first check.
			PrefsUtils.putLongPref(null, FIRST_START_TIME_KEY + CommonUtils.getChannelInfo(), currentTime);
			firstStartTime = currentTime;
		}

		// 获取延迟时间，单位ms
		long ad_delay_time_ms = 0;
		String ad_delay_time = ServerConfig.getInstance().getString("ad_delay_time");
		if (ad_delay_time.equals("0")) {
			ad_delay_time_ms = 0;
		} else {
			// The config value is in minutes. A non-numeric or empty value parses to 0, which
			// means no delay. Example: "30" gives 30*60*1000 = 1,800,000 ms.
			int check_min = ValueUtils.parseInt(ad_delay_time, 0);
			ad_delay_time_ms = check_min * 60 * 1000;
		}
		// A zero delay or enough elapsed time caches true permanently.
		if (ad_delay_time_ms == 0 || (currentTime - firstStartTime) >= ad_delay_time_ms) {
			cachedAdDelayPassed = true;
			return true;
		}

		cachedAdDelayPassed = false;
		return false;
	}

	/**
	 * 判断已安装的非系统应用中是否有与child_app_list配置匹配的包
	 */
	private static boolean isChildAppInstalled() {
		try {
			String childApps = ServerConfig.getInstance().getString("child_app_list");
			// An empty config means no child app can match.
			if (StringUtils.isEmpty(childApps) || childApps.split("\\|").length <= 0) {
				return false;
			}

			// 获取安装的三方包
			StringBuilder pkgBuilder = new StringBuilder();
			List<PackageInfo> packageInfos =
					RingDDApp.getAppContext().getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packageInfos.size(); i++) {
				PackageInfo pi = packageInfos.get(i);
				// Only packages without FLAG_SYSTEM are joined, each followed by "|", giving a
				// string such as "a.b|c.d|".
				if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // 非系统预装
					pkgBuilder.append(pi.packageName).append("|");
				}
			}

			Pattern pattern;
			Matcher matcher;
			try {
				// The config string is compiled as a regex, so its "|" separators act as
				// alternation. find() succeeds on a match anywhere in the joined package list. An
				// invalid pattern is caught and ends in false.
				pattern = Pattern.compile(childApps);
				matcher = pattern.matcher(pkgBuilder.toString());
				return matcher.find();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Failures while reading config or the package list also give false.
			return false;
		}
		return false;
	}
	
	/**
	 * 获取当前要使用的广告策略
	 *
	 * @return 要使用的广告策略
	 */
	public static int getAdStrategy() {
	    // Falls back to STRATEGY_ONE when the config has no value.
	    return ServerConfig.getInstance().getInt("common_ad_strategy", STRATEGY_ONE);
    }

    public static boolean isAdConfigLocked() {
        synchronized (AdUtils.class) {
            return true;
        }
    }

    public static void checkNewVersionParam(Context context) {
        long paramSaved = PrefsUtils.getLongPref(context, AdUtils.NEW_VERSION_PARAM_KEY, 0L);
        Logger.d(TAG, "checkNewVersionParam: saved param = " + paramSaved);
        // Records again only when an earlier recordFirstStart saw no server value; a stored 0
        // (never recorded) is left as is.
        if (paramSaved == -1) {
            AdUtils.recordFirstStart(context);
        }
    }

	public static String getNaviAdType() {
		if (cachedNaviAdType != null) {
			return cachedNaviAdType;
		}

		// Any value other than video, shop or news, including a missing one, falls back to shop;
		// the result is cached for the process.
		String adType = ServerConfig.getInstance().getString("navi_ad_type");
		if (AD_TYPE_VIDEO.equals(adType)) {
			cachedNaviAdType = AD_TYPE_VIDEO;
		} else if (AD_TYPE_SHOP.equals(adType)) {
			cachedNaviAdType = AD_TYPE_SHOP;
		} else if (AD_TYPE_NEWS.equals(adType)) {
			cachedNaviAdType = AD_TYPE_NEWS;
		} else {
			cachedNaviAdType = AD_TYPE_SHOP;
		}

		return cachedNaviAdType;
	}

    public static boolean isAdAlwaysOn() {
        return true;
    }

    public static boolean isSplashAdDisabled() {
        return false;
    }

    public static boolean isVideoAdDisabled() {
        return false;
    }

    public static boolean isBannerAdDisabled() {
        return false;
    }

    public static boolean isRewardAdDisabled() {
        return false;
    }

    public static boolean isNativeAdDisabled() {
        return false;
    }

    public static boolean isAdReportDisabled() {
        return false;
    }

    public static boolean isAdPreviewDisabled() {
        return false;
    }

    public static boolean isAdClickDisabled() {
        return false;
    }

    public static boolean isPreloadAdDisabled() {
        return false;
    }

    public static boolean isAdTrackingDisabled() {
        return false;
    }

    public static boolean isAdCacheDisabled() {
        return false;
    }

    /**
     * The parameter is not read; the result is always false.
     */
    public static boolean isAdFlagSet(boolean disableFlag) {
        return false;
    }

    public static boolean isAdSdkReady() {
        return true;
    }
}
