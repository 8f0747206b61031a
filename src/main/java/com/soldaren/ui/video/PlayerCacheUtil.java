/*
 * Decides whether a video in the video cache directory can be played from disk. A cached video is
 * an .mp4 named from its URL, next to a .pdl download record. isVideoCached needs the .mp4 to
 * exist and the record to show a complete download, then checks the file's MD5 against the server
 * value vmd5. MD5 values that passed are kept as one "|"-joined preference string, so later checks
 * skip hashing. A record or hash that fails deletes the video, its record and its MD5 entry. Each
 * MD5 check result is sent as an analytics event.
 */
package com.soldaren.ui.video;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放器缓存工具类
 */
class PlayerCacheUtil {

    private static final String TAG = "PLPlayerCacheUtil";
    private static final String MD5_LIST_KEY = "video_md5_list";

    private PlayerCacheUtil() {
    }

    /**
     * 验证视频本地缓存MD5值是否跟服务器返回值一致
     */
    public static boolean verifyVideoCache(@NonNull RingData ringData) {
        boolean result = false;
        String md5List = PrefsUtils.getStringPref(RingDDApp.getAppContext(), MD5_LIST_KEY);
        // Fast path: a vmd5 found anywhere in the stored string counts as verified without reading
        // the file; the match is a plain substring search.
        if (!StringUtils.isEmpty(md5List) && !StringUtils.isEmpty(ringData.vmd5)) {
            if (md5List.contains(ringData.vmd5)) {
                result = true;
                reportCacheResult(result);
                return result;
            }
        }

        // Otherwise the whole file is hashed. A null vmd5 always gives false here.
        String orgMD5 = FileUtils2.getFileMd5(getVideoFilePath(ringData));
        String targetMD5 = ringData.vmd5;
        Logger.log(TAG, "org - " + orgMD5 + " , target - " + targetMD5);
        result = targetMD5 != null && targetMD5.equals(orgMD5);
        if (result) {
            // The first verified value is stored alone, and later ones are appended after "|",
            // e.g. "a1" then "a1|b2".
            if (md5List != null) {
                md5List += ("|" + targetMD5);
            } else {
                md5List = targetMD5;
            }
            PrefsUtils.putStringPref(RingDDApp.getAppContext(), MD5_LIST_KEY, md5List);
        }

        reportCacheResult(result);
        return result;
    }

    public static void deleteCache(@NonNull RingData ringData) {
        String md5List = PrefsUtils.getStringPref(RingDDApp.getAppContext(), MD5_LIST_KEY);
        if (!StringUtils.isEmpty(md5List) && !StringUtils.isEmpty(ringData.vmd5)) {
            // Only the MD5 text is cut out and its separator stays, so removing b2 from "a1|b2"
            // leaves "a1|". The video and its .pdl record are deleted either way.
            PrefsUtils.putStringPref(RingDDApp.getAppContext(), MD5_LIST_KEY, md5List.replace(ringData.vmd5, ""));
        }
        FileUtils2.deleteFile(getVideoFilePath(ringData));
        FileUtils2.deleteFile(getPdlFilePath(ringData));
    }

    static String getVideoFilePath(@NonNull RingData ringData) {
        String urlKey = getVideoUrlKey(ringData);
        String filePathPrefix = DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID);
        return filePathPrefix + urlKey + ".mp4";
    }

    private static String getVideoUrlKey(@NonNull RingData ringData) {
        String url = ringData.getVideoUrl();
        Logger.log(TAG, "org : " + url);
        // A null or empty URL is returned unchanged. A null key turns into the text "null" when
        // the path is built.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://")) {
                url = url.substring("http://".length());
                Logger.log(TAG, "http : " + url);
            } else if (url.startsWith("https://")) {
                url = url.substring("https://".length());
                Logger.log(TAG, "https : " + url);
            }

            url = url.replace("/", "-");
            Logger.log(TAG, "res : " + url);
        }
        return url;
    }

    private static String getPdlFilePath(@NonNull RingData ringData) {
        String urlKey = getVideoUrlKey(ringData);
        String filePathPrefix = DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID);
        return filePathPrefix + urlKey + ".pdl";
    }

    /**
     * Any exception while building the path or reading the record counts as not cached.
     */
    static boolean isVideoCached(RingData data) {
        if (data == null) {
            return false;
        }

        try {
            String path = getVideoFilePath(data);
            File file = new File(path);
            return file.exists() && verifyPdlRecord(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void reportCacheResult(boolean result) {
        Map<String, String> map = new HashMap<>(1);
        map.put("result", result ? "correct" : "error");
        MobclickAgent.onEvent(RingDDApp.getAppContext(), "video_pl_cached_error", map);
    }

    /**
     * The record is read as lines. The second line must be "FileSize=N", and the second number of
     * a "start-end" pair on the third line is compared with N.
     */
    private static boolean verifyPdlRecord(@NonNull RingData ringData) {
        String pdlPath = getPdlFilePath(ringData);
        StringBuffer sb = new StringBuffer();
        try {
            FileUtils2.readFile(sb, pdlPath);
            String recode = sb.toString();
            Logger.log(TAG, "recode : " + recode);
            String[] lines = recode.split("\n");
            if (lines.length < 3) {
                return false;
            }
            long size1 = 0;
            String startPositionInfo = lines[2];
            if (StringUtils.isEmpty(startPositionInfo)) {
                return false;
            }

            String[] positionItem = startPositionInfo.split("-");
            if (positionItem.length < 2) {
                return false;
            }
            // A non-numeric value throws here and is handled by the catch below as a failed check.
            size1 = Long.parseLong(positionItem[1]);

            startPositionInfo = lines[1];
            Logger.log(TAG, "recode info : " + startPositionInfo);
            if (startPositionInfo.startsWith("FileSize=")) {
                startPositionInfo = startPositionInfo.substring("FileSize=".length());
                Logger.log(TAG, "file size : " + startPositionInfo);
                long size2 = Long.parseLong(startPositionInfo);
                // With FileSize=1000: an end of 1200 deletes the cache as inconsistent. An end of
                // 1000 means the download is complete, so the MD5 is checked. An end of 400 means
                // a partial download, which returns false and keeps the files.
                if (size1 > size2) {
                    deleteCache(ringData);
                    return false;
                } else if (size2 == size1) {
                    if (!verifyVideoCache(ringData)) {
                        //缓存存在错误
                        deleteCache(ringData);
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // Read or parse failures return false without deleting anything.
            e.printStackTrace();
            return false;
        }
        // Reached when the second line does not start with "FileSize=".
        return false;
    }
}
