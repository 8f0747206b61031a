// A stand-in for MagicIndicator (com.github.hackware1993:MagicIndicator), which no registry serves.
// Holds only what the app calls, drawn with plain views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * A line at the bottom under the selected title, sliding with the pager.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /**
     * The line spans the whole title.
     */
    public static final int MODE_MATCH_EDGE = 0;
    /**
     * The line spans the title's content, without its padding.
     */
    public static final int MODE_WRAP_CONTENT = 1;

    private int mode = MODE_MATCH_EDGE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private List<PositionData> positions;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The line's colour; the first colour is used.
     */
    public void setColors(Integer... colors) {
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    private float leftOf(PositionData data) {
        return mode == MODE_WRAP_CONTENT ? data.mContentLeft : data.mLeft;
    }

    private float rightOf(PositionData data) {
        return mode == MODE_WRAP_CONTENT ? data.mContentRight : data.mRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (positions == null || positions.isEmpty() || position >= positions.size()) {
            return;
        }
        PositionData current = positions.get(position);
        PositionData next = position + 1 < positions.size() ? positions.get(position + 1) : current;
        float left = leftOf(current) + (leftOf(next) - leftOf(current)) * positionOffset;
        float right = rightOf(current) + (rightOf(next) - rightOf(current)) * positionOffset;
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
        invalidate();
    }
}
