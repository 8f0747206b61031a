/*
 * Presents a list of RingData rows in a RecyclerView, optionally mixing in ad rows at a start slot
 * and a fixed interval, and optionally ending with a load-more footer row. getItemCount,
 * getItemViewType and onBindViewHolder share the adEnabled/adStart/adInterval settings to map
 * between adapter positions and data positions. Subclasses supply the item and ad view holders and
 * bind each RingData. The footer row wraps the LoadMoreView's footer view, and a scroll listener
 * added on attach calls loadMore once scrolling stops with the last row fully visible. The ad
 * setters chain and do not refresh the list, while setLoadMoreCallback refreshes the whole list.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.widget.LoadMoreView;

import app.core.base.log.Logger;
import app.concern.RingList;

public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final int TYPE_ITEM = 1;                   // 普通item
    /**
     * The footer and ad types sit just below Integer.MAX_VALUE, away from TYPE_ITEM's 1. A
     * subclass overriding getBaseViewType must not return either value, or onCreateViewHolder
     * would route its rows to the footer or ad holders.
     */
    private final int TYPE_FOOTER = Integer.MAX_VALUE - 1;   //底部加载item
    private final int TYPE_AD = Integer.MAX_VALUE - 2;   // 广告item

    private static final String TAG = "BaseListAdapter";

    private Context context;

    /**
     * getDataList and the scroll listener cast this to RingList, so the DDList given to the
     * constructor has to be a RingList or those casts throw ClassCastException.
     */
    private DDList dataList;

    // 广告设置
    private boolean adEnabled;     // 是否添加广告
    /**
     * adStart is 1-based: the comparisons add 1 to the 0-based position before checking against
     * it.
     */
    private int adStart;          // 广告开始的位置
    /**
     * adInterval is used as a divisor, and getItemCount divides by adInterval - 1, so with ads
     * enabled it has to be greater than 1.
     */
    private int adInterval;       // 广告间隔多少个位置

    //尾部加载更多回调
    private LoadMoreView loadMoreCallback;                           //尾部更多内容回调

    public BaseListAdapter(@NonNull Context context, @NonNull DDList dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    /**
     * Counts the ad slots at 1-based positions adStart, adStart + adInterval, ..., up to and
     * including position + 1. For example, with adStart 3 and adInterval 4, position 6 becomes 7,
     * and (7 - 3) / 4 + 1 = 2, covering the slots 3 and 7.
     */
    public int getAdCountBefore(int position) {   // 在position这个位置前面有多少个广告
        if (adEnabled) {
            position += 1;  // position是从0开始计数的，加上1就可以与设置的广告开始位置比较
            if (position >= adStart) {
                return (position - adStart) / adInterval + 1;  // 含有position这个位置的广告个数
            }
        }
        return 0;
    }
    @Override
    public int getItemCount() {
        // Example with 10 data items, adStart 3 and adInterval 4: (10 - 3) / (4 - 1) = 2 ad rows
        // are added, giving 12. Adding 2 with a callback gives 14, and adding 1 without one gives
        // 13. Without ads, the only extra row is the footer, and only when a callback is set.
        int count = dataList.size();

        if (adEnabled && count > adStart) {
            count += (count - adStart) / (adInterval - 1);
            count += loadMoreCallback != null ? 2 : 1;
        } else {
            count += (loadMoreCallback != null) ? 1 : 0;
        }
        return count;
    }
    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so the last row is the footer even if it falls on an ad
        // slot.
        if (loadMoreCallback != null && position == getItemCount() - 1) {    // 加载更多项位于列表末尾
            return TYPE_FOOTER;
        } else {
            if (adEnabled) {                           // 如果允许广告项显示
                int adPosition = position + 1;
                // With adStart 3 and adInterval 4, adapter positions 2, 6 and 10 (1-based 3, 7 and
                // 11) are ad rows.
                if (adPosition >= adStart && (adPosition - adStart) % adInterval == 0) { // 如果位置到达广告开始位置，且与广告开始位置之间的距离被间隔整除
                    return TYPE_AD;    //广告
                }
            }
        }

        // Every row that is not the footer or an ad gets the subclass's type, which
        // createItemViewHolder receives.
        return getBaseViewType(position);
    }

    public int toAdapterPosition(int dataPosition) {   // position下标转位置
        if (adEnabled) {                               // position = index + 1
            int position = dataPosition + 1;
            if (position >= adStart) {
                // Example with adStart 3 and adInterval 4: data position 5 gives position 6, then
                // 6 + (6 - 3) / 3 = 7. Data positions whose 1-based value is below adStart come
                // back unchanged.
                return position + (position - adStart) / (adInterval - 1); //有n个广告，数值就比position大n
            }
        }
        return dataPosition;
    }

    protected abstract void bindItem(@NonNull RecyclerView.ViewHolder holder, RingData data);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType);
    protected Context getContext() {
        return context;
    }

    @Nullable
    protected RingData getItemData(int position) {              // 获取铃声data数据
        // Indexes the data list directly, so callers must pass a data position and not an adapter
        // position. Negative indexes, such as RecyclerView.NO_POSITION, and indexes past the end
        // give null.
        RingList list = getDataList();
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }
    @NonNull
    protected RingList getDataList() {                          // 获取铃声数据集合类
        return (RingList) dataList;
    }

    protected int toDataPosition(int adapterPos) { // 转换为 DataPosition
        // Subtracts the ads counted up to and including this row. Example with adStart 3 and
        // adInterval 4: adapter position 7 gives getAdCountBefore(7) = (8 - 3) / 4 + 1 = 2, so the
        // data position is 5.
        if (adEnabled)
            return adapterPos - getAdCountBefore(adapterPos);
        return adapterPos;
    }

    protected boolean isAdEnabled() {
        return adEnabled;
    }
    public boolean hasLoadMore() { return loadMoreCallback != null; }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {      // recyclerView上增加监听事件
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {     // 滚动状态变化时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {                                    // 当recyclerview滚动停止时，才加载更多view
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();      // recyclerview管理器
                    if (layoutManager instanceof LinearLayoutManager) {     // 此加载更多 view  分线性布局和网格布局两种
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        // loadMore fires only when four things hold: the scroll has settled, the
                        // last row (the footer when a callback is set) is completely visible, a
                        // callback exists, and the RingList reports more data.
                        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == getItemCount() - 1 // 最后一项完全可见时
                                && loadMoreCallback != null && ((RingList)dataList).hasMoreData()) {
                            loadMoreCallback.loadMore();
                        }
                    } else if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                        if (gridLayoutManager.findLastCompletelyVisibleItemPosition() == getItemCount() - 1
                                && loadMoreCallback != null && ((RingList)dataList).hasMoreData()) {   // 有更多数据
                            loadMoreCallback.loadMore();
                        }
                    }
                }
            }
        });
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final boolean hasLoadMore = hasLoadMore();

        // The footer row needs no data binding, because its content was attached in
        // onCreateViewHolder.
        if (hasLoadMore && position == getItemCount() - 1) {
            if (loadMoreCallback != null) {
                Logger.log(TAG, "onBindViewHolder " + loadMoreCallback);
            }

        } else {                           // 不是尾部加载更多项
            if (holder instanceof BindableViewHolder) {    // 如果holder 为广告holder
                // Ad holders receive their ad ordinal instead of data. With adStart 3 and
                // adInterval 4, position 2 gives 0 and position 6 gives (7 - 3) / 4 = 1.
                int pos = (position + 1 - adStart) / adInterval;
                ((BindableViewHolder) holder).bindPosition(pos);
            } else {
                RingList list = getDataList();
                // Example with adStart 3 and adInterval 4: position 7 has 2 ads at or before it,
                // so it binds data item 5.
                final int dataPosition = position - getAdCountBefore(position);   // 去除广告后的数据位置
                // A computed index outside the list leaves the holder unbound and does not throw.
                if (dataPosition >= 0 && dataPosition < list.size()) {
                    bindItem(holder, list.get(dataPosition));
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder ;
        //处理FooterView
        if (viewType == TYPE_FOOTER) {       // 尾部view
            // The footer goes inside a full-width, wrap-height FrameLayout with
            // RecyclerView.LayoutParams. Without a callback, the holder is just this empty frame.
            FrameLayout footerLayout = new FrameLayout(parent.getContext());                   //添加底部加载更多布局
            ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,                                 // 满足全宽
                    ViewGroup.LayoutParams.WRAP_CONTENT);                                // 自适应高度
            footerLayout.setLayoutParams(params);
            if (loadMoreCallback != null) {
                View footer = loadMoreCallback.getFooterView();
                // The same footer view is reused each time a footer holder is created. Android
                // allows a view only one parent, and addView throws IllegalStateException
                // otherwise, so the view is detached from any earlier container first.
                ViewGroup viewParent = (ViewGroup) footer.getParent();
                if (viewParent != null) {
                    viewParent.removeView(footer);
                }
                footerLayout.addView(footer);

            }
            holder = new FooterViewHolder(footerLayout);
        } else if (viewType == TYPE_AD) {   // 广告项
            holder = createAdViewHolder(parent);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }
        return holder;
    }

    protected abstract BindableViewHolder createAdViewHolder(@NonNull ViewGroup parent);

    /**
     * The default is a single item type. Override this to return several item types, each of which
     * is passed to createItemViewHolder.
     */
    protected int getBaseViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * These setters return this for chaining and do not notify the RecyclerView. Set them before
     * the list is shown, or call notifyDataSetChanged afterwards.
     */
    public BaseListAdapter setAdEnabled(boolean enabled) {  // 动态设置广告开始
        this.adEnabled = enabled;
        return this;
    }

    public BaseListAdapter setAdInterval(int interval) {  // 动态设置广告间隔
        this.adInterval = interval;
        return this;
    }

    public BaseListAdapter setAdStart(int start) {  // 设置广告开始的位置
        this.adStart = start;
        return this;
    }

    /**
     * A full refresh is needed because adding or removing the callback changes both the item count
     * and the type of the last row.
     */
    public void setLoadMoreCallback(LoadMoreView loadMoreCallback) {
        this.loadMoreCallback = loadMoreCallback;
        notifyDataSetChanged();   // 如果添加了加载更多最后项，就要刷新recyclerview
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * The holder type for ad rows. onBindViewHolder recognises it with instanceof and passes the
     * ad ordinal to bindPosition. It is an inner class, so creating one needs an enclosing adapter
     * instance.
     */
    public abstract class BindableViewHolder extends RecyclerView.ViewHolder {
        public BindableViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        protected abstract void bindPosition(int position);

    }

}
