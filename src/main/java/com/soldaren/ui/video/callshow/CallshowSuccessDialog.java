/*
 * Confirmation dialog from its own layout. Outside touches are disabled, so it closes through the
 * positive button or the back key.
 */
package com.soldaren.ui.video.callshow;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;

class CallshowSuccessDialog extends ForceDarkDialog {

    CallshowSuccessDialog(@NonNull Context context) {
        super(context, R.style.melnodex_dialog_theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_callshow_success);
        View positiveView = findViewById(R.id.positiveButton);
        if (positiveView != null) {
            positiveView.setOnClickListener(v -> onOkClicked(v));
        }
        setCanceledOnTouchOutside(false);
    }

    private void onOkClicked(View v) {
        // Uses cancel rather than dismiss, so a cancel listener set by the caller also runs.
        cancel();
    }
}
