/*
 * Shows a user's ringtone sheets in one RecyclerView with up to three sections: self-created
 * sheets, "listen together" sheets (those with a non-empty room id) and favorites. loadData starts
 * a request through MideRexListUtil. Its callback posts a message to UiHandler, which hands the
 * result to onSheetListLoaded or onSheetListFailed. The three ArrayLists are passed by reference
 * to SheetAdapter, so the fragment mutates them and then calls notifyDataSetChanged. On the user's
 * own page, sheetObserver keeps the lists in step with sheet events; it is registered in initViews
 * and unregistered in onDestroyView. isSelf and uiHandler are set in getLayoutId, so the adapter
 * and the request depend on that having run first.
 */
package com.soldaren.ui.mine;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.chat.v2.RingChatV2Activity;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.ui.sheet.SheetListManagerActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.SheetLauncher;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.listener.SheetListener;
import app.module.ModuleManager;
import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用户的铃声单fragment
 */
public class UserMideRexFragment extends BaseFragment {
	/**
	 * Bundle key under which newInstance stores the profile user id that getLayoutId reads back.
	 */
	private static final String TUID_KEY = "tuid";

	/**
	 * These lists are shared with SheetAdapter. Sheets without a room id go to mineSheets or
	 * favoriteSheets by source, and those with one go to chatSheets.
	 */
	private ArrayList<MideRexInfo> mineSheets = new ArrayList<>();
	private ArrayList<MideRexInfo> favoriteSheets = new ArrayList<>();
	private ArrayList<MideRexInfo> chatSheets = new ArrayList<>();

	private SheetAdapter sheetAdapter;
	private LoadingView loadingView;
	private String userId;
	/**
	 * True only when userId is non-empty, a user is logged in and userId equals that user's uid.
	 * It gates observer updates and the edit buttons.
	 */
	private boolean isSelf;
	private UiHandler uiHandler;

