package com.soldaren.ui.utils;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A screen that can be closed by sliding a finger to the right. It watches every touch before
 * the views get it, so a right slide is seen even where a child view scrolls sideways; the
 * subclass decides in onSlideFinish what a slide means (usually finish()) and may ignore it.
 */
public abstract class SlidingActivity extends BaseFragmentActivity {
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean sliding;

    /**
     * A mostly horizontal move to the right has begun.
     */
    public abstract void onSlideStart();

    /**
     * The finger was lifted after a slide to the right over at least a quarter of the screen.
     */
    public abstract void onSlideFinish();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        trackSlide(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void trackSlide(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                tracking = true;
                sliding = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // A second finger (a pinch, say) is not a slide.
                tracking = false;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !sliding && isRightSlide(ev, ViewConfiguration.get(this).getScaledTouchSlop())) {
                    sliding = true;
                    onSlideStart();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (sliding && isRightSlide(ev, getWindow().getDecorView().getWidth() / 4f)) {
                    onSlideFinish();
                }
                tracking = false;
                sliding = false;
                break;
        }
    }

    /**
     * True when the finger is more than minDistance to the right of where it went down, and has
     * moved at least twice as far sideways as up or down.
     */
    private boolean isRightSlide(MotionEvent ev, float minDistance) {
        float dx = ev.getRawX() - downX;
        float dy = Math.abs(ev.getRawY() - downY);
        return dx > minDistance && dx > 2 * dy;
    }
}
