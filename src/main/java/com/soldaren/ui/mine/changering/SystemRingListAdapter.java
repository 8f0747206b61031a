package com.soldaren.ui.mine.changering;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.ui.utils.ViewUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.SystemRingtoneUtils;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.PlayerListener;

/**
 * 系统铃声列表（RingList sys_ringtone / sys_notify / sys_alarm）。正在播放的铃声显示为绿色，
 * 每行的"设置"按钮打开设置铃声对话框。
 */
public class SystemRingListAdapter extends RingListAdapter {
	private final Context context;
	private DDList ringList;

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

	public SystemRingListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ringList != null ? ringList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ringList != null ? ringList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isPlaying(int position) {
		PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
		return service != null && ringList != null && ringList.getListId().equals(service.getPlayingListId())
				&& service.getCurrentIndex() == position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listitem_system_ring, parent, false);
		}
		final RingData ring = (RingData) getItem(position);
		TextView name = (TextView) ViewUtils.findViewCached(view, R.id.item_song_name);
		TextView duration = (TextView) ViewUtils.findViewCached(view, R.id.item_duration);
		name.setText(ring.name);
		name.setTextColor(ContextCompat.getColor(context, isPlaying(position) ? R.color.text_green : R.color.text_black));
		duration.setText(String.format("%02d:%02d", ring.duration / 60, ring.duration % 60));
		ViewUtils.findViewCached(view, R.id.btn_set_ring).setOnClickListener(
				v -> SystemRingtoneUtils.setAsRingtone(context, ring, ringList.getListId()));
		return view;
	}

	@Override
	public void register() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playObserver);
	}

	@Override
	public void unregister() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playObserver);
	}

	@Override
	public void setData(DDList list) {
		ringList = list;
		notifyDataSetChanged();
	}

	@Override
	public void setLoading(boolean loading) {
	}
}
