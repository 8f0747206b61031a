/*
 * Base class for user-page list tabs. Subclasses supply the RingList model, the RecyclerView
 * adapter and the layout manager, and this class wires them to a loading view, a load-more footer
 * and list-load notifications. getLayoutId reads the target uid and the ad arguments and marks
 * whether the page belongs to the logged-in user, and initViews builds the views. loadData and the
 * footer's load-more callback both call retrieveData on the lazily created model. dataObserver,
 * registered from attach to detach, handles only notifications for the model's list id and updates
 * the footer and adapter according to the result code.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.listener.ListLoadListener;
import app.concern.RingList;

public abstract class UserListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View loadingView;
    private BaseListAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private LoadMoreView footerView;
    private String tuid;

    private RingList listModel;
    private boolean isSelf;

    public static final String EXTRA_KEY_TUID = "extra_key_tuid";
    // 用来控制是否开启广告功能的key值，为true则开启广告，反之亦然。
    public static final String EXTRA_AD_CONFIG_ENABLE = "extra_ad_config_enable";
    // 用来控制信息流广告开始显示位置的key值
    public static final String EXTRA_AD_CONFIG_START_POS = "extra_ad_config_start_pos";
    // 用来控制信息流广告间隔的key值
    public static final String EXTRA_AD_CONFIG_GAP = "extra_ad_config_gap";

    /**
     * Ad placement values are read from the arguments with server config as fallback; they stay at
     * zero when no arguments were given.
     */
    protected int adGap;
    protected int adStartPos;
    protected boolean adEnabled; // fragment是否开启了广告的标志变量。

    private void readArguments() {
        Bundle b = getArguments();
        if (b != null) {
            adEnabled = b.getBoolean(EXTRA_AD_CONFIG_ENABLE, false);
            // The fallback expression first assigns the server config value (9 if unset) to adGap
            // and then passes it as the default, so a missing argument yields the config value;
            // the start position follows the same pattern with 6.
            adGap = b.getInt(EXTRA_AD_CONFIG_GAP, adGap = ServerConfig.getInstance().getInt("feed_ad_v3_gap", 9));
            adStartPos = b.getInt(EXTRA_AD_CONFIG_START_POS, adStartPos = ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6));
        } else {
            adEnabled = false;
        }
    }

    @Override
    protected void loadData() {
        getListModel().retrieveData();
    }

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, this marks the page as the user's own when a logged-in
        // user's uid equals the target uid; isSelf is only ever set to true, never reset.
        String tuid = getTuid();
        UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        if (userInfo != null && userInfo.isLogin() && tuid.equals(userInfo.getUid())) {
            isSelf = true;
        }
        readArguments();  // fragment需要读取广告参数
        return R.layout.fragment_user_center_page;
    }

    /**
     * 获取数据model
     */
    @NonNull
    protected RingList getListModel() {
        // The model is created once on first use and then reused, so the observer, loadData and
        // the footer all work on the same instance.
        if (null == listModel) {
            listModel = createListModel();
        }

        return listModel;
    }

    /**
     * 创建数据model
     */
    @NonNull
    protected abstract RingList createListModel();

    protected boolean isSelf() {
        return isSelf;
    }

    @NonNull
    protected String getTuid() {
        // Only a non-empty uid is cached, so the arguments are read again on each call until one
        // is present; the result falls back to an empty string when no uid was passed.
        if (!TextUtils.isEmpty(tuid)) {
            return tuid;
        }
        Bundle bundle = getArguments();
        if (null != bundle)
            tuid = bundle.getString(EXTRA_KEY_TUID, "");
        else
            tuid = "";
        return tuid;
    }

    protected void showLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.user_center_rv);
        loadingView = findView(R.id.loadingView);
        adapter = createAdapter();
        layoutManager = createLayoutManager();

        // 关闭recyclerView的item动画
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Without a context the footer stays null and the adapter receives null as its load-more
        // callback; later uses of footerView check for null.
        Context context = getContext();
        if (context != null) {
            footerView = new LoadingView(context);
            footerView.setOnLoadMoreListener(new LoadMoreView.LoadMoreCallback() {
                @Override
                public void onLoadMore() {
                    getListModel().retrieveData();
                }
            });
        }
        adapter.setLoadMoreCallback(footerView);

        // Only the UserRingFragment subclass gets a 50dp bottom padding; turning off clipToPadding
        // lets rows draw into that padding instead of being cut off above it.
        if (this instanceof UserRingFragment) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(), CommonUtils.dp2px(50.0F));
            recyclerView.setClipToPadding(false);
        }
    }

    /**
     * 创建Adapter
     */
    @NonNull
    protected abstract BaseListAdapter createAdapter();

    /**
     * 创建布局管理器
     */
    @NonNull
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    private ListLoadListener dataObserver = new ListLoadListener() {
        @Override
        public void onListLoaded(DDList list, int result) {
            // Notifications that arrive before the model exists are dropped, and only the one
            // whose list id matches this model's is handled.
            if (listModel == null) {
                return;
            }
            if (list.getListId().equals(listModel.getListId())) {
                Logger.d(TAG, "onDataUpdate in, id:" + listModel.getListId());
                // Results 0, 5 and 6 set the footer to no-more or load-more from hasMoreData and
                // refresh the adapter; 1 and 2 show the footer's failed state; 3 shows a toast and
                // no-more; 4 shows only a toast; any other code does nothing.
                switch (result) {
                    case 0:
                    case 5:
                    case 6: {
                        Logger.d(TAG, "show content now! listid:" + list.getListId());
                        if (!listModel.hasMoreData()) {
                            if (footerView != null) {
                                footerView.showNoMore();
                            }
                        } else {
                            if (footerView != null) {
                                footerView.showLoadMore();
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    case 1: {
                        Logger.d(TAG, "show failed now. listid:" + list.getListId());
                        if (footerView != null) {
                            footerView.showFailed();
                        }
                        break;
                    }
                    case 2:
                        Logger.d(TAG, "more data ready. notify the adapter to update. listid:" + list.getListId());
                        Logger.d(TAG, "FooterState: set failed onDataUpdate.");
                        if (footerView != null) {
                            footerView.showFailed();
                        }
                        break;
                    case 3:
                        ToastUtils.showShortToast("已经是最新啦");
                        if (footerView != null) {
                            footerView.showNoMore();
                        }
                        break;
                    case 4:
                        ToastUtils.showShortToast("获取失败");
                        break;
                }
            }
        }
    };

    /**
     * Called when this page becomes visible to the user (true) or stops being visible, e.g. as a tab
     * of the user page; subclasses hook their adapter there.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            registerAdapterListener();
        } else {
            unregisterAdapterListener();
        }
    }

    /**
     * Both hooks are empty here and are called on every visibility change, so subclasses override
     * them to attach and detach their adapter listeners.
     */
    protected void registerAdapterListener() {
    }

    protected void unregisterAdapterListener() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, longer than the views, so notifications can
        // arrive before initViews creates the adapter and footer; this is why dataObserver checks
        // them for null.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, dataObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, dataObserver);
    }

    /**
     * Callback that receives a RingList model once it is ready; nothing in this class calls it.
     */
    public static interface ListModelListener {
        public void onListModelReady(RingList listModel);
    }
}
