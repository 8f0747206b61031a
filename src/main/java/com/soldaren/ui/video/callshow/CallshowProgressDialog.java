/*
 * Progress dialog with one tip line that outside touches cannot close. The tip view exists only
 * after onCreate, which runs on first show, so setTipMessage calls made before showing are
 * dropped, as are empty messages.
 */
package com.soldaren.ui.video.callshow;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

public class CallshowProgressDialog extends AlertDialog {
    private TextView tipView;

    public CallshowProgressDialog(@NonNull Context context) {
        super(context, R.style.melnodex_dialog_theme);
    }

    public void setTipMessage(String tipMessage) {
        if (tipView != null && !TextUtils.isEmpty(tipMessage)) {
            tipView.setText(tipMessage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_callshow_progress);
        tipView = findViewById(R.id.tipMessage);
        setCanceledOnTouchOutside(false);
    }
}
