package com.soldaren.util.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * "Back to top" button of long lists. show and hide fade it in and out; calling either again
 * while it is already in that state does nothing.
 */
public class QuickTopButton extends AppCompatImageView {
    private static final long FADE_DURATION = 200;

    private boolean shown;

    public QuickTopButton(Context context) {
        this(context, null);
    }

    public QuickTopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown = getVisibility() == VISIBLE;
    }

    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        animate().cancel();
        setVisibility(VISIBLE);
        setAlpha(0f);
        animate().alpha(1f).setDuration(FADE_DURATION);
    }

    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }
}
