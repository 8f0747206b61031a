/*
 * Shows ring search results in a list, with a header of matching song sheets and ads and a footer
 * of related search terms. startSearch records the keyword, clears old results and hands a new
 * ring list request to the base list. The sheet and related-term requests start only once the view
 * is created and loadable, through lazyLoad, onUserVisible or startSearch itself. Network
 * callbacks post their results as messages to a ResultHandler, and both result paths drop replies
 * whose keyword no longer equals searchKeyword. sheetLoading and relatedLoading block duplicate
 * requests while one is pending, and ringsLoaded blocks further sheet requests once the current
 * search has a result.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.home.FixedListHeadView;
import com.soldaren.ui.home.SheetHeadAdapter;
import com.soldaren.ui.sheet.square.SheetSquare;
import com.soldaren.ui.utils.AdHeaderView;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.RingListAdapter2;
import com.soldaren.ui.utils.RingVideoListGroup;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.SheetLauncher;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserActionLog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.concern.RingList;
import app.module.ModuleManager;
import app.core.model.ad.search.SearchAd;
import app.core.base.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索结果的铃声列表。
 */

public final class SearchRingListFragment extends DDListFragment {
    private static final String TAG = "SearchRingListFragment";
    public interface KeywordClickListener {
        void onKeywordClick(String keyword);
    }
    /**
     * Page size sent with each sheet search request.
     */
    private final int pageSize = 16;
    /**
     * Set once lazyLoad has run its first pass; until then startSearch only records
     * pendingKeyword.
     */
    private boolean lazyLoadDone;
    /**
     * Lets startSearch repeat a search for the same keyword; it is cleared after each search that
     * passes that check.
     */
    private boolean forceSearch;
    /**
     * Sheet header page, advanced by onRefresh, wrapped back to 0 by showSheets and reset to 0 for
     * each new search.
     */
    private int pageIndex;
    private List<String> relatedKeywords;
    private KeywordClickListener keywordClickListener;
    private String searchKeyword;
    private String searchSource;
    /**
     * True once a result for the current search has been handled; loadSearchSheets refuses to run
     * again until resetSearchResults clears it.
     */
    private boolean ringsLoaded;
    private boolean sheetLoading;
    /**
     * Ring list for the current search; its hasMoreData decides whether onRelatedKeywords switches
     * the footer to TOTAL.
     */
    private RingList ringSearchRequest;
    /**
     * Keyword waiting to be searched; lazyLoad and onUserVisible compare it with searchKeyword to
     * see whether a new search is due.
     */
    private String pendingKeyword;
    private View searchFooterView;
    private TagFlowLayout tagLayout;
    private View relatedKeyLayout;
    private View loadMoreLayout;
    private View moreDataLoading;
    private TextView getMoreText;
    private View searchHeaderView;
    private AdHeaderView searchAdView;

    /**
     * When the ad manager is ready, getSearchAd is asked twice: the first ad fills the primary
     * slot and the second the secondary one, and a slot whose ad is null is hidden. When it is not
     * ready, only the primary slot is hidden and the secondary keeps its last visibility.
     */
    private void showSearchAds() {
        if (ModuleManager.getAdManager().isSearchAdReady()) {
            SearchAd searchAd = ModuleManager.getAdManager().getSearchAd();
            if (searchAd != null) {
                searchAdView.bindPrimaryAd(searchAd);
                searchAdView.setPrimaryVisible(true);
                Logger.log(TAG, "显示搜索广告， " + searchAd.toString());
            } else {
                Logger.log(TAG, "没有匹配检索词的搜索广告");
                searchAdView.setPrimaryVisible(false);
            }

            searchAd = ModuleManager.getAdManager().getSearchAd();
            if (searchAd != null) {
                searchAdView.bindSecondaryAd(searchAd);
                searchAdView.setSecondaryVisible(true);
                Logger.log(TAG, "显示搜索广告， " + searchAd.toString());
            } else {
                Logger.log(TAG, "没有匹配检索词的搜索广告");
                searchAdView.setSecondaryVisible(false);
            }
        } else {
            searchAdView.setPrimaryVisible(false);
            Logger.log(TAG, "检索广告数据尚未获取");
        }
    }

