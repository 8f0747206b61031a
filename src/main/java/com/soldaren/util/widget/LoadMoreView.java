package com.soldaren.util.widget;

import android.view.View;

/**
 * Footer of a paged list. The adapter shows getLoadMoreView() as its last row and calls
 * loadMore() when that row comes into view; the owner of the list loads the next page in
 * onLoadMore and then reports the result with hideLoading(), showNoMoreData() or showFailed().
 * <p>
 * The methods after the abstract ones are other names the callers use for the same acts.
 */
public interface LoadMoreView {

    interface LoadMoreListener {
        void onLoadMore();
    }

    interface OnLoadMoreListener extends LoadMoreListener {
    }

    interface LoadMoreCallback extends LoadMoreListener {
    }

    void setOnLoadMoreListener(LoadMoreListener listener);

    /**
     * Whether loadMore() would start loading now.
     */
    boolean isLoadMoreEnabled();

    void showLoading();

    /**
     * Loading has finished and more pages may follow.
     */
    void hideLoading();

    /**
     * The list has nothing to show.
     */
    void showEmpty();

    View getLoadMoreView();

    /**
     * Starts loading the next page through the listener when isLoadMoreEnabled().
     */
    void loadMore();

    /**
     * Forgets the last result, for a list that starts again from its first page.
     */
    void refresh();

    /**
     * The last page has been loaded. Without a state of its own this is the empty state.
     */
    default void showNoMoreData() {
        showEmpty();
    }

    /**
     * Loading failed. Without a state of its own this only ends loading.
     */
    default void showFailed() {
        hideLoading();
    }

    default View getView() {
        return getLoadMoreView();
    }

    default View getFooterView() {
        return getLoadMoreView();
    }

    default View createView() {
        return getLoadMoreView();
    }

    default boolean canLoadMore() {
        return isLoadMoreEnabled();
    }

    default void showLoadMore() {
        hideLoading();
    }

    default void loadComplete() {
        hideLoading();
    }

    default void finishLoading() {
        hideLoading();
    }

    default void onLoadFinished() {
        hideLoading();
    }

    default void noMoreData() {
        showNoMoreData();
    }

    default void showNoMore() {
        showNoMoreData();
    }

    default void loadEnd() {
        showNoMoreData();
    }

    default void onNoMoreData() {
        showNoMoreData();
    }

    default void loadFailed() {
        showFailed();
    }

    default void onLoadFailed() {
        showFailed();
    }
}
