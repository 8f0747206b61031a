package com.soldaren.ui.sheet.square;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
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
 * 一页铃单网格，分页加载：铃单广场的一个标签（getSquareSheetList），或首页的"一起听"房间（getChatRoomList）。
 */
public class SheetListFragment extends BaseFragment {
	private static final String ARG_LIST_INFO = "sheet_list_info";
	private static final int PAGE_SIZE = 24;
	/**
	 * List id of the listen-together rooms; any other id is a sheet tag of the square.
	 */
	private static final long ROOM_LIST_ID = -1;

	private SheetListInfo listInfo;
	private SheetGridAdapter adapter;
	private int nextPage;
	private boolean loading;

	public static SheetListFragment newInstance(SheetListInfo info) {
		SheetListFragment fragment = new SheetListFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_LIST_INFO, info);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sheet_list;
	}

	@Override
	protected void initViews() {
		Bundle args = getArguments();
		if (args != null) {
			listInfo = args.getParcelable(ARG_LIST_INFO);
		}
		if (listInfo == null) {
			listInfo = new SheetListInfo();
		}
		int spanCount = Math.max(1, listInfo.getSpanCount());

		// The adapter outlives the view, so a page that is rebuilt by the pager keeps its sheets.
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
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
		layoutManager.setSpanSizeLookup(adapter.createSpanSizeLookup(spanCount));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		if (adapter.getSheetCount() == 0 && !loading) {
			nextPage = 0;
			adapter.getFooterView().showLoading();
			loadPage();
		}
	}

	private String getFrom() {
		return "sheetlist_" + listInfo.getListId();
	}

	private void onSheetClick(@NonNull MideRexInfo sheet) {
		Context context = getContext();
		if (context != null) {
			SheetLauncher.openSheet(context, getFrom(), sheet);
			UserActionLog.logClickSheet(sheet.getSheetId(), getFrom(), "");
		}
	}

	private void loadPage() {
		if (loading) {
			return;
		}
		loading = true;
		final int page = nextPage;
		boolean roomList = listInfo.getListId() == ROOM_LIST_ID;
		String action = roomList ? HttpClient2.GET_CHAT_ROOM_LIST : HttpClient2.GET_SQUARE_SHEET_LIST;
		JSONObject params = new JSONObject();
		try {
			if (!roomList) {
				params.put("tagId", listInfo.getListId());
			}
			params.put("listType", listInfo.getListType())
					.put("page", page)
					.put("pageSize", PAGE_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log(TAG, action + ": request body = " + params);
		HttpClient2.postAsyncInternal(action, "", params, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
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
