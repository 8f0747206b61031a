package com.soldaren.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.soldaren.ringdyd.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * The app's share board: a sheet at the bottom of the screen with one button per platform. A
 * click closes it and tells the listener which platform was picked; cancel just closes it.
 */
public class ShareBoardDialog extends Dialog implements View.OnClickListener {
    private ShareBoardlistener listener;

    public ShareBoardDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.util_dialog_share_board);
        findViewById(R.id.util_share_weixin).setOnClickListener(this);
        findViewById(R.id.util_share_weixin_circle).setOnClickListener(this);
        findViewById(R.id.util_share_qq).setOnClickListener(this);
        findViewById(R.id.util_share_qzone).setOnClickListener(this);
        findViewById(R.id.util_share_cancel).setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public ShareBoardDialog setShareBoardListener(ShareBoardlistener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        SHARE_MEDIA platform;
        int id = v.getId();
        if (id == R.id.util_share_weixin) {
            platform = SHARE_MEDIA.WEIXIN;
        } else if (id == R.id.util_share_weixin_circle) {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (id == R.id.util_share_qq) {
            platform = SHARE_MEDIA.QQ;
        } else if (id == R.id.util_share_qzone) {
            platform = SHARE_MEDIA.QZONE;
        } else {
            return;
        }
        if (listener != null) {
            listener.onclick(platform.toSnsPlatform(), platform);
        }
    }
}
