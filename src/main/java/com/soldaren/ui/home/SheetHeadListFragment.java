/*
 * Requests up to four top sheets for a ring list from "getListTopSheets" and shows them as a fixed
 * header above the fragment's list. The ids come from the arguments in onCreateView. The request
 * runs on the first lazy load and on each pull-to-refresh. Both callbacks post a WHAT_LOAD message
 * to a handler that holds the fragment weakly, so showSheets runs on the main thread. The loading
 * flag lets only one request run at a time, and onDestroyView drops the handler so late results
 * are ignored.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.RingListAdapter2;
import com.soldaren.ui.utils.RingListSheetGroup;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.SheetLauncher;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetHeadListFragment extends DDListFragment {
	private static final String TAG = "SheetHeadListFragment";
	/**
	 * Argument keys. initData reads all except TOP_LIST_SHEET_ID_V3, which is read only in
	 * onViewCreated; -1 marks an absent id.
	 */
	public static final String TOP_LIST_ID = "top_list_id";
	public static final String TOP_LIST_SHEET_ID = "top_list_sheet_id";
	public static final String TOP_LIST_SHEET_ID_V2 = "top_list_sheet_id_v2";
	public static final String TOP_LIST_SHEET_ID_V3 = "top_list_sheet_id_v3";
	public static final String TOP_LIST_TAG_ID = "top_list_tag_id";
	public static final String TOP_LIST_RING_ID = "top_list_ring_id";
	public static final String TOP_LIST_SHEET_FROM = "top_list_sheet_from";
	
	private FragmentHandler sheetHandler;
	
	private SheetHeadAdapter sheetAdapter;
	
	/**
	 * Sent as the request page and increased after each non-empty result. The first load asks for
	 * page 0, so the next refresh asks for page 1.
	 */
	private int page = 0;
	
	private boolean loading = false;
	
	private boolean hasLoaded = false;
	
	private int listId;
	private long sheetListId;
	private long sheetListIdV2;
	private long tagId;
	private String ringId;
	private String sheetFrom;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created on the main thread, so its messages are handled on the main looper. A new
		// handler is made for each created view because onDestroyView discards the old one.
		sheetHandler = new FragmentHandler(this);
		
		initData();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only a RingListAdapter2 gets a RingListSheetGroup binder, and only when a V3 sheet id is
		// present in the arguments.
		if (adapter instanceof RingListAdapter2) {
			Bundle arguments = getArguments();
			if (arguments != null) {
				long sheetIdV3 = arguments.getLong(TOP_LIST_SHEET_ID_V3, -1L);
				if (sheetIdV3 != -1L) {
					((RingListAdapter2) adapter).setItemBindListener(new RingListSheetGroup(((RingListAdapter2) adapter), sheetIdV3));
				}
			}
		}
	}
	
	@Override
	protected void lazyLoad() {
		// hasLoaded makes the first sheet request run once per fragment instance, however often
		// lazyLoad is called, unless the view was destroyed while it was still in flight.
		if (viewCreated && isLoadable && !hasLoaded) {
			loadSheetData();
			hasLoaded = true;
		}
		super.lazyLoad();
	}
	
	@Override
	public void onDestroyView() {
		// Callbacks check sheetHandler for null, so clearing it here drops any result that arrives
		// after the view is gone.
		if (sheetHandler != null) {
			sheetHandler.removeCallbacksAndMessages(null);
			sheetHandler = null;
		}
		if (loading) {
			loading = false;
			hasLoaded = false;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onRefresh() {
		loadSheetData();
	}
	
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			listId = bundle.getInt(TOP_LIST_ID, 0);
			sheetListId = bundle.getLong(TOP_LIST_SHEET_ID, -1L);
			sheetListIdV2 = bundle.getLong(TOP_LIST_SHEET_ID_V2, -1L);
			tagId = bundle.getLong(TOP_LIST_TAG_ID, -1L);
			ringId = bundle.getString(TOP_LIST_RING_ID);
			sheetFrom = bundle.getString(TOP_LIST_SHEET_FROM);
		}
	}
	
	private void loadSheetData() {
		// No request is sent without a sheet id, a V2 sheet id or a tag id.
		if (sheetListId == -1L && sheetListIdV2 == -1L && tagId == -1L) {
			return;
		}
		// Only one request runs at a time; loading is cleared in showSheets, which every callback
		// path reaches through WHAT_LOAD, and in onDestroyView, as a result arriving while the view
		// is gone is dropped.
		if (loading) { // 请求过程中
			// A pull made while a request runs stops its own spinner here; the running request's
			// result goes through showSheets.
			refreshLayout.setRefreshing(false);
			return;
		}
		loading = true;
		JSONObject params = new JSONObject();
		try {
			params.put("listId", listId);
			// The V2 id takes precedence and only one of the two sheet keys is sent. For example,
			// V2 = 12 and V1 = 5 send sheetListIdv2 = 12. When only tagId is set, sheetListId is
			// sent as -1.
			if (sheetListIdV2 != -1L) {
				params.put("sheetListIdv2", sheetListIdV2);
			} else {
				params.put("sheetListId", sheetListId);
			}
			if (tagId != -1L) {
				params.put("tagId", tagId);
			}
			if (!TextUtils.isEmpty(ringId)) {
				params.put("rid", ringId);
			}
			CommonUtils.Carrier carrier = CommonUtils.getCarrier();
			// Any carrier other than ct or cu, including null, is reported as "cm".
			params.put("sp", carrier == CommonUtils.Carrier.ct ? "ct" : carrier == CommonUtils.Carrier.cu ? "cu" : "cm");
			
			params.put("page", page);
			// The page size matches the four slots of SheetHeadAdapter.
			params.put("pageSize", 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger.log(TAG, "loadSheetData: request body = " + params);
		HttpClient2.postAsyncInternal("getListTopSheets", "", params, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				Logger.log(TAG, "onSuccess: " + result);
				if (sheetHandler != null) {
					Message msg = Message.obtain();
					msg.what = FragmentHandler.WHAT_LOAD;
					msg.obj = null;
					
					try {
						JSONObject json = new JSONObject(result);
						// Only resCode 0 attaches a parsed list. Any other code, or a parse error,
						// falls through and sends the message with a null obj, which still reaches
						// showSheets and clears loading.
						if (json.optInt("resCode", -1) == 0) {
							msg.obj = UserDataParser.parseSheetList(json.optJSONArray("list"));
							sheetHandler.sendMessage(msg);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sheetHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(String code, String msg) {
				if (sheetHandler != null) {
					Message message = Message.obtain();
					message.what = FragmentHandler.WHAT_LOAD;
					message.obj = null;
					sheetHandler.sendMessage(message);
				}
			}
		}, true);
	}
	
	@SuppressWarnings("unchecked")
	private void showSheets(@Nullable List<MideRexInfo> sheetList) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		loading = false;
		
		Context context = getContext();
		// A null or empty result leaves the existing header unchanged and does not advance page.
		if (context == null || sheetList == null || sheetList.isEmpty()) {
			return;
		}
		page++;
		// The header view is built once, on the first non-empty result. Later results only swap
		// the adapter's list.
		if (sheetAdapter == null) {
			FixedListHeadView headView = new FixedListHeadView(context);
			int p = CommonUtils.dp2px(8.0F);
			headView.setPadding(p, 0, p, 0);
			sheetAdapter = new SheetHeadAdapter(context, sheetList);
			
			sheetAdapter.setOnSheetClickListener(sheet -> saveSheetInfo(context, sheet));
			headView.setAdapter(sheetAdapter);
			setHeaderView(headView);
		} else {
			sheetAdapter.setSheets(sheetList);
		}
	}
	
	private void saveSheetInfo(Context context, MideRexInfo sheet) {
		// Uses sheetFrom when it is set, otherwise "ringlist_" plus listId; for example, listId 7
		// gives "ringlist_7". The same source is passed to both the opener and the click log.
		String source = StringUtils.isEmpty(sheetFrom) ? "ringlist_" + listId : sheetFrom;
		SheetLauncher.openSheet(context, source, sheet);
		UserActionLog.logClickSheet(sheet.getSheetId(), source, "");
	}
	
	private static class FragmentHandler extends Handler {
		private static final int WHAT_LOAD = 1;
		
		/**
		 * The weak reference means a queued message does not keep a discarded fragment in memory.
		 */
		private final WeakReference<SheetHeadListFragment> fragmentRef;
		
		private FragmentHandler(SheetHeadListFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == WHAT_LOAD) {
				SheetHeadListFragment fragment = fragmentRef.get();
				if (fragment != null) {
					// Any obj that is not a List, including null, is handled as a failed load.
					if (msg.obj instanceof List) {
						fragment.showSheets((List<MideRexInfo>) msg.obj);
					} else {
						fragment.showSheets(null);
					}
				}
			}
		}
	}
}
