/*
 * Sets a video as the live wallpaper in stages. setWallpaper first asks for storage permission.
 * prepareWallpaper then reuses a previously downloaded file or downloads it with FileDownloader,
 * and applyWallpaper stores the file path in WallpaperSettings under "wp_data". If this app's
 * LiveWallpaperService is not already the wallpaper, the system picker is opened, and the outcome
 * arrives later through handleResult, which the host must forward from onActivityResult. The
 * applying flag blocks overlapping attempts and is cleared on each reported success or failure,
 * while released makes later stages return early.
 */
package com.soldaren.ui.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PermissionHelper;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.settings.WallpaperSettings;

public class LiveWallpaperSetter {
    private static final String VIDEO_DIR = DirManager.getDirPath(DirManager.WALLPAPER_DIR_ID);

    private WallpaperSetterListener listener;
    private Context context;

    /**
     * True from prepareWallpaper until a result is reported; a second request in that window gets
     * an error callback instead of starting again.
     */
    private boolean applying;
    private boolean released;

    public LiveWallpaperSetter setListener(WallpaperSetterListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * applying stays true when the picker is launched, because the outcome is only known once
     * handleResult runs.
     */
    private void applyWallpaper(String dataPath) {
        if (released) {
            return;
        }
        if (listener != null) {
            listener.onApplyStart();
        }

        if (context == null) {
            if (listener != null) {
                listener.onError("壁纸设置失败");
            }
            applying = false;
            return;
        }
        if (listener != null) {
            listener.onApplyPrepared();
        }
        WallpaperSettings.setValue(context, "wp_data", dataPath);
        if (!WallpaperSettings.isLiveWallpaperSet(context, LiveWallpaperService.class.getName())) {
            Context ctx = context;
            // The cast requires the context given to setWallpaper to be an Activity.
            WallpaperSettings.startLiveWallpaperPicker((Activity) ctx, ctx.getPackageName(), LiveWallpaperService.class.getName());
        } else {
            if (listener != null) {
                listener.onApplySuccess();
            }
            applying = false;
        }
    }

    private void downloadVideo(@NonNull String videoUrl, @NonNull final String savePath) {
        if (released) {
            return;
        }
        // The false argument makes savePath a file path rather than a directory.
        FileDownloader.getImpl().create(videoUrl)
                .setPath(savePath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        applyWallpaper(savePath);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        if (listener != null) {
                            listener.onError("视频下载出错");
                        }
                        applying = false;
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // With a float divisor, 0 would produce Infinity or NaN, so no progress is
                        // reported until the total is known.
                        if (totalBytes == 0) {
                            return;
                        }
                        if (listener != null) {
                            // Yields a fraction from 0 to 1: for example, 3,000,000 of 12,000,000
                            // bytes gives 0.25; multiplying by 1.f avoids integer division, which
                            // would give 0 until completion.
                            listener.onDownloadProgress(soFarBytes / (totalBytes * 1.f));
                        }
                    }
                }).start();
        if (listener != null) {
            listener.onDownloadStart();
        }
    }

    /**
     * resultCode is ignored; success is judged by asking whether the service is now the active
     * live wallpaper.
     */
    public void handleResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == WallpaperSettings.REQUEST_CODE_PICKER) {
            applying = false;
            if (WallpaperSettings.isLiveWallpaperSet(context, LiveWallpaperService.class.getName())) {
                if (listener != null) {
                    listener.onApplySuccess();
                }
            } else {
                if (listener != null) {
                    listener.onError("壁纸设置失败");
                }
            }
        }
    }

    /**
     * A running download is not stopped; its later callbacks find no listener, and applyWallpaper
     * returns early.
     */
    public void release() {
        listener = null;
        released = true;
    }

    /**
     * A null URL is ignored without any callback. Clearing released lets the setter be reused
     * after release, but the listener must then be set again because release nulled it.
     */
    public void setWallpaper(@NonNull Context context, String videoUrl) {
        if (videoUrl == null) {
            return;
        }
        this.context = context;
        released = false;

        PermissionHelper.requestPermission(context, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied() {
                if (listener != null) {
                    listener.onPermissionDenied();
                }
            }

            @Override
            public void onGranted() {
                prepareWallpaper(videoUrl);
            }

            @Override
            public String getRationale() {
                return "设置动态壁纸需要(存储)权限保存视频文件，请您授予该权限";
            }
        });
    }

    private void prepareWallpaper(@NonNull String videoUrl) {
        if (released) {
            return;
        }
        if (applying) {
            if (listener != null) {
                listener.onError("壁纸设置中");
            }
            return;
        }
        applying = true;

        // The same URL always maps to the same file name, so a repeated request finds the existing
        // file and skips the download.
        String filename = "wallpaper_" + CommonUtils.base64Encode(videoUrl);
        String path = VIDEO_DIR + filename + ".mp4";
        if (FileUtils2.exists(path)) {
            applyWallpaper(path);
        } else {
            downloadVideo(videoUrl, path);
        }
    }

    public interface WallpaperSetterListener {
        void onDownloadStart();

        void onDownloadProgress(float progress);

        void onApplyStart();

        void onApplyPrepared();

        void onApplySuccess();

        void onPermissionDenied();

        void onError(String reason);
    }
}
