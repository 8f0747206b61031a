package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView sized by the video's aspect, height over width, set with setAspect. It measures
 * like VideoCoverImageView so that a cover laid over it matches the video. With aspect 0 it
 * measures like a plain TextureView.
 */
public class CustomTextureView extends TextureView {
    private double aspect;

    public CustomTextureView(Context context) {
        this(context, null);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspect == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (aspect <= 1.5) {
            // Up to 3:2 portrait the video fills the width.
            height = (int) (width * aspect);
        } else {
            // Taller videos cover the whole area; the side that overflows is cut by the parent.
            int h = (int) (height / aspect);
            if (h < width) {
                height = (int) (width * aspect);
            } else {
                width = h;
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
        requestLayout();
    }
}
