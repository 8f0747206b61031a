/*
 * A LinearLayoutManager for chat lists. It turns off predictive item animations, swallows
 * exceptions thrown while laying out children, and notifies an optional listener after every
 * completed layout pass.
 */
package com.soldaren.ui.comment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ChatLayoutManager extends LinearLayoutManager {
    private static final String TAG = "ChatLayoutManager";
    private LayoutCompletedListener layoutCompletedListener;

    public ChatLayoutManager(Context context) {
        super(context);
    }

    public ChatLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ChatLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    public void setLayoutCompletedListener(LayoutCompletedListener layoutCompletedListener) {
        this.layoutCompletedListener = layoutCompletedListener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception from the base layout is printed and not rethrown, so the pass ends without
        // crashing; the children may be left only partly laid out.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // The listener runs after the base class finishes its own completion work, so child views
        // reflect the new layout when it is called.
        super.onLayoutCompleted(state);
        if (layoutCompletedListener != null) {
            layoutCompletedListener.onLayoutCompleted2();
        }
    }

    public interface LayoutCompletedListener {
        void onLayoutCompleted2();
    }
}
