// Stand-in for the Aliyun short-video SDK's recorder screen,
// com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity (not served): starting it tells
// the user that video recording is not available.
package com.aliyun.svideo.recorder.activity;

import android.content.Context;
import android.widget.Toast;

import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;

public class AlivcSvideoRecordActivity {
    public static void startRecord(Context context, AlivcRecordInputParam param) {
        Toast.makeText(context, "视频录制功能暂不可用", Toast.LENGTH_SHORT).show();
    }
}
