/*
 * Sets ringtones for calls, messages, alarms and contacts from a RingData item, and reads current
 * ringtones back as RingData. The public setters check their arguments, log a SIM analytics event
 * and request storage permission. Once permission is granted, setRingtoneInternal resolves a local
 * file, while setRingtoneByDownload downloads the file first. Both paths end in applyRingtone,
 * which passes the path, download URL, flag mask and SIM index to the RingtoneUtils2 builder.
 * Settings are a bit mask of FLAG_* values, and reportSetFlags reports each set bit as an action
 * type from 1 to 4.
 */
package com.soldaren.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.ringtone.RingtoneSetListener;
import com.soldaren.core.ringtone.RingtoneTask;
import com.soldaren.core.ringtone.RingtoneUtils2;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.util.cmcc.VipRingDownloadManager;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 铃声设置工具类
 */
public final class RingtoneUtil {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_CALL = 1;
    public static final int TYPE_MESSAGE = 2;

    /**
     * Bits combined with | into settingFlags. FLAG_ALL is 0x7 and covers call, message and alarm,
     * but not FLAG_CONTACT.
     */
    public static final int FLAG_CALL = 0x0001;
    public static final int FLAG_MESSAGE = 0x0002;
    public static final int FLAG_ALARM = 0x004;
    public static final int FLAG_CONTACT = 0x008;
    public static final int FLAG_ALL = FLAG_CALL | FLAG_MESSAGE | FLAG_ALARM;

    private RingtoneUtil() {
    }

    /**
     * True only when the context is non-null and RingtoneUtils2 reports that ringtones can be set.
     */
    public static boolean isRingtoneSettingSupported(Context appCtx) {
        return appCtx != null && RingtoneUtils2.canSetRingtone(appCtx);
    }

    /**
     * The result comes from canSetRingtone. A null context gives false.
     */
    public static boolean isDualSimDevice(Context appCtx) {
        return appCtx != null && RingtoneUtils2.canSetRingtone(appCtx);
    }

    /**
     * Each of the three getters converts the RingtoneInfo from RingtoneUtils2 through toRingData,
     * so each returns null when no info comes back.
     */
    @Nullable
    public static RingData getCurrentRingtone(@NonNull Context appCtx) {
        return toRingData(RingtoneUtils2.getDefaultRingtone(appCtx));
    }

    @Nullable
    public static RingData getRingtoneByType(int type, @NonNull Context appCtx) {
        return toRingData(RingtoneUtils2.getNotification(type, appCtx));
    }

    @Nullable
    public static RingData getRingtoneByIndex(int index, @NonNull Context appCtx) {
        return toRingData(RingtoneUtils2.getRingtone(index, appCtx));
    }

    /**
     * A MakeRingData whose localPath file exists gets a RingCacheData built on the spot: the file
     * length (cast to int) is passed twice, along with 128000 and the file extension, and the path
     * is set to localPath. If that file is missing but rid is non-empty, it falls back to the
     * DownloadManager lookup by rid, as every other RingData does. Returns null when nothing is
     * found.
     */
    private static RingCacheData getRingCache(@NonNull Context appCtx, @NonNull RingData data) {
        RingCacheData cache = null;
        if (data instanceof MakeRingData) {
            MakeRingData mrd = (MakeRingData) data;
            File f = new File(mrd.localPath);
            if (f.exists()) {
                cache = new RingCacheData(data.name, data.artist, 0, (int) f.length(),
                        (int) f.length(), 128000, FileUtils2.getFileExtension(mrd.localPath),
                        "");
                cache.setPath(mrd.localPath);
            } else if (!mrd.rid.equals("")) {
                DownloadManager dm = DownloadManager.getInstance(appCtx);
                cache = dm.queryRingCache(data.getRid());
            }
        } else {
            DownloadManager dm = DownloadManager.getInstance(appCtx);
            cache = dm.queryRingCache(data.getRid());
        }

        return cache;
    }

    /**
     * Prefers data.name plus ".mp3". Otherwise it takes the last segment of cachedLocalPath split
     * on File.separator, e.g. "dir/sub/abc.aac" gives "abc.aac". Returns null when both the name
     * and the path are empty.
     */
    private static String getLocalFileName(@NonNull RingData data, String cachedLocalPath) {
        if (!StringUtils.isEmpty(data.name)) {
            return data.name + ".mp3";
        } else {
            String sourceFilePath = cachedLocalPath;
            if (!TextUtils.isEmpty(sourceFilePath)) {
                String[] splitPath = sourceFilePath.split(File.separator);
                if (splitPath.length > 0) {
                    return splitPath[splitPath.length - 1];
                }
            }

            return null;
        }
    }

