/*
 * Shows a tip during composing with two choices. Continue only closes the dialog. Go back closes
 * it and then calls the listener's onGoBack. The listener is optional and may be null.
 */
package com.soldaren.ringtone.duosvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.soldaren.ringdyd.R;

/**
 * 合成提示框
 */
class ComposeTipDialog extends Dialog {

    public interface ComposeTipListener {
        void onGoBack();
    }

    /**
     * May be null, so the go-back handler checks it before calling.
     */
    private ComposeTipListener listener;

    protected ComposeTipDialog(@NonNull Context context, ComposeTipListener listener) {
        super(context, R.style.DuoSVideo_Dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duosvideo_dialog_compose_tip);

        findViewById(R.id.continueCompress).setOnClickListener(this::onContinueClicked);
        findViewById(R.id.goback).setOnClickListener(this::onGoBackClicked);
    }

    private void onContinueClicked(View view) {
        cancel();
    }

    /**
     * Cancels first, so the dialog is already gone when the callback runs.
     */
    private void onGoBackClicked(View view) {
        cancel();
        if (listener != null) {
            listener.onGoBack();
        }
    }
}
