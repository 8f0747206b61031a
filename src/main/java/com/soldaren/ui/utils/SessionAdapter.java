package com.soldaren.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.SessionData;
import com.soldaren.ringdyd.R;

/**
 * 私信会话列表：对方的名字，有未读私信时显示红点。
 */
public class SessionAdapter extends RingListAdapter {
	private final Context context;
	private DDList sessions;

	public SessionAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return sessions != null ? sessions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return sessions != null ? sessions.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_session, parent, false);
		}
		SessionData session = (SessionData) getItem(position);
		TextView name = convertView.findViewById(R.id.session_name);
		View unread = convertView.findViewById(R.id.session_unread);
		if (session != null && session.getInfo() != null) {
			name.setText(session.getInfo().name);
			unread.setVisibility(session.getInfo().hasletters == 1 ? View.VISIBLE : View.GONE);
		} else {
			name.setText("");
			unread.setVisibility(View.GONE);
		}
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
		sessions = list;
	}

	@Override
	public void setLoading(boolean loading) {
	}
}