    /**
     * Joins the ringtone directory path with the derived file name, or returns null when no name
     * can be derived.
     */
    private static String buildLocalPath(@NonNull RingData data, String cachedLocalPath) {
        String fileName = getLocalFileName(data, cachedLocalPath);
        if (!StringUtils.isEmpty(fileName)) {
            return DirManager.getDirPath(DirManager.RINGTONE_DIR_ID) + fileName;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the source path is empty or the file does not exist. An existing
     * destination is not overwritten, so a file of the same name already in the ringtone directory
     * is reused as is.
     */
    private static String copySongToLocal(@NonNull RingData data, String sourceFilePath) {
        if (StringUtils.isEmpty(sourceFilePath)) {
            return null;
        }

        String localPath = null;
        File file = new File(sourceFilePath);
        if (file.exists()) {
            localPath = buildLocalPath(data, sourceFilePath);
            if (!StringUtils.isEmpty(localPath)) {
                File destFile = new File(localPath);
                if (!destFile.exists()) {
                    FileUtils2.copyFile(file, destFile);
                }
            }
        }
        return localPath;
    }

    /**
     * An empty fromListId is replaced by the player's current list id when the service is
     * available. The value is then wrapped as a query fragment, e.g. list "42" and cucid "7" give
     * "&from=42&cucid=7".
     */
    private static void reportSetRingAction(RingData data, int type, String fromListId) {
        if (StringUtils.isEmpty(fromListId)) {
            PlayerService svc = PlayerServiceManager.getInstance().getPlayerService();
            if (svc != null) {
                fromListId = svc.getPlayingListId();
            }
        }
        fromListId = "&from=" + fromListId + "&cucid=" + data.cucid;
        UserActionLog.logSetRing(data.rid, type, fromListId);
    }

    private static void setRingtoneInternal(@NonNull Context appCtx, @NonNull RingData data,
                                            String displayName, int settingFlags,
                                            int simIndex, boolean muteWhenNotLoggedIn) {
        // Reporting happens only when muteWhenNotLoggedIn is true. The same flag later decides
        // whether applyRingtone attaches a result listener.
        if (muteWhenNotLoggedIn) {
            reportSetFlags(data, settingFlags, displayName);
        }

        // 查看铃声是否已缓存完整的镜像，先尝试设置缓存铃声
        String targetPath = null;
        RingCacheData cacheData = getRingCache(appCtx, data);
        if (cacheData != null) {
            // A cache record counts as complete only when downSize equals a positive totalSize; a
            // partial download leaves targetPath null. data.localPath is checked only when there
            // is no cache record at all.
            if (cacheData.downSize == cacheData.totalSize && cacheData.totalSize > 0) {
                // 文件已经完整下载
                String originLocalPath = cacheData.getSongPath();
                targetPath = copySongToLocal(data, originLocalPath);
            }
        } else if (!TextUtils.isEmpty(data.localPath)) {
            // 检查制作的铃声是否存在
            if (FileUtils2.isFileExists(data.localPath)) {
                targetPath = data.localPath;
            }
        }

        // Falls back to a path built from the name alone. With an empty name, buildLocalPath
        // returns null and targetPath stays null.
        if (TextUtils.isEmpty(targetPath)) {
            // 如果本地铃声无效，则尝试通过铃声链接设置
            targetPath = buildLocalPath(data, null);
        }

        // The play URL is passed alongside the resolved path in every case.
        String downloadUrl = data.getPlayMp3Url();
        applyRingtone(appCtx, data, settingFlags, simIndex, targetPath, downloadUrl, muteWhenNotLoggedIn);
    }

    /**
     * Always reports the flags, unlike setRingtoneInternal. A toast announces the download into
     * the ringtone directory, and the ringtone is applied only when the download callback reports
     * completion.
     */
    private static void setRingtoneByDownload(@NonNull Context appCtx, @NonNull RingData data,
                                              String displayName, int settingFlags, int simIndex) {
        reportSetFlags(data, settingFlags, displayName);

        String downloadDirPath = DirManager.getDirPath(DirManager.RINGTONE_DIR_ID);
        ToastUtils.showToast("下载高品质铃声，下载完成后将会自动完成设置");
        VipRingDownloadManager.getInstance().downloadRingWithPermission(appCtx, downloadDirPath, data, false, false, new VipRingDownloadManager.DownloadCallback() {

            // Held per callback instance. onDownloadLink must arrive before onDownloadComplete for
            // the link to reach applyRingtone; otherwise null is passed as the download URL.
            private String downloadLink;

            @Override
            public void onDownloadLink(String link) {
                downloadLink = link;
            }

            @Override
            public void onDownloadComplete(RingData ringData) {
                applyRingtone(appCtx, ringData, settingFlags, simIndex, ringData.localPath, downloadLink, true);
            }

            @Override
            public void onError(String errorDesc) {
                ToastUtils.showToast("铃声设置失败：" + errorDesc);
            }
        });
    }

    /**
     * Bits map to action types: call 1, message 2, alarm 3, contact 4. One report is sent per set
     * bit, e.g. FLAG_CALL|FLAG_ALARM (0x5) sends types 1 and 3. displayName is forwarded as
     * fromListId.
     */
    private static void reportSetFlags(RingData data, int settingFlags, String displayName) {
        if ((settingFlags & FLAG_CALL) != 0) {
            reportSetRingAction(data, 1, displayName);
        }

        if ((settingFlags & FLAG_MESSAGE) != 0) {
            reportSetRingAction(data, 2, displayName);
        }

        if ((settingFlags & FLAG_ALARM) != 0) {
            reportSetRingAction(data, 3, displayName);
        }

        if ((settingFlags & FLAG_CONTACT) != 0) {
            reportSetRingAction(data, 4, displayName);
        }

    }

    private static void applyRingtone(@NonNull Context appCtx, @NonNull RingData data, int settingFlags, int simIndex,
                                      String targetPath, String downloadUrl, boolean muteWhenNotLoggedIn) {

        // The builder receives the application context, while the listener keeps the original
        // appCtx so that showSetResult can check whether it is an Activity.
        Context applicationContext = appCtx.getApplicationContext();
        // The listener exists only when muteWhenNotLoggedIn is true; with false, no result toast
        // or report follows the set.
        RingtoneSetListener setRsc = muteWhenNotLoggedIn ? new RingtoneSetListener() {
            @Override
            public void onComplete(int requestType, int settingFlags) {
                AdStatistics.logEvent("5");
                showSetResult(appCtx, settingFlags, data);
            }

            @Override
            public void onError() {
                ToastUtils.showToast("设置失败");
            }
        } : null;

        // RingData.duration is in seconds and is multiplied by 1000 for the builder. simIndex is
        // passed through setFlags.
        RingtoneUtils2.newBuilder(applicationContext).setRingType(settingFlags).setPathName(downloadUrl).setPath(targetPath)
                .setOutputName(data.name).setSoundName(data.artist).setDuration(data.duration * 1000)
                .setFlags(simIndex).setListener(setRsc).start();
    }

    private static RingData toRingData(com.soldaren.core.ringtone.RingtoneInfo ringtoneInfo) {
        if (ringtoneInfo == null) {
            return null;
        }

        RingData ringData = new RingData();
        ringData.localPath = ringtoneInfo.getPath();
        ringData.name = ringtoneInfo.getTitle(); // todo: 可能为null吗？
        // Divided by 1000 and truncated, e.g. 29999 becomes 29, matching the multiplication by
        // 1000 in applyRingtone.
        ringData.duration = (int) (ringtoneInfo.getDuration() / 1000);
        return ringData;
    }

    /**
     * With a live Activity and a mask equal to exactly one of FLAG_CALL, FLAG_ALARM or
     * FLAG_MESSAGE, the result goes to RingActionReporter as type 1, 3 or 2. Any other case (a
     * non-Activity context, a finishing Activity, combined bits, or contact) shows a toast
     * instead. Example: 0x3 yields the hint followed by the call label and the message label, each
     * followed by a space.
     */
    private static void showSetResult(Context context, int methodMask, RingData data) {
        int dataType;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            dataType = -1;
        } else if (methodMask == FLAG_CALL) {
            dataType = 1;
        } else if (methodMask == FLAG_ALARM) {
            dataType = 3;
        } else if (methodMask == FLAG_MESSAGE) {
            dataType = 2;
        } else {
            dataType = -1;
        }

        if (dataType != -1) {
            RingActionReporter.report(context, data, dataType);
        } else {
            String hint = context.getResources().getString(R.string.set_ring_hint);
            if ((methodMask & FLAG_CALL) != 0) {
                hint += context.getResources().getString(R.string.set_ring_incoming_call);
                hint = hint + " ";
            }

            if ((methodMask & FLAG_MESSAGE) != 0) {
                hint += context.getResources().getString(R.string.set_ring_message);
                hint = hint + " ";
            }

            if ((methodMask & FLAG_ALARM) != 0) {
                hint += context.getResources().getString(R.string.set_ring_alarm);
                hint = hint + " ";
            }

            if ((methodMask & FLAG_CONTACT) != 0) {
                hint += context.getResources().getString(R.string.set_ring_contact);
            }

            ToastUtils.showToast(hint);
        }
    }


    /**
     * Builds and starts a contact-ringtone task for the given contact ids, with no listener and no
     * permission request. The target path comes from data.name, so data must be non-null.
     */
    public static RingtoneTask createSetRingtoneTask(Context appCtx,
                                                     RingData data,
                                                     List<String> contactIds,
                                                     int simIndex) {
        String targetPath = DirManager.getDirPath(DirManager.RINGTONE_DIR_ID) + data.name + ".mp3";
        return RingtoneUtils2.newBuilder(appCtx).setRingType(FLAG_CONTACT).setSoundNames(contactIds)
                .setPathName(data.getPlayMp3Url()).setPath(targetPath).setOutputName(data.name)
                .setSoundName(data.artist).setDuration(data.duration * 1000)
                .setFlags(simIndex).setListener(null).start();
    }


    /**
     * Always passes true for muteWhenNotLoggedIn, so flags are reported and a result listener is
     * attached.
     */
    public static void setRingtone(Context appCtx, RingData data, String fromListId, int settingFlags, int simIndex) {
        setRingtoneWithPermission(appCtx, data, fromListId, settingFlags, simIndex, true);
    }

    public static void setRingtoneWithPermission(Context appCtx, RingData data, String fromListId,
                                                 int settingFlags, int simIndex, boolean muteWhenNotLoggedIn) {
        // Nothing happens, not even analytics, when the context or data is null or no flag is set.
        if (appCtx != null && data != null && settingFlags != 0) {
            reportSimSetting(appCtx, simIndex);
            // The SIM event above is logged before permission is asked, so it is recorded even if
            // permission is denied. The ringtone is set only in onGranted.
            PermissionHelper.requestStoragePermission(appCtx, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    RingtoneUtil.setRingtoneInternal(appCtx, data, fromListId, settingFlags, simIndex, muteWhenNotLoggedIn);
                }

                @Override
                public String getRationale() {
                    return "设置铃声需要存储权限，请您授予该权限";
                }

                @Override
                public void onDenied() {
                }

                @Override
                public String getDeniedMessage() {
                    return "设置失败，设置铃声需要开启(存储)权限";
                }
            });
        }
    }

    /**
     * Same gating as setRingtoneWithPermission, but a granted permission leads to downloading the
     * ringtone before it is set.
     */
    public static void setRingtoneHighQuality(Context appCtx, RingData data, String fromListId, int settingFlags, int simIndex) {
        if (appCtx != null && data != null && settingFlags != 0) {
            reportSimSetting(appCtx, simIndex);
            PermissionHelper.requestStoragePermission(appCtx, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    RingtoneUtil.setRingtoneByDownload(appCtx, data, fromListId, settingFlags, simIndex);
                }

                @Override
                public String getRationale() {
                    return "设置铃声需要存储权限，请您授予该权限";
                }

                @Override
                public void onDenied() {
                }

                @Override
                public String getDeniedMessage() {
                    return "设置失败，设置铃声需要开启(存储)权限";
                }
            });
        }

    }

    /**
     * Logs the set_ringtone_with_sim event. The SIM id is sent only when isDualSimDevice is true;
     * otherwise the event carries the device brand and model instead.
     */
    private static void reportSimSetting(@NonNull Context context, int simId) {
        Context appCtx = context;
        if (isDualSimDevice(context)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("simType", String.valueOf(simId));
            map.put("dualSim", "true");
            MobclickAgent.onEvent(appCtx, "set_ringtone_with_sim", map);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("dualSim", "false");
            map.put("badDevice", Build.BRAND + ", " + Build.MODEL);
            MobclickAgent.onEvent(appCtx, "set_ringtone_with_sim", map);
        }

    }

    /**
     * The result depends only on the server config key "ringtone_set_new_method"; appCtx is not
     * used.
     */
    public static boolean isNewSetMethodEnabled(Context appCtx) {
        return ServerConfig.getInstance().getBoolean("ringtone_set_new_method");
    }

}
