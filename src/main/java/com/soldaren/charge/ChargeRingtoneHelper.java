/*
 * Sets a ring or video as the sound played on charging events by driving a chain of dialogs and
 * callbacks. A public setter stores the RingData and shows the charge-type dialog. The chosen
 * bitmask opens a permission-fix activity, and its result starts applyRingtone. That step either
 * uses a local file or downloads the media first, then hands the file to DuoChargeReceiver. Fields
 * carry the request's state between these steps, so a new request overwrites an earlier one. The
 * result goes to the ChargeCallback if one is set, otherwise to dialogs or toasts.
 */
package com.soldaren.charge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.charge.ChargeSuccessDialog;
import com.soldaren.ui.charge.ChargeTipDialog;
import com.soldaren.ui.video.callshow.CallshowProgressDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingActionReporter;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

public class ChargeRingtoneHelper {
    private static final String TAG = "ChargeRingtoneHelper";
    private static final String FIRST_SET_CHARGE_KEY = "first_set_charge_success";
    /**
     * Bits of chargeType, which a selection can combine: 0x05 sets both FLAG_CHARGE and
     * FLAG_BATTERY_OK, so setRingtone then writes both the charge and the battery-ok log prefs.
     */
    public static int FLAG_CHARGE = 0x01;
    public static int FLAG_UNCHARGE = 0x02;
    public static int FLAG_BATTERY_OK = 0x04;
    public static int FLAG_MASK_8 = 0x08;

    /**
     * Weak so the helper does not keep the caller's Context alive; dialog steps give up when it is
     * cleared, while file and receiver steps fall back to the application context.
     */
    private WeakReference<Context> contextRef;
    /**
     * Bitmask from the charge-type dialog, set in onChargeTypeSelected before any file is applied;
     * 0 until then.
     */
    private int chargeType = 0;
    private String from = "";
    /**
     * Copied from ringData only when a charge type is chosen, so the logs in applyRingtone and
     * setRingtone use the id of the ring selected in the dialog.
     */
    private String rid = "";
    private ChargeCallback callback;
    private CallshowProgressDialog progressDialog;
    private RingData ringData;

