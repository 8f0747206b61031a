/*
 * Search page laid over the tabs that finds rings by keyword and lists them with the same adapter
 * and footer as the tab pages. No list exists until Enter is pressed in the search box; each
 * search builds a fresh search list, hands it to the adapter and requests its first page. A global
 * load observer, matched against the current list's id, refreshes the view and shows feedback; it
 * is registered in initViews and removed in onDestroyView. The soft keyboard opens once per
 * created view on resume and is hidden on each search and on teardown, and the back button pops
 * this page off the host's back stack.
 */
package com.soldaren.ui.sheet.addring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.soldaren.ringdyd.R;
import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;

import app.concern.RingList;
import app.listener.ListLoadListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.core.base.log.Logger;

/**
 * 添加铃声 -> 搜索
 */
public class AddRingSearchFragment extends BaseFragment {

    private EditText searchEdit;
    private DDList searchList;
    private AddRingAdapter adapter;
    private LoadMoreView loadingView;

    private MideRexInfo sheetInfo;
    private boolean selectOnly;

    /**
     * Makes the keyboard open only on the first resume after the view is created; cleared in
     * onDestroyView so showing the page again opens it again.
     */
    private boolean focusRequested;

    private static final String sheetInfoKey = "sheet_info";
    private static final String selectOnlyKey = "select_only";

    /**
     * searchList is null before the first search, so any event arriving then is ignored; otherwise
     * codes 0, 5 and 6 redraw, 1 and 2 show the spinner, 3 and 4 show toasts.
     */
    private ListLoadListener dataObserver = new ListLoadListener() {

        @Override
        public void onListLoaded(DDList list, int reqType) {
            if (searchList != null && list.getListId().equals(searchList.getListId())) {
                switch (reqType) {
                    case 0:
                    case 5:
                    case 6:
                        adapter.notifyDataSetChanged();
                        loadingView.finishLoading();
                        if (!searchList.hasMoreData()) {
                            loadingView.showNoMoreData();
                        }
                        break;
                    case 1:
                    case 2:
                        loadingView.showLoading();
                        break;
                    case 3:
                        ToastUtils.show("已经是最新啦");
                        break;
                    case 4:
                        ToastUtils.show("获取失败");
                        break;
                }
            }
        }
    };

    private void returnRing(RingData ring) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra(AddRingActivity.chooseRingKey, ring);
            intent.putExtra(AddRingActivity.roomIdKey, sheetInfo.getRoomId());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public static Fragment newInstance(@NonNull MideRexInfo sheetInfo, boolean selectOnly) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(sheetInfoKey, sheetInfo);
        bundle.putBoolean(selectOnlyKey, selectOnly);

        Fragment fm = new AddRingSearchFragment();
        fm.setArguments(bundle);
        return fm;
    }

    /**
     * Empty or null text shows a prompt and keeps the current results; a non-empty keyword
     * replaces searchList, and the adapter switches to the new list before its first page is
     * requested, so the first load event redraws the new results.
     */
    private void search() {
        CommonUtils.hideKeyboard(searchEdit);
        Editable text = searchEdit.getText();
        if (text == null || TextUtils.isEmpty(text.toString())) {
            ToastUtils.show("请输入关键词");
        } else {
            String keyword = text.toString();
            searchList = new RingList(ListType.LIST_TYPE.list_ring_search, keyword, "sheet_add_ring", RingList.ListSource.ring);
            // The cast holds because the line above always builds a RingList.
            adapter.setRingList((RingList) searchList);
            searchList.retrieveData();
        }
    }

    private void setupListeners() {
        loadingView.setOnLoadMoreListener(new LoadMoreView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer can ask for more before any search, when searchList is still null.
                if (searchList != null && searchList.hasMoreData()) {
                    searchList.retrieveData();
                }
            }
        });

        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the entry AddRingActivity pushed when adding this page, revealing the tabs.
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    manager.popBackStack();
                }
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down triggers, so one press searches once rather than on both
                // down and up; returning true consumes it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        // 不需要
    }

    @Override
    protected int getLayoutId() {
        if (getArguments() != null) {
            sheetInfo = getArguments().getParcelable(sheetInfoKey);
            selectOnly = getArguments().getBoolean(selectOnlyKey);
        }
        return com.soldaren.ringdyd.R.layout.fragment_add_ring_search;
    }

    @Override
    protected void initViews() {
        searchEdit = (EditText) findView(com.soldaren.ringdyd.R.id.searchEdit);
        searchEdit.setFocusable(true);

        RecyclerView recyclerView = (RecyclerView) findView(com.soldaren.ringdyd.R.id.recyclerView);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadingView = new LoadingView(getContext());
        // The footer starts idle since no request is running yet.
        loadingView.finishLoading();
        // The adapter starts with no list; search supplies one.
        adapter = new AddRingAdapter(getContext(), null, sheetInfo);
        adapter.setLoadMoreHelper(loadingView);
        if (selectOnly) {
            adapter.setRingClickListener(r -> returnRing(r));
        }
        recyclerView.setAdapter(adapter);

        setupListeners();
        adapter.registerObservers();
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, dataObserver);
    }

    @Override
    public void onDestroyView() {
        Logger.log(TAG, "onDestroyView: ");
        adapter.unregisterObservers();
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, dataObserver);
        focusRequested = false;
        // Hides the keyboard so it does not stay open over the tabs after this page is popped.
        CommonUtils.hideKeyboard(searchEdit);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the flag limits the keyboard to the first one per view; the
        // null check skips resumes before initViews has set the field.
        if (!focusRequested && searchEdit != null) {
            focusRequested = true;
            CommonUtils.showSoftInput(searchEdit);
        }
    }
}