    /**
     * Sheets from the latest result; showSheets shows a window of four of them.
     */
    private List<MideRexInfo> sheets = new ArrayList<>();
    /**
     * The same list object backs the video group and openVideoPlayer, so it is cleared and
     * refilled rather than replaced.
     */
    private List<RingData> rings = new ArrayList<>();
    private ResultHandler resultHandler;
    private FixedListHeadView sheetListHead;
    private SheetHeadAdapter sheetAdapter;
    /**
     * True while a related-term request is pending; cleared by onRelatedKeywords and by
     * showRetrieving.
     */
    private boolean relatedLoading;
    private FrameLayout bannerContainer;

    private void initHeaderView() {
        // 创建头部banner view
        if (searchHeaderView == null) {
            // Inflated only once, so later onCreateView calls reuse the same header and ad view.
            searchHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_search_ring_list, null);
            sheetListHead = searchHeaderView.findViewById(R.id.fixedListHeadView);
            bannerContainer = searchHeaderView.findViewById(R.id.bannerContainer);
            // The ad view is built in code and added into the banner container at full width.
            searchAdView = new AdHeaderView(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bannerContainer.addView(searchAdView.getView(), layoutParams);
            setHeaderView(searchHeaderView);
        }
    }

    private void openVideoPlayer(RingData selectRing) {
        if (rings != null && !rings.isEmpty()) {
            // Builds a separate small-video list from the current rings so the player gets all of
            // them, with the tapped one preselected.
            RingList listRing = new RingList(ListType.LIST_TYPE.list_search_small_video, searchKeyword, searchSource, RingList.ListSource.small_video);
            Intent intent = new Intent(RingDDApp.getAppContext(), VideoPlayActivity.class);
            intent.putExtra("from", "search_ring");
            intent.putExtra("from_userpage", false);
            intent.putExtra("load_more", false);
            // The position is found by identity, and 0 is used if the ring is not in the list.
            // Example: rings [a, b, c] with b tapped give select_pos 1.
            int pos = 0;
            for (int i = 0; i < rings.size(); i++) {
                if (rings.get(i) == selectRing) {
                    pos = i;
                    break;
                }
            }
            intent.putExtra("select_pos", pos);
            listRing.appendAllData(rings);
            // The list goes to the player through the application object under video_list rather
            // than inside the intent.
            RingDDApp.getInstance().putExtra("video_list", listRing);
            startActivity(intent);
        }
    }

    private boolean onTagClick(View itemView, int position, FlowLayout parent) {
        // Bounds and null checks skip tags that no longer match relatedKeywords; the method
        // returns true in every case.
        if (relatedKeywords != null && position >= 0 && position < relatedKeywords.size()) {
            String keyword = relatedKeywords.get(position);
            if (keywordClickListener != null && keyword != null) {
                keywordClickListener.onKeywordClick(keyword);
            }
        }
        return true;
    }

