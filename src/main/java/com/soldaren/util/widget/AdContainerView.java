package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds an ad view. After limitClickTo(target) only touches that start on target reach the ad;
 * a touch anywhere else in the container is swallowed.
 */
public class AdContainerView extends FrameLayout {
    private final Rect targetRect = new Rect();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private View clickTarget;
    private boolean swallowing;

    public AdContainerView(Context context) {
        super(context);
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * target may be inside or outside this container; null lifts the limit.
     */
    public void limitClickTo(View target) {
        clickTarget = target;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (clickTarget == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swallowing = !isOnTarget(ev);
        }
        return swallowing || super.dispatchTouchEvent(ev);
    }

    private boolean isOnTarget(MotionEvent ev) {
        if (clickTarget.getVisibility() != VISIBLE) {
            return false;
        }
        clickTarget.getLocationOnScreen(targetLocation);
        getLocationOnScreen(ownLocation);
        int left = targetLocation[0] - ownLocation[0];
        int top = targetLocation[1] - ownLocation[1];
        targetRect.set(left, top, left + clickTarget.getWidth(), top + clickTarget.getHeight());
        return targetRect.contains((int) ev.getX(), (int) ev.getY());
    }
}
