/*
 * Keeps at most one progress dialog and one carrier notice dialog, held in static fields shared by
 * all callers. Each show call creates and shows its dialog only when the field is null. Only the
 * matching dismiss call clears the field, so each show is meant to be paired with its dismiss.
 */
package com.soldaren.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogUtil {
    private static ProgressDialog progressDialog = null;//加载进度对话框
    private static ProgressDialog carrierNoticeDialog = null;

    public static void showCarrierNotice(Context context) {
        // A call while the field is set does nothing, even with another context. The field still
        // holds the dialog after the user closes it with the button or back key, so later calls
        // show nothing until dismissCarrierNotice runs.
        if (carrierNoticeDialog == null) {
            carrierNoticeDialog = new ProgressDialog(context);
            carrierNoticeDialog.setMessage("中国移动提示您：首次使用彩铃功能需要发送一条免费短信，该过程自动完成，如弹出警告，请选择允许。");
            carrierNoticeDialog.setIndeterminate(false);
            carrierNoticeDialog.setCancelable(true);
            carrierNoticeDialog.setCanceledOnTouchOutside(false);

            carrierNoticeDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            carrierNoticeDialog.show();
        }
    }

    public static void dismissCarrierNotice() {
        if (carrierNoticeDialog != null) {
            carrierNoticeDialog.dismiss();
            carrierNoticeDialog = null;
        }
    }

    public static void showProgress(Context context) {
        showProgressWithMessage(context, "");
    }

    public static void showProgressWithMessage(Context context, String messageStr) {
        // Same rule as showCarrierNotice: while a dialog is held, the message and context of a
        // later call are ignored.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(messageStr);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
