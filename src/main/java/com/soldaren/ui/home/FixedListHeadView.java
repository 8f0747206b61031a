/*
 * A horizontal LinearLayout whose children come from a HeadAdapter and split the width equally,
 * since each child gets weight 1 against a weight sum equal to the adapter's count. setAdapter
 * rebuilds everything: it clears old children, makes this view the adapter's host, then creates,
 * adds and binds one view per position. Calling notifyDataSetChanged on the adapter later reaches
 * refreshChildren, which rebinds the existing children in place without creating or removing any,
 * so the child count stays as set until setAdapter runs again.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 不可滚动的列表头部视图，子视图由适配器创建并平分宽度
 */
public class FixedListHeadView extends LinearLayout {
    private static final String TAG = "FixedListHeadView";
    private HeadAdapter adapter;

    public FixedListHeadView(@NonNull Context context) {
        this(context, null);
    }

    public FixedListHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedListHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Rebinds each current child by its index; nothing happens before an adapter has been set.
     */
    private void refreshChildren() {
        if (adapter == null) {
            return;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            adapter.bindView(v, i);
        }
    }

    @Nullable
    public HeadAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(HeadAdapter headAdapter) {
        // With a null argument the view is only emptied; the adapter stored earlier stays in the
        // field.
        removeAllViews();
        if (headAdapter != null) {
            adapter = headAdapter;
            headAdapter.attach(this);
            int count = headAdapter.getCount();
            // Weight sum equals the count, e.g. count 5 gives sum 5, so each weight-1 child takes
            // one fifth of the width.
            setWeightSum(count);
            for (int i = 0; i < count; i++) {
                View v = headAdapter.createView(i);
                LinearLayout.LayoutParams params = generateDefaultLayoutParams();
                params.weight = 1;
                params.width = LayoutParams.MATCH_PARENT;
                addView(v, params);
                headAdapter.bindView(v, i);
            }
        }
    }

    public static abstract class HeadAdapter {
        /**
         * Set only through attach from setAdapter; until then notifyDataSetChanged does nothing.
         */
        private FixedListHeadView host;

        private void attach(FixedListHeadView host) {
            this.host = host;
        }

        @NonNull
        protected abstract View createView(int position);

        protected abstract void bindView(View view, int position);

        protected abstract int getCount();

        public void notifyDataSetChanged() {
            if (host != null) {
                host.refreshChildren();
            }
        }
    }
}