    public ChargeRingtoneHelper(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Cancels a showing progress dialog and drops the callback; results that arrive later, such as
     * a running download finishing, are then reported by toast or dialog instead.
     */
    public void release() {
        dismissDialog();
        progressDialog = null;
        callback = null;
    }

    /**
     * Null data is ignored; otherwise the ring is stored and the charge-type dialog opens, which
     * only happens when the Context is an Activity.
     */
    public void setChargeRingtone(RingData data, String fromCategory) {
        if (data == null) return;
        from = fromCategory;
        ringData = data;
        showPermissionDialog(fromCategory, false);
    }

    public void setCallback(ChargeCallback callback) {
        this.callback = callback;
    }

    public void setChargeVideo(RingData data, String fromCategory) {
        if (data == null) return;
        from = fromCategory;
        ringData = data;
        showPermissionDialog(fromCategory, true);
    }

    /**
     * Opens the permission-fix screen, returning silently if the Context is gone.
     */
    private void launchPermissionFix(boolean isVideo) {
        Context context = contextRef.get();
        if (context == null) return;
        // The result listener is static on the activity and is set before starting it, capturing
        // isVideo so the fix result resumes the same kind of ringtone.
        ChargePermissionFixActivity.setOnFixResultListener(ok -> onPermissionFixResult(isVideo, ok));
        Intent intent = new Intent(context, ChargePermissionFixActivity.class);
        intent.putExtra("is_video_charge", isVideo);
        context.startActivity(intent);
    }

    /**
     * Final step of every successful path: records the log params for each selected flag, passes
     * the file with the ring's aspect ratio to DuoChargeReceiver, then reports success.
     */
    private void setRingtone(String filePath, String name, boolean isVideo) {
        Logger.d(TAG, "doSetChargeRingtone: ");
        Context context = contextRef.get();
        if (context == null) {
            context = RingDDApp.getAppContext();
        }

        // For rid 123 and from "home" this is "&rid=123&from=home".
        String params = "&rid=" + rid + "&from=" + from;
        if ((chargeType & FLAG_CHARGE) != 0) {
            PrefsUtils.putStringPref(RingDDApp.getAppContext(), "pref_key_charge_log", params);
        }
        if ((chargeType & FLAG_UNCHARGE) != 0) {
            PrefsUtils.putStringPref(RingDDApp.getAppContext(), "pref_key_uncharge_log", params);
        }
        if ((chargeType & FLAG_BATTERY_OK) != 0) {
            PrefsUtils.putStringPref(RingDDApp.getAppContext(), "pref_key_battery_ok_log", params);
        }

        DuoChargeReceiver.setChargeRingtone(context, filePath, name, chargeType, isVideo, (float) ringData.getAspect());
        notifySuccess();
    }

    /**
     * Entered after the permission fix succeeds; logs the set action with code 28, then resolves
     * the media source.
     */
    private void applyRingtone(boolean isVideo) {
        String params = "&from=" + from + "&chargetype=" + chargeType;
        UserActionLog.logSetRing(rid, 28, params);

        if (isVideo) {
            applyVideoRingtone();
        } else {
            String url;
            // A local path wins over the MP3 URL; with neither, only a toast is shown and the
            // callback is not told.
            if (!TextUtils.isEmpty(ringData.localPath)) {
                url = ringData.localPath;
            } else if (ringData.hasMP3Url()) {
                url = ringData.getPlayMp3Url();
            } else {
                ToastUtils.show("获取铃声文件出错");
                return;
            }

            if (TextUtils.isEmpty(url)) {
                notifyFail("无效铃声");
                return;
            }

            // The prefix also matches https; anything else is taken as a file already on disk and
            // set without downloading.
            if (url.startsWith("http")) {
                downloadAndSet(url, ringData.name, false);
            } else {
                setRingtone(url, ringData.name, false);
            }
        }
    }

    /**
     * Video always goes through downloadAndSet, which reuses a cached copy if one exists.
     */
    private void applyVideoRingtone() {
        downloadAndSet(ringData.getVideoUrl(), ringData.name, true);
    }

    // 根据下载地址中的文件扩展名，确定文件存放的地址（即filePath）
    private String getDownloadPath(String url, boolean isVideo) {
        // The file name is the Base64 of the URL, so the same URL always maps to the same file and
        // downloadAndSet can skip a repeat download. Videos go to the video download dir, audio to
        // the app's external ringtones dir; a URL without extension gets mp4 or mp3.
        String extName = FileUtils2.getExtension(url);
        Logger.d(TAG, "getDownloadPath: extension = " + extName);

        if (extName.isEmpty()) {
            if (isVideo) {
                extName = "mp4";
            } else {
                extName = "mp3";
            }
        }

        Context context = contextRef.get();
        if (context == null) {
            context = RingDDApp.getAppContext();
        }

        if (isVideo) {
            return DirManager.getDirPath(DirManager.VIDEO_DOWNLOAD_DIR_ID) + CommonUtils.base64Encode(url) + "." + extName;
        } else {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
            // External storage can be unavailable; the null makes downloadAndSet report a failure.
            if (dir == null) {
                return null;
            } else {
                return dir.getAbsolutePath() + File.separator + CommonUtils.base64Encode(url) + "." + extName;
            }
        }
    }

    /**
     * Cancels only when showing; the dialog object is kept for reuse by showProgressDialog.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    private void onPermissionFixResult(boolean isVideo, boolean ok) {
        if (ok) {
            applyRingtone(isVideo);
        } else {
            ToastUtils.show("权限修复失败");
        }
    }

    /**
     * Called from the charge-type dialog; isVideo here is the user's choice, which can differ from
     * the setter that opened the dialog.
     */
    private void onChargeTypeSelected(String from, int type, boolean isVideo) {
        chargeType = type;
        this.from = from;
        this.rid = ringData.rid;
        launchPermissionFix(isVideo);
    }

    /**
     * Opens the lock tutorial page matching the device maker, compared case-insensitively; any
     * maker other than the three named gets the oppo page.
     */
    public static void openTeachPage(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, CommonWebActivity.class);
        StringBuilder sb = new StringBuilder("http://www.ringtone-app.example/teach/chargingtone/android/");
        String manufacture = Build.MANUFACTURER;
        if ("huawei".equalsIgnoreCase(manufacture)) {
            sb.append("huawei");
        } else if ("vivo".equalsIgnoreCase(manufacture)) {
            sb.append("vivo");
        } else if ("xiaomi".equalsIgnoreCase(manufacture)) {
            sb.append("xiaomi");
        } else {
            sb.append("oppo");
        }
        sb.append(".html");

        intent.putExtra("url", sb.toString());
        intent.putExtra("title", "锁定教程");
        context.startActivity(intent);
    }

