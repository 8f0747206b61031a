package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.MessageDialog;

/**
 * Builds and shows a message with an OK button and, when a negative listener is set, a Cancel
 * button. Each listener gets the dialog; the dialog closes after a button in any case.
 *
 * A dialog with a Cancel button cannot be closed by Back or an outside touch, so one of the two
 * listeners always runs. An OK-only dialog can.
 */
public class ConfirmDialogBuilder {

    public interface PositiveListener {
        void onClick(Dialog dialog);
    }

    public interface NegativeListener {
        void onClick(Dialog dialog);
    }

    private final Context context;
    private CharSequence message;
    private PositiveListener positiveListener;
    private NegativeListener negativeListener;

    public ConfirmDialogBuilder(@NonNull Context context) {
        this.context = context;
    }

    public ConfirmDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setPositiveListener(PositiveListener listener) {
        positiveListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setNegativeListener(NegativeListener listener) {
        negativeListener = listener;
        return this;
    }

    public Dialog show() {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog);
                        }
                    }
                });
        if (negativeListener != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            negativeListener.onClick(dialog);
                        }
                    });
            dialog.setCancelable(false);
        }
        dialog.show();
        return dialog;
    }
}
