/*
 * Shows a dialog that lists the user's own ring sheets, so that the rings given through
 * setRingData or setRingDataList can be added to a chosen sheet. SheetAdapter draws rows from the
 * shared sheetInfos list. It can put a favourites row on top and always puts a create-sheet row at
 * the bottom. Tapping a sheet adds the rings to it and cancels the dialog, while tapping the
 * favourites row hands the rings to OnSelectListener instead. Three observers registered in
 * onCreate keep sheetInfos in step with sheet, list and user-center events until releaseObservers
 * removes them. Creating a sheet goes through SheetCreator, whose callbacks are posted to
 * DialogHandler and end in the onCreate* methods, which show the dialog again, toggle the progress
 * bar and put the new sheet first.
 */
package com.soldaren.ui.sheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.sheet.dialog.SheetCreator;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.CommonUtils;

import app.module.ModuleManager;
import app.listener.ListLoadListener;
import app.listener.ResultListener;
import app.listener.SheetListener;
import app.core.base.log.Logger;
import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择铃声需要添加（收藏）到的列表
 *
 */

public class MideRexSelectDialog extends ForceDarkDialog {
	private static final String TAG = "MideRexSelectDialog";
	private Context context;
	private DialogHandler handler;
	/**
	 * Whether the adapter puts the favourites row at position 0; when it is true, each data index
	 * sent to notifyItemChanged must be shifted by one.
	 */
	private boolean showFavorite;
	/**
	 * Passed to MideRexListUtil.addRingsToSheet with each add; the three-argument constructor
	 * turns null or empty input into "", while the single-argument constructor leaves it null.
	 */
	private String fromSource;

	private ProgressBar loadingBar;
	private RecyclerView recyclerView;

	/**
	 * Final because SheetAdapter holds this same list object; every update clears or edits it in
	 * place and then notifies the adapter, and never replaces it.
	 */
	private final List<MideRexInfo> sheetInfos = new ArrayList<>();
	private SheetAdapter adapter;

	/**
	 * Rings to add; null until setRingData or setRingDataList is called, and passed on as is to
	 * the sheet add or to OnSelectListener.
	 */
	private List<RingData> ringDataList;
	private OnSelectListener selectListener;

