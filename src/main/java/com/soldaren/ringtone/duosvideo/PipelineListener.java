package com.soldaren.ringtone.duosvideo;

import android.app.Activity;

/**
 * 录制过程中的一些监听
 */

public interface PipelineListener {
    /**
     * 录制完成
     * @param activity Activity
     */
    void onRecordFinished(Activity activity, OutputParams params);
    /**
     * 编辑完成
     * @param activity Activity
     */
    void onEditFinished(Activity activity, OutputParams params);

    /**
     * 合成完成(mp4已有)
     * @param activity Activity
     */
    void onComposeFinished(Activity activity, OutputParams params);

    /**
     * 视频上传完成
     * @param activity Activity
     */
    void onUploadFinished(Activity activity, OutputParams params);
}
