package com.soldaren.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

/**
 * Title bar of the app's pages: a back button, the title (app:title) and an optional text button
 * on the right (app:duoOptionText; hidden when unset).
 */
public class DuoAppBar extends RelativeLayout {

    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnOptionClickListener {
        void onOptionClick();
    }

    private final TextView titleView;
    private final TextView optionView;

    public DuoAppBar(Context context) {
        this(context, null);
    }

    public DuoAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.widget_app_bar_height));
        LayoutInflater.from(context).inflate(R.layout.widget_duo_app_bar, this, true);
        titleView = findViewById(R.id.widget_app_bar_title);
        optionView = findViewById(R.id.widget_app_bar_option);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DuoAppBar);
        titleView.setText(a.getText(R.styleable.DuoAppBar_title));
        CharSequence option = a.getText(R.styleable.DuoAppBar_duoOptionText);
        a.recycle();
        if (!TextUtils.isEmpty(option)) {
            optionView.setText(option);
            optionView.setVisibility(VISIBLE);
        }
    }

    public void setOnBackClickListener(final OnBackClickListener listener) {
        findViewById(R.id.widget_app_bar_back).setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick();
            }
        });
    }

    public void setOnOptionClickListener(final OnOptionClickListener listener) {
        optionView.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionClick();
            }
        });
    }
}
