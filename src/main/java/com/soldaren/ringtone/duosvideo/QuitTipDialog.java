/*
 * Asks whether to give up or keep editing. Each button first cancels the dialog and then reports
 * the choice to an optional listener. Giving up calls onGiveUp, and the goback button calls
 * onKeepEditing.
 */
package com.soldaren.ringtone.duosvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.soldaren.ringdyd.R;

/**
 * “放弃或继续编辑”弹窗
 */
class QuitTipDialog extends Dialog {

    public interface QuitTipListener {
        void onKeepEditing();
        void onGiveUp();
    }

    /**
     * May be null; then both buttons only close the dialog.
     */
    private QuitTipListener listener;

    protected QuitTipDialog(@NonNull Context context, QuitTipListener listener) {
        super(context, R.style.DuoSVideo_Dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duosvideo_dialog_quit_tip);

        findViewById(R.id.giveUp).setOnClickListener(this::onGiveUpClicked);
        findViewById(R.id.goback).setOnClickListener(this::onKeepEditingClicked);
    }

    private void onGiveUpClicked(View view) {
        cancel();
        if (listener != null) {
            listener.onGiveUp();
        }
    }

    /**
     * Bound to the goback view, so tapping go back means keep editing, not leaving.
     */
    private void onKeepEditingClicked(View view) {
        cancel();
        if (listener != null) {
            listener.onKeepEditing();
        }
    }
}