    /**
     * 加载相关搜索词
     */
    private void loadRelatedKeywords(final String keyword) {
        // Only one related-term request runs at a time; showRetrieving clears this flag so a new
        // keyword can start its own request.
        if (relatedLoading) {
            return;
        }
        relatedLoading = true;
        // Example: keyword k gives "&word=k&count=6".
        String postData = "&word=" + keyword + "&count=6";
        HttpClient2.requestWithUserCallback("getRelatedQuery", postData, new HttpClient2.StringResultCallback() {
            @Override
            public void onFailure(String errcode, String errmsg) {
                // A failure still sends MSG_RELATED, with no object, so onRelatedKeywords runs and
                // clears relatedLoading.
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(ResultHandler.MSG_RELATED);
                }
            }

            @Override
            public void onSuccess(String response) {
                Logger.log(TAG, "loadRelativeKeyword success: " + response);
                // After onDestroyView the handler is null and the response is dropped.
                if (resultHandler == null) {
                    return;
                }

                Message msg = resultHandler.obtainMessage();
                msg.what = ResultHandler.MSG_RELATED;
                // Stays null if the body is not a JSON array of strings, and the handler treats
                // that like a failure.
                msg.obj = null;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<String> keywords = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        keywords.add(jsonArray.getString(i));
                    }
                    KeywordResult keywordResult = new KeywordResult();
                    // The requested keyword travels with the result so a late reply for an older
                    // search can be recognised and ignored.
                    keywordResult.keyword = keyword;
                    keywordResult.keywords = keywords;
                    msg.obj = keywordResult;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultHandler.sendMessage(msg);
            }
        });
    }

    private void loadSearchSheets(final String keyword, final String source, final int pageIndex) {
        // sheetLoading is cleared by onSearchResult or onSheetsFailed, while ringsLoaded stays set
        // until resetSearchResults.
        if (sheetLoading || ringsLoaded) {
            // 当数据还没有加载回来的时候，不发起重复的请求。
            refreshLayout.setRefreshing(false);
            return;
        }
        sheetLoading = true;
        // These callbacks only build messages; all fragment state changes happen when the handler
        // processes them.
        SheetSquare.loadSheets(keyword, source, pageIndex, pageSize, new SheetSquare.Callback() {
            @Override
            public void onError(String errorMsg) {
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(ResultHandler.MSG_FAILED);
                }
            }

            @Override
            public void onSheets(boolean hasMoreData, List<MideRexInfo> sheetInfoList, List<RingData> ringData) {
                if (resultHandler == null) {
                    return;
                }

                Message message = resultHandler.obtainMessage();
                message.what = ResultHandler.MSG_RESULT;

                SearchResult searchResult = new SearchResult();
                searchResult.keyword = keyword;
                searchResult.page = pageIndex;
                searchResult.hasMore = hasMoreData;
                searchResult.sheetList = sheetInfoList;
                searchResult.ringList = ringData;

                message.obj = searchResult;
                resultHandler.sendMessage(message);
            }
        });
    }

    private void onRelatedKeywords(KeywordResult keywordResult) {
        // Cleared before the keyword check, so even a stale reply frees the flag for the next
        // request.
        relatedLoading = false;
        if (keywordResult == null || keywordResult.keyword == null
                || !keywordResult.keyword.equals(searchKeyword)) {
            return;
        }

        relatedKeywords = keywordResult.keywords;
        showRelatedKeywords(keywordResult.keywords);

        // If the rings are already fully loaded, the footer is switched to TOTAL now so the new
        // tags become visible.
        if (ringSearchRequest != null && !ringSearchRequest.hasMoreData()) {
            updateFooterState(FooterState.TOTAL);
        }
    }

    /**
     * ringsLoaded is left false here, so a later sheet request for the same search can still run.
     */
    private void onSheetsFailed() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        sheetLoading = false;
    }

    private void onSearchResult(SearchResult searchResult) {
        // Cleared first, so a null or stale result still ends the pending state.
        sheetLoading = false;
        if (searchResult == null) {
            return;
        }

        if (StringUtils.isEmpty(searchResult.keyword) || !searchResult.keyword.equals(
                searchKeyword)) {
            return; // 重要，过滤非最新请求的结果。
        }

        List<MideRexInfo> sheets = searchResult.sheetList;
        Context context = getContext();
        // Set before the context check, so a result that arrives without a context still blocks
        // further sheet requests for this search.
        ringsLoaded = true;
        if (context == null) {
            return;
        }

        // Rings are replaced only when the reply has some, and the adapter must be a
        // RingListAdapter2 for the cast below.
        if (searchResult.ringList != null && !searchResult.ringList.isEmpty()) {
            this.rings.clear();
            this.rings.addAll(searchResult.ringList);
            RingListAdapter2 ringAdapter = ((RingListAdapter2) adapter);
            // The video group shares the rings list and opens the video player for a tapped ring.
            ringAdapter.setSecondaryBindListener(new RingVideoListGroup(ringAdapter, rings,
                    ringData -> openVideoPlayer(ringData)));
            adapter.notifyDataSetChanged();
        }

        // With no sheets the header stays hidden, as resetSearchResults left it.
        if (sheets == null || sheets.isEmpty()) {
            return;
        }
        this.sheets.clear();
        this.sheets.addAll(sheets);
        showSheets(context);
    }

    private void showSheets(final Context context) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // With four or fewer sheets all are shown; otherwise a four-item window at pageIndex is
        // shown, wrapping to the first page when the window would pass the end. Example: with 10
        // sheets, pageIndex 1 shows items 4..7, and pageIndex 2 gives end 12 > 10, so items 0..3
        // are shown and pageIndex becomes 0.
        List<MideRexInfo> visibleList = sheets;
        if (sheets.size() > 4) {
            // 每页显示4个歌单，超出范围时回到第一页
            int startIndex = pageIndex * 4;
            int endIndex = (pageIndex + 1) * 4;
            if (endIndex > sheets.size()) {
                startIndex = 0;
                endIndex = 4;
                pageIndex = 0;
            }
            // subList returns a view backed by sheets, not a copy.
            visibleList = sheets.subList(startIndex, endIndex);
        }

        if (visibleList == null || visibleList.isEmpty()) {
            return;
        }

        sheetListHead.setVisibility(View.VISIBLE);
        // The adapter is created once per search, since resetSearchResults nulls it, and later
        // pages only swap its data.
        if (sheetAdapter == null) {
            sheetAdapter = new SheetHeadAdapter(context, visibleList);
            sheetAdapter.setOnSheetClickListener(sheetInfo -> {
                SheetLauncher.openSheet(context, "ringsearch", sheetInfo);
                UserActionLog.logClickSheet(sheetInfo.getSheetId(), "ringsearch", "");
            });
            sheetListHead.setAdapter(sheetAdapter);
        } else {
            sheetAdapter.setSheets(visibleList);
        }
    }

    private void showRetrieving(String keyword) {
        if (!viewCreated || !isLoadable) {
            return;
        }

        // Reset so the request for the new keyword is not blocked by one still pending for the old
        // keyword; that older reply is then dropped by the keyword check.
        relatedLoading = false;
        updateFooterState(FooterState.RETRIEVE);
        if (tagLayout != null) {
            tagLayout.removeAllViews();
        }
        // Cleared so the footer does not offer the previous search's terms while the new ones
        // load.
        relatedKeywords = null;
        loadRelatedKeywords(keyword);
    }

    private void resetSearchResults(String keyword, String searchSource) {
        // State is cleared even when the view is not ready, so a later lazyLoad or onUserVisible
        // starts from page 0 with empty lists.
        sheetAdapter = null;
        if (sheetListHead != null) {
            sheetListHead.setVisibility(View.GONE);
        }
        pageIndex = 0;
        sheetLoading = false;
        ringsLoaded = false;
        sheets.clear();
        rings.clear();
        if (!viewCreated || !isLoadable) {
            return;
        }
        showSearchAds();
        loadSearchSheets(keyword, searchSource, pageIndex);
    }

    private void showRelatedKeywords(List<String> keywords) {
        tagLayout.removeAllViews();
        // A new adapter is set on each call, and each tag is a TextView inflated from
        // item_search_relative_key.
        tagLayout.setAdapter(new TagAdapter<String>(keywords) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) View.inflate(tagLayout.getContext(),
                        R.layout.item_search_relative_key, null);
                tv.setText(s);
                return tv;
            }
        });
    }

    /**
     * Runs the first load only once, and a pending keyword takes precedence over searchKeyword.
     * lazyLoadDone is set even when there is nothing to search.
     */
    @Override
    protected void lazyLoad() {
        if (viewCreated && isLoadable && !lazyLoadDone) {
            Logger.log(TAG, "lazyLoad: ");
            if (!StringUtils.isEmpty(searchKeyword) || !StringUtils.isEmpty(pendingKeyword)) {
                if (!StringUtils.isEmpty(pendingKeyword)) {
                    searchKeyword = pendingKeyword;
                }
                showSearchAds();
                showRetrieving(searchKeyword);
                loadSearchSheets(searchKeyword, searchSource, pageIndex);
            }

            lazyLoadDone = true;
        }
        // The base class load runs on every call, not only the first.
        super.lazyLoad();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();

        // 只有用户第一次看到，才开始正常的请求流程
        if (!viewCreated || !lazyLoadDone || pendingKeyword == null || pendingKeyword.equals(searchKeyword)) {
            return;
        }

        // Reached when startSearch recorded a new keyword while the fragment could not load,
        // because searchKeyword then still holds the old one.
        searchKeyword = pendingKeyword;
        showRetrieving(searchKeyword);
        showSearchAds();

        loadSearchSheets(searchKeyword, searchSource, pageIndex);
    }

    // ------------ public methods ---------------------

    public void setKeywordClickListener(KeywordClickListener keywordClickListener) {
        this.keywordClickListener = keywordClickListener;
    }

    public void startSearch(String keyword, String searchSource) {
        // Empty keywords are ignored, and a repeat of the current keyword is ignored unless
        // forceSearch is set.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        if (keyword.equals(searchKeyword) && !forceSearch) { // 相同关键字，不重复请求
            return;
        }
        Logger.log(TAG, "startSearch: ");
        // Clears old results and, when the view is ready, already starts the sheet request for the
        // new keyword.
        resetSearchResults(keyword, searchSource);
        forceSearch = false;

        // A new ring list request replaces the old one on every accepted search.
        ringSearchRequest = new RingList(ListType.LIST_TYPE.list_ring_search,
                keyword, searchSource, RingList.ListSource.ring);
        setRingList(ringSearchRequest);

        this.searchSource = searchSource;
        if (!lazyLoadDone) { // 还未初始化时，请求数据在初始化流程中。
            pendingKeyword = keyword;
            return;
        }

        if (viewCreated && isLoadable) { // 已经被第一次看到时，请求立即执行
            // searchKeyword is set after resetSearchResults started the sheet request; the reply
            // is compared with it only when the handler processes its message.
            searchKeyword = keyword;
            this.searchSource = searchSource;
            pendingKeyword = keyword;
            showRetrieving(keyword);
        } else { // 未被第一次看到时，请求在第一次看到时执行。
            pendingKeyword = keyword;
        }
    }


    // -------------------------- private methods -------------------
    private static class KeywordResult {
        /**
         * Requested keyword, used to drop replies that belong to an older search.
         */
        String keyword;
        List<String> keywords;
    }

    private static class SearchResult {
        String keyword;
        int page;
        boolean hasMore;
        List<MideRexInfo> sheetList;
        List<RingData> ringList;
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep it reachable, and messages
     * that arrive after it is gone are ignored. It is created in onViewCreated and so uses that
     * thread's looper.
     */
    private static class ResultHandler extends Handler {
        private static final int MSG_RESULT = 1;
        private static final int MSG_FAILED = 2;
        private static final int MSG_RELATED = 3;
        private final WeakReference<SearchRingListFragment> fragment;

        public ResultHandler(SearchRingListFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            SearchRingListFragment fragment = this.fragment.get();
            if (fragment == null) {
                return;
            }

            if (msg.what == MSG_RESULT) {
                fragment.onSearchResult((SearchResult) msg.obj);
            } else if (msg.what == MSG_FAILED) {
                fragment.onSheetsFailed();
            } else if (msg.what == MSG_RELATED) {
                // A null object means the request failed or its body could not be parsed.
                KeywordResult keywordResult = msg.obj == null ? null :
                        ((KeywordResult) msg.obj);
                fragment.onRelatedKeywords(keywordResult);
            }
        }
    }

    // ------------ override superClass methods ------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 创建尾部footer view
        searchFooterView = LayoutInflater.from(RingDDApp.getAppContext())
                .inflate(R.layout.layout_search_ring_list_footer, null);
        // The footer and its child views are set up before super.onCreateView is called.
        tagLayout = searchFooterView.findViewById(R.id.tagLayout);
        relatedKeyLayout = searchFooterView.findViewById(R.id.relatedKeyLayout);
        loadMoreLayout = searchFooterView.findViewById(R.id.loadMoreLayout);
        moreDataLoading = searchFooterView.findViewById(R.id.more_data_loading);
        getMoreText = searchFooterView.findViewById(R.id.get_more_text);
        setFooterView(searchFooterView);

        // The header is also set before the base view is built; initHeaderView sets it only on its
        // first call, and the repeated setHeaderView covers later calls.
        initHeaderView();
        setHeaderView(searchHeaderView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removes queued results and nulls the handler, so callbacks that check resultHandler discard
        // their data.
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        Context context = getContext();
        if (context == null) {
            return;
        }

        // This override sends no request of its own: it moves to the next four sheets held in
        // memory, and showSheets stops the spinner.
        pageIndex++;
        showSheets(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 设置footer view的状态
        relatedKeyLayout.setVisibility(View.GONE);
        // The footer starts with the load-more row visible and the related-terms row hidden.
        loadMoreLayout.setVisibility(View.VISIBLE);
        tagLayout.setOnTagClickListener((tagView, position, parent) -> onTagClick(tagView, position, parent));

        super.onViewCreated(view, savedInstanceState);
        // Created after super.onViewCreated; until then callbacks find a null handler and drop
        // their results.
        resultHandler = new ResultHandler(this);
    }

    @Override
    protected void updateFooterState(FooterState footerState) {
        // Ignored until the view exists and the footer has been inflated.
        if (!viewCreated || searchFooterView == null) {
            return;
        }

        switch (footerState) {
            case TOTAL:
                // 列表显示全部载入，没有更多
                searchFooterView.setVisibility(View.VISIBLE);
                // With no related terms the end-of-list text is shown; otherwise the related tags
                // replace the load-more row.
                if (relatedKeywords == null || relatedKeywords.isEmpty()){
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    relatedKeyLayout.setVisibility(View.GONE);
                    moreDataLoading.setVisibility(View.GONE);
                    getMoreText.setText("已经到底部啦！");
                } else { // 是搜索结果的底部，展示搜索相关
                    loadMoreLayout.setVisibility(View.GONE);
                    relatedKeyLayout.setVisibility(View.VISIBLE);
                }
                break;
            case INVISIBLE:
                searchFooterView.setVisibility(View.GONE);
                break;
            case RETRIEVE:
                searchFooterView.setVisibility(View.VISIBLE);
                loadMoreLayout.setVisibility(View.VISIBLE);
                relatedKeyLayout.setVisibility(View.GONE);
                moreDataLoading.setVisibility(View.VISIBLE);
                // The loading view's background must be an AnimationDrawable for this cast to
                // succeed.
                AnimationDrawable anim = (AnimationDrawable) moreDataLoading.getBackground();
                anim.start();
                getMoreText.setText(R.string.ringlist_retrieving);
                break;
            case RETRIEVE_FAILED:
                searchFooterView.setVisibility(View.VISIBLE);
                loadMoreLayout.setVisibility(View.GONE);
                // On a load error the related-terms row is shown, even if it has no tags yet.
                relatedKeyLayout.setVisibility(View.VISIBLE);

                moreDataLoading.setVisibility(View.GONE);
                getMoreText.setText(R.string.ringlist_retrieve_error);
                break;
            default:
                break;
        }
    }
}
