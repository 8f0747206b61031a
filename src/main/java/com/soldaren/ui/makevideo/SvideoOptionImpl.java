package com.soldaren.ui.makevideo;

import android.app.Activity;
import android.text.format.DateFormat;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.ringtone.duosvideo.OutputParams;
import com.soldaren.ringtone.duosvideo.PipelineListener;
import com.soldaren.util.HttpClient2;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.LoadingListener;
import app.module.ModuleManager;

/**
 * What the app does at the steps of the short-video pipeline: a composed video joins the user's
 * "made videos" list, and a finished upload is announced to the OBSERVER_VIDEO_UPLOAD observers.
 */
public class SvideoOptionImpl implements PipelineListener {
    private static final String TAG = "SvideoOptionImpl";

    @Override
    public void onRecordFinished(Activity activity, OutputParams params) {
        Logger.d(TAG, "onRecordFinished: " + params);
    }

    @Override
    public void onEditFinished(Activity activity, OutputParams params) {
        Logger.d(TAG, "onEditFinished: " + params);
    }

    @Override
    public void onComposeFinished(Activity activity, OutputParams params) {
        Logger.d(TAG, "onComposeFinished: " + params);
        MakeRingData video = new MakeRingData();
        video.name = DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()).toString();
        video.localPath = params.getOutputPath();
        video.vurl = params.getOutputPath();
        video.coverPath = params.getThumbnailPath();
        // duration is in ms for the made-video list.
        video.duration = (int) params.getDuration();
        if (params.getVideoWidth() > 0) {
            video.aspect = (double) params.getVideoHeight() / params.getVideoWidth();
        }
        video.makeDate = DateFormat.format("yyyy-MM-dd HH:mm", System.currentTimeMillis()).toString();
        ModuleManager.getUserListManager().addRingToList(video, "make_video_list");
        MobclickAgent.onEvent(activity, "duo_svideo_compose");
    }

    @Override
    public void onUploadFinished(Activity activity, OutputParams params) {
        Logger.d(TAG, "onUploadFinished: " + params);
        HttpClient2.sendLogAsync("duo_svideo", "upload", "&music=" + params.getMusicId()
                + "&duration=" + params.getDuration());
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIDEO_UPLOAD,
                new ObserverCenter.ObserverCallback<LoadingListener>() {
                    @Override
                    public void call() {
                        observer.onLoadingChanged(true);
                    }
                });
    }
}
