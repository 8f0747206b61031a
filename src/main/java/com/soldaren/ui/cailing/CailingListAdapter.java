package com.soldaren.ui.cailing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.RingListAdapter;

/**
 * 运营商彩铃列表(我的彩铃)的适配器：序号、铃声名和歌手。
 */
public class CailingListAdapter extends RingListAdapter {
	private final Context context;
	private DDList ringList;

	public CailingListAdapter(Context context) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_cailing, parent, false);
			holder = new ViewHolder();
			holder.serial = convertView.findViewById(R.id.cailing_sn);
			holder.name = convertView.findViewById(R.id.cailing_name);
			holder.artist = convertView.findViewById(R.id.cailing_artist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RingData ring = (RingData) getItem(position);
		holder.serial.setText(String.valueOf(position + 1));
		holder.name.setText(ring != null ? ring.name : "");
		holder.artist.setText(ring != null ? ring.artist : "");
		return convertView;
	}

	@Override
	public void register() {
	}

	@Override
	public void unregister() {
	}

	@Override
	public void setData(DDList list) {
		ringList = list;
	}

	@Override
	public void setLoading(boolean loading) {
	}

	private static class ViewHolder {
		TextView serial;
		TextView name;
		TextView artist;
	}
}
