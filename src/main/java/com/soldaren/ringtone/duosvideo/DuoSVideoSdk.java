/*
 * Sets up the Aliyun short-video libraries and opens the recorder or editor screen with fixed
 * encoding settings. It also passes pipeline events on to registered listeners. The listener list
 * is shared static state: addListener and removeListener change it. The package-private notify
 * methods walk it in order of registration, calling one callback on each listener with the same
 * Activity and OutputParams. Only classes in this package can fire those events.
 */
package com.soldaren.ringtone.duosvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.svideo.base.music.IMusicLoader;
import com.aliyun.svideo.base.music.MusicLoaderManager;
import com.aliyun.svideo.common.utils.ScreenUtils;
import com.aliyun.svideo.downloader.DownloaderManager;
import com.aliyun.svideo.editor.EditorMediaActivity;
import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk接口类
 */

public class DuoSVideoSdk {
    private static final String TAG = "DuoSVideo";
    /**
     * Kept in insertion order with no duplicates, because addListener rejects null and any
     * listener already present.
     */
    private static final List<PipelineListener> listeners = new ArrayList<>();

    /**
     * 初始化整个sdk
     * @param application Application
     */
    public static void init(Application application) {
        // Sets up the shared HTTP helper, then the downloader bound to the application.
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        DownloaderManager.getInstance().init(application);
    }

    /**
     * Each listener gets the callback in registration order; with none registered, nothing
     * happens.
     */
    static void notifyRecordFinished(Activity activity, OutputParams params) {
        for (PipelineListener listener : listeners) {
            listener.onRecordFinished(activity, params);
        }
    }

    static void notifyEditFinished(Activity activity, OutputParams params) {
        for (PipelineListener listener : listeners) {
            listener.onEditFinished(activity, params);
        }
    }

    static void notifyUploadFinished(Activity activity, OutputParams params) {
        for (PipelineListener listener : listeners) {
            listener.onUploadFinished(activity, params);
        }
    }

    static void notifyComposeFinished(Activity activity, OutputParams params) {
        for (PipelineListener listener : listeners) {
            listener.onComposeFinished(activity, params);
        }
    }

    /**
     * 添加录制过程的监听
     * @param listener 监听者
     */
    public static void addListener(PipelineListener listener) {
        // contains compares with equals, so an equal listener added twice is stored once and
        // notified once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 设置音乐点播的加载器
     * @param loader 音乐加载器
     */
    public static void setMusicLoader(IMusicLoader loader) {
        MusicLoaderManager.getInstance().setMusicLoader(loader);
    }

    /**
     * Picks a mode from real screen height divided by width. A 1080x2340 screen gives about 2.17,
     * which is at least 16/9, so mode 2. A 1200x1800 screen gives 1.5, which is at least 4/3, so
     * mode 0. A square 1000x1000 screen gives 1.0, so mode 1.
     */
    private static int getRatioMode(Context context) {
        int screenWidth = ScreenUtils.getRealWidth(context);
        int screenHeight = ScreenUtils.getRealHeight(context);

        float ratio = (screenHeight * 1.0f) / screenWidth;
        int mode;
        if (ratio >= 16.0f / 9) {
            mode = 2;
        } else if (ratio >= 4.0f / 3) {
            mode = 0;
        } else {
            mode = 1;
        }
        return mode;
    }

    /**
     * 启动录制
     */
    public static void startRecord(Context context) {
        // Passes no music and a zero duration, so the recorder gets the default 30000 cap.
        startRecordWithMusic(context, null, null, null,0);
    }

    public static void startRecordWithMusic(Context context, String musicId, String musicName, String musicPath, int duration) {
        int maxDuration;
        // Zero means there is no music length to match, so the cap is 30000. Otherwise the cap
        // follows the music length but never drops below 5100, just above the 5000 minimum. So a
        // music length of 3000 gives 5100, and 60000 stays 60000.
        if (duration == 0) {
            maxDuration = 30 * 1000;
        } else {
            maxDuration = Math.max(duration, 5100);
        }

        AlivcRecordInputParam.Builder builder = new AlivcRecordInputParam.Builder();
        int ratioMode = getRatioMode(context);
        // The raw duration, not the raised cap, is passed as the initial music length.
        AlivcRecordInputParam recordInputParam = builder
                .setResolutionMode(3)
                .setRatioMode(ratioMode)
                .setMaxDuration(maxDuration)
                .setMinDuration(5000)
                .setVideoQuality(VideoQuality.HD)
                .setGop(30)
                .setVideoCodec(VideoCodecs.H264_HARDWARE)
                .setIsUseFlip(false)
                .setVideoRenderingMode(RenderingMode.Race) // 配置为竞速模式
                .setInitMusicDuration(duration) // 音乐时长
                .setInitMusicId(musicId)
                .setInitMusicName(musicName)
                .setInitMusicPath(musicPath)
                .build();
        AlivcSvideoRecordActivity.startRecord(
                context,
                recordInputParam
        );
    }

    /**
     * 编辑
     */
    public static void startEditor(Context context) {
        // Editor settings are all fixed constants; unlike recording, the ratio is not taken from
        // the screen.
        AlivcEditInputParam.Builder builder = new AlivcEditInputParam.Builder();
        AlivcEditInputParam inputParam = builder
                .setRatio(2)
                .setScaleMode(VideoDisplayMode.SCALE)
                .setVideoQuality(VideoQuality.HD)
                .setResolutionMode(3)
                .setHasTailAnimation(false)
                .setFrameRate(30)
                .setGop(30)
                .setHasWaterMark(false)
                .setVideoCodec(VideoCodecs.H264_HARDWARE)
                .build();
        EditorMediaActivity.startImport(context, inputParam);
    }

    /**
     * 移除监听
     * @param listener 监听者
     */
    public static void removeListener(PipelineListener listener) {
        // Null is ignored, and removing a listener that was never added leaves the list unchanged.
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
