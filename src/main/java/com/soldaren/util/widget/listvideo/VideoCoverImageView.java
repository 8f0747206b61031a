/*
 * An image view that sizes itself from a height-to-width ratio instead of from its drawable, so a
 * video cover matches the video's frame shape. A zero ratio keeps normal image view measurement.
 */
package com.soldaren.util.widget.listvideo;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melnodex.duonewslib.R;
import app.core.base.log.Logger;

public class VideoCoverImageView extends AppCompatImageView {
    private static final String TAG = "VideoCoverImageView";

    private int mode = 0;
    private double aspect;

    public VideoCoverImageView(Context context) {
        this(context, null);
    }

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        aspect = 0;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedImageView);
        mode = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspect == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(
                    getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));

            // Ratios up to 1.5 keep the given width and derive the height: width 1080 with aspect
            // 1.0 gives 1080 by 1080.
            if (aspect <= 1.5) {
                int width = getMeasuredWidth();
                int height = (int) (width * aspect);
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();

                Logger.d(TAG, "onMeasure: " + height);

                // Taller ratios derive the width from the given height, but if that width would be
                // narrower than the available width they derive the height instead. Width 1080,
                // height 1920, aspect 2.0 gives h 960 < 1080, so height becomes 2160. Width 400
                // keeps height 1920 and widens to 960.
                int h = (int) (height / aspect);
                if (h < width) {
                    height = (int) (width * aspect);
                } else {
                    width = h;
                }
                Logger.d(TAG, "onMeasure: " + width);
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
        // Re-measures with the new ratio; setting 0 restores default measuring.
        requestLayout();
    }
}
