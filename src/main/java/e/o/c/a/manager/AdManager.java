/*
 * Holds one process-wide TTAdManager, initialised once through a lazy holder class, and hands out
 * native loaders for feed, reward and splash ads. Construction reads a server flag to choose the
 * direct-download network types, builds the SDK config with a global download listener, and
 * initialises the SDK. Loaders are created against the instance
 * RingToneMelnodexActivity.getInstance returns, or the RingDDApp instance when that is null.
 * Splash loading builds a screen-sized slot, wraps the SDK's result in TtSplashAdWrapper, and
 * forwards error, load and timeout to the caller's SplashLoadCallback.
 */
package e.o.c.a.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.ScreenUtils2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.AdUtils;
import com.soldaren.util.widget.ToastUtils;

import ad.feed.AdConfig;
import lib.common.ad.sdk.feed.FeedAdLoader;
import lib.common.ad.sdk.feed.FeedAdParams;
import e.o.c.a.splash.SplashAd2;
import e.o.c.a.splash.SplashLoadCallback;
import e.o.c.a.splash.TtSplashAdWrapper;
import app.core.base.log.Logger;

/**
 * 穿山甲广告SDK的管理类（单例）。
 * 广告加载的接口统一列举在{@link TTAdNative}中。
 */
public class AdManager {
    private static final String TAG = "TTAdUtils";

    // 开屏广告的超时时长
    private static final int SPLASH_TIMEOUT_MS = 3500;

    /**
     * Result of TTAdSdk.init in the constructor; every TTAdNative this class creates comes from
     * it.
     */
    private final TTAdManager ttAdManager;

    /**
     * 构建头条初始化配置
     */
    private TTAdConfig buildConfig() {
        /*
         * 控制下载弹窗：默认不设置直接下载的网络类型
         */
        int[] noTypes = new int[]{};

        // buildConfig runs only in the constructor, so the flag is read once and later changes to
        // it do not reach the SDK config.
        boolean isDownloadDirect = ServerConfig.getInstance()
                .getBoolean("common_download_direct");
        // The set gets the two types only when the flag is on and AdUtils.isAdSdkReady is false.
        // For example, flag true and ready false gives {4, 5}, and flag true and ready true gives
        // {}.
        int[] typesOnlyWifi =
                !AdUtils.isAdSdkReady() && isDownloadDirect
                        ? new int[]{4, 5}
                        : noTypes;

        return new TTAdConfig.Builder()
                /*
                 * 当前App的ID
                 */
                .appId(AdConfig.getAppId())
                /*
                 * 使用TextureView作为视频渲染
                 */
                .useTextureView(true)
                /*
                 * 当前App的名称
                 */
                .appName("铃声多多")
                /*
                 * 标题栏的主题
                 */
                .titleBarTheme(0)
                /*
                 * 允许直接下载的网络状态集合
                 */
                .directDownloadNetworkType(typesOnlyWifi)
                /*
                 * 是否允许sdk展示通知栏提示
                 */
                .allowShowNotify(true)
                /*
                 * 是否允许sdk在锁屏页展示广告时弹出落地页
                 */
                .allowShowPageWhenScreenLock(false)

                /*
                 * 是否支持多进程
                 */
                .supportMultiProcess(false)

                /*
                 * 应用下载监听
                 */
                .globalDownloadListener(new DownloadListener())
                .build();
    }

    /**
     * Splash slot sized from the current screen. A 1080 by 1920 screen asks for 1080 by 1689,
     * since 1920 * 0.88 = 1689.6 and the int cast truncates it.
     */
    private AdSlot buildAdSlot() {
        int width = ScreenUtils2.getScreenWidth();
        int height = ScreenUtils2.getScreenHeight();

        return new AdSlot.Builder()
                // 广告位id
                .setCodeId(AdConfig.getSplashAdId())
                // 支持深度链接
                .setSupportDeepLink(true)
                // 宽为屏幕宽度，高为屏幕高度的0.88
                .setImageAcceptedSize(width, (int) (height * 0.88))
                .build();
    }