	/**
	 * Applies sheet events to the shared lists. Each callback returns early unless this is the
	 * user's own page.
	 */
	private ActivityEventListener sheetObserver = new SheetListener() {
		@Override
		public void onSheetsLoaded(String type, List<MideRexInfo> sheetList) {
			if (!isSelf) {
				return;
			}
			if (sheetList != null && !sheetList.isEmpty()) {
				// Created chat sheets are inserted at the front of chatSheets, while favorite chat
				// sheets are appended. This keeps the same created-then-favorite order that
				// updateMineSheets and updateFavoriteSheets build.
				if ("mine".equals(type)) {
					for (MideRexInfo sheet : sheetList) {
						if (TextUtils.isEmpty(sheet.getRoomId())) {
							mineSheets.add(sheet);
						} else {
							chatSheets.add(0, sheet);
						}
					}
				} else if ("favorite".equals(type)) {
					for (MideRexInfo sheet : sheetList) {
						if (TextUtils.isEmpty(sheet.getRoomId())) {
							favoriteSheets.add(sheet);
						} else {
							chatSheets.add(sheet);
						}
					}
				}
				// The adapter is refreshed only when the incoming list had items.
				sheetAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSheetsAppended(String type, @NonNull List<MideRexInfo> sheetList) {

		}

		@Override
		public void onSheetsRefreshed(String type, List<MideRexInfo> sheetList) {
			if (!isSelf) {
				return;
			}
			if (sheetList != null && !sheetList.isEmpty()) {
				// Any type other than "mine" is treated as the favorite list.
				ArrayList<MideRexInfo> infoList = "mine".equals(type) ? mineSheets : favoriteSheets;
				Iterator<MideRexInfo> iterator;
				// For each sheet in the event, the first entry with the same sheet id is removed
				// from the section its room id selects. For example, an event with ids 5 and 7
				// against mineSheets [5, 6, 7] leaves [6]. The break removes at most one match per
				// sheet.
				for (MideRexInfo sheet : sheetList) {
					if (TextUtils.isEmpty(sheet.getRoomId())) {
						iterator = infoList.iterator();
					} else {
						iterator = chatSheets.iterator();
					}
					while (iterator.hasNext()) {
						MideRexInfo info = iterator.next();
						if (sheet.getSheetId() == info.getSheetId()) {
							iterator.remove();
							break;
						}
					}
				}
				Logger.d(TAG, "onSheetListRemove: " + mineSheets.size());
				sheetAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSheetLoaded(String type, MideRexInfo sheet) {
			// Only "mine" updates are applied. Fields are copied into the existing object so the
			// adapter keeps the same instance.
			if (isSelf && sheet != null) {
				if ("mine".equals(type)) {
					for (int i = 0; i < mineSheets.size(); i++) {
						MideRexInfo info = mineSheets.get(i);
						if (info.getSheetId() == sheet.getSheetId()) {
							sheet.copyTo(info);
							sheetAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	};

	/**
	 * Stores userId in the arguments so it survives fragment recreation and is read in
	 * getLayoutId.
	 */
	public static BaseFragment newInstance(@NonNull String userId) {
		UserMideRexFragment fragment = new UserMideRexFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TUID_KEY, userId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			userId = arguments.getString(TUID_KEY);
			isSelf = !TextUtils.isEmpty(userId) && ModuleManager.getUserInfoManager().isLoggedIn() &&
							userId.equals(ModuleManager.getUserInfoManager().getUid());
		}
		// Requests that finish after onDestroyView find this null and post nothing.
		uiHandler = new UiHandler(this);
		return R.layout.fragment_user_ring_sheet;
	}

	@Override
	protected void initViews() {
		loadingView = (LoadingView) findView(R.id.loadingView);

		RecyclerView sheetList = (RecyclerView) findView(R.id.sheetList);
		sheetList.setLayoutManager(new LinearLayoutManager(getContext()));

		// editable is isSelf, so edit buttons appear only on the user's own page.
		sheetAdapter = new SheetAdapter(mineSheets, favoriteSheets, chatSheets, isSelf);
		sheetAdapter.setListener(new SheetAdapter.OnSheetActionListener() {
			@Override
			public void onSheetClick(String type, @NonNull MideRexInfo info) {
				Context context = getContext();
				if (context != null) {
					// Plain sheets open the sheet page and log a click tagged with this profile's
					// tuid. Room sheets open the chat screen instead.
					if (TextUtils.isEmpty(info.getRoomId())) {
						SheetLauncher.openSheet(context, "mainpage", info);
						String extra = "&tuid=" + userId;
						UserActionLog.logClickSheet(info.getSheetId(), "mainpage", extra);
					} else {
						RingChatV2Activity.start(context, info);
					}
				}
			}

			@Override
			public void onEditClick(String type) {
				ArrayList<MideRexInfo> sheetList;
				// Chat headers pass an empty type, which falls through to chatSheets.
				if ("mine".equals(type)) {
					sheetList = mineSheets;
				} else if ("favorite".equals(type)) {
					sheetList = favoriteSheets;
				} else {
					sheetList = chatSheets;
				}
				// Nothing to manage, so the edit screen is not opened.
				if (sheetList.isEmpty()) {
					return;
				}
				Context context = getContext();
				if (context != null) {
					SheetListManagerActivity.start(context, type, sheetList);
				}
			}
		});

		sheetList.setAdapter(sheetAdapter);

		// Registered even when not isSelf; the callbacks themselves then ignore events.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);
	}

	@Override
	protected void loadData() {
		// Shown while loading; updateEmptyState later hides it or switches it to the empty
		// display.
		loadingView.setVisibility(View.VISIBLE);
		requestSheetList();
	}

	@Override
	public void onDestroyView() {
		// Unregistering and clearing queued messages stops late results from touching views that
		// no longer exist.
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		super.onDestroyView();
	}

	/**
	 * A null result skips the list update but still refreshes the empty state.
	 */
	private void onSheetListLoaded(@Nullable SheetListContent listContent) {
		if (listContent != null) {
			List<MideRexInfo> createList = listContent.getCreateList();
			List<MideRexInfo> favoriteList = listContent.getFavoriteList();
			if (favoriteList != null) {
				updateFavoriteSheets(favoriteList);
			}
			if (createList != null) {
				updateMineSheets(createList);
			}
			sheetAdapter.notifyDataSetChanged();
		}
		updateEmptyState();
	}

	/**
	 * Replaces mineSheets and prepends this list's chat sheets in order. For example, [A, B(room),
	 * C(room)] gives mineSheets [A] and chatSheets [B, C, …existing].
	 */
	private void updateMineSheets(@NonNull List<MideRexInfo> allMineSheets) {
		mineSheets.clear();
		List<MideRexInfo> mineChatSheets = new ArrayList<>();
		for (MideRexInfo mine : allMineSheets) {
			if (TextUtils.isEmpty(mine.getRoomId())) {
				mineSheets.add(mine);
			} else {
				mineChatSheets.add(mine);
			}
		}
		// chatSheets is not cleared here, only extended at the front.
		chatSheets.addAll(0, mineChatSheets);
	}

	/**
	 * Replaces favoriteSheets and appends this list's chat sheets to the end of chatSheets.
	 */
	private void updateFavoriteSheets(@NonNull List<MideRexInfo> allFavoriteSheets) {
		favoriteSheets.clear();
		List<MideRexInfo> favoriteChatSheets = new ArrayList<>();
		for (MideRexInfo favorite : allFavoriteSheets) {
			if (TextUtils.isEmpty(favorite.getRoomId())) {
				favoriteSheets.add(favorite);
			} else {
				favoriteChatSheets.add(favorite);
			}
		}
		chatSheets.addAll(favoriteChatSheets);
	}

	private void onSheetListFailed() {
		updateEmptyState();
		sheetAdapter.notifyDataSetChanged();
		ToastUtils.show("铃单列表获取失败");
	}

	/**
	 * The loading view doubles as the empty-state display, shown only when all three sections are
	 * empty.
	 */
	private void updateEmptyState() {
		if (favoriteSheets.isEmpty() && mineSheets.isEmpty() && chatSheets.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showEmpty();
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	private void requestSheetList() {
		// The callback's thread is not assumed. Results are routed through uiHandler so list and
		// view changes run on the handler's thread.
		MideRexListUtil.loadSheetList(userId, false, false, new MideRexListUtil.SheetListCallback() {
			@Override
			public void onListLoaded(@NonNull SheetListContent listContent) {
				if (uiHandler != null) {
					Message message = Message.obtain();
					message.what = UiHandler.MSG_LOAD_SUCCESS;
					message.obj = listContent;
					uiHandler.sendMessage(message);
				}
			}

			@Override
			public void onError(String errorMsg) {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(UiHandler.MSG_LOAD_FAIL);
				}
			}
		});
	}

	/**
	 * Static and holding a WeakReference, so queued messages do not keep a destroyed fragment
	 * alive.
	 */
	private static class UiHandler extends Handler {
		private static final int MSG_LOAD_SUCCESS = 1;
		private static final int MSG_LOAD_FAIL = 2;

		private WeakReference<UserMideRexFragment> fragmentRef;

		private UiHandler(UserMideRexFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			UserMideRexFragment fragment = fragmentRef.get();
			// The fragment has been collected, so the message is dropped.
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
				case MSG_LOAD_FAIL:
					fragment.onSheetListFailed();
					break;
				case MSG_LOAD_SUCCESS:
					// The instanceof check also rejects a null obj.
					if (msg.obj instanceof SheetListContent) {
						fragment.onSheetListLoaded((SheetListContent) msg.obj);
					}
					break;
			}
		}
	}

	/**
	 * Flattens the three lists into positions: mine header and items, then chat header and items,
	 * then favorite header and items. An empty section takes no rows.
	 */
	private static class SheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final int itemViewType = 0;
		private final int titleViewType = 1;

		private List<MideRexInfo> mineSheets;
		private List<MideRexInfo> favoriteSheets;
		private List<MideRexInfo> chatSheets;
		private boolean editable;

		private OnSheetActionListener listener;

		private interface OnSheetActionListener {
			void onSheetClick(String type, @NonNull MideRexInfo info);

			void onEditClick(String type);
		}

		private SheetAdapter(@NonNull List<MideRexInfo> mineSheets,
		                     @NonNull List<MideRexInfo> favoriteSheets,
		                     @NonNull List<MideRexInfo> chatSheets,
		                     boolean editable) {
			this.mineSheets = mineSheets;
			this.favoriteSheets = favoriteSheets;
			this.editable = editable;
			this.chatSheets = chatSheets;
		}

		private void setListener(OnSheetActionListener listener) {
			this.listener = listener;
		}

		@Override
		public int getItemCount() {
			// For example, with mine 2, chat 0 and favorite 3, the count is 3 + 0 + 4 = 7.
			int count = 0;

			// 自建铃单头部 + 自建铃单
			count += mineSheets.isEmpty() ? 0 : 1 + mineSheets.size();

			// 一起听头部 + 一起听铃单
			count += chatSheets.isEmpty() ? 0 : 1 + chatSheets.size();

			// 收藏铃单头部 + 收藏铃单
			count += favoriteSheets.isEmpty() ? 0 : 1 + favoriteSheets.size();

			return count;
		}

		@Override
		public int getItemViewType(int position) {
			int mineHeader = getMineHeaderPosition();
			int chatHeader = getChatHeaderPosition();
			int favoriteHeader = getFavoriteHeaderPosition();

			// The chat and favorite header positions are computed even for empty sections and can
			// then coincide with an item row. The isEmpty guards prevent such a row from being
			// typed as a title. For example, with mine 2 and chat 0, chatHeader is 2, which is the
			// second mine item.
			if (position == mineHeader ||
							(position == chatHeader && !chatSheets.isEmpty()) ||
							(position == favoriteHeader && !favoriteSheets.isEmpty())) {
				return titleViewType;
			}
			return itemViewType;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			if (viewType == titleViewType) {
				View itemView = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.item_user_sheet_title,parent,false);
				return new TitleViewHolder(itemView);
			}
			View itemView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.item_user_sheet,parent,false);
			return new SheetViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof SheetViewHolder) {
				// 各样式铃单头部的位置
				final int mineHeader = getMineHeaderPosition();
				final int chatHeader = getChatHeaderPosition();
				final int favoriteHeader = getFavoriteHeaderPosition();
				// Chat items keep the empty type; onSheetClick decides by room id, not type.
				String type = "";
				MideRexInfo info = null;
				// An item's index is its offset past its section header. For example, with mine 2
				// and favorite 3, favoriteHeader is 3, so position 5 maps to favoriteSheets index
				// 1.
				if (mineHeader >= 0 && position > mineHeader && position <= mineSheets.size() + mineHeader) {
					info = mineSheets.get(position - mineHeader - 1);
					type = "mine";
				} else if (!chatSheets.isEmpty() && chatHeader >= 0 && position > chatHeader && position <= chatSheets.size() + chatHeader) {
					info = chatSheets.get(position - chatHeader - 1);
				} else if (!favoriteSheets.isEmpty() && favoriteHeader >= 0 && position > favoriteHeader && position <= favoriteSheets.size() + favoriteHeader) {
					info = favoriteSheets.get(position - favoriteHeader - 1);
					type = "favorite";
				}

				if (info != null) {
					((SheetViewHolder) holder).bind(info);
					final String curType = type;
					final MideRexInfo curInfo = info;
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onSheetClick(curType, curInfo);
							}
						}
					});
				}
			} else if (holder instanceof TitleViewHolder) {
				// Titles are matched against the mine, favorite and chat header positions in turn.
				// The count label shows the size of the matched section.
				int curHeaderPosition = getMineHeaderPosition();
				int num = 0;
				String title = "";
				String curType = "";
				if (position == curHeaderPosition) {
					title = "自建铃单";
					num = mineSheets.size();
					curType = "mine";
				} else if (position == getFavoriteHeaderPosition()) {
					title = "收藏铃单";
					num = favoriteSheets.size();
					curType = "favorite";
				} else if (position == getChatHeaderPosition()) {
					title = "一起听";
					num = chatSheets.size();
				}
				((TitleViewHolder) holder).titleView.setText(title);
				((TitleViewHolder) holder).countView.setText("(" + num + "个)");
				((TitleViewHolder) holder).editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
				// For a chat header, editType is empty, which onEditClick maps to chatSheets.
				final String editType = curType;
				((TitleViewHolder) holder).editButton.setOnClickListener(
								editable ? v -> onEditClick(editType, v) : null);
			}
		}

		/**
		 * Returns -1 when mine is empty, so the later offsets still start at position 0.
		 */
		private int getMineHeaderPosition() {
			return mineSheets.isEmpty() ? -1 : 0;
		}

		/**
		 * Returns the mine header plus the mine items, plus one if chat is non-empty. For example,
		 * mine 2 and chat 1 give 0 + 2 + 1 = 3. The result is a real header only when chatSheets
		 * is non-empty.
		 */
		private int getChatHeaderPosition() {
			int offset = getMineHeaderPosition();
			offset += mineSheets.size();
			offset += chatSheets.isEmpty() ? 0 : 1;
			return offset;
		}

		/**
		 * Builds on the chat position. For example, mine 0, chat 2 and favorite 1 give chatHeader
		 * 0 and favoriteHeader 0 + 2 + 1 = 3.
		 */
		private int getFavoriteHeaderPosition() {
			int offset = getChatHeaderPosition();
			offset += chatSheets.size();
			offset += favoriteSheets.isEmpty()? 0 : 1;
			return offset;
		}

		private void onEditClick(String type, View view) {
			if (listener != null) {
				listener.onEditClick(type);
			}
		}

		private static class SheetViewHolder extends RecyclerView.ViewHolder {
			private ImageView coverImage;
			private ImageView privateTag;
			private TextView titleView;
			private TextView countView;

			private SheetViewHolder(@NonNull View itemView) {
				super(itemView);
				coverImage = itemView.findViewById(R.id.sheetCover);
				privateTag = itemView.findViewById(R.id.privateTag);
				titleView = itemView.findViewById(R.id.sheetTitle);
				countView = itemView.findViewById(R.id.ringCount);
			}

			/**
			 * The cover is loaded blurred with a 5dp radius. A default drawable is used when the
			 * URL is empty. The private tag shows only for private sheets.
			 */
			private void bind(MideRexInfo info) {
				countView.setVisibility(View.VISIBLE);
				titleView.setText(info.getSheetTitle());
				String cover = info.getCoverImg();
				if (!TextUtils.isEmpty(cover)) {
					int radius = CommonUtils.dp2px(5.0F);
					ImageLoader.loadUrlBlurred(itemView.getContext(), cover, coverImage, radius);
				} else {
					ImageLoader.loadResourceBlurred(itemView.getContext(), R.drawable.ic_ring_sheet_cover_default, coverImage, CommonUtils.dp2px(5.0F));
				}
				countView.setText(info.getRingCount() + "首");
				privateTag.setVisibility(info.isPrivate() ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Holds a section header's title, count label and edit button; onBindViewHolder fills it.
		 */
		private static class TitleViewHolder extends RecyclerView.ViewHolder {
			private TextView titleView;
			private ImageView editButton;
			private TextView countView;

			private TitleViewHolder(@NonNull View itemView) {
				super(itemView);
				titleView = itemView.findViewById(R.id.title);
				countView = itemView.findViewById(R.id.sheetNum);
				editButton = itemView.findViewById(R.id.editSheetBtn);
			}
		}
	}
}
