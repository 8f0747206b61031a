package com.soldaren.ui.mine;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ViewUtils;
import com.soldaren.util.PlayerServiceManager;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.PlayerListener;
import app.module.ModuleManager;

/**
 * 我收藏的铃声（"favorite_ring_list"）的列表，正在播放的铃声显示为绿色。
 * editPosition 是展开了操作的那一行，-1 表示没有。
 */
public class FavoriteRingAdapter extends BaseAdapter {
	private final Context context;
	private int editPosition = -1;

	private PlayerListener playObserver = new PlayerListener() {
		@Override
		public void onRangeChanged(String listId, int index, int state) {
		}

		@Override
		public void onPlayModeChanged(PlayerService.PlayMode mode) {
		}

		@Override
		public void onNoticeShown(String listId, int index) {
			notifyDataSetChanged();
		}

		@Override
		public void onNoticeHidden(String listId, int index) {
			notifyDataSetChanged();
		}
	};

	public FavoriteRingAdapter(Context context) {
		this.context = context;
	}

	private DDList getList() {
		return ModuleManager.getUserListManager().getListById("favorite_ring_list");
	}

	public void register() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playObserver);
	}

	public void unregister() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playObserver);
	}

	public void setEditPosition(int position) {
		if (editPosition != position) {
			editPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		DDList list = getList();
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isPlaying(int position) {
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		DDList list = getList();
		return service != null && list != null && list.getListId().equals(service.getPlayingListId())
				&& service.getCurrentIndex() == position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listitem_favorite_ring, parent, false);
		}
		RingData data = (RingData) getItem(position);
		TextView name = (TextView) ViewUtils.findViewCached(view, R.id.item_song_name);
		TextView artist = (TextView) ViewUtils.findViewCached(view, R.id.item_artist);
		TextView duration = (TextView) ViewUtils.findViewCached(view, R.id.item_duration);
		name.setText(data.name);
		artist.setText(data.artist);
		duration.setText(String.format("%02d:%02d", data.duration / 60, data.duration % 60));
		duration.setVisibility(data.duration == 0 ? View.INVISIBLE : View.VISIBLE);
		name.setTextColor(ContextCompat.getColor(context, isPlaying(position) ? R.color.text_green : R.color.text_black));
		view.setBackgroundResource(position == editPosition ? R.color.ring_list_ring_container_selected : R.color.transparent);
		return view;
	}
}
