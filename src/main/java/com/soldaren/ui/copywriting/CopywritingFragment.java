/*
 * Loads a RingList for the list id passed in its arguments, 117 when none is given, and shows it
 * through CopywritingAdapter with pull-to-refresh and a load-more footer. getLayoutId reads the id
 * and builds listData, which initAdapter in initViews then needs; loadData starts the first
 * retrieval. Results arrive on dataObserver, which switches between content, a full-page failure
 * view, a failed footer and end-of-refresh messages. Observers registered in initViews are
 * unregistered in onDestroyView.
 */
package com.soldaren.ui.copywriting;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.listener.ListLoadListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.concern.RingList;

public class CopywritingFragment extends BaseFragment {
    public static final String ARGUMENT_LIST_ID = "argument_list_id";

    private CopywritingAdapter adapter;
    private RingList listData;
    private LoadMoreView loadMoreView;

    private int listId;

    private View listLoadingView;
    private SwipeRefreshLayout swipeRefresh;
    private View loadingFailView;

    /**
     * Every list broadcasts on the same observer type, so results for any other list id are
     * dropped.
     */
    private ListLoadListener dataObserver = new ListLoadListener() {
        @Override
        public void onListLoaded(DDList ddList, int resultCode) {
            if (listData == null || !(ddList.getListId().equals(listData.getListId()))) {
                return;
            }
            Logger.log(TAG, "onDataUpdate in, id:" + listData.getListId());
            switch (resultCode) {
                // Codes 0, 5 and 6 all show the content; 1 and 2 both go through showLoadFailed; 3
                // and 4 only end a refresh, with a message.
                case 0:
                case 5:
                case 6:
                    Logger.log(TAG, "show content now! listid:" + ddList.getListId());
                    showContent();
                    break;

                case 1:
                    Logger.log(TAG, "show failed now. listid:" + ddList.getListId());
                    showLoadFailed();
                    break;

                case 2:
                    Logger.log(TAG, "more data ready. notify the adapter to update. listid:" + ddList.getListId());
                    Logger.log(TAG, "FooterState: set failed onDataUpdate.");
                    showLoadFailed();
                    break;

                case 3:
                    ToastUtils.showToast("已经是最新啦");
                    // Code 3 also sets the footer to show there is no more data.
                    if (loadMoreView != null)
                        loadMoreView.showNoMoreData();
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    break;
                case 4:
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    ToastUtils.showToast("获取失败");
                    break;
            }
        }
    };

    private void initAdapter() {
        adapter = new CopywritingAdapter(getContext(), listData);
        loadMoreView = new LoadingView(getContext());
        // Scrolling to the footer asks the same listData for more; the result comes back through
        // dataObserver.
        loadMoreView.setOnLoadMoreListener(new LoadMoreView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                listData.retrieveData();
            }
        });
        adapter.setLoadMoreCallback(loadMoreView);
    }

    private void initListData() {
        // The int id is turned into the list's string id, so 117 becomes "117"; dataObserver
        // compares against this string.
        listData = new RingList(ListType.LIST_TYPE.list_ring_normal, "" + listId, false, "");
    }

    public static CopywritingFragment newInstance(int listId) {
        CopywritingFragment fragment = new CopywritingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_LIST_ID, listId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showLoadFailed() {
        swipeRefresh.setRefreshing(false);
        listLoadingView.setVisibility(View.GONE);
        // With nothing loaded the full-page failure view replaces the list; once rows exist, only
        // the footer shows the failure.
        if (listData.size() == 0) {
            if (loadingFailView == null) {
                // 首次显示
                ViewStub viewStub = findView(R.id.loadingFailView);
                loadingFailView = viewStub.inflate();
                loadingFailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击重新加载
                        loadingFailView.setVisibility(View.GONE);
                        listLoadingView.setVisibility(View.VISIBLE);
                        listData.retrieveData();
                    }
                });
            }
            loadingFailView.setVisibility(View.VISIBLE);
        } else {
            if (loadMoreView != null) {
                loadMoreView.showFailed();
            }
        }
    }

    private void showContent() {
        swipeRefresh.setRefreshing(false);
        listLoadingView.setVisibility(View.GONE);
        if (loadMoreView != null) {
            // The footer shows either the end of the list or the load-more state, depending on
            // whether listData reports more pages.
            if (!listData.hasMoreData()) {
                loadMoreView.showNoMoreData();
            } else {
                loadMoreView.showLoadMore();
            }
        }
        if (adapter != null) {
            // A full refresh is used because a load or reload may have changed any part of the
            // list.
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected int getLayoutId() {
        // The default applies when there are no arguments, and also when the arguments hold no
        // such key.
        listId = 117;
        Bundle bundle = getArguments();
        if (bundle != null) {
            listId = bundle.getInt(ARGUMENT_LIST_ID, 117);
        }
        // listData is created here because initAdapter, called later from initViews, needs it to
        // build the adapter.
        initListData();
        return R.layout.fragment_copywriting;
    }

    @Override
    protected void initViews() {
        listLoadingView = findView(R.id.list_loading_view);
        swipeRefresh = findView(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(),
                R.color.bkg_green));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads listData from the start; dataObserver stops the spinner
                // when the result arrives.
                listData.reloadData();
            }
        });
        listLoadingView.setBackgroundColor(0xffffffff);

        RecyclerView recyclerView = findView(R.id.recyclerView);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // A short change animation keeps the row expanding and collapsing, done through
        // notifyItemChanged, quick.
        itemAnimator.setChangeDuration(150L);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initAdapter();
        recyclerView.setAdapter(adapter);

        // The data observer and the adapter's observers are registered only after the adapter
        // exists, because their callbacks use it.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, dataObserver);
        adapter.registerObserver();
    }

    @Override
    protected void loadData() {
        listData.retrieveData();
    }

    @Override
    public void onDestroyView() {
        // Both registrations made in initViews are removed before the view is destroyed, so no
        // callback reaches a fragment without its views.
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, dataObserver);
        adapter.unregisterObserver();
        super.onDestroyView();
    }
}
