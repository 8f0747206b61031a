// Stand-in for the Aliyun short-video SDK's recorder screen,
// com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity (not served): the phone's camera
// records the video (MediaStore.ACTION_VIDEO_CAPTURE, limited to the longest recording asked for);
// without a camera app it says so. The recorded video goes on through the app's short-video
// pipeline (VideoPipeline) as recorded and composed, with no editing.
package com.aliyun.svideo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.soldaren.ringtone.duosvideo.VideoPipeline;

public class AlivcSvideoRecordActivity extends Activity {
    private static final String EXTRA_MAX_DURATION = "max_duration";
    private static final String EXTRA_MUSIC_ID = "music_id";

    public static void startRecord(Context context, AlivcRecordInputParam param) {
        Intent intent = new Intent(context, AlivcSvideoRecordActivity.class)
                .putExtra(EXTRA_MAX_DURATION, param.getMaxDuration())
                .putExtra(EXTRA_MUSIC_ID, param.getMusicId());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra(EXTRA_MAX_DURATION, 0) / 1000);
        if (camera.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可以录制视频的相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startActivityForResult(camera, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            VideoPipeline.recorded(this, data.getData(), getIntent().getStringExtra(EXTRA_MUSIC_ID));
        }
        finish();
    }
}
