/*
 * Lists the user's sheets that have no room and adds all rings of a chosen one to the target sheet
 * passed in the arguments. A tap on a row's add button opens a confirmation dialog. On confirm the
 * row switches to the adding state and the sheet detail is fetched without cache. The fetch
 * callback posts to SheetHandler, which calls back into the fragment to post the rings to the
 * target sheet, and a later ring list loaded event sets the row to added or back to normal.
 * addingPosition allows one add at a time and is reset to -1 when an add ends.
 */
package com.soldaren.ui.sheet.addring;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexDetail;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.ToastUtils;

import common.core.base.adapter.BaseViewHolder;
import app.core.base.log.Logger;
import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.listener.RingListListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddSheetFragment extends BaseFragment {
	private SheetRingAdapter adapter;
	private static final String EXTRA_SHEET_INFO = "extra_sheet_info";
	private final List<MideRexInfo> availableSheets = new ArrayList<>(); // 可用的铃单列表

	private Handler handler;

	/**
	 * Target sheet from the arguments; rings are added into it, not into the clicked sheet.
	 */
	private MideRexInfo sheetInfo;

	public AddSheetFragment() {
	}

	/**
	 * The target sheet goes through the arguments Bundle so it is restored when the fragment is
	 * re-created.
	 */
	public static AddSheetFragment newInstance(MideRexInfo sheetInfo) {
		AddSheetFragment fragment = new AddSheetFragment();
		Bundle args = new Bundle();
		args.putParcelable(EXTRA_SHEET_INFO, sheetInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			sheetInfo = (MideRexInfo) b.getParcelable(EXTRA_SHEET_INFO);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_add_ring;
	}

	@Override
	protected void initViews() {
		adapter = new SheetRingAdapter();

		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		// With no item animator, notifyItemChanged swaps a row's state without a change animation.
		recyclerView.setItemAnimator(null);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// Registered here and unregistered in onDestroyView, matching the view's lifetime.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingListener);

		handler = new SheetHandler(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops detail results still queued so they are not handled after the view is gone.
		handler.removeCallbacksAndMessages(null);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingListener);
	}

	@Override
	protected void loadData() {
		// Entries are appended to availableSheets, then all rows are redrawn.
		collectAvailableSheets(ModuleManager.getMideRexListManager().getMySheets());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	// 只收集未关联房间的铃单
	private void collectAvailableSheets(List<MideRexInfo> sheets) {
		for (MideRexInfo sheet : sheets) {
			if (TextUtils.isEmpty(sheet.getRoomId())) {
				availableSheets.add(sheet);
			}
		}
	}

	// 当前正在添加的铃单位置。
	private int addingPosition = -1;

	private void confirmAddSheet(final int position, final MideRexInfo sheetInfo) {
		// Only one sheet can be in flight; a tap while addingPosition is set shows a toast and
		// opens no dialog.
		if (addingPosition >= 0) {
			ToastUtils.show("正在添加铃声，请稍稍后再试");
			return;
		}
		SimpleTipDialogFragment.newInstance("确定要将铃单‘" + sheetInfo.getSheetTitle() + "’中的铃声添加至‘一起听’吗？")
				.setPositiveButton("确定", dialog -> onAddConfirmed(position, sheetInfo, dialog))
				.show(getFragmentManager());
	}

	private final ActivityEventListener sheetRingListener = new RingListListener() {
		@Override
		public void onRingListRefreshed(@NonNull List<RingData> ringList, @NonNull MideRexInfo sheetInfo) {
		}

		@Override
		public void onRingListLoaded(boolean success, @NonNull List<RingData> ringList, @NonNull MideRexInfo sheetInfo) {
			// Any loaded event ends the pending add, because the event's sheet is not compared;
			// resetting to -1 allows the next add.
			if (addingPosition >= 0) {
				if (success) {
					adapter.setState(addingPosition, SheetRingAdapter.STATE_ADDED);
				} else {
					adapter.setState(addingPosition, SheetRingAdapter.STATE_NORMAL);
				}
				addingPosition = -1;
			}
		}
	};

	private void onAddConfirmed(int position, MideRexInfo sheetInfo, DialogFragment dialog) {
		startLoadSheetRings(position, sheetInfo);
	}

	private void startLoadSheetRings(int position, MideRexInfo sheetInfo) {
		// Set before the request so that taps on other rows are refused while it runs.
		addingPosition = position;
		adapter.setState(addingPosition, SheetRingAdapter.STATE_ADDING);
		MideRexListUtil.getSheetDetailNoCache(sheetInfo.getSheetId(), true, new MideRexListUtil.SheetDetailCallback() {
			@Override
			public void onDetailLoaded(@NonNull MideRexDetail sheetDetail) {
				// Results go through the handler, whose weak reference skips them once the
				// fragment is gone.
				if (handler != null) {
					Message msg = handler.obtainMessage(SheetHandler.MSG_SHEET_DETAIL);
					msg.obj = sheetDetail;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(String errorMsg) {
				if (handler != null) {
					handler.sendEmptyMessage(SheetHandler.MSG_LOAD_FAIL);
				}
			}
		});
	}

	private void onSheetRingListLoadFailed(){
		Logger.d(TAG, "onSheetRingListLoadFail: ");
		// A failed fetch returns the row to normal and frees the slot for another add.
		if (addingPosition >= 0 && addingPosition < adapter.getItemCount()) {
			adapter.setState(addingPosition, SheetRingAdapter.STATE_NORMAL);
		}
		addingPosition = -1;
	}

	// 获取到铃单列表，并添加到一起听
	private void onSheetRingListLoadSuccess(MideRexDetail sheetDetail) {
		Logger.d(TAG, "onSheetRingListLoadSuccess: " + sheetDetail);
		if (sheetDetail != null) {
			List<RingData> ringList = sheetDetail.getList();

			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			if (service != null) {
				int rid = service.getCurrentRid();
				int pos = service.getCurrentPosition();
				// The chosen sheet's rings are posted into the target sheetInfo with the current
				// rid and position; the row stays in the adding state until the ring list loaded
				// event arrives.
				if (ringList != null) {
					Logger.d(TAG, "addRingsToSheet: start - " + ringList);
					MideRexListUtil.postAddRingsToSheet(ringList, sheetInfo,
							"create_sheets", false, rid+"", pos);
					return;
				}
			}
		}
		// Reached when the detail, the player service or the ring list is missing. setState
		// ignores -1, so no row changes if no add was pending.
		adapter.setState(addingPosition, SheetRingAdapter.STATE_NORMAL);
		addingPosition = -1;
	}

	/**
	 * Holds the fragment weakly, so a queued message does not keep it reachable, and messages that
	 * arrive after it is collected are dropped.
	 */
	private static class SheetHandler extends Handler {
		private static final int MSG_SHEET_DETAIL = 1;
		private static final int MSG_LOAD_FAIL = 2;

		private final WeakReference<AddSheetFragment> fragmentRef;

		private SheetHandler(AddSheetFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			AddSheetFragment fragment = fragmentRef.get();
			if (fragment != null) {
				switch (msg.what) {
					case MSG_SHEET_DETAIL:
						fragment.onSheetRingListLoadSuccess((MideRexDetail) msg.obj);
						break;
					case MSG_LOAD_FAIL:
						fragment.onSheetRingListLoadFailed();
						break;
				}
			}
		}
	}

	private class SheetRingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int STATE_NORMAL = 0;
		private static final int STATE_ADDING = 1;
		private static final int STATE_ADDED = 2;
		/**
		 * Per-row state keyed by position. get returns 0 for unset keys, which is STATE_NORMAL, so
		 * untouched rows show the add button.
		 */
		private final SparseIntArray states = new SparseIntArray();

		/**
		 * A 4dp corner radius converted to pixels for the blurred cover.
		 */
		private final int cornerRadius = CommonUtils.dp2px(4.0F);


		private void setState(int position, int state) {
			Logger.d(TAG, "changeState: ");
			// Out-of-range positions, including -1, and unchanged states are ignored, so there is
			// no redundant redraw.
			if (position >= 0 && position < getItemCount() && states.get(position) != state) {
				states.put(position, state);
				notifyItemChanged(position);
			}
		}

		@Override
		public int getItemCount() {
			return availableSheets.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			BaseViewHolder viewHolder = (BaseViewHolder) holder;

			MideRexInfo sheet = availableSheets.get(position);

			viewHolder.setText(R.id.sheetTitle, sheet.getSheetTitle())
					.setText(R.id.ringCount, sheet.getRingCount() + "首")
					.setOnClickListener(R.id.addButton, v -> onAddClick(position, sheet, v));
			int state = states.get(position);
			// INVISIBLE rather than GONE keeps the space of the hidden views, so the row layout
			// stays the same across states.
			if (state == STATE_ADDING) {
				viewHolder.setVisibility(R.id.addButton, View.INVISIBLE)
						.setVisibility(R.id.addingTip, View.VISIBLE)
						.setVisibility(R.id.addedTip, View.INVISIBLE);
			} else if (state == STATE_ADDED) {
				viewHolder.setVisibility(R.id.addButton, View.INVISIBLE)
						.setVisibility(R.id.addingTip, View.INVISIBLE)
						.setVisibility(R.id.addedTip, View.VISIBLE);
			} else {
				viewHolder.setVisibility(R.id.addButton, View.VISIBLE)
						.setVisibility(R.id.addingTip, View.INVISIBLE)
						.setVisibility(R.id.addedTip, View.INVISIBLE);
			}

			ImageView coverView = (ImageView) viewHolder.getView(R.id.sheetCover);
			// 加载图片
			ImageLoader.loadUrlBlurred(viewHolder.getContext(), sheet.getCoverImg(), coverView, cornerRadius);
		}

		@Override
		@NonNull
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_sheet_to_room, parent, false);
			return new BaseViewHolder(rootView);
		}

		private void onAddClick(int position, MideRexInfo sheetInfo, View view) {
			confirmAddSheet(position, sheetInfo);
		}
	}
}