	/**
	 * The load, append and single-sheet callbacks act only on the "mine" sheet list, but refresh
	 * events are applied whatever list id they carry.
	 */
	private ActivityEventListener mySheetObserver = new SheetListener() {
		@Override
		public void onSheetsRefreshed(String sheetListId, @Nullable List<MideRexInfo> sheets) {
			if (sheets == null || sheets.isEmpty()) {
				return;
			}
			// Removes each current sheet whose id matches one in the refreshed batch; nothing from
			// the batch is added. Example: current ids 1, 2, 3 with refreshed id 2 leave 1, 3.
			Iterator<MideRexInfo> iterator = sheetInfos.iterator();
			while (iterator.hasNext()) {
				MideRexInfo oldInfo = iterator.next();
				for (MideRexInfo newInfo : sheets) {
					if (newInfo.getSheetId() == oldInfo.getSheetId()) {
						iterator.remove();
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onSheetsLoaded(String sheetListId, @Nullable List<MideRexInfo> sheets) {
			if ("mine".equals(sheetListId)) {
				if (sheets == null || sheets.isEmpty()) {
					return;
				}
				// Loaded sheets go in front of the existing ones, so a newly loaded batch shows
				// right under the favourites row.
				sheetInfos.addAll(0, sheets);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSheetsAppended(String sheetListId, @NonNull List<MideRexInfo> sheets) {
			if ("mine".equals(sheetListId)) {
				// An append event replaces the whole list with the given sheets rather than adding
				// to it.
				sheetInfos.clear();
				sheetInfos.addAll(sheets);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSheetLoaded(String sheetListId, MideRexInfo sheet) {
			if ("mine".equals(sheetListId)) {
				if (sheet == null) {
					return;
				}
				int ringCount = sheet.getRingCount();
				for (int i = 0; i < sheetInfos.size(); i++) {
					MideRexInfo info = sheetInfos.get(i);
					if (info.getSheetId() == sheet.getSheetId()) {
						info.setRingCount(ringCount);
						// Turns the data index into an adapter position: with the favourites row
						// shown, sheet index 2 is row 3.
						adapter.notifyItemChanged(showFavorite ? i + 1 : i);
						return;
					}
				}
			}
		}
	};

	private ActivityEventListener listDataObserver = new ListLoadListener() {
		@Override
		public void onListLoaded(DDList list, int retCode) {
			// Rebinds only the favourites row, whose count onBindViewHolder reads fresh from the
			// user list manager.
			if ("user_favorite".equals(list.getListId())) {
				if (showFavorite) {
					adapter.notifyItemChanged(0);
				}
			}
		}
	};

	private ActivityEventListener userCenterObserver = new ResultListener() {
		@Override
		public void onResultReceived(int type, boolean result, String info, String msg) {

		}

		@Override
		public void onCountChanged(int commonCount) {
			// A count change empties the list outright; adapter is null-checked because it is
			// built only in onCreate.
			sheetInfos.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onNameChanged(String name, boolean isCtcc) {

		}

		@Override
		public void onCodeReceived(int status) {

		}

		@Override
		public void onMessageReceived(String info) {

		}
	};

	/**
	 * Receives the rings when the favourites row is tapped; in that case the dialog adds nothing
	 * itself.
	 */
	public interface OnSelectListener {
		/**
		 * 选中铃声保存的列表
		 *
		 * @param selectRings 选中的铃声
		 */
		void onSelected(List<RingData> selectRings);
	}

	/**
	 * Caches the four views of one item_dialog_sheet_select row so that binding does not look them
	 * up again.
	 */
	private static class SheetViewHolder extends RecyclerView.ViewHolder {
		private ImageView cover;
		private TextView title;
		private TextView countText;
		private CheckBox checkBox;

		private SheetViewHolder(@NonNull View itemView) {
			super(itemView);
			cover = itemView.findViewById(R.id.sheetCover);
			title = itemView.findViewById(R.id.sheetTitle);
			countText = itemView.findViewById(R.id.ringCount);
			checkBox = itemView.findViewById(R.id.ringCheck);
		}

		/**
		 * Fills a normal sheet row; the count is made visible again because a recycled holder may
		 * come from the create row, which can hide it.
		 */
		private void bind(MideRexInfo sheetInfo, boolean isSelectMode) {
			countText.setVisibility(View.VISIBLE);

			title.setText(sheetInfo.getSheetTitle());
			String cover = sheetInfo.getCoverImg();
			// A sheet with no cover URL gets the default cover drawable; both paths load blurred
			// with a 5dp value converted to pixels.
			if (!TextUtils.isEmpty(cover)) {
				ImageLoader.loadUrlBlurred(
						itemView.getContext(), cover, this.cover, CommonUtils.dp2px(5.0F));
			} else {
				ImageLoader.loadResourceBlurred(
						itemView.getContext(), R.drawable.ic_ring_sheet_cover_default, this.cover,
						CommonUtils.dp2px(5.0F));
			}
			countText.setText(sheetInfo.getRingCount() + "首");
			if (isSelectMode) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				// Outside select mode the box is hidden and unchecked, so a recycled row does not
				// keep an old tick.
				checkBox.setVisibility(View.GONE);
				checkBox.setChecked(false);
			}
		}
	}

	/**
	 * Rows run as: the favourites row (only when showFavoriteHeader is true), one row per sheet,
	 * then the create row. Example with 3 sheets and the header: positions 0 to 4 map to header,
	 * sheets 0 to 2, then create.
	 */
	private static class SheetAdapter extends RecyclerView.Adapter<SheetViewHolder> {
		private OnSheetClickListener listener;
		private final List<MideRexInfo> sheets;
		/**
		 * Sheets ticked in select mode, with no duplicates; getSelectedSheets returns this live
		 * list.
		 */
		private final List<MideRexInfo> selectedSheets = new ArrayList<>();
		private boolean isSelectMode;
		private boolean showFavoriteHeader;

		private boolean isSelectMode() {
			return isSelectMode;
		}

		/**
		 * Leaving select mode drops all ticks, and a full rebind then shows or hides every
		 * checkbox.
		 */
		private void setSelectMode(boolean selectMode) {
			isSelectMode = selectMode;
			if (!isSelectMode) {
				selectedSheets.clear();
			}
			notifyDataSetChanged();
		}

		private void setShowFavoriteHeader(boolean showFavoriteHeader) {
			this.showFavoriteHeader = showFavoriteHeader;
			notifyDataSetChanged();
		}

		private void setOnSheetClickListener(OnSheetClickListener listener) {
			this.listener = listener;
		}

		private interface OnSheetClickListener {
			void onSheetClick(@NonNull MideRexInfo sheet);

			void onSelectionChanged();

			void onCreateClick();

			void onFavoriteClick();
		}

		/**
		 * Keeps the caller's list rather than a copy, so the dialog's edits to sheetInfos appear
		 * after a notify call.
		 */
		private SheetAdapter(@NonNull List<MideRexInfo> sheetInfos) {
			this.sheets = sheetInfos;
		}

		@NonNull
		@Override
		public SheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_dialog_sheet_select, parent, false);
			return new SheetViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull SheetViewHolder holder, int position) {
			// dataPos is the sheet index: the position minus one when the header is shown,
			// otherwise the position itself.
			int headerOffset = this.showFavoriteHeader ? 1 : 0;
			int dataPos = position - headerOffset;
			if (headerOffset != 0 && position == 0) {
				ImageLoader.loadResourceBlurred(
						holder.itemView.getContext(), R.drawable.ic_sheet_select_fav_list,
						holder.cover, CommonUtils.dp2px(5.0F));
				holder.title.setText("我收藏的铃声");
				// The count is read on each bind, so notifyItemChanged(0) is enough to refresh it;
				// the list is expected to be non-null here.
				DDList list = ModuleManager.getUserListManager().getListById("favorite_ring_list");
				holder.countText.setVisibility(View.VISIBLE);
				holder.countText.setText(list.size() + "首");
				holder.checkBox.setVisibility(View.GONE);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onFavoriteClick();
						}
					}
				});
			} else if (dataPos == sheets.size()) {
				// A dataPos equal to the sheet count is the row after the last sheet, which is the
				// create row; with no sheets that is dataPos 0.
				holder.cover.setImageResource(R.drawable.ic_dialog_sheet_add);
				holder.title.setText("创建铃单");
				holder.countText.setText("登录后可创建铃单");
				// The login hint shows only when the user is logged out.
				if (ModuleManager.getUserInfoManager().isLoggedIn()) {
					// 已经登录
					holder.countText.setVisibility(View.GONE);
				} else {
					holder.countText.setVisibility(View.VISIBLE);
				}
				holder.checkBox.setVisibility(View.GONE);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onCreateClick();
						}
					}
				});
			} else if (dataPos >= 0 && dataPos < sheets.size()) {
				// Each branch sets its own click listener because holders are recycled across row
				// kinds.
				final MideRexInfo sheet = sheets.get(dataPos);
				holder.bind(sheet, isSelectMode);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In select mode a row tap does nothing, and ticking goes through the
						// checkbox instead.
						if (!isSelectMode && listener != null) {
							listener.onSheetClick(sheet);
						}
					}
				});
				// Restores the tick from selectedSheets, because a recycled holder still shows the
				// state of the row it last bound.
				holder.checkBox.setChecked(selectedSheets.contains(sheet));
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// The contains check stops the same sheet from being added twice when
							// its box is checked again.
							if (!selectedSheets.contains(sheet)) {
								selectedSheets.add(sheet);
							}
						} else {
							selectedSheets.remove(sheet);
						}
						// The owner hears about tick changes only while in select mode.
						if (isSelectMode && listener != null) {
							listener.onSelectionChanged();
						}
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			// One extra row for create, plus one more for the header when shown: 3 sheets give 4
			// rows, or 5 with the header.
			return sheets.size() + (showFavoriteHeader ? 2 : 1);
		}

		@NonNull
		public List<MideRexInfo> getSelectedSheets() {
			return selectedSheets;
		}
	}

	/**
	 * Always shows the favourites header; fromSource is not set and stays null.
	 */
	public MideRexSelectDialog(@NonNull Context context) {
		super(context, R.style.melnodex_dialog_theme);
		this.context = context;
		handler = new DialogHandler(this);
		showFavorite = true;
	}

	public MideRexSelectDialog(@NonNull Context context, boolean showFavorite) {
		this(context, showFavorite, "");
	}

	/**
	 * Stores the settings only; views and the adapter are built later in onCreate.
	 */
	public MideRexSelectDialog(@NonNull Context context, boolean showFavorite, String fromSource) {
		super(context, R.style.melnodex_dialog_theme);
		this.context = context;
		handler = new DialogHandler(this);
		this.fromSource = TextUtils.isEmpty(fromSource) ? "" : fromSource;
		this.showFavorite = showFavorite;
	}

	/**
	 * Adds every ring in ringDataList to the given sheet, tagged with fromSource.
	 */
	private void collectRingToSheet(MideRexInfo selectedSheet) {
		MideRexListUtil.addRingsToSheet(ringDataList, selectedSheet, fromSource);
	}

	/**
	 * With more than three sheets the list is capped at 274dp so that it scrolls; otherwise it
	 * wraps its rows. Example: 4 sheets give 274dp, 3 give wrap_content.
	 */
	private void updateListHeight() {
		if (sheetInfos.size() > 3) {
			ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
			params.height = CommonUtils.dp2px(274.0F);
			recyclerView.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			recyclerView.setLayoutParams(params);
		}
	}

	/**
	 * Runs on the first show; loadMySheets fills sheetInfos before the adapter wraps it, so the
	 * first layout already holds the sheets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate: ");
		setContentView(R.layout.dialog_ring_sheet_select);

		loadingBar = findViewById(R.id.loadingProgress);
		loadingBar.setVisibility(View.GONE);
		findViewById(R.id.createSheetBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateSheetDialog();
			}
		});

		recyclerView = findViewById(R.id.sheetList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		loadMySheets();
		adapter = new SheetAdapter(sheetInfos);
		adapter.setShowFavoriteHeader(showFavorite);
		adapter.setOnSheetClickListener(new SheetAdapter.OnSheetClickListener() {
			@Override
			public void onSheetClick(@NonNull MideRexInfo sheet) {
				// Adds the rings to the tapped sheet, then closes the dialog.
				collectRingToSheet(sheet);

				cancel();
			}

			@Override
			public void onSelectionChanged() {
			}

			@Override
			public void onCreateClick() {
				showCreateSheetDialog();
			}

			@Override
			public void onFavoriteClick() {
				// The favourites row adds nothing itself; the rings go to selectListener, if one
				// is set, and the dialog closes.
				if (selectListener != null) {
					selectListener.onSelected(ringDataList);
				}

				cancel();
			}
		});
		recyclerView.setAdapter(adapter);

		// Registered on each onCreate and unregistered by releaseObservers.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_MY_RING_SHEET_LIST, mySheetObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
	}

	@Override
	public void show() {
		super.show();

		// Called after super.show() because the first show runs onCreate, which is where
		// recyclerView is assigned.
		updateListHeight();
	}

	/**
	 * Unregisters the three observers, releases the create dialog and drops the handler; after
	 * this, SheetCreator callbacks find handler null and are ignored.
	 */
	public void releaseObservers() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_MY_RING_SHEET_LIST, mySheetObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
		if (sheetCreateDialog != null) {
			sheetCreateDialog.release();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	private SheetCreator sheetCreateDialog;

	/**
	 * Logged-out users are sent to UserLoginActivity instead, and the creator is not shown to
	 * them.
	 */
	private void showCreateSheetDialog() {
		if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
			// 未登录
			context.startActivity(new Intent(context, UserLoginActivity.class));
			return;
		}

		// The creator and its listener are built once and reused on later calls.
		if (sheetCreateDialog == null) {
			sheetCreateDialog = new SheetCreator();
			final List<MideRexInfo> sheetSnapshot = new ArrayList<>(this.sheetInfos);
			sheetCreateDialog.setListener(new SheetCreator.SheetCreateListener() {
				@Override
				public void onStart() {
					// Each callback is posted to the handler, so dialog updates run on the looper
					// of the thread that built this dialog, and they are skipped once the handler
					// is released.
					if (handler != null) {
						handler.sendEmptyMessage(DialogHandler.MSG_CREATE_START);
					}
				}

				@Override
				public void onSuccess(@NonNull MideRexInfo sheetInfo) {
					sheetSnapshot.add(0, sheetInfo);
					if (handler != null) {
						Message message = Message.obtain();
						message.what = DialogHandler.MSG_ADD_SHEET;
						message.obj = sheetInfo;
						handler.sendMessage(message);
					}
				}

				@Override
				public void onCancel() {
					if (handler != null) {
						handler.sendEmptyMessage(DialogHandler.MSG_CREATE_CANCEL);
					}
				}

				@Override
				public void onError(String message) {
					if (handler != null) {
						handler.sendEmptyMessage(DialogHandler.MSG_CREATE_FAILED);
					}
				}
			});
		}
		// This dialog is cancelled while the creator shows, and onCreateStarted or
		// onCreateCancelled shows it again. With a non-Activity context nothing is shown.
		if (context instanceof Activity) {
			cancel();

			sheetCreateDialog.show((Activity) context);
		}
	}

	/**
	 * 选中“我收藏的铃声”时的回调
	 */
	public MideRexSelectDialog setOnSelectListener(OnSelectListener listener) {
		selectListener = listener;
		return this;
	}

	/**
	 * Wraps one ring in a one-element list.
	 */
	public Dialog setRingData(@NonNull RingData ringData) {
		List<RingData> ringDataList = new ArrayList<>(1);
		ringDataList.add(ringData);
		return setRingDataList(ringDataList);
	}

	/**
	 * Keeps the given list itself and returns the dialog for chaining.
	 */
	public Dialog setRingDataList(@NonNull List<RingData> ringData) {
		ringDataList = ringData;
		return this;
	}

	/**
	 * Refills sheetInfos in place from the manager's current sheets, keeping the list object the
	 * adapter holds.
	 */
	private void loadMySheets() {
		List<MideRexInfo> sheets = ModuleManager.getMideRexListManager().getMySheets();
		sheetInfos.clear();
		sheetInfos.addAll(sheets);
	}

	/**
	 * Forwards creator events to the dialog, which it holds weakly so that queued messages do not
	 * keep it alive; messages that arrive after the dialog is collected are dropped.
	 */
	private static class DialogHandler extends Handler {
		private static final int MSG_ADD_SHEET = 3;
		private static final int MSG_CREATE_FAILED = 4;
		private static final int MSG_CREATE_START = 5;
		private static final int MSG_CREATE_CANCEL = 6;

		private WeakReference<MideRexSelectDialog> dialogRef;

		private DialogHandler(MideRexSelectDialog dialog) {
			dialogRef = new WeakReference<>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// A message obj that is not a MideRexInfo becomes null, which onCreateSucceeded
			// ignores except for hiding the progress bar.
			if (msg.what == MSG_ADD_SHEET) {
				MideRexSelectDialog selectDialog = dialogRef.get();
				if (selectDialog != null) {
					selectDialog
							.onCreateSucceeded(msg.obj instanceof MideRexInfo ? (MideRexInfo) msg.obj : null);
				}
			} else if (msg.what == MSG_CREATE_FAILED) {
				MideRexSelectDialog selectDialog = dialogRef.get();
				if (selectDialog != null) {
					selectDialog.onCreateFailed();
				}
			} else if (msg.what == MSG_CREATE_START) {
				MideRexSelectDialog selectDialog = dialogRef.get();
				if (selectDialog != null) {
					selectDialog.onCreateStarted();
				}
			} else if (msg.what == MSG_CREATE_CANCEL) {
				MideRexSelectDialog selectDialog = dialogRef.get();
				if (selectDialog != null) {
					selectDialog.onCreateCancelled();
				}
			}
		}
	}

	/**
	 * Shows again the dialog that was cancelled before the creator opened.
	 */
	private void onCreateCancelled() {
		Logger.d(TAG, "onMideRexCreateCancel: ");
		show();
	}

	private void onCreateFailed() {
		hideLoading();
	}

	/**
	 * Puts the new sheet at the top and rebinds every row, since each row after it moves down.
	 */
	private void onCreateSucceeded(@Nullable MideRexInfo sheet) {
		if (sheet != null) {
			sheetInfos.add(0, sheet);
			adapter.notifyDataSetChanged();
		}
		hideLoading();
	}

	/**
	 * Brings the dialog back and shows the progress bar while the sheet is being created.
	 */
	private void onCreateStarted() {
		Logger.d(TAG, "onMideRexCreateStart: ");
		show();
		showLoading();
	}

	private void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingBar.setVisibility(View.GONE);
	}
}
