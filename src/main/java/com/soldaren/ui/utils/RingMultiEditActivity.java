/*
 * Lets the user select rings from a list, preview them, add the selection to a sheet through a
 * dialog and, for the user's own sheet, delete them or reorder by dragging. The list arrives
 * through the application's extra store, not the Intent, and is read and cleared on creation. The
 * adapter holds the same list object as ringList, so drag swaps reorder it in place. finish
 * compares it with the snapshot taken on entry and returns whether the order changed, together
 * with the sheet info, to the caller.
 */
package com.soldaren.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringdyd.R;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.ui.sheet.MideRexSelectDialog;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.listener.PlayerListener;
import app.concern.RingList;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RingMultiEditActivity extends SwipeBackActivity {
	private static final String TAG = "RingMultiEditActivity";

	private static final String KEY_SHEET_EDIT_RING_LIST = "sheet_edit_ring_list";
	private static final String KEY_IS_MINE = "extra_key_is_mine";
	public static final String KEY_SHEET_INFO = "extra_key_sheet_info";
	private static final String KEY_IS_ORDER_CHANGED = "extra_is_order_changed";

	private ItemTouchHelper touchHelper;
	private RingEditAdapter adapter;
	private boolean isMine;
	private ArrayList<RingData> ringList;
	/**
	 * Snapshot of the element references in their order on entry, used by hasOrderChanged.
	 * Deletions are applied here too, so removing rings alone does not count as a reorder.
	 */
	private final ArrayList<RingData> originalList = new ArrayList<>();
	private RingList mideRex;
	private MideRexInfo sheetInfo;

	private TextView titleView;
	private TextView selectAllView;
	private View addButton;
	private View deleteButton;
	private MideRexSelectDialog sheetDialog;

	/**
	 * Redraws every row when the player reports a range change, so the play/pause icons follow the
	 * player state.
	 */
	private final PlayerListener playStatusObserver = new PlayerListener() {
		@Override
		public void onRangeChanged(String range, int totalNum, int updateNum) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPlayModeChanged(PlayerService.PlayMode playMode) {

		}

		@Override
		public void onNoticeShown(String message, int type) {

		}

		@Override
		public void onNoticeHidden(String message, int type) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setColor(this,
				getResources().getColor(com.soldaren.ringdyd.R.color.bkg_green), 0);
		setContentView(com.soldaren.ringdyd.R.layout.activity_ring_multi_edit);

		readIntentData();

		// The list is removed from the extra store as soon as it is read, so a creation that finds
		// none ends the screen at once.
		if (ringList == null) {
			finish();
			return;
		}

		initViews();
		bindListeners();

		// Paired with the unregister in onDestroy, so the observer does not outlive the activity.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
	}

	@Override
	protected void onDestroy() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
		if (sheetDialog != null) {
			sheetDialog.releaseObservers();
		}
		super.onDestroy();
	}

	private void readIntentData() {
		Object object = RingDDApp.getInstance().getExtra(KEY_SHEET_EDIT_RING_LIST);
		// Clearing the entry right after reading releases the list from the application-wide
		// store, so the next start must put a fresh list.
		RingDDApp.getInstance().putExtra(KEY_SHEET_EDIT_RING_LIST, null);
		if (object instanceof RingList) {
			mideRex = ((RingList) object);
			ringList = mideRex.getData();
			originalList.clear();
			originalList.addAll(ringList);
		}

		Intent intent = getIntent();
		if (intent != null) {
			isMine = intent.getBooleanExtra(KEY_IS_MINE, false);
			sheetInfo = intent.getParcelableExtra(KEY_SHEET_INFO);
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		selectAllView = (TextView) findViewById(com.soldaren.ringdyd.R.id.selectAll);

		RecyclerView recyclerView = (RecyclerView) findViewById(com.soldaren.ringdyd.R.id.recyclerView);
		recyclerView = (RecyclerView) findViewById(com.soldaren.ringdyd.R.id.recyclerView);
		initAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

		touchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
		touchHelper.attachToRecyclerView(recyclerView);

		addButton = findViewById(com.soldaren.ringdyd.R.id.addButton);
		deleteButton = findViewById(R.id.deleteButton);

		deleteButton.setVisibility(isMine ? View.VISIBLE : View.GONE);
		// A sheet info with a non-empty room id hides the add button. sheetInfo comes from the
		// Intent, and start/startFromFragment require it non-null.
		addButton.setVisibility(!TextUtils.isEmpty(sheetInfo.getRoomId()) ? View.GONE : View.VISIBLE);
	}

	private void initAdapter() {
		// Dragging is enabled only for the user's own sheet, the same condition that shows the
		// delete button.
		adapter = new RingEditAdapter(this, ringList, isMine);
		adapter.setItemListener(new RingEditAdapter.OnItemEventListener() {
			@Override
			public void onSelectionChanged() {
				List<RingData> selectedRings = adapter.getSelectedRings();
				titleView.setText("已选择" + selectedRings.size() + "项");
				// The select-all label switches to its cancel form only when every row is
				// selected.
				if (selectedRings.size() == ringList.size()) {
					selectAllView.setText("取消全选");
				} else {
					selectAllView.setText("全选");
				}
			}

			@Override
			public void onDragStart(RecyclerView.ViewHolder holder) {
				touchHelper.startDrag(holder);
			}
		});
	}

	/**
	 * Lets the caller read the order flag from the result Intent in onActivityResult; a null
	 * Intent gives false.
	 */
	public static boolean isOrderChanged(@Nullable Intent data) {
		return data != null && data.getBooleanExtra(KEY_IS_ORDER_CHANGED, false);
	}

	/**
	 * Compares the two lists by reference, index by index, up to the shorter length. For example,
	 * original [A,B,C] against current [B,A,C] differs at index 0, so it returns true. If either
	 * list is empty, or ringList is null, it returns false.
	 */
	private boolean hasOrderChanged() {
		boolean change = false;
		if (!originalList.isEmpty() && ringList != null && !ringList.isEmpty()) {
			int length = Math.min(originalList.size(), ringList.size());
			for (int i = 0; i < length; i++) {
				if (originalList.get(i) != ringList.get(i)) {
					change = true;
					break;
				}
			}
		}
		return change;
	}

	private void bindListeners() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		selectAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle: when every row is selected it clears the selection, and
				// otherwise it selects all.
				if (adapter.getSelectedRings().size() == ringList.size()) {
					adapter.clearSelection();
				} else {
					adapter.selectAll();
				}
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<RingData> selectedRings = adapter.getSelectedRings();
				if (selectedRings.isEmpty()) {
					ToastUtils.show("请选择要加入铃单的铃声");
				} else {
					// The dialog is created on first use and reused after that; its observers are
					// released in onDestroy.
					if (sheetDialog == null) {
						sheetDialog = new MideRexSelectDialog(RingMultiEditActivity.this,
								false);
					}
					sheetDialog.setRingDataList(selectedRings);
					sheetDialog.show();
				}
			}
		});

		// The delete listener is bound only for the user's own sheet, where the button is also
		// visible.
		if (isMine) {
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sheetInfo == null) {
						return;
					}

					// This is the adapter's live selection list, so the confirm handler deletes
					// whatever is selected when the user confirms.
					final List<RingData> selectedRings = adapter.getSelectedRings();
					if (selectedRings.isEmpty()) {
						ToastUtils.show("请选择想要删除的铃声");
					} else {
						new ConfirmDialogBuilder(RingMultiEditActivity.this)
								.setMessage("确定要删除选中的铃声吗?")
								.setNegativeListener(new ConfirmDialogBuilder.NegativeListener() {
									@Override
									public void onClick(Dialog dialog) {
										dialog.cancel();
									}
								})
								.setPositiveListener(new ConfirmDialogBuilder.PositiveListener() {
									@Override
									public void onClick(Dialog dialog) {
										dialog.cancel();
										deleteRings(selectedRings);
									}
								})
								.show();
					}
				}
			});
		}
	}

	/**
	 * 从铃单中删除选中的铃声
	 *
	 * @param rings
	 */
	private void deleteRings(@NonNull List<RingData> rings) {
		// The sheet update gets a copy because rings is the adapter's selection list, which
		// clearSelection empties below. The removals must run before that clear, or they would
		// remove nothing.
		MideRexListUtil.removeRingsFromSheet(new ArrayList<>(rings), sheetInfo);
		originalList.removeAll(rings);
		ringList.removeAll(rings);
		// Clearing the selection also calls notifyDataSetChanged, which redraws the shortened list
		// and resets the title through the listener.
		adapter.clearSelection();
	}

	public static void start(@NonNull Activity activity,
							 @NonNull RingList sheetList,
							 @NonNull MideRexInfo sheetInfo,
							 boolean isMine,
							 int requestCode) {
		// The list goes through the application's extra store, not the Intent, and readIntentData
		// takes it out again.
		RingDDApp.getInstance().putExtra(KEY_SHEET_EDIT_RING_LIST, sheetList);
		Intent intent = new Intent(activity, RingMultiEditActivity.class);
		intent.putExtra(KEY_IS_MINE, isMine);
		intent.putExtra(KEY_SHEET_INFO, sheetInfo);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startFromFragment(@NonNull Fragment fragment,
										 @NonNull RingList sheetList,
										 @NonNull MideRexInfo sheetInfo,
										 boolean isMine,
										 int requestCode) {
		// getContext returns null when the fragment is not attached; nothing is started in that
		// case.
		Context context = fragment.getContext();
		if (context != null) {
			RingDDApp.getInstance().putExtra(KEY_SHEET_EDIT_RING_LIST, sheetList);
			Intent intent = new Intent(context, RingMultiEditActivity.class);
			intent.putExtra(KEY_IS_MINE, isMine);
			intent.putExtra(KEY_SHEET_INFO, sheetInfo);
			fragment.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void finish() {
		// The result is always RESULT_OK, and the back button also passes through here. The order
		// flag can only be true for the user's own sheet, the only case where dragging is
		// possible.
		boolean orderChanged = false;
		if (isMine) {
			orderChanged = hasOrderChanged();
		}
		Logger.d(TAG, "finish: " + orderChanged);

		Intent data = new Intent();
		data.putExtra(KEY_IS_ORDER_CHANGED, orderChanged);
		data.putExtra(KEY_SHEET_INFO, sheetInfo);
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}

	/**
	 * Binds each ring to a row with a checkbox, a play button and, when draggable, a drag handle.
	 * It keeps the selection as a list of ring references and reports selection changes and drag
	 * starts to the activity through OnItemEventListener.
	 */
	private static class RingEditAdapter extends RecyclerView.Adapter<RingEditAdapter.RingViewHolder> {
		private Context context;
		private List<RingData> ringList;
		private final List<RingData> selectedRings;
		private final boolean draggable;
		private OnItemEventListener itemListener;

		@NonNull
		@Override
		public RingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context)
					.inflate(com.soldaren.ringdyd.R.layout.item_ring_multi_edit, parent, false);
			return new RingViewHolder(view, draggable);
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public void onBindViewHolder(@NonNull final RingViewHolder holder, int position) {
			// Guards against positions outside the list, so an out-of-range bind leaves the row as
			// it was.
			if (ringList != null && position >= 0 && position < ringList.size()) {
				final RingData ringData = ringList.get(position);
				holder.bind(ringData);
				holder.checkBox.setChecked(selectedRings.contains(ringData));

				PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
				// A row shows the pause icon only when its ring is the one last started here and
				// the player is actually playing.
				boolean isPlaying = playingRing == ringData
						&& playerService != null
						&& playerService.getPlayState() == PlayerService.STATUS_PLAYING;
				holder.playButton.setImageResource(isPlaying
						? com.soldaren.ringdyd.R.drawable.icon_pause
						: com.soldaren.ringdyd.R.drawable.icon_play);

				// The listener uses the player service fetched at bind time.
				holder.playButton.setOnClickListener(v -> togglePlay(ringData, playerService, v));

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping anywhere on the row toggles its selection; the checkbox itself
						// is not clickable and only mirrors the state.
						if (RingEditAdapter.this.selectedRings.contains(ringData)) {
							RingEditAdapter.this.selectedRings.remove(ringData);
						} else {
							RingEditAdapter.this.selectedRings.add(ringData);
						}
						holder.checkBox
								.setChecked(RingEditAdapter.this.selectedRings.contains(ringData));
						if (RingEditAdapter.this.itemListener != null) {
							RingEditAdapter.this.itemListener.onSelectionChanged();
						}
					}
				});

				if (draggable) {
					// A touch-down on the handle starts the drag through the activity's
					// ItemTouchHelper. Long-press drag is disabled in ItemMoveCallback, so this
					// handle is how a drag starts. Returning false leaves the event for other
					// handlers.
					holder.dragView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event != null
									&& event.getAction() == MotionEvent.ACTION_DOWN) {
								if (RingEditAdapter.this.itemListener != null) {
									RingEditAdapter.this.itemListener.onDragStart(holder);
								}
							}
							return false;
						}
					});
				}
			}
		}

		/**
		 * Ring last started from this screen; it is reset to null when that ring is paused.
		 */
		private RingData playingRing;

		/**
		 * A different ring starts playing and is remembered. The same ring while it plays is
		 * paused and forgotten, so the next tap on it takes the first branch. The same ring while
		 * not playing is played again.
		 */
		private void togglePlay(RingData ringData, PlayerService playerService, View v) {
			if (playingRing != ringData) {
				if (playerService != null) {
					playerService.playSingle(ringData, "");
					playingRing = ringData;
				} else {
					Logger.e(TAG, "PlayerService is unavailable!");
				}
			} else {
				if (playerService != null && playerService.getPlayState() == PlayerService.STATUS_PLAYING) {
					playerService.pause();
					playingRing = null;
				} else if (playerService != null) {
					playerService.playSingle(ringData, "");
				}
			}
		}

		@Override
		public int getItemCount() {
			return ringList == null ? 0 : ringList.size();
		}

		/**
		 * Keeps the caller's list object without copying it, which lets ItemMoveCallback reorder
		 * the activity's ringList through getRingList.
		 */
		private RingEditAdapter(@NonNull Context context, List<RingData> ringList, boolean draggable) {
			this.context = context;
			this.ringList = ringList;
			this.draggable = draggable;
			this.selectedRings = new ArrayList<>();
		}

		private List<RingData> getRingList() {
			return ringList;
		}

		@NonNull
		private List<RingData> getSelectedRings() {
			return selectedRings;
		}

		/**
		 * Replaces the selection with every row, redraws the rows so each checkbox updates, then
		 * notifies the listener.
		 */
		private void selectAll() {
			if (ringList == null) {
				return;
			}

			selectedRings.clear();
			selectedRings.addAll(ringList);
			notifyDataSetChanged();
			if (itemListener != null) {
				itemListener.onSelectionChanged();
			}
		}

		private void clearSelection() {
			selectedRings.clear();
			notifyDataSetChanged();
			if (itemListener != null) {
				itemListener.onSelectionChanged();
			}
		}

		private void setItemListener(OnItemEventListener listener) {
			this.itemListener = listener;
		}

		private interface OnItemEventListener {
			void onSelectionChanged();

			void onDragStart(RecyclerView.ViewHolder holder);
		}

		private static class RingViewHolder extends RecyclerView.ViewHolder {
			private ImageView playButton;
			private CheckBox checkBox;
			private TextView nameView;
			private TextView artistView;
			private TextView durationView;
			private TextView playCountView;
			private ImageView dragView;

			/**
			 * The draggable flag is fixed per holder, so the handle is hidden on every row when
			 * the sheet is not the user's own.
			 */
			private RingViewHolder(@NonNull View view, boolean draggable) {
				super(view);

				checkBox = (CheckBox) view.findViewById(com.soldaren.ringdyd.R.id.ringCheck);
				checkBox.setClickable(false);
				nameView = (TextView) view.findViewById(com.soldaren.ringdyd.R.id.ringName);
				artistView = (TextView) view.findViewById(com.soldaren.ringdyd.R.id.userName);
				durationView = (TextView) view.findViewById(com.soldaren.ringdyd.R.id.ringDuration);
				playCountView = (TextView) view.findViewById(com.soldaren.ringdyd.R.id.playCount);
				dragView = (ImageView) view.findViewById(com.soldaren.ringdyd.R.id.dragButton);
				playButton = (ImageView) view.findViewById(com.soldaren.ringdyd.R.id.playButton);

				dragView.setVisibility(draggable ? View.VISIBLE : View.GONE);
			}

			private void bind(@NonNull RingData ringData) {
				nameView.setText(ringData.name);
				artistView.setText(ringData.artist);
				// 时长
				String duration = ringData.duration > 60
						? (ringData.duration / 60 + "分" + ringData.duration % 60 + "秒")
						: (ringData.duration + "秒");
				durationView.setText(duration);
				playCountView.setText(formatPlayCount(ringData.playcnt));
			}

			/**
			 * 根据传入的整型数字返回带有"亿"/"万"的字符串
			 *
			 * @param count 要转换的数字
			 * @return 转换后带有"亿"/"万"的字符串
			 */
			private String formatPlayCount(int count) {
				// Over 100000000 gives one decimal, so 150000000 becomes "1.5亿". Over 10000 uses
				// integer division, so 25000 becomes "2万" and 100000000 itself becomes "10000万".
				// Below 100 gives a fixed text, and 100 to 10000 returns the plain digits, such as
				// "500".
				String str = "";
				if (count > 100000000) {
					return String.format("%.1f", (double) count / 100000000) + "亿";
				} else if (count > 10000) {
					str += count / 10000;
					return str + "万";
				} else if (count < 100) {
					return "少于100";
				} else {
					str += count;
				}
				return str;
			}
		}
	}

	/**
	 * Supports only dragging. The swipe flags are 0, so onSwiped never has work to do.
	 */
	private static class ItemMoveCallback extends ItemTouchHelper.Callback {
		private RingEditAdapter adapter;

		private ItemMoveCallback(@NonNull RingEditAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

		@Override
		public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			// Grid layouts may drag in four directions and others only up and down; this screen
			// uses a LinearLayoutManager.
			int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
					? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
					: ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			return makeMovementFlags(dragFlags, 0);
		}

		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView,
							  @NonNull RecyclerView.ViewHolder srcHolder,
							  @NonNull RecyclerView.ViewHolder dstHolder) {
			int from = srcHolder.getAdapterPosition();
			int to = dstHolder.getAdapterPosition();
			// Adjacent swaps move one item and shift the ones between it and its target. From 1 to
			// 3 on [A,B,C,D], the swaps at (1,2) and then (2,3) give [A,C,D,B], which matches the
			// single move animated by notifyItemMoved.
			if (from < to) {
				for (int i = from; i < to; i++) {
					Collections.swap(adapter.getRingList(), i, i + 1);
				}
			} else {
				for (int i = from; i > to; i--) {
					Collections.swap(adapter.getRingList(), i, i - 1);
				}
			}
			adapter.notifyItemMoved(from, to);
			return true;
		}

		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
				// The dragged row is dimmed to 0.7 alpha, and clearView restores full opacity when
				// the drag ends.
				viewHolder.itemView.setAlpha(0.7f);
			}
		}

		@Override
		public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			viewHolder.itemView.setAlpha(1f);
		}
	}
}
