package com.soldaren.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MessageData;
import com.soldaren.ringdyd.R;

/**
 * 关注动态(小秘书)列表：铃声动态显示铃声和歌手，评论动态显示评论人和评论内容（name 是评论人，回复时 CommentActivity 也这样读）。
 */
public class ConcernFeedsAdapter extends RingListAdapter {
	private final Context context;
	private DDList feeds;

	public ConcernFeedsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return feeds != null ? feeds.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return feeds != null ? feeds.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_concern_feed, parent, false);
		}
		TextView title = convertView.findViewById(R.id.feed_title);
		TextView content = convertView.findViewById(R.id.feed_content);
		TextView date = convertView.findViewById(R.id.feed_date);

		MessageData data = (MessageData) getItem(position);
		if (data == null) {
			title.setText("");
			content.setText("");
			date.setText("");
			return convertView;
		}
		if ("comment".equals(data.feedtype)) {
			title.setText(data.name);
			content.setText(data.comment);
		} else {
			title.setText(data.name);
			content.setText(data.artist);
		}
		content.setVisibility(TextUtils.isEmpty(content.getText()) ? View.GONE : View.VISIBLE);
		date.setText(data.date);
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
		feeds = list;
	}

	@Override
	public void setLoading(boolean loading) {
	}
}
