/*
 * Sets up the process at start and tears it down on exit. onCreate records the singleton, then
 * runs initSdks only in the main process. initSdks sets up the permission manager, charge service,
 * downloader, debug logging, network watcher, server config and the SDKs (fewer on the first
 * start), then a delayed DNS check, the exit broadcast receiver, the image loader, .nomedia
 * markers and activity tracking. The ":callshow" and ":channel" helper processes get only their
 * SDK setup. exitApp can be reached statically or through the exit broadcast; it notifies
 * observers and releases modules in posted stages before it kills the process.
 */
package com.soldaren.ringtone;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.soldaren.callshow.CallShowNotificationListenerService;
import com.soldaren.charge.DuoChargeReceiver;
import com.soldaren.charge.ChargeServiceManager;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.player.PlayerService;
import com.soldaren.util.NetworkStateUtil;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.DnsDetector;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.SdkInitializer;
import com.soldaren.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import app.listener.RefreshListener;
import app.module.ModuleManager;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import app.core.base.log.Logger;
import app.core.base.log.LogConfig;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RingDDApp extends Application {
    /**
     * Set in onCreate before any per-process setup, so getAppContext and getInstance return null
     * only before onCreate runs.
     */
    private static RingDDApp sInstance;

    private static final String TAG = "RingDDApp";

    public static final boolean IS_TEST = false;

    public static final boolean IS_ONLINE = true;

    /**
     * Both values are captured when the class is first initialized, so they belong to whichever
     * thread loads RingDDApp; the Handler binds to that thread's Looper.
     */
    private static long sMainThreadId = Thread.currentThread().getId();
    private static Handler sMainHandler = new Handler();
    private static boolean sImageLoaderInited = false;

    /**
     * Built on the first getProxy call and reused afterwards; it stays null while building keeps
     * throwing.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Backing map for getExtra and putExtra; its values live as long as the application instance.
     */
    private HashMap<String, Object> extras = new HashMap<>();

    /**
     * sExiting makes exitApp run its teardown once. sExited turns true only in the first posted
     * exit stage, and isExited reports it.
     */
    private static boolean sExiting;
    private static volatile boolean sExited;

    /**
     * Held weakly so the application never keeps a finished activity reachable; it is replaced on
     * every onActivityStarted.
     */
    private WeakReference<Activity> currentActivity;

    private BroadcastReceiver exitAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers exit; it is the same string that initSdks adds to the
            // receiver's IntentFilter.
            if ("com.soldaren.ringtone.exitapp".equals(intent.getAction())) {
                Logger.d(TAG, "ExitAppReceiver received");
                exitApp();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any other application code runs; classes outside
        // the primary dex cannot load until this call.
        MultiDex.install(this);
    }

    /**
     * 禁止反射警告。
     */
    private void disableHiddenApiWarning() {
        // Hidden API warnings exist only from Android P on, so older releases skip the reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> vmClazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = vmClazz.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            // Sets the ActivityThread flag that marks the hidden API warning as already shown. Any
            // reflection failure is printed and startup continues.
            Field mHiddenApiWarningShown = vmClazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSdks() {
        // The notification listener class is registered only on API 18 and later; older releases
        // initialize the manager without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PermissionManager.getInstance().setNotificationServiceClass(CallShowNotificationListenerService.class).init(this);
        } else {
            PermissionManager.getInstance().init(this);
        }
        ChargeServiceManager.getInstance().bindChargeService(this);

        // Connect and read timeouts are each 15,000 ms (15 seconds) for every download connection.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                )).commit();

        CommonUtils.setAppContext(this);

        // 1. 根据配置项，设置调试模式
        if (!Logger.logToFile) {
            // File logging turns on only when the int preference keyed by "pref_debug_mode_" plus
            // the channel string equals 1. Any other value, including the default 0, leaves
            // logging as it is. getAppContext works here because onCreate sets sInstance before it
            // calls initSdks.
            if (PrefsUtils.getIntPref(RingDDApp.getAppContext(), "pref_debug_mode_" + CommonUtils.getChannelInfo(), 0) == 1) {
                Logger.logToFile = true;
                LogConfig.consoleOutput = false;
                Logger.d(TAG, "日志文件模式");
            }
        }

        // 2. 初始化网络检测
        NetworkStateUtil.init(getApplicationContext());

        // 3. 打开配置文件
        PrefsUtils.setAppContext(this);
        ServerConfig.getInstance().loadServerConfig();

        // 4. 初始化第三方sdk
        // 非首次启动，则可以加载sdk
        if (!SdkInitializer.isFirstStart()) {
            Logger.d(TAG, "用户已经同意隐私政策，进行必要的初始化");
            long startTime = System.currentTimeMillis();
            // preInit runs in both branches and always comes before initAll; only the full path
            // logs its elapsed milliseconds.
            SdkInitializer.preInit();
            SdkInitializer.initAll();
            Logger.d(TAG, "初始化完成，用时：" + (System.currentTimeMillis() - startTime));
        } else { // 用户还没同意隐私政策，只加载必要的sdk
            Logger.d(TAG, "首次启动，不进行非必要的初始化");
            SdkInitializer.preInit();
        }

        // 5. 初始化dns检测
        TimerTask detectTask = new TimerTask() {
            @Override
            public void run() {
                DnsDetector.getInstance().startDetect();
            }
        };
        Timer dnsDetectTimer = new Timer();
        // The DNS check runs once, 1000 ms later, on the Timer's own background thread rather than
        // the main thread.
        dnsDetectTimer.schedule(detectTask, 1000); // 延时1000ms

        // 6. 注册exit应用的通知
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.soldaren.ringtone.exitapp");
        // While this receiver is registered, any broadcast with this action calls exitApp;
        // onTerminate unregisters it.
        registerReceiver(exitAppReceiver, filter);

        initImageLoader();

        createNoMediaFiles();

        // Reads back the saved play and favorite counts that list requests send.
        com.soldaren.ui.fun.c.StatisticsRecorder.getInstance().loadAsync();

        Logger.d(TAG, "app version:" + CommonUtils.getAppVersion());
        Logger.d(TAG, "app install src:" + CommonUtils.getChannelInfo());
        Logger.d(TAG, "device info:" + CommonUtils.getDeviceInfo());
        Logger.d(TAG, "os version:" + CommonUtils.getOsVersion());
        Logger.d(TAG, "density:" + getResources().getDisplayMetrics().density);
        Logger.d(TAG, "Build.BRAND:" + Build.BRAND);
        Logger.d(TAG, "Build.MANUFACTURER:" + Build.MANUFACTURER);
        Logger.d(TAG, "Build.MODEL:" + Build.MODEL);
        Logger.d(TAG, "Build.DEVICE:" + Build.DEVICE);
        Logger.d(TAG, "Build.BOARD:" + Build.BOARD);
        Logger.d(TAG, "Build.DISPLAY:" + Build.DISPLAY);
        Logger.d(TAG, "Build.PRODUCT:" + Build.PRODUCT);
        Logger.d(TAG, "Build.BOOTLOADER:" + Build.BOOTLOADER);

        // 注册Activity生命周期监听器
        registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            // The reference is replaced on every start and never cleared on stop or destroy. So
            // getCurrentActivity returns the most recently started activity, even after it stops,
            // until that activity is garbage-collected.
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                if (currentActivity != null) {
                    currentActivity.clear();
                    currentActivity = null;
                }
                currentActivity = new WeakReference<>(activity);
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.d(TAG, "onLowMemory");
    }

    /**
     * sInstance must already be set, because it is dereferenced directly here. A second call
     * returns at once, since sExiting is set before any teardown step.
     */
    public static void exitApp() {
        if (sExiting) {
            return;
        }
        sExiting = true;
        NetworkStateUtil.release(sInstance.getApplicationContext());
        ChargeServiceManager.getInstance().unbindChargeService(sInstance);

        // Each OBSERVER_APP observer gets onRefreshEnd; a throw from any observer is swallowed, so
        // it cannot stop the exit.
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_APP, new ObserverCenter.ObserverCallback<RefreshListener>() {
            @Override
            public void call() {
                try {
                    observer.onRefreshEnd();
                } catch (Throwable ignore) {
                }
            }
        });

        // Each exit stage is posted in turn rather than run inline. Observers get onRefreshEnd before
        // sExited flips. ObserverCenter and modules are released after that, and the process is
        // killed 500 ms later.
        ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
            @Override
            public void run() {
                sExited = true;
                ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
                    @Override
                    public void run() {
                        ObserverCenter.getInstance().release();
                        try {
                            ModuleManager.releaseAll();
                        } catch (Throwable ignore) {
                        }
                        ObserverCenter.getInstance().postDelayed(500, new ObserverCenter.Callback() {
                            @Override
                            public void run() {
                                // Last stage: stop the player service, shut down ThreadUtils and
                                // notify the analytics SDK, then kill the process. System.exit
                                // follows as a second way to end it.
                                getAppContext().stopService(new Intent(getAppContext(), PlayerService.class)); // 播放服务
                                ThreadUtils.shutdown();
                                MobclickAgent.onKillProcess(getAppContext());
                                Process.killProcess(Process.myPid());
                                System.exit(0);
                            }
                        });
                    }
                });
            }
        });
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static RingDDApp getInstance() {
        return sInstance;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static long getMainThreadId() {
        return sMainThreadId;
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast requires the context's application to be a RingDDApp. If buildProxy throws, the
        // error is logged and null is returned, and the next call tries again.
        RingDDApp app = (RingDDApp) context.getApplicationContext();
        if (app.proxy == null) {
            try {
                app.proxy = app.buildProxy();
            } catch (Exception e) {
                Logger.e(TAG, "getProxy: " + e.getMessage());
            }
        }
        return app.proxy;
    }

    public static void initImageLoader() {
        if (sImageLoaderInited) {
            return;
        }
        // The flag is set before the configuration is built, so if building or init throws, later
        // calls still return early and the loader is never retried.
        sImageLoaderInited = true;
        // denyCacheImageMultipleSizesInMemory keeps one decoded size per image in memory, MD5
        // names the disk cache files, and LIFO loads the most recently queued image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getAppContext())
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)//设置加载的顺序
                .build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    private void createNoMediaFiles() {
        // ".nomedia" is appended straight to the directory path, so the path must end with a
        // separator: "/a/video/" becomes "/a/video/.nomedia". The marker keeps media scanners from
        // indexing cached videos and thumbnails. An existing file is left alone, and a failed
        // creation is only printed.
        String videoCachePath = DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID);
        videoCachePath += ".nomedia";
        File videoCacheNoMedia = new File(videoCachePath);
        if (!videoCacheNoMedia.exists()) {
            try {
                videoCacheNoMedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String thumbVideoPath = DirManager.getDirPath(DirManager.THUMB_VIDEO_DIR_ID);
        thumbVideoPath += ".nomedia";
        File thumbVideoNoMedia = new File(thumbVideoPath);
        if (!thumbVideoNoMedia.exists()) {
            try {
                thumbVideoNoMedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isExited() {
        return sExited;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "**********************************************************");
        Logger.d(TAG, "\n\r\n\r");
        Logger.d(TAG, "App Instance is created!, Main ThreadID = " + Thread.currentThread().getId());
        Logger.d(TAG, "\n\r\n\r");
        Logger.d(TAG, "**********************************************************");
        // Runs before sInstance is set, and in every process, helper processes included.
        disableHiddenApiWarning();

        sInstance = this;

        //不是主进程不需要执行后面的操作
        if (!CommonUtils.isMainProcess(this)) {
            // Non-main processes skip initSdks. Only ":callshow" and ":channel" get SDK setup, and
            // the push process sets up its SDKs only once the first start is over. Any other
            // process gets nothing beyond sInstance.
            Logger.d(TAG, "若由其他非主进程的进程启动，不需要进行多次初始化");
            String processName = CommonUtils.getCurrentProcessName(this);
            if ((getPackageName() + ":callshow").equals(processName)) {
                SdkInitializer.initUmeng();
            }

            // 友盟推送进程
            if ((getPackageName() + ":channel").equals(processName)) {
                if (!SdkInitializer.isFirstStart()) {
                    Logger.d(TAG, "友盟推送进程，初始化sdk");
                    SdkInitializer.initUmeng();
                    SdkInitializer.initPush();
                }
            }
        } else {
            initSdks();
        }
    }

    private HttpProxyCacheServer buildProxy() {
        // The cache limit is 512 * 1024 * 1024 = 536,870,912 bytes (512 MiB), which still fits in
        // an int. Files are named with the Base64 of the URL plus ".mp4", so the same URL always
        // maps to the same cached file.
        return new HttpProxyCacheServer.Builder(this)
                // 缓存大小
                .maxCacheSize(512 * 1024 * 1024)
                .cacheDirectory(new File(DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID)))
                .fileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String url) {
                        return CommonUtils.base64Encode(url) + ".mp4";
                    }
                })
                .build();
    }

    private void registerChargeReceiver() {
        // Listens for power connect and disconnect and for battery okay and low broadcasts, using
        // a new DuoChargeReceiver; no reference to the receiver is kept.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        registerReceiver(new DuoChargeReceiver(), filter);
    }

    @Override
    public void onTerminate() {
        Logger.d(TAG, "App onTerminate.");
        unregisterReceiver(exitAppReceiver);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.d(TAG, "onTrimMemory:" + level);
    }

    public <T> T getExtra(String key) {
        // Returns null both for a missing key and for a key stored with null. The cast is
        // unchecked, so asking for the wrong T throws ClassCastException where the caller uses the
        // value, not here.
        if (extras.containsKey(key)) {
            return (T) extras.get(key);
        } else {
            return null;
        }
    }

    public void putExtra(String key, Object extra) {
        extras.put(key, extra);
    }

    @Nullable
    public Activity getCurrentActivity() {
        // Null when no activity has started yet or when the last started one has been collected.
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }
}
