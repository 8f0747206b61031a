package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

/**
 * Follow button with three states: 0 following, 1 not following, 2 request pending (a spinner).
 * Going from pending to following pops the button briefly.
 */
public class AnimFollowButton extends FrameLayout {
    public static final int STATE_FOLLOWING = 0;
    public static final int STATE_NOT_FOLLOWING = 1;
    public static final int STATE_PENDING = 2;

    private final TextView textView;
    private final ProgressBar progressBar;
    private final GradientDrawable background = new GradientDrawable();
    private int state = -1;

    public AnimFollowButton(Context context) {
        this(context, null);
    }

    public AnimFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(14 * density);
        setBackground(background);
        setMinimumWidth((int) (64 * density));
        setMinimumHeight((int) (28 * density));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        textView.setPadding(padding, 0, padding, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        int size = (int) (16 * density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));

        setState(STATE_NOT_FOLLOWING);
    }

    public int getFollowState() {
        return state;
    }

    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        int previous = this.state;
        this.state = state;
        progressBar.setVisibility(state == STATE_PENDING ? VISIBLE : GONE);
        textView.setVisibility(state == STATE_PENDING ? INVISIBLE : VISIBLE);
        if (state == STATE_FOLLOWING) {
            textView.setText(R.string.widget_following);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.widget_text_secondary));
            background.setColor(ContextCompat.getColor(getContext(), R.color.widget_divider));
        } else {
            textView.setText(R.string.widget_follow);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.widget_text_on_accent));
            background.setColor(ContextCompat.getColor(getContext(), R.color.widget_accent));
        }
        if (previous == STATE_PENDING && state == STATE_FOLLOWING) {
            setScaleX(1.2f);
            setScaleY(1.2f);
            animate().scaleX(1f).scaleY(1f).setDuration(200);
        }
    }
}
