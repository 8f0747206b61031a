package com.soldaren.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

/**
 * A spinner with a line of text. Back cancels it and a tap outside does not, until changed with
 * setBackCancelable and setOutsideCancelable.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.widget_dialog_loading);
        messageView = findViewById(R.id.widget_loading_dialog_text);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setLoadingMessage(CharSequence message) {
        setMessage(message);
    }

    public void setLoadingText(CharSequence message) {
        setMessage(message);
    }

    public void setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }
}
