package com.soldaren.util.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.soldaren.ringdyd.R;

/**
 * On/off switch: a rounded track with a round thumb that slides across when tapped. A tap toggles
 * it and reports the new status; setSwitchStatus changes it without reporting.
 */
public class SwitchButton extends View {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(SwitchButton view, boolean isOpen);
    }

    private static final long SLIDE_DURATION = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int onColor;
    private final int offColor;
    private boolean open;
    // Thumb position: 0 at the off end, 1 at the on end.
    private float position;
    private ValueAnimator animator;
    private OnSwitchChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = ContextCompat.getColor(context, R.color.widget_accent);
        offColor = ContextCompat.getColor(context, R.color.widget_track_off);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setSwitchStatus(boolean open) {
        if (animator != null) {
            animator.cancel();
        }
        this.open = open;
        position = open ? 1f : 0f;
        invalidate();
    }

    public boolean isOpen() {
        return open;
    }

    public void setOnChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    private void toggle() {
        open = !open;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, open ? 1f : 0f);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        if (listener != null) {
            listener.onSwitchChanged(this, open);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (44 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (24 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float radius = track.height() / 2;
        paint.setColor(blend(offColor, onColor, position));
        canvas.drawRoundRect(track, radius, radius, paint);

        float margin = radius / 8;
        float thumbRadius = radius - margin;
        float cx = track.left + radius + (track.width() - 2 * radius) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }

    private static int blend(int from, int to, float fraction) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
