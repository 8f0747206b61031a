/*
 * Adapter that packs a DDList of videos three to a list row. getCount turns the video count into a
 * row count. getView maps row position p to video indices 3p to 3p+2 and fills or blanks each of
 * the three cells. Each cell's click listener opens the video player at its own index, and the
 * whole list goes to the player through the application's extra store rather than the intent.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ScreenUtils2;

import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoListAdapter extends RingListAdapter {
	private static final String TAG = "VideoListAdapter";
	private DDList list;
	private Context context;

	public VideoListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// With a list, the count rounds up so a partial last row still shows: 7 videos give
		// ceil(7/3.0) = 3 rows, and the last row holds only index 6.
		if (list == null) {
			return 0;
		}
		// three videos per row
		return (int) Math.ceil(list.size() / 3.0);
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_video_list, parent, false);
		}

		int pixWidth = ScreenUtils2.getScreenWidth();
		// First video index of this row; the middle and right cells use i + 1 and i + 2.
		int i = position * 3;

		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
		// Row height is a third of the screen width after subtracting 4 density-scaled pixels; for
		// example, 1080 px at density 3 gives (1080 - 12) / 3 = 356 px.
		lp.height = (int) ((pixWidth - 4 * ScreenUtils2.density) / 3.0);
		convertView.setLayoutParams(lp);

		ImageView pic = ViewUtils.findViewCached(convertView, R.id.pic_left);
		TextView score = ViewUtils.findViewCached(convertView, R.id.score);
		ImageView heart = ViewUtils.findViewCached(convertView, R.id.heart);
		View shadow = ViewUtils.findViewCached(convertView, R.id.shadow_left);
		// A listener holding the absolute video index is created on every bind, so a recycled row
		// never keeps an old index.
		pic.setOnClickListener(new VideoClickListener(i));

		ImageView picMiddle = ViewUtils.findViewCached(convertView, R.id.pic_middle);
		TextView scoreMiddle = ViewUtils.findViewCached(convertView, R.id.score2);
		ImageView heartMiddle = ViewUtils.findViewCached(convertView, R.id.heart2);
		View shadowMiddle = ViewUtils.findViewCached(convertView, R.id.shadow_middle);
		picMiddle.setOnClickListener(new VideoClickListener(i + 1));

		ImageView picRight = ViewUtils.findViewCached(convertView, R.id.pic_right);
		TextView scoreRight = ViewUtils.findViewCached(convertView, R.id.score3);
		ImageView heartRight = ViewUtils.findViewCached(convertView, R.id.heart3);
		View shadowRight = ViewUtils.findViewCached(convertView, R.id.shadow_right);
		picRight.setOnClickListener(new VideoClickListener(i + 2));

		// 左边图片是否要显示
		if (i < list.size()) {
			// Items are cast to RingData, so the list must hold only RingData entries.
			RingData data = (RingData) list.get(i);
			score.setText(CommonUtils.formatPlayCount(data.score));
			heart.setVisibility(View.VISIBLE);
			shadow.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(data.getVideoCoverUrl(),
					pic, ImageOptions.getInstance().getArtistOptions());
		} else {
			// Empty cells clear the image, score and overlays, so a recycled row shows nothing
			// stale; INVISIBLE keeps each cell's space, so the three columns stay aligned.
			pic.setImageDrawable(null);
			score.setText("");
			heart.setVisibility(View.INVISIBLE);
			shadow.setVisibility(View.INVISIBLE);
		}

		// 中间图片是否要显示
		if (i + 1 < list.size()) {
			RingData data = (RingData) list.get(i + 1);
			heartMiddle.setVisibility(View.VISIBLE);
			shadowMiddle.setVisibility(View.VISIBLE);
			scoreMiddle.setText(CommonUtils.formatPlayCount(data.score));
			ImageLoader.getInstance().displayImage(data.getVideoCoverUrl(),
					picMiddle, ImageOptions.getInstance().getArtistOptions());
		} else {
			picMiddle.setImageDrawable(null);
			scoreMiddle.setText("");
			heartMiddle.setVisibility(View.INVISIBLE);
			shadowMiddle.setVisibility(View.INVISIBLE);
		}

		// 右边图片是否要显示
		if (i + 2 < list.size()) {
			RingData data = (RingData) list.get(i + 2);
			heartRight.setVisibility(View.VISIBLE);
			shadowRight.setVisibility(View.VISIBLE);
			scoreRight.setText(CommonUtils.formatPlayCount(data.score));
			ImageLoader.getInstance().displayImage(data.getVideoCoverUrl(),
					picRight, ImageOptions.getInstance().getArtistOptions());
		} else {
			picRight.setImageDrawable(null);
			scoreRight.setText("");
			heartRight.setVisibility(View.INVISIBLE);
			shadowRight.setVisibility(View.INVISIBLE);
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
	public void setData(DDList data) {
		// Only a different instance replaces the list and refreshes the view; passing the same
		// instance again does nothing.
		if (list != data) {
			list = null;
			list = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public void setLoading(boolean loading) {

	}

	/**
	 * Holds one cell's video index, which may be past the end of the list for blank cells.
	 */
	private class VideoClickListener implements View.OnClickListener {
		private int position;

		public VideoClickListener(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			// Taps on blank cells, or taps before any data is set, do nothing.
			if (list == null || position >= list.size()) {
				return;
			}

			Intent intent = new Intent(RingDDApp.getAppContext(), VideoPlayActivity.class);

			// The list goes into the app-wide extra store under "video_list" instead of into the
			// intent; the player gets only the index, through "select_pos".
			RingDDApp.getInstance().putExtra("video_list", list);

			intent.putExtra("select_pos", position);
			// Only user-upload and favourite-video lists add source extras; other list types send
			// none.
			if (list.getListType() == ListType.LIST_TYPE.list_video_user_upload) {
				intent.putExtra("from_userpage", true);
				intent.putExtra("from", "user_page");
			} else if (list.getListType() == ListType.LIST_TYPE.list_user_video_fav) {
				intent.putExtra("from_userpage", false);
				intent.putExtra("from", "fav_video");
			}
			// An Activity context starts the player for a result with request code 10, so that
			// activity can react when the player returns; any other context starts it plainly.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 10);
			} else {
				context.startActivity(intent);
			}
		}
	}
}
