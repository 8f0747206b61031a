package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.soldaren.ringdyd.R;

/**
 * A ListView with an index bar down its right edge. With fast scroll enabled and an adapter that
 * is a SectionIndexer, the bar lists the sections; touching or dragging on it jumps to that
 * section and shows its name large in the middle of the list.
 */
public class IndexListView extends ListView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF previewRect = new RectF();
    private final float density;
    private boolean indexEnabled;
    private boolean indexing;
    private int currentSection = -1;

    public IndexListView(Context context) {
        this(context, null);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(ContextCompat.getColor(context, R.color.widget_index_bar_text));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        previewPaint.setColor(ContextCompat.getColor(context, R.color.widget_index_preview_bg));
        previewTextPaint.setColor(ContextCompat.getColor(context, R.color.widget_text_on_accent));
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(36 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Turns the index bar on or off in place of the platform's fast scroller.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return indexEnabled;
    }

    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getIndexer();
        Object[] sections = indexer == null ? null : indexer.getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    private float barWidth() {
        return 24 * density;
    }

    private float barTop() {
        return getPaddingTop() + 8 * density;
    }

    private float barBottom() {
        return getHeight() - getPaddingBottom() - 8 * density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = indexEnabled ? getSections() : null;
        if (sections == null) {
            return;
        }
        float x = getWidth() - barWidth() / 2;
        float step = (barBottom() - barTop()) / sections.length;
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), x, barTop() + step * (i + 0.5f) + textOffset, textPaint);
        }
        if (indexing && currentSection >= 0 && currentSection < sections.length) {
            float size = 72 * density;
            previewRect.set((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            canvas.drawRoundRect(previewRect, 8 * density, 8 * density, previewPaint);
            float previewOffset = -(previewTextPaint.ascent() + previewTextPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[currentSection]), previewRect.centerX(),
                    previewRect.centerY() + previewOffset, previewTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnIndexBar(ev)) {
                    indexing = true;
                    jumpTo(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    jumpTo(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    currentSection = -1;
                    invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnIndexBar(MotionEvent ev) {
        return indexEnabled && getSections() != null && ev.getX() >= getWidth() - barWidth()
                && ev.getY() >= barTop() && ev.getY() <= barBottom();
    }

    private void jumpTo(float y) {
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        int section = (int) ((y - barTop()) / (barBottom() - barTop()) * sections.length);
        section = Math.max(0, Math.min(section, sections.length - 1));
        if (section != currentSection) {
            currentSection = section;
            int position = getIndexer().getPositionForSection(section);
            setSelection(position + getHeaderViewsCount());
        }
        invalidate();
    }
}
