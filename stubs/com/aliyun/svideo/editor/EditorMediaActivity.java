// Stand-in for the Aliyun short-video SDK's editor screen, com.aliyun.svideo.editor.EditorMediaActivity
// (not served): its import starts with choosing a video of the phone's (ACTION_GET_CONTENT,
// video/*); there is no editor after it. Without an app to choose with it says so.
package com.aliyun.svideo.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.aliyun.svideo.editor.bean.AlivcEditInputParam;

public class EditorMediaActivity {
    public static void startImport(Context context, AlivcEditInputParam param) {
        Intent choose = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        if (!(context instanceof Activity)) {
            choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (choose.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "没有可以选择视频的应用", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(choose);
    }
}
