package com.soldaren.ui.sheet.square;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.MideRexDetail;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 铃单广场的搜索：按关键字分页搜索铃单，同时带回与关键字相关的视频铃声。
 */
public class SheetSquare {
	private static final String TAG = "SheetSquare";

	private SheetSquare() {
	}

	public interface Callback {
		void onError(String errorMsg);

		void onSheets(boolean hasMoreData, @NonNull List<MideRexInfo> sheetInfoList, @NonNull List<RingData> ringData);
	}

	/**
	 * 回调在主线程执行
	 *
	 * @param source 搜索的来源
	 * @param page   从 0 开始的页码
	 */
	public static void loadSheets(final String keyword, String source, int page, int pageSize, final Callback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("keyword", keyword)
					.put("src", source == null ? "" : source)
					.put("page", page)
					.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log(TAG, "searchSheetVideoList: request body = " + params);
		HttpClient2.postAsyncInternal(HttpClient2.SEARCH_SHEET_VIDEO_LIST, "", params, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.optInt("resCode", -1) == 0) {
						List<MideRexInfo> sheets = UserDataParser.parseSheetList(json.optJSONArray("list"));
						List<RingData> rings = parseRings(json.optJSONArray("rings"));
						if (callback != null) {
							callback.onSheets(json.optBoolean("hasMore", false), sheets, rings);
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (callback != null) {
					callback.onError("搜索铃单失败");
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				if (callback != null) {
					callback.onError("搜索铃单失败");
				}
			}
		}, true);
	}

	/**
	 * The rings carry the same keys as the ring list of a sheet detail, so they are read through
	 * the detail parser.
	 */
	private static List<RingData> parseRings(JSONArray array) throws JSONException {
		if (array == null || array.length() == 0) {
			return new ArrayList<>();
		}
		JSONObject detail = new JSONObject()
				.put("resCode", 0)
				.put("info", new JSONObject())
				.put("list", array);
		MideRexDetail parsed = UserDataParser.parseSheetDetail(detail.toString());
		return parsed == null ? new ArrayList<RingData>() : parsed.getList();
	}
}
