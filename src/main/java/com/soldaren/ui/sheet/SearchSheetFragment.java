package com.soldaren.ui.sheet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.sheet.square.SheetGridAdapter;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.SheetLauncher;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.LoadMoreView;

import app.core.base.log.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果中的"铃单"页：按关键字分页显示搜到的铃单。
 */
public class SearchSheetFragment extends BaseFragment {
	private static final int PAGE_SIZE = 24;
	private static final int SPAN_COUNT = 3;

	private SheetGridAdapter adapter;
	private String keyword;
	private String source;
	private int nextPage;
	/**
	 * Counts searches, so a reply for an older keyword is dropped.
	 */
	private int searchSeq;
	private boolean loading;

	public static SearchSheetFragment newInstance() {
		return new SearchSheetFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search_sheet;
	}

	@Override
	protected void initViews() {
		if (adapter == null) {
			adapter = new SheetGridAdapter(getContext());
			adapter.setOnSheetClickListener(sheet -> onSheetClick(sheet));
			adapter.getFooterView().setOnLoadMoreListener(new LoadMoreView.LoadMoreListener() {
				@Override
				public void onLoadMore() {
					loadPage();
				}
			});
		}
		RecyclerView recyclerView = findView(R.id.sheetList);
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
		layoutManager.setSpanSizeLookup(adapter.createSpanSizeLookup(SPAN_COUNT));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		if (adapter.getSheetCount() == 0 && !TextUtils.isEmpty(keyword) && !loading) {
			adapter.getFooterView().showLoading();
			loadPage();
		}
	}

	/**
	 * 用新的关键字重新搜索；页面还没有创建时，创建后再搜索
	 */
	public void search(String keyword, String source) {
		this.keyword = keyword;
		this.source = source;
		searchSeq++;
		loading = false;
		nextPage = 0;
		if (adapter != null) {
			adapter.clear();
			adapter.getFooterView().showLoading();
			loadPage();
		}
	}

	private void onSheetClick(@NonNull MideRexInfo sheet) {
		Context context = getContext();
		if (context != null) {
			SheetLauncher.openSheet(context, "sheetsearch", sheet);
			UserActionLog.logClickSheet(sheet.getSheetId(), "sheetsearch", "");
		}
	}

	private void loadPage() {
		if (loading || TextUtils.isEmpty(keyword)) {
			return;
		}
		loading = true;
		final int seq = searchSeq;
		final int page = nextPage;
		JSONObject params = new JSONObject();
		try {
			params.put("keyword", keyword)
					.put("src", source == null ? "" : source)
					.put("page", page)
					.put("pageSize", PAGE_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log(TAG, "searchSheetList: request body = " + params);
		HttpClient2.postAsyncInternal(HttpClient2.SEARCH_SHEET_LIST, "", params, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				if (seq != searchSeq) {
					return;
				}
				loading = false;
				try {
					JSONObject json = new JSONObject(result);
					if (json.optInt("resCode", -1) == 0) {
						List<MideRexInfo> sheets = UserDataParser.parseSheetList(json.optJSONArray("list"));
						onPageLoaded(page, sheets, json.optBoolean("hasMore", false));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.getFooterView().showFailed();
			}

			@Override
			public void onFailure(String code, String msg) {
				if (seq != searchSeq) {
					return;
				}
				loading = false;
				adapter.getFooterView().showFailed();
			}
		}, true);
	}

	private void onPageLoaded(int page, List<MideRexInfo> sheets, boolean hasMore) {
		nextPage = page + 1;
		adapter.addSheets(sheets);
		if (adapter.getSheetCount() == 0) {
			adapter.getFooterView().showEmpty();
		} else if (hasMore && !sheets.isEmpty()) {
			adapter.getFooterView().hideLoading();
		} else {
			adapter.getFooterView().showNoMoreData();
		}
	}
}
