/*
 * Shows one ring list in a RecyclerView with a load-more footer: a fresh list of the current
 * user's uploads for tab id 1, or the list the user list manager holds under a fixed id for any
 * other tab. getLayoutId reads the arguments from newInstance and picks the list, initViews builds
 * the adapter and registers the observers, and onDestroyView unregisters them. Load events from
 * the global observer center are matched by list id and drive redraws, the footer state and
 * toasts. With selectOnly set, tapping a ring ends the host activity with that ring as its result.
 */
package com.soldaren.ui.sheet.addring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;

import app.concern.RingList;
import app.listener.ListLoadListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.core.base.log.Logger;

/**
 * 收藏铃声列表或当前用户上传的铃声
 */
public class AddRingFragment extends BaseFragment {

    private AddTab tab;
    private MideRexInfo sheetInfo;
    private boolean selectOnly;

    private DDList ringList;
    private AddRingAdapter adapter;
    private LoadMoreView loadingView;

    private static final String tabInfoKey = "tab_info";
    private static final String sheetInfoKey = "sheet_info";
    private static final String selectOnlyKey = "select_only";

    /**
     * Tab id 1 is the only id that loads the user's uploads; every other id uses the favorite
     * list.
     */
    private boolean isUploadTab() {
        return tab.getId() == 1;
    }

    /**
     * Receives load events for every list in the app, so it first matches the list id; codes 0, 5
     * and 6 redraw and close the footer, showing the end marker when no page is left, 1 and 2 show
     * the spinner, 3 and 4 show toasts, and any other code is ignored.
     */
    private ListLoadListener dataObserver = new ListLoadListener() {
        @Override
        public void onListLoaded(DDList list, int reqType) {
            Logger.log(TAG, "onDataUpdate: " + list.getListId() + " , msg = "+reqType);
            if (ringList != null && list.getListId().equals(ringList.getListId())) {
                switch (reqType) {
                    case 0:
                    case 5:
                    case 6:
                        adapter.notifyDataSetChanged();
                        loadingView.finishLoading();
                        if (!ringList.hasMoreData()) {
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

    /**
     * If the fragment is no longer attached there is no activity and nothing is returned;
     * otherwise the ring goes back paired with the sheet's room id.
     */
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

    @SuppressWarnings("SameParameterValue")
    public static Fragment newInstance(@NonNull MideRexInfo sheetInfo, @NonNull AddTab tab, boolean selectOnly) {
        Bundle args = new Bundle();
        args.putParcelable(tabInfoKey, tab);
        args.putParcelable(sheetInfoKey, sheetInfo);
        args.putBoolean(selectOnlyKey, selectOnly);

        Fragment fm = new AddRingFragment();
        fm.setArguments(args);
        return fm;
    }

    private void setupLoadMore() {
        loadingView.setOnLoadMoreListener(new LoadMoreView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Stops requests past the last page when the footer asks for more.
                if (ringList.hasMoreData()) {
                    ringList.retrieveData();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // 只有我的上传才需要加载数据
        if (isUploadTab()) {
            ringList.retrieveData();
        }
    }

    @Override
    protected int getLayoutId() {
        // Arguments and ringList are set here because initViews and loadData both depend on them.
        if (getArguments() != null) {
            tab = getArguments().getParcelable(tabInfoKey);
            sheetInfo = getArguments().getParcelable(sheetInfoKey);
            selectOnly = getArguments().getBoolean(selectOnlyKey);
        }

        if (isUploadTab()) {
            // A new upload list for the current uid is built each time the layout is requested.
            ringList = new RingList(ListType.LIST_TYPE.list_ring_user_upload, ModuleManager.getUserInfoManager().getUid(), false);
        } else {
            ringList = ModuleManager.getUserListManager().getListById("favorite_ring_list");
        }
        return R.layout.fragment_add_ring;
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);

        // Item animations are off, so whole-list notifyDataSetChanged refreshes redraw without
        // animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadingView = new LoadingView(getContext());
        // The favorite list is never paged here, so its footer starts in the end state.
        if (!isUploadTab()) {
            loadingView.showNoMoreData();
        }
        adapter = new AddRingAdapter(getContext(), ringList, sheetInfo);
        adapter.setLoadMoreHelper(loadingView);
        if (selectOnly) {
            adapter.setRingClickListener(r -> returnRing(r));
        }
        recyclerView.setAdapter(adapter);

        setupLoadMore();
        // Both registrations are undone in onDestroyView, keeping exactly one registration per
        // created view.
        adapter.registerObservers();
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, dataObserver);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops later load events from touching views being torn down.
        adapter.unregisterObservers();
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, dataObserver);
        super.onDestroyView();
    }
}
