package com.soldaren.util.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Bottom drawer: its content (the layout's children) slides up into place with slideIn and down
 * out of sight with slideOut. While sliding is enabled and the content is scrolled to its top, the
 * content can also be dragged down; let go far or fast enough it slides out, otherwise back.
 */
public class SlideDrawerLayout extends FrameLayout {

    public interface SlideOutListener {
        /**
         * The content has slid out of sight.
         */
        void onSlideOut();

        /**
         * The content has slid into place.
         */
        default void onSlideIn() {
        }

        /**
         * A drag was let go too early and the content went back into place.
         */
        default void onSlideCancel() {
        }
    }

    public interface SlideFractionListener {
        /**
         * 0 when the content is in place, 1 when it is out of sight.
         */
        void onSlideFraction(float fraction);
    }

    private static final long SLIDE_DURATION = 300;
    private static final float CLOSE_FRACTION = 0.25f;

    private final int touchSlop;
    private final int minFlingVelocity;
    private boolean slideEnable = true;
    private boolean contentAtTop = true;
    private SlideOutListener slideOutListener;
    private SlideFractionListener fractionListener;

    private float offset;
    private ValueAnimator animator;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;

    public SlideDrawerLayout(Context context) {
        this(context, null);
    }

    public SlideDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setSlideOutListener(SlideOutListener listener) {
        slideOutListener = listener;
    }

    public void setSlideFractionListener(SlideFractionListener listener) {
        fractionListener = listener;
    }

    /**
     * Whether the content can be dragged down; sliding in and out by call always works.
     */
    public void setSlideEnable(boolean enable) {
        slideEnable = enable;
    }

    /**
     * Tells whether the content is scrolled to its top; only then a downward drag moves the drawer.
     */
    public void setContentAtTop(boolean atTop) {
        contentAtTop = atTop;
    }

    public void slideIn() {
        if (getHeight() == 0) {
            // Not laid out yet: start from below once the height is known.
            post(new Runnable() {
                @Override
                public void run() {
                    slideIn();
                }
            });
            return;
        }
        if (animator == null) {
            setOffset(getHeight());
        }
        animateTo(0, false);
    }

    public void slideOut() {
        animateTo(getHeight(), false);
    }

    public void open() {
        slideIn();
    }

    public void close() {
        slideOut();
    }

    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(value);
        }
        if (fractionListener != null && getHeight() > 0) {
            fractionListener.onSlideFraction(Math.min(1f, value / getHeight()));
        }
    }

    private void animateTo(final float target, final boolean afterDrag) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (slideOutListener == null) {
                    return;
                }
                if (target > 0) {
                    slideOutListener.onSlideOut();
                } else if (afterDrag) {
                    slideOutListener.onSlideCancel();
                } else {
                    slideOutListener.onSlideIn();
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkDragStart(ev);
    }

    /**
     * Follows a gesture until it turns out to be a downward drag of the content; true from then on.
     */
    private boolean checkDragStart(MotionEvent ev) {
        if (!slideEnable || animator != null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (!dragging && contentAtTop && dy > touchSlop && dy > Math.abs(dx)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // A gesture that no child took: keep following it in case it becomes a drag.
            checkDragStart(ev);
            return slideEnable && animator == null;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(0, offset + ev.getY() - lastY));
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (offset > getHeight() * CLOSE_FRACTION || velocity > minFlingVelocity)) {
                    animateTo(getHeight(), true);
                } else {
                    animateTo(0, true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setTranslationY(offset);
    }
}
