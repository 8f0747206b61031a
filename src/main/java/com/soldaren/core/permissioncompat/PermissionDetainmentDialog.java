/*
 * Shows a dialog that blocks outside taps and back presses and tells the user how many permissions
 * are still not opened, then lets them leave or stay. The count is formatted into a string
 * resource and coloured with a span. Leave notifies the optional DetainmentListener and then
 * cancels the dialog. Stay only cancels it.
 */
package com.soldaren.core.permissioncompat;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

class PermissionDetainmentDialog extends AlertDialog {
    private int remainingCount;
    private DetainmentListener callback;

    protected PermissionDetainmentDialog(@NonNull Context context, int count, DetainmentListener callback) {
        super(context, R.style.PermissionCompat_Theme_Dialog);
        this.remainingCount = count;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissioncompat_dialog_detainment);

        // Outside taps and the back key are both ignored, so the dialog only closes through one of
        // its two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        String tipFormat = getContext().getString(R.string.permissioncompat_permission_detainment_tip);
        String countPlaceholder = String.valueOf(remainingCount);
        String finalTip = String.format(tipFormat, countPlaceholder);

        // The span covers the first occurrence of the count text in the formatted tip. For
        // example, a count of 3 makes countPlaceholder "3", so the span runs from that index to
        // index + 1.
        int tipStartPoi = finalTip.indexOf(countPlaceholder);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(finalTip);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F97C21")),
                tipStartPoi,
                tipStartPoi+countPlaceholder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView tipView = (TextView) findViewById(R.id.detainmentTip);
        // Each view lookup is null-checked, so a layout without that id simply skips that part.
        if (tipView != null) {
            tipView.setText(spannableString);
        }

        View leaveButton = findViewById(R.id.leaveButton);
        if (leaveButton != null) {
            leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null, and the dialog is cancelled in either case.
                    if (callback != null) {
                        callback.onLeave();
                    }
                    cancel();
                }
            });
        }

        View stayButton = findViewById(R.id.stayButton);
        if (stayButton != null) {
            stayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }
    }

    /**
     * Called only from the Leave button, before the dialog cancels.
     */
    public interface DetainmentListener {
        void onLeave();
    }
}
