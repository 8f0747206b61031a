package com.soldaren.util.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soldaren.ringdyd.R;

/**
 * Small menu above a download button: plain download or high-quality download for members. A
 * choice closes it and is reported; a tap outside just closes it.
 */
public class DownloadChoiceDialog {

    public interface DownloadChoiceListener {
        void onNormalDownload();

        void onVipDownload();
    }

    private final Activity activity;
    private final DownloadChoiceListener listener;

    public DownloadChoiceDialog(@NonNull Activity activity, DownloadChoiceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shows the menu over anchor's right end, just above it.
     */
    public void show(@NonNull View anchor) {
        if (activity.isFinishing()) {
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.widget_popup_download_choice, null);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);

        content.findViewById(R.id.widget_download_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    listener.onNormalDownload();
                }
            }
        });
        content.findViewById(R.id.widget_download_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    listener.onVipDownload();
                }
            }
        });

        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = anchor.getWidth() - content.getMeasuredWidth();
        int yOff = -(anchor.getHeight() + content.getMeasuredHeight());
        popup.showAsDropDown(anchor, xOff, yOff);
    }
}
