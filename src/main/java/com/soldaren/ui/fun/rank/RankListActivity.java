package com.soldaren.ui.fun.rank;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.sheet.square.SheetGridAdapter;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.DeviceUtils;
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
 * 排行榜：各个铃声排行榜（榜单也是铃单），点击打开榜单详情。
 */
public class RankListActivity extends SwipeBackActivity {
	private static final String TAG = "RankListActivity";
	private static final int PAGE_SIZE = 24;
	private static final int SPAN_COUNT = 3;
	private static final String FROM = "rank";

	private SheetGridAdapter adapter;
	private int nextPage;
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isLightStatusBarUnsupported(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		setContentView(R.layout.activity_rank_list);
		findViewById(R.id.backButton).setOnClickListener(v -> finish());
		((TextView) findViewById(R.id.header_title)).setText("排行榜");

		adapter = new SheetGridAdapter(this);
		adapter.setOnSheetClickListener(sheet -> onSheetClick(sheet));
		adapter.getFooterView().setOnLoadMoreListener(new LoadMoreView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadPage();
			}
		});
		RecyclerView listView = findViewById(R.id.sheetList);
		GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
		layoutManager.setSpanSizeLookup(adapter.createSpanSizeLookup(SPAN_COUNT));
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter);

		adapter.getFooterView().showLoading();
		loadPage();
	}

	private void onSheetClick(@NonNull MideRexInfo sheet) {
		SheetLauncher.openSheet(this, FROM, sheet);
		UserActionLog.logClickSheet(sheet.getSheetId(), FROM, "");
	}

	private void loadPage() {
		if (loading) {
			return;
		}
		loading = true;
		final int page = nextPage;
		JSONObject params = new JSONObject();
		try {
			params.put("page", page).put("pageSize", PAGE_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log(TAG, "getRankSheetList: request body = " + params);
		HttpClient2.postAsyncInternal(HttpClient2.GET_RANK_SHEET_LIST, "", params, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String result) {
				loading = false;
				if (isFinishing()) {
					return;
				}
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
				if (!isFinishing()) {
					adapter.getFooterView().showFailed();
				}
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
