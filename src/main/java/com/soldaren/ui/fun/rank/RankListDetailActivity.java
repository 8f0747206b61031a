package com.soldaren.ui.fun.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MideRexDetail;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.mine.RingListAdapter2;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.listvideo.ListVideoManager;

import app.concern.RingList;

/**
 * 榜单详情（铃单类型 1、2，例如每日推荐）：榜单信息和其中的铃声，可以全部播放。
 */
public class RankListDetailActivity extends SwipeBackActivity {
	private static final String EXTRA_SHEET = "rank_sheet_info";
	private static final String EXTRA_FROM = "rank_sheet_from";
	private static final String EXTRA_FROM_SUB = "rank_sheet_from_sub";

	private MideRexInfo sheetInfo;
	private String from;
	private RingList ringList;
	private RingListAdapter2 adapter;
	private View loadingView;
	private View loadErrorTip;
	private RecyclerView ringListView;
	private boolean loading;
	private boolean destroyed;

	/**
	 * @param fromTypeSub 打开位置的细分，可以为空；不为空时用来高亮其中的这首铃声
	 */
	public static void start(@NonNull Context context, @NonNull String fromType, @NonNull MideRexInfo sheet,
							 @Nullable String fromTypeSub) {
		Intent intent = new Intent(context, RankListDetailActivity.class);
		intent.putExtra(EXTRA_SHEET, sheet);
		intent.putExtra(EXTRA_FROM, fromType);
		intent.putExtra(EXTRA_FROM_SUB, fromTypeSub);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		sheetInfo = intent.getParcelableExtra(EXTRA_SHEET);
		from = intent.getStringExtra(EXTRA_FROM);
		if (sheetInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_rank_list_detail);

		findViewById(R.id.backButton).setOnClickListener(v -> finish());
		((TextView) findViewById(R.id.header_title)).setText(sheetInfo.getSheetTitle());
		loadingView = findViewById(R.id.loadingView);
		loadErrorTip = findViewById(R.id.loadErrorTip);
		loadErrorTip.setOnClickListener(v -> loadDetail());
		findViewById(R.id.playAllButton).setOnClickListener(v -> playAll());

		ringList = new RingList(ListType.LIST_TYPE.list_ring_sheet,
				"rank_" + sheetInfo.getType() + "_" + sheetInfo.getSheetId(), from, false);
		ringList.clearData();
		adapter = new RingListAdapter2(this, ringList);
		adapter.setHighlightRid(intent.getStringExtra(EXTRA_FROM_SUB));
		ringListView = findViewById(R.id.ringList);
		ringListView.setItemAnimator(null);
		ringListView.setLayoutManager(new LinearLayoutManager(this));
		ringListView.setAdapter(adapter);
		adapter.registerObservers();

		showSheetInfo();
		loadDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			ListVideoManager.getInstance().resume(adapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			ListVideoManager.getInstance().pause(adapter);
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (adapter != null) {
			adapter.unregisterObservers();
			ListVideoManager.getInstance().detach(adapter);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (adapter != null) {
			adapter.handleActivityResult(requestCode, resultCode, data);
		}
	}

	private void showSheetInfo() {
		ImageView coverView = findViewById(R.id.coverImg);
		if (TextUtils.isEmpty(sheetInfo.getCoverImg())) {
			ImageLoader.loadResourceBlurred(this, R.drawable.ic_sheet_detail_default, coverView, CommonUtils.dp2px(5));
		} else {
			ImageLoader.loadUrlBlurred(this, sheetInfo.getCoverImg(), coverView, CommonUtils.dp2px(5));
		}
		((TextView) findViewById(R.id.sheetName)).setText(sheetInfo.getSheetTitle());
		((TextView) findViewById(R.id.sheetDesc)).setText(sheetInfo.getSheetDesc());
	}

	private void loadDetail() {
		if (loading) {
			return;
		}
		loading = true;
		loadingView.setVisibility(View.VISIBLE);
		loadErrorTip.setVisibility(View.GONE);
		MideRexListUtil.getSheetDetailOfType(sheetInfo.getSheetId(), sheetInfo.getType(),
				new MideRexListUtil.SheetDetailCallback() {
					@Override
					public void onDetailLoaded(@NonNull MideRexDetail sheetDetail) {
						loading = false;
						if (!destroyed) {
							showDetail(sheetDetail);
						}
					}

					@Override
					public void onError(String errMsg) {
						loading = false;
						if (!destroyed) {
							loadingView.setVisibility(View.GONE);
							loadErrorTip.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void showDetail(MideRexDetail detail) {
		loadingView.setVisibility(View.GONE);
		MideRexInfo info = detail.getInfo();
		// The daily list keeps the title and text it was opened with; the server fills in the rest.
		if (info != null) {
			if (!TextUtils.isEmpty(info.getSheetTitle())) {
				sheetInfo.setSheetTitle(info.getSheetTitle());
			}
			if (!TextUtils.isEmpty(info.getSheetDesc())) {
				sheetInfo.setSheetDesc(info.getSheetDesc());
			}
			if (!TextUtils.isEmpty(info.getCoverImg())) {
				sheetInfo.setCoverImg(info.getCoverImg());
			}
			showSheetInfo();
		}
		ringList.clearData();
		if (detail.getList() != null) {
			ringList.appendAllData(detail.getList());
		}
		adapter.notifyDataSetChanged();
		if (ringList.size() == 0) {
			loadErrorTip.setVisibility(View.VISIBLE);
		}
	}

	private void playAll() {
		if (ringList == null || ringList.size() == 0) {
			return;
		}
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		if (ps != null) {
			ListVideoManager.getInstance().setListener(adapter);
			ps.playFromList(ringList, 0);
		}
	}
}