    // 获取安卓上下文对象
    private Context getContext() {
        // The activity instance is used when it exists, and the application is used when it is
        // null, so the result is never null as long as RingDDApp.getInstance is set.
        ContextWrapper contextWrapper = RingToneMelnodexActivity.getInstance();
        return contextWrapper == null ? RingDDApp.getInstance() : contextWrapper;
    }

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private AdManager() {
        Context context = getContext();
        // Even when getContext returns the activity, init receives that context's application
        // context.
        ttAdManager = TTAdSdk.init(context.getApplicationContext(), buildConfig());
    }

    /**
     * 单例模式下获取管理器
     */
    public static AdManager getInstance() {
        // The holder class is initialised on the first call, so the SDK init happens then rather
        // than when AdManager is loaded.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 创建信息流广告加载器
     * @param codeId 广告代码位置Id
     * @param param 创建信息流广告的选项
     */
    public FeedAdLoader createFeedAdLoader(String codeId, FeedAdParams param) {
        // Each call makes a new TTAdNative bound to whatever context getContext picks at that
        // moment.
        Context context = getContext();
        TTAdNative adNative = ttAdManager.createAdNative(context);
        return new FeedAdLoader(adNative, codeId, param);
    }

    /**
     * Equivalent to createAdNative with the context that getContext picks at call time.
     */
    public TTAdNative getAdNative() {
        Context context = getContext();
        return createAdNative(context);
    }

    public TTAdNative createAdNative(Context context) {
        return ttAdManager.createAdNative(context);
    }

    /**
     * 加载开屏广告
     */
    public void loadSplashAd(@NonNull Activity activity, @NonNull SplashLoadCallback callback) {
        // Bound to the given activity rather than to getContext.
        TTAdNative adNative = ttAdManager.createAdNative(activity);

        AdSlot adSlot = buildAdSlot();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null SDK ad is passed on as null to onSplashAdLoaded, so the callback must
                // check for it.
                SplashAd2 splashAd = null;
                if (ttSplashAd != null) {
                    splashAd = new TtSplashAdWrapper(ttSplashAd);
                }
                callback.onSplashAdLoaded(splashAd);
            }

            @Override
            public void onTimeout() {
                callback.onTimeout();
            }
        }, SPLASH_TIMEOUT_MS);
    }

    /**
     * 单例的实例持有者
     */
    private static class SingletonHolder {
        /**
         * Built when SingletonHolder is first touched, which happens only from getInstance.
         */
        private static AdManager INSTANCE = new AdManager();
    }

    /**
     * 应用下载监听
     */
    private static class DownloadListener implements TTGlobalAppDownloadListener {
        private static final String TAG = "a$b";

        @Override
        public void onDownloadActive(TTAppDownloadInfo info) {
            // A null info still logs the event, just without a name or byte count.
            if (info == null) {
                Logger.log(TAG, "onDownloadActive: ");
            } else {
                Logger.log(TAG, "onDownloadActive: " + info.getAppName() + ", currBytes: " + info.getCurrBytes());
                // A report with zero bytes so far is treated as the start and shows a toast with
                // the app name; later progress reports are only logged.
                if (info.getCurrBytes() == 0) {
                    ToastUtils.show("开始下载" + info.getAppName());
                }
            }
        }

        @Override
        public void onDownloadFailed(TTAppDownloadInfo info) {
            if (info == null) {
                Logger.log(TAG, "onDownloadFailed: ");
            } else {
                Logger.log(TAG, "onDownloadFailed: " + info.getAppName());
            }
        }

        @Override
        public void onDownloadFinished(TTAppDownloadInfo info) {
            if (info == null) {
                Logger.log(TAG, "onDownloadFinished: ");
            } else {
                Logger.log(TAG, "onDownloadFinished: " + info.getAppName());
            }
        }

        @Override
        public void onDownloadPaused(TTAppDownloadInfo info) {
            if (info == null) {
                Logger.log(TAG, "onDownloadPaused: ");
            } else {
                Logger.log(TAG, "onDownloadPaused: " + info.getAppName());
            }
        }

        @Override
        public void onInstalled(String fileName, String appName, long id, int code) {
            // Only the file name is logged; appName, id and code are not used.
            Logger.log(TAG, "onInstalled: " + fileName);
        }
    }
}
