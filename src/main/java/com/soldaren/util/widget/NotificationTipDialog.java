package com.soldaren.util.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.soldaren.ringdyd.R;

/**
 * Explains why the app asks for the notification permission. Confirm reports onConfirm; the
 * other button, back and a tap outside report onCancel. Each showing reports once.
 */
public class NotificationTipDialog extends MessageDialog {

    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    private OnActionListener listener;

    public NotificationTipDialog(@NonNull Context context) {
        super(context);
        setTitle(R.string.widget_notification_tip_title);
        setMessage(context.getText(R.string.widget_notification_tip_message));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.widget_notification_tip_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
        // Back and touch outside cancel; the negative button cancels as well, so onCancel is
        // reported from one place.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.widget_notification_tip_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public NotificationTipDialog setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }
}
