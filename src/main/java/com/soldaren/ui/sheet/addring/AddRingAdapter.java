/*
 * Backs a RecyclerView list of rings that the user can play and add to a target sheet, plus one
 * trailing footer row that drives paging through a LoadMoreView. Each ring row shows one of three
 * states, taken from two sets: rings in addingRings show progress, rings in addedRings show a done
 * tip, and the rest show the add button. A tap on the add button puts the ring into addingRings
 * and starts the request; the sheet ring list observer later moves it to addedRings on success or
 * drops it on failure. A play status observer keeps playingIndex so that only the playing row
 * shows the pause icon.
 */
package com.soldaren.ui.sheet.addring;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.sheet.MideRexListUtil;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.PlayerListener;
import app.listener.RingListListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class AddRingAdapter extends RecyclerView.Adapter {
	private static final String TAG = "AddRingAdapter";

	private final int TYPE_ITEM = 0;
	private final int TYPE_FOOTER = 1;
	/**
	 * Marker for no playing row; any negative value fails the range checks done before
	 * notifyItemChanged.
	 */
	private final int NO_POSITION = -1;

	/**
	 * May be null, which is treated as an empty list with only the footer row.
	 */
	private DDList ringList;
	private Context context;

	// 已添加的铃声
	private Set<RingData> addedRings;
	// 正在添加的铃声
	private Set<RingData> addingRings;

	/**
	 * Adapter position of the ring now playing from this list, or NO_POSITION; each bound position
	 * is compared with it to pick the play or pause icon.
	 */
	private int playingIndex = NO_POSITION;

	/**
	 * When set, it takes over the add button and the adapter's own adding state is left untouched.
	 */
	private OnRingAddListener ringClickListener;

	// 要添加铃声的目标铃单
	private MideRexInfo sheetInfo;

	AddRingAdapter(Context context, @Nullable DDList ringList, MideRexInfo sheetInfo) {
		this.ringList = ringList;
		this.context = context;
		this.sheetInfo = sheetInfo;
		addedRings = new HashSet<>();
		addingRings = new HashSet<>();
	}

	@Override
	public int getItemCount() {
		// One extra row is counted for the footer: a null or empty list gives 1, and a list of 20
		// gives 21 with the footer at position 20.
		int count = ringList == null ? 0 : ringList.size();
		count++;
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		if (ringList == null) {
			return TYPE_FOOTER;
		}

		// The footer sits at index size, just past the last ring.
		if (position == ringList.size()) {
			return TYPE_FOOTER;
		}

		return TYPE_ITEM;
	}

	/**
	 * Pair with unregisterObservers; while registered, both events update this adapter's rows.
	 */
	void registerObservers() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingObserver);
	}

	void unregisterObservers() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingObserver);
	}

	private ActivityEventListener playStatusObserver = new PlayerListener() {
		@Override
		public void onRangeChanged(String listId, int index, int type) {
			Logger.d(TAG, "onSetPlay: list id = " + listId + " , index = " + index +
					" , status = " + type);
			if (ringList == null) {
				return;
			}

			// Kept so that the row that was playing can be redrawn with the play icon.
			int oldPlayingIndex = playingIndex;

			// 当前播放的铃声列表
			if (!TextUtils.isEmpty(listId) && listId.equals(ringList.getListId())) {
				// 状态 3 表示停止播放
				if (type == 3) {
					playingIndex = NO_POSITION;
				} else {
					playingIndex = index;
				}
			} else {
				playingIndex = NO_POSITION;
			}

			// Both the old and the new row are redrawn, each range checked because the index comes
			// from the player and may not fit this list. Example: moving from 2 to 5 redraws rows
			// 2 and 5, and stopping from 2 redraws only row 2.
			if (oldPlayingIndex >= 0 && oldPlayingIndex < ringList.size()) {
				notifyItemChanged(oldPlayingIndex);
			}

			if (playingIndex >= 0 && playingIndex < ringList.size()) {
				notifyItemChanged(playingIndex);
			}
		}

		@Override
		public void onPlayModeChanged(PlayerService.PlayMode mode) {
		}

		@Override
		public void onNoticeShown(String listId, int position) {

		}

		@Override
		public void onNoticeHidden(String listId, int position) {

		}
	};

	/**
	 * Handles the result of an add. The event's sheet is not compared with sheetInfo, and incoming
	 * rings are matched to rows by rid alone.
	 */
	private ActivityEventListener sheetRingObserver = new RingListListener() {
		@Override
		public void onRingListRefreshed(@NonNull List<RingData> ringList, @NonNull MideRexInfo sheetInfo) {
		}

		@Override
		public void onRingListLoaded(boolean success, @NonNull List<RingData> ringList, @NonNull MideRexInfo sheetInfo) {
			if (AddRingAdapter.this.ringList == null) {
				return;
			}
			if (success) {
				Iterator<RingData> insideRings = ringList.iterator();
				while (insideRings.hasNext()) {
					RingData insideRing = insideRings.next();

					// Linear scan for each incoming ring that stops at the first row with the same
					// rid. Only a ring still in addingRings changes state and is redrawn, so
					// repeated events change nothing.
					for (int i = 0; i < AddRingAdapter.this.ringList.size(); i++) {
						RingData data = (RingData) AddRingAdapter.this.ringList.get(i);
						if (!TextUtils.isEmpty(data.rid) && data.rid.equals(insideRing.rid)) {
							// 从正在添加列表中删除
							if (addingRings.remove(data)) {
								// 添加到已添加列表中
								addedRings.add(data);

								// 通知列表更新
								notifyItemChanged(i);
							}
							break;
						} // if

					} // for

				} // while

			} else { // failed
				// On failure the ring only leaves addingRings, so the row falls back to the add
				// button.
				Iterator<RingData> insideRings = ringList.iterator();
				while (insideRings.hasNext()) {
					RingData insideRing = insideRings.next();

					for (int i = 0; i < AddRingAdapter.this.ringList.size(); i++) {
						RingData data = (RingData) AddRingAdapter.this.ringList.get(i);
						if (!TextUtils.isEmpty(data.rid) && data.rid.equals(insideRing.rid)) {
							// 从正在添加列表中删除
							if (addingRings.remove(data)) {
								// 通知列表更新
								notifyItemChanged(i);
							}
							break;
						} // if

					} // for

				} // while

			} // else
		}
	};

	private LoadMoreView loadMoreHelper;

	/**
	 * Must be set before the adapter creates or binds its footer, since both paths call it without
	 * a null check.
	 */
	void setLoadMoreHelper(@NonNull LoadMoreView loadMoreHelper) {
		this.loadMoreHelper = loadMoreHelper;
	}

	void setRingClickListener(OnRingAddListener ringClickListener) {
		this.ringClickListener = ringClickListener;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		// Binding the footer means the list end is on screen, so the next page is requested; a
		// null or empty list skips this.
		if (holder instanceof FooterViewHolder) {
			if (ringList != null && ringList.size() != 0) {
				if (loadMoreHelper.canLoadMore()) {
					loadMoreHelper.loadMore();
				}
			}
		} else if (holder instanceof RingViewHolder) {
			if (ringList == null) {
				return;
			}

			if (position >= 0 && position < ringList.size()) {
				final RingData data = (RingData) ringList.get(position);
				RingViewHolder ringHolder = (RingViewHolder) holder;
				ringHolder.bindRing(data);
				// Tapping the playing row pauses; tapping any other row plays the whole list from
				// this position, which is captured at bind time.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
						if (service != null) {
							if (position == playingIndex) {
								service.pause();
							} else {
								service.playFromList(ringList, position);
							}
						}
					}
				});
				ringHolder.addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ringClickListener != null) {
							// 若 ring click listener 不为空，则自己实现添加逻辑，否则
							// 使用 adapter 的默认添加逻辑
							ringClickListener.onAddClick(data);
						} else {
							// Up to four adds may be pending: with three in flight the check
							// passes and a fourth is added, while a fifth is refused with a toast.
							if (addingRings.size() > 3) {
								ToastUtils.show("铃声添加中，请稍后再试");
								return;
							}
							// 状态变化: 正常 -> 正在添加

							addingRings.add(data);
							// Redrawn first so that the row shows progress before the request
							// starts.
							notifyItemChanged(position);

							// 开始添加铃声
							List<RingData> rings = new ArrayList<>(1);
							rings.add(data);

							PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
							// In video mode the request also carries the player's current rid and
							// playback position.
							if (playerService != null && playerService.isVideoMode()) {
								int rid = playerService.getCurrentRid();
								int pos = playerService.getCurrentPosition();
								MideRexListUtil.postAddRingsToSheet(rings, sheetInfo, ringList == null ? "" : ringList.getListId(),
										false, "" + rid, pos);
							} else {
								MideRexListUtil.addRingsToSheet(rings, sheetInfo, ringList == null ? "" : ringList.getListId());
							}

						}
					}
				});

				// addingRings is checked first, so a ring found in both sets shows progress.
				if (addingRings.contains(data)) {
					ringHolder.addButton.setVisibility(View.GONE);
					ringHolder.addingTip.setVisibility(View.VISIBLE);
					ringHolder.addedTip.setVisibility(View.GONE);
				} else if (addedRings.contains(data)) {
					ringHolder.addButton.setVisibility(View.GONE);
					ringHolder.addingTip.setVisibility(View.GONE);
					ringHolder.addedTip.setVisibility(View.VISIBLE);
				} else {
					ringHolder.addButton.setVisibility(View.VISIBLE);
					ringHolder.addingTip.setVisibility(View.GONE);
					ringHolder.addedTip.setVisibility(View.GONE);
				}

				// update play tag
				ringHolder.playTag.setImageResource(
						position == playingIndex ? R.drawable.ic_add_ring_pause : R.drawable.ic_add_ring_play);
			}


		}
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The footer view comes from loadMoreHelper and is given full width here.
		if (viewType == TYPE_FOOTER) {
			final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT);
			final View view = loadMoreHelper.getFooterView();
			view.setLayoutParams(params);
			return new FooterViewHolder(view);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.item_add_ring_list, parent, false);
		return new RingViewHolder(view);
	}

	/**
	 * Replacing the list resets the playing mark and both state sets, because they refer to rows
	 * of the old list; then all rows are redrawn.
	 */
	void setRingList(DDList ringList) {
		playingIndex = NO_POSITION;
		// 清除已添加和正在添加铃声的信息
		addingRings.clear();
		addedRings.clear();

		this.ringList = ringList;
		notifyDataSetChanged();
	}

	private static class RingViewHolder extends RecyclerView.ViewHolder {
		private TextView playCount;
		private ImageView playTag;
		private ImageView addButton;
		private TextView addedTip;
		private ProgressBar addingTip;
		private TextView ringTitle;
		private TextView userName;
		private TextView ringDuration;
		private TextView videoSign;

		/**
		 * Above 100000000 it gives one decimal with the 亿 suffix (123456789 becomes "1.2亿"). Above
		 * 10000 it truncates to whole 万 (25999 becomes "2万"). Below 100 it gives fixed text. From
		 * 100 to 10000 inclusive it prints the number as is.
		 */
		private String formatPlayCount(int playCount) {
			String count = "";
			if (playCount > 100000000) {
				count = String.format("%.1f", playCount / 100000000.0) + "亿";
			} else if (playCount > 10000) {
				count = playCount / 10000 + "";
				count += "万";
			} else if (playCount < 100) {
				count = "少于100";
			} else {
				count = playCount + "";
			}

			return count;
		}

		private void bindRing(@NonNull RingData ringData) {
			ringTitle.setText(ringData.name);
			userName.setText(ringData.artist);
			String durationStr;
			// Over 60 seconds the duration is split into minutes and seconds, so 125 becomes
			// "2分5秒", while exactly 60 stays "60秒".
			if (ringData.duration > 60) {
				durationStr = (ringData.duration / 60) + "分" + (ringData.duration % 60) + "秒";
			} else {
				durationStr = ringData.duration + "秒";
			}
			ringDuration.setText(durationStr);
			playCount.setText(formatPlayCount(ringData.playcnt));
			// The video sign shows only when the ring has a video thumbnail URL.
			if (StringUtils.isEmpty(ringData.getVideoThumblUrl())) {
				videoSign.setVisibility(View.GONE);
			} else {
				videoSign.setVisibility(View.VISIBLE);
			}
		}

		private RingViewHolder(@NonNull View itemView) {
			super(itemView);
			playCount = (TextView) itemView.findViewById(R.id.playCount);
			playTag = (ImageView) itemView.findViewById(R.id.tagPlay);
			addButton = (ImageView) itemView.findViewById(R.id.addButton);
			ringTitle = (TextView) itemView.findViewById(R.id.ringTitle);
			userName = (TextView) itemView.findViewById(R.id.userName);
			ringDuration = (TextView) itemView.findViewById(R.id.ringDuration);
			addedTip = (TextView) itemView.findViewById(R.id.addedTip);
			addingTip = (ProgressBar) itemView.findViewById(R.id.addingTip);
			videoSign = (TextView) itemView.findViewById(R.id.videoSign);
		}
	}

	private static class FooterViewHolder extends RecyclerView.ViewHolder {
		private FooterViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}

	// interface to intercept ringData click event
	public interface OnRingAddListener {
		/**
		 * Called with the clicked ring in place of the adapter's built-in add logic.
		 */
		void onAddClick(RingData ringData);
	}
}
