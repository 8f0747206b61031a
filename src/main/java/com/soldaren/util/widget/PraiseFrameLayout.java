package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldaren.ringdyd.R;

/**
 * Video area that tells a tap from a quick double tap. With quick clicks enabled a tap is
 * reported once the double-tap time has passed, and a double tap reports a quick like and pops
 * a heart where the finger was. With them disabled every tap is reported at once.
 */
public class PraiseFrameLayout extends FrameLayout {

    public interface QuicklyClickListener {
        void onClick();

        /**
         * A quick double tap. By default it is passed on to onQuicklyClick.
         */
        default void onQuickLike() {
            onQuicklyClick();
        }

        default void onQuicklyClick() {
        }
    }

    private static final long HEART_DURATION = 600;

    private final GestureDetector detector;
    private boolean quickClickEnable;
    private QuicklyClickListener listener;

    public PraiseFrameLayout(Context context) {
        this(context, null);
    }

    public PraiseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!quickClickEnable && listener != null) {
                    listener.onClick();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (quickClickEnable && listener != null) {
                    listener.onClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (quickClickEnable) {
                    showHeart(e.getX(), e.getY());
                    if (listener != null) {
                        listener.onQuickLike();
                    }
                }
                return true;
            }
        });
    }

    public void setQuickClickEnable(boolean enable) {
        quickClickEnable = enable;
    }

    public void setQuicklyClickListener(QuicklyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    private void showHeart(float x, float y) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.widget_praise_heart);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        addView(heart, params);
        heart.setTranslationX(x - size / 2f);
        heart.setTranslationY(y - size / 2f);
        heart.setScaleX(0.5f);
        heart.setScaleY(0.5f);
        heart.animate().scaleX(1.4f).scaleY(1.4f).alpha(0f).translationYBy(-size / 2f)
                .setDuration(HEART_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(heart);
                    }
                });
    }
}