    /**
     * Needs an Activity Context to show a dialog; with any other Context the whole flow stops here
     * and no callback is called.
     */
    private void showPermissionDialog(String from, boolean isVideo) {
        Context context = contextRef.get();
        if (!(context instanceof Activity)) {
            return;
        }

        boolean showVideo = !TextUtils.isEmpty(ringData.getVideoUrl());
        // Below KitKat the video option is hidden even when the ring has a video URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showVideo = false;
        }

        new ChargeTipDialog(context, showVideo, isVideo).setListener((type, checkVideo) -> {
            onChargeTypeSelected(from, type, checkVideo);
        }).show();
    }

    /**
     * Failures go to the callback if set, else to a toast.
     */
    private void notifyFail(String message) {
        if (callback != null) {
            callback.onFail(message);
        } else {
            ToastUtils.show(message);
        }
    }

    /**
     * Always reports statistic "5". Without a callback and with a live Activity, the first success
     * shows ChargeSuccessDialog and marks the pref, and later ones only report action 7; otherwise
     * a toast is shown.
     */
    private void notifySuccess() {
        AdStatistics.report("5");
        if (callback != null) {
            callback.onSuccess();
        } else {
            Context context = contextRef.get();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    // 0 means the success dialog has not been shown yet; the pref is set to 1
                    // right after, so the dialog appears once while the prefs are kept.
                    int checked = PrefsUtils.getIntPref(context, FIRST_SET_CHARGE_KEY, 0);
                    if (checked == 0) {
                        ChargeSuccessDialog dialog = new ChargeSuccessDialog(context);
                        dialog.show();
                        PrefsUtils.putIntPref(context, FIRST_SET_CHARGE_KEY, 1);
                        return;
                    }

                    Logger.d(TAG, "setRingtoneSuccess: ");
                    RingActionReporter.report(context, ringData, 7);
                    return;
                }
            }

            ToastUtils.show("充电提示音设置成功，最长播放15秒");
        }
    }

    /**
     * Resolves the cache path, then either reuses an existing file or downloads it; the listener
     * callbacks end in setRingtone or notifyFail.
     */
    private void downloadAndSet(final String url, final String name, final boolean isVideo) {
        final String path = getDownloadPath(url, isVideo);
        Logger.d(TAG, "startDownloadRingtone: download path = " + path);
        if (TextUtils.isEmpty(path)) {
            notifyFail("铃声下载失败");
            return;
        }
        // An existing file is taken as complete and set at once, with no download and no progress
        // dialog.
        if (FileUtils2.isFileExists(path)) {
            setRingtone(path, name, isVideo);
            return;
        }

        // setPath with false treats path as a file, not a directory; progress callbacks are capped
        // at 300.
        FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        dismissDialog();
                        setRingtone(path, name, isVideo);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        dismissDialog();
                        notifyFail("铃声下载出错");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Percent of bytes received, truncated: 512 of 2048 bytes gives 25 %.
                        updateProgress("下载视频 " + (int) (float) ((soFarBytes * 1.0 / totalBytes * 1.0) * 100) + " %");
                    }
                }).start();
        // Shown after start and only for video; audio downloads run without UI, since
        // updateProgress ignores a dialog that is not showing.
        if (isVideo) {
            showProgressDialog();
        }
    }

    /**
     * Created once, only when the Context is an Activity, and not cancelable by the user, so only
     * dismissDialog closes it; without an Activity nothing is shown.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            Context context = contextRef.get();
            if (context instanceof Activity) {
                progressDialog = new CallshowProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setTipMessage("开始设置");
        }
    }

    private void updateProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setTipMessage(message);
        }
    }

    /**
     * Receives the outcome instead of the built-in toasts and dialogs when set via setCallback.
     */
    public interface ChargeCallback {
        void onSuccess();

        void onFail(String error);
    }
}
