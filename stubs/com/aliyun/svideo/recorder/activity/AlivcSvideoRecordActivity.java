// Stand-in for the Aliyun short-video SDK's recorder screen,
// com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity (not served): the phone's camera
// records the video (MediaStore.ACTION_VIDEO_CAPTURE, limited to the longest recording asked for);
// without a camera app it says so.
package com.aliyun.svideo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;

public class AlivcSvideoRecordActivity {
    public static void startRecord(Context context, AlivcRecordInputParam param) {
        Intent camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, param.getMaxDuration() / 1000);
        if (!(context instanceof Activity)) {
            camera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (camera.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "没有可以录制视频的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(camera);
    }
}
