// Stand-in for the Aliyun short-video SDK's editor screen, com.aliyun.svideo.editor.EditorMediaActivity
// (not served): starting it tells the user that video editing is not available.
package com.aliyun.svideo.editor;

import android.content.Context;
import android.widget.Toast;

import com.aliyun.svideo.editor.bean.AlivcEditInputParam;

public class EditorMediaActivity {
    public static void startImport(Context context, AlivcEditInputParam param) {
        Toast.makeText(context, "视频编辑功能暂不可用", Toast.LENGTH_SHORT).show();
    }
}
