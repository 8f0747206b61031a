/*
 * Shows a user's collected items as list rows. setData supplies a CollectList, and getCount,
 * getItem and getView read from it. Before any data is set, the list reports zero rows. getView
 * inflates a row once, caches its child views in a CollectItemHolder stored as the view tag, and
 * fills them from the CollectData at that position. The favourite count is shortened to 万 units
 * above ten thousand.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ValueUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.core.base.log.Logger;
import app.concern.CollectList;

import java.text.DecimalFormat;

public class CollectListAdapter extends RingListAdapter {
	private static final String TAG = "CollectListAdapter";
	private CollectList mList;
	private Context mContext;

	public CollectListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		if (mList != null) {
			return mList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mList != null) {
			return mList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no list set, getCount is 0, so the list normally never asks for a row in this
		// state.
		if (mList == null) {
			Logger.log(TAG, "return null");
			return null;
		}

		CollectItemHolder holder = null;
        if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.listitem_collect, parent, false);
			holder = new CollectItemHolder();

			holder.picture = (ImageView) convertView.findViewById(R.id.pic);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
            // Night mode limits the content to one line. This runs only when a row is inflated, so
            // recycled rows keep the setting they were created with.
            if (CommonUtils.isNightMode()) {
                holder.content.setLines(1);
            }
            holder.time = (TextView) convertView.findViewById(R.id.releate_time);
            holder.favNum = (TextView) convertView.findViewById(R.id.fav_num);
            holder.artist = (TextView) convertView.findViewById(R.id.artist);

            convertView.setTag(holder);
        } else {
            holder = (CollectItemHolder) convertView.getTag();
        }

		CollectData data = mList.get(position);
		Logger.log(TAG, "title:" + data.title + ", content:" + data.content);
		ImageLoader.getInstance().displayImage(data.pic, holder.picture, ImageOptions.getInstance().getCollectOptions());
		holder.title.setText(data.title);
		holder.content.setText(data.content);

		holder.time.setText(data.time);
		// An empty or null artist falls back to a fixed display name.
		holder.artist.setText(TextUtils.isEmpty(data.artist) ? "多多网友" : data.artist);
		int fav = ValueUtils.parseInt(data.favNum, 1000);
		StringBuilder by = new StringBuilder();
		// Counts above 10000 are shown in units of ten thousand with two decimals, e.g. 12345
		// gives 1.2345, shown as "1.23万". Exactly 10000 stays "10000".
		if (fav > 10000) {
			DecimalFormat format = new DecimalFormat("#.00");
			by.append(format.format(1.0f * fav / 10000)).append("万");
		} else {
			by.append(fav);
		}
		holder.favNum.setText(by.toString());
		return convertView;
	}


	@Override
	public void setData(DDList list) {
		// The cast means any DDList that is not a CollectList throws ClassCastException here.
		mList = (CollectList) list;
	}

	/**
	 * Loading state, register and unregister need no work for this adapter.
	 */
	@Override
	public void setLoading(boolean isLoading) {

    }

	@Override
	public void register() {

    }

	@Override
	public void unregister() {

	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private static class CollectItemHolder {
		ImageView picture;
		TextView title;
		TextView content;
		TextView time;
		TextView favNum;
		TextView artist;
	}
}
