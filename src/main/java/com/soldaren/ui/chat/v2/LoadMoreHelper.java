/*
 * Drives page-by-page loading for a RecyclerView. A scroll listener asks for the next page when
 * scrolling stops with the last item fully visible. The loading and noMoreData flags block
 * requests until the caller reports back through nextPage, resetLoading or markNoMoreData.
 */
package com.soldaren.ui.chat.v2;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 为加载更多数据功能提供支持
 */
class LoadMoreHelper {

    private boolean loading;
    private boolean noMoreData;
    /**
     * Starts at 0 and only nextPage advances it.
     */
    private int page;
    private LoadMoreListener listener;

    private void notifyLoadMore(){
        // 正在加载跳过，没有下一页了跳过
        if(listener == null || noMoreData || loading){
            return;
        }
        // Stays true until the caller reports the result, so repeated scrolls to the bottom do not
        // request the same page twice.
        loading = true;
        listener.onLoadMore(page);
    }

    public void attachScrollListener(boolean loadFirst, RecyclerView listView){
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // 加载更多
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // Only LinearLayoutManager layouts are handled; any other manager never
                    // triggers loading.
                    if(layoutManager instanceof LinearLayoutManager && adapter != null){
                        final int itemCount = adapter.getItemCount();
                        if(itemCount <= 0){
                            return;
                        }
                        final int linearLastIndex = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                        final int lastIndex = itemCount - 1;
                        if(linearLastIndex == lastIndex){
                            notifyLoadMore();
                        }
                    }
                }
            }
        });

        // 第一次直接通知，把数据加载过来
        if(loadFirst){
            // The listener must be set before this call, or this first load is skipped.
            notifyLoadMore();
        }
    }

    /**
     * 下一页，调用则直接进入下一页的数据加载状态，到时候数据回来后重置一下加载状态即可
     */
    public void nextPage(){
        page++;
        loading = false;
    }

    /**
     * 当数据加载失败的时候或者数据返回的时候应该会调用该函数
     */
    public void resetLoading() {
        loading = false;
    }

    public void markNoMoreData(){
        loading = false;
        // Nothing here clears this flag, so loading stops for good on this helper.
        noMoreData = true;
    }

    /**
     * 设置加载更多监听
     * @param listener 监听
     */
    public void setListener(LoadMoreListener listener){
        this.listener = listener;
    }

    public interface LoadMoreListener{
        void onLoadMore(int page);
    }
}
