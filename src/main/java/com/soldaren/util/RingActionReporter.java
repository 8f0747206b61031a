package com.soldaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;

/**
 * Tells the user that a ring was set and offers to share it. type is the share type of
 * ShareHelper: 1 ringtone, 2 message, 3 alarm, 5 call show, 6 wallpaper, 7 charging sound.
 */
public class RingActionReporter {

    private RingActionReporter() {
    }

    /**
     * On a live Activity a dialog says the ring was set, with a button that opens the share
     * board; elsewhere only a toast says so.
     */
    public static void report(final Context context, final RingData data, final int type) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || data == null) {
            ToastUtils.show("设置成功");
            return;
        }
        new MessageDialog.DialogBuilder(context)
                .setTitle("设置成功")
                .setMessage("喜欢就分享给好友吧")
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareHelper.getInstance().showRingShareBoard(context, data, type);
                    }
                })
                .setNegativeButton("知道了", null)
                .create()
                .show();
    }

    public static void showSetResult(Activity activity, RingData data, int type) {
        report(activity, data, type);
    }
}
