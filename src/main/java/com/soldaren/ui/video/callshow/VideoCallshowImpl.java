/*
 * Sets up a call show from a ring video. It skips the options dialog and goes straight to the
 * permission fix, then downloads the video with FileDownloader into a file named after its URL
 * unless that file already exists. Next it enables the global call show with that file and sets
 * the ring as ringtone. Download callbacks feed the base class's proxy, whose onDownloadComplete
 * calls applySetting, which reports through finishSetting. release also pauses the current
 * download.
 */
package com.soldaren.ui.video.callshow;

import android.app.Activity;
import android.content.Context;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.RingData;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.ui.VideoRingView;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.RingtoneUtil;

public class VideoCallshowImpl extends BaseCallshowImpl<RingData> {
    private BaseDownloadTask downloadTask;

    //视频文件所在目录
    private final String videoDir = DirManager.getDirPath(DirManager.SHOW_DIR_ID) + "content/video/";

    /**
     * The file name is the Base64 of the video URL plus .mp4, so the same URL always maps to the
     * same cached file.
     */
    private String getVideoPath(RingData data) {
        return videoDir + CommonUtils.base64Encode(data.getVideoUrl()) + ".mp4";
    }

    @Override
    protected void showSettingDialog(@NonNull Activity activity) {
        // With no dialog, settings stays null and onConfigMenuShowed never fires.
        checkPermissionAndSetup(activity);
    }

    @Override
    protected void performSetting(RingData data, @NonNull TimUserHelper listener) {
        String videoPath = getVideoPath(data);
        boolean fileExist = FileUtils2.isFileExists(videoPath);
        // A cached file goes straight to completion, with no start or progress callbacks and no
        // progress dialog.
        if (fileExist) {
            listener.onDownloadComplete();
        } else {
            // Any earlier task is paused before its reference is replaced.
            if (downloadTask != null) {
                FileDownloader.getImpl().pause(downloadTask.getId());
            }
            downloadTask = FileDownloader
                    .getImpl()
                    .create(data.getVideoUrl())
                    .setPath(videoPath, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            listener.onDownloadComplete();
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            listener.onDownloadError();
                        }

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes,
                                int totalBytes) {
                            // Pending maps to onDownloadStart, which opens the fallback progress
                            // dialog.
                            listener.onDownloadStart();
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes,
                                int totalBytes) {
                            // An unknown or zero total size would break the percentage, so such
                            // updates are skipped. For example, 5242880 of 10485760 bytes gives
                            // 50.0.
                            if (totalBytes > 0) {
                                listener.onDownloadProgress((float) (soFarBytes / (totalBytes * 1.0) * 100));
                            }
                        }
                    });
            downloadTask.start();
        }
    }

    @Override
    protected void applySetting(@Nullable Context context,
                                RingData data,
                                @Nullable CallshowOptions results) {
        // Both flags stay false for a null context, which is reported as a failure.
        boolean globalEnabled = false;
        boolean configSucceed = false;
        if (context != null) {
            globalEnabled = CallShowHelper.GlobalCallShow.setGlobalEnable(context, true);
            configSucceed = CallShowHelper.GlobalCallShow
                    .setGlobalContentConfig(context, VideoRingView.class, getVideoPath(data));
            if (globalEnabled && configSucceed) {
                // The ringtone is set only after both global steps succeed, and its own outcome
                // does not change the reported result.
                RingtoneUtil.setRingtoneWithPermission(context, data, "callshow_ringtone", RingtoneManager.TYPE_RINGTONE, 0, false);
            }
        }
        finishSetting(globalEnabled && configSucceed);
    }

    @Override
    public void release() {
        // super runs first, clearing the flag and the activity before the download is paused.
        super.release();
        if (downloadTask != null) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }
    }
}
