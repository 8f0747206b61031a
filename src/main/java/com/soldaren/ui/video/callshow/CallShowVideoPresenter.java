/*
 * Downloads a ring video to a local file and then, on a background AsyncTask, stores that file as
 * call-show content, either for chosen contacts or globally for a SIM slot, and can also set the
 * ringtone from the video. Both steps build the path with getVideoPath, so the file the download
 * writes is the one the apply step registers. Download events go to the TimUserHelper callback.
 * Each apply task reports through onTaskFinished, which hands its result to finishSetting. release
 * pauses the current download and cancels the apply tasks still listed.
 */
package com.soldaren.ui.video.callshow;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.RingData;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.ui.VideoRingView;
import com.soldaren.core.ringtone.RingtoneTask;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.RingtoneUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CallShowVideoPresenter extends BaseCallshowImpl<RingData> {
    // 设置铃声及来电秀的任务
    List<ApplyCallShowTask> tasks;
    // 下载任务
    private BaseDownloadTask downloadTask;
    // 视频存放目录
    private final String videoDir = DirManager.getDirPath(DirManager.SHOW_DIR_ID) + "content/video/";

    /**
     * Maps a URL to a fixed file name: the Base64 of the URL plus .mp4 inside videoDir. The same
     * URL always gives the same path, so performSetting finds an earlier download instead of
     * fetching it twice.
     */
    private String getVideoPath(RingData data) {
        return videoDir + CommonUtils.base64Encode(data.getVideoUrl()) + ".mp4";
    }

    /**
     * Called only from ApplyCallShowTask.onPostExecute. It reports the result and then drops the
     * finished task, so release no longer tries to cancel it.
     */
    private void onTaskFinished(ApplyCallShowTask task, boolean result) {
        finishSetting(result);
        if (tasks != null) {
            tasks.remove(task);
        }
    }

    @Override
    protected void performSetting(RingData object, @NonNull final TimUserHelper callback) {
        // The path depends only on the video URL, so any file already at this name counts as
        // downloaded.
        final String path = getVideoPath(object);

        // 判断文件是否存在，文件存在时直接下载成功，不需要再次下载
        if (FileUtils2.isFileExist(path)) {
            // A cached file bypasses the download listener: onDownloadComplete fires right away,
            // with no onDownloadStart or progress calls before it.
            callback.onDownloadComplete();
        } else {
            // 判断下载任务是否存在，如果存在就暂停下载
            if (downloadTask != null) {
                // Only one download is tracked. The earlier task is paused so it does not keep
                // running next to the new one. The field then holds only the newest task, which is
                // the one release pauses.
                FileDownloader.getImpl().pause(downloadTask.getId());
            }

            // 创建下载任务
            downloadTask = FileDownloader.getImpl().create(object.getVideoUrl())
                    .setPath(path, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {
                        // Passing false to setPath makes path the target file itself rather than a
                        // directory, so completion means the file getVideoPath names now exists.
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            callback.onDownloadComplete();
                        }

                        // pending is used as the start signal, and its byte counts are ignored.
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            callback.onDownloadStart();
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Percent from 0 to 100, for example 150 of 600 bytes gives 25.0. An
                            // unknown total (0 or less) reports nothing.
                            if (totalBytes > 0) {
                                callback.onDownloadProgress((float) (soFarBytes / (totalBytes * 1.0) * 100.0));
                            }
                        }

                        // Failure is only reported, with no retry. The task stays in downloadTask,
                        // so a later performSetting or release still pauses it by id.
                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            callback.onDownloadError();
                        }
                    });
            // setCallbackProgressTimes caps progress callbacks at about 300 per download.
            // setMinIntervalUpdateSpeed limits speed updates to one every 400 ms.
            downloadTask.start();
        }
    }

    /**
     * Each call starts a new task rather than reusing one. AsyncTask.execute runs them one after
     * another on the shared serial executor. The list keeps every started task so release can
     * cancel them.
     */
    @Override
    protected void applySetting(@Nullable Context context, RingData object, @Nullable final CallshowOptions listener) {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }

        // The task holds the presenter only weakly, so a running apply does not keep the presenter
        // alive.
        ApplyCallShowTask task = new ApplyCallShowTask(this);
        ApplyParams params = new ApplyParams();

        params.data = object;
        params.listener = listener;
        task.execute(params);
        tasks.add(task);
    }

    /**
     * A cancelled apply task gets onCancelled instead of onPostExecute. For such a task,
     * finishSetting is not called and the task is not removed from tasks.
     */
    @Override
    public void release() {
        super.release();
        if (downloadTask != null) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }
        if (tasks != null) {
            for (ApplyCallShowTask task : tasks) {
                if (!task.isCancelled()) {
                    task.cancel(true);
                }
            }
        }
    }

    /**
     * Does the content and ringtone writes off the main thread. doInBackground returns true only
     * when the call-show content was stored, and onPostExecute passes that result on if the
     * presenter still exists.
     */
    private static class ApplyCallShowTask extends AsyncTask<ApplyParams, Void, Boolean> {

        // 设置铃声的任务
        private RingtoneTask ringtoneTask;
        // 弱引用，避免内存泄漏
        private WeakReference<CallShowVideoPresenter> ownerRef;

        public ApplyCallShowTask(CallShowVideoPresenter owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        protected Boolean doInBackground(ApplyParams... items) {
            // Each missing input ends the task with false: a collected presenter, a gone activity,
            // no params or no data. onPostExecute still reports that false when the presenter is
            // alive.
            CallShowVideoPresenter owner = ownerRef.get();
            if (owner == null) {
                return false;
            }

            Activity activity = owner.getActivity();
            if (activity == null) {
                return false;
            }

            // Only the first entry is read; applySetting always passes exactly one.
            ApplyParams params = items[0];
            if (params == null) {
                return false;
            }

            CallshowOptions listener = params.listener;
            RingData data = params.data;

            if (data == null) {
                return false;
            }

            boolean result;

            // 指定了联系人
            if (listener != null && listener.getContacts() != null && !listener.getContacts().isEmpty()) {
                // For each contact, both global enabling and that contact's number slot must
                // succeed for its contact id to be kept. A failing contact is skipped, not fatal.
                // result is overwritten on each pass, so only the current contact's value counts.
                ArrayList<SimpleContact> list = listener.getContacts();
                List<String> selected = new ArrayList<>();
                boolean slotResult;

                for (SimpleContact contact : list) {
                    result = CallShowHelper.GlobalCallShow.setGlobalEnable(activity, true);

                    slotResult = CallShowHelper.PhoneCallShow.setContentConfigForSlot(activity, contact.getPhone(),
                            VideoRingView.class, owner.getVideoPath(data), listener.getCardType());
                    if (result && slotResult) {
                        selected.add(contact.getContactId());
                    }
                }

                // One stored contact is enough for success. Example: with three contacts where the
                // second's slot config fails, selected holds two ids and the task returns true.
                if (!selected.isEmpty()) {
                    // 使用视频声音时同时设置铃声
                    if (listener.getVoiceType() == CallshowOptions.VOICE_VIDEO) {
                        // Card type 0 maps to SIM index 1, type 1 maps to 2, and all cards stay 0.
                        int simIndex = 0;
                        if (listener.getCardType() == CallshowOptions.CARD_ONE) {
                            simIndex = 1;
                        } else if (listener.getCardType() == CallshowOptions.CARD_TWO) {
                            simIndex = 2;
                        }
                        // Only created here, not awaited. The success result does not depend on
                        // it, and onCancelled cancels it.
                        ringtoneTask = RingtoneUtil.createSetRingtoneTask(activity, data, selected, simIndex);
                    }

                    return true;
                } else {
                    return false;
                }
            } else {
                // 全局、单张卡
                result = CallShowHelper.GlobalCallShow.setGlobalEnable(activity, true);

                // Slot follows the card type: 0 maps to 0, 1 maps to 1, and all cards map to 2.
                boolean contentResult;

                // Without options there is no card type, so the slot-free global config is used.
                if (listener != null) {
                    int slot;
                    if (listener.getCardType() == CallshowOptions.CARD_ONE) {
                        slot = 0;
                    } else if (listener.getCardType() == CallshowOptions.CARD_TWO) {
                        slot = 1;
                    } else {
                        slot = 2;
                    }

                    contentResult = CallShowHelper.GlobalCallShow.setGlobalContentConfigForSlot(activity, VideoRingView.class,
                            owner.getVideoPath(data), slot);
                } else {
                    contentResult = CallShowHelper.GlobalCallShow.setGlobalContentConfig(activity, VideoRingView.class,
                            owner.getVideoPath(data));
                }

                // The ringtone is set here by a direct call rather than a stored task. onCancelled
                // therefore has nothing to cancel for this branch.
                if (result && contentResult) {
                    // 使用视频声音时同时设置铃声
                    if (listener != null && listener.getVoiceType() == CallshowOptions.VOICE_VIDEO) {

                        // Same card-to-SIM mapping as the contact branch: CARD_ONE gives 1,
                        // CARD_TWO gives 2, anything else 0. This differs from slot above, which
                        // uses 0, 1 and 2 for the same cards.
                        int simIndex = 0;
                        if (listener.getCardType() == CallshowOptions.CARD_ONE) {
                            simIndex = 1;
                        } else if (listener.getCardType() == CallshowOptions.CARD_TWO) {
                            simIndex = 2;
                        }
                        RingtoneUtil.setRingtoneWithPermission(activity, data, "callshow_ringtone",
                                RingtoneUtil.FLAG_CALL, simIndex, false);
                    }
                }
                if (result && contentResult) {
                    return true;
                }

                return false;
            }
        }

        /**
         * Runs on the main thread after doInBackground returns, and never for a cancelled task. If
         * the presenter was collected, the result is dropped.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            CallShowVideoPresenter owner = ownerRef.get();
            if (owner != null) {
                owner.onTaskFinished(ApplyCallShowTask.this, aBoolean);
            }
        }

        /**
         * Runs after doInBackground ends on a cancelled task. Only a ringtone task created in the
         * contact branch is stopped here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // 取消设置铃声的任务
            if (ringtoneTask != null) {
                ringtoneTask.cancel(true);
            }
        }
    }

    /**
     * Carries one apply request into the task. The outer class sets these private fields directly,
     * which nested classes are allowed to do.
     */
    private static class ApplyParams {
        private RingData data;
        private CallshowOptions listener;
    }
}
