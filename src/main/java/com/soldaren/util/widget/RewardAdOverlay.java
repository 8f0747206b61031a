package com.soldaren.util.widget;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

/**
 * Shows over a reward video page, for a few seconds, what watching the whole video earns. It
 * puts itself on the page when made and removes itself after that time.
 */
public class RewardAdOverlay {
    private static final long SHOW_MILLIS = 5000;
    private static final long FADE_MILLIS = 300;

    public RewardAdOverlay(@NonNull Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final TextView tip = new TextView(activity);
        tip.setText(R.string.widget_reward_ad_tip);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tip.setTextColor(ContextCompat.getColor(activity, R.color.widget_text_on_accent));
        tip.setBackgroundColor(ContextCompat.getColor(activity, R.color.widget_tip_bg));
        tip.setGravity(Gravity.CENTER);
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        content.addView(tip, params);
        tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                tip.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup parent = (ViewGroup) tip.getParent();
                        if (parent != null) {
                            parent.removeView(tip);
                        }
                    }
                });
            }
        }, SHOW_MILLIS);
    }
}
