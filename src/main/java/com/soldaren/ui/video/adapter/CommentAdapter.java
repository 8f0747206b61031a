/*
 * Shows a list of comments in a RecyclerView, one row per entry. setCommentList stores the list
 * and rebinds everything, and getItemCount reports its size, or zero before any list is set. Each
 * view holder looks up its own entry by adapter position when bound. It then fills avatar, time,
 * name, text and upvote count, and colors the upvote icon and count by whether the comment's cid
 * is listed in the "upvote_comment_list" preference string.
 */
package com.soldaren.ui.video.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.CommentData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.concern.CommentList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
	/**
	 * Null until setCommentList is called; getItemCount treats null as an empty list.
	 */
	private CommentList mCommentList;
	private Context mContext;

	public CommentAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void onBindViewHolder(CommentViewHolder holder, int position) {
		// The position argument is ignored; bind reads getAdapterPosition itself and checks it
		// against the list.
		holder.bind();
	}

	@Override
	public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_comment, parent, false);
		return new CommentViewHolder(view);
	}

	@Override
	public int getItemCount() {
		if (mCommentList != null) {
			return mCommentList.size();
		} else {
			return 0;
		}
	}

	public void setCommentList(@NonNull CommentList commentList) {
		mCommentList = commentList;
		notifyDataSetChanged();
	}

	public class CommentViewHolder extends RecyclerView.ViewHolder {
		private ImageView mBtnFav;
		private ImageView mBtnUserIcon;
		private TextView mTvTime;
		private TextView mTvUserName;
		private TextView mTvContent;
		private TextView mTvFavCount;

		public CommentViewHolder(View view) {
			super(view);
			mBtnUserIcon = (ImageView) view.findViewById(R.id.item_video_comm_icon);
			mBtnFav = (ImageView) view.findViewById(R.id.item_video_comm_fav_btn);
			mTvUserName = (TextView) view.findViewById(R.id.item_video_comm_user_name);
			mTvContent = (TextView) view.findViewById(R.id.item_video_comm_comment_text);
			mTvTime = (TextView) view.findViewById(R.id.item_video_comm_time);
			mTvFavCount = (TextView) view.findViewById(R.id.item_video_comm_fav_text);
		}

		/**
		 * The stored upvote preference is read on every bind and searched for the comment's cid as
		 * a whole entry, not as part of a longer id.
		 */
		private boolean isUpvoted(CommentData data) {
			String upvoteStr = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "upvote_comment_list", "");
			int idx = upvoteStr.indexOf(data.cid);
			while (idx >= 0 && idx < upvoteStr.length()) {
				int end = idx + data.cid.length();
				// A match counts only if no letter or digit sits on either side: for cid "12" in
				// "112,12" the hit at index 1 fails because '1' precedes it, and the next hit at
				// index 4 is preceded by ',' and ends the string, so the result is true.
				boolean startOk = idx == 0 || !Character.isLetterOrDigit(upvoteStr.charAt(idx - 1));
				boolean endOk = end == upvoteStr.length() || !Character.isLetterOrDigit(upvoteStr.charAt(end));
				if (startOk && endOk) {
					return true;
				}
				// Searching again from idx + 1 also tries overlapping hits; the loop stops once
				// indexOf returns -1.
				idx = upvoteStr.indexOf(data.cid, idx + 1);
			}
			return false;
		}

		public void bind() {
			int pos = getAdapterPosition();
			// The position is -1 while the holder is detached from the data, or it can be past the
			// end after the list shrinks; the views then keep whatever they showed before.
			if (pos < 0 || pos >= mCommentList.size()) {
				return;
			}
			Object obj = mCommentList.get(pos);
			// Entries that are not CommentData are skipped, which keeps the cast below from
			// failing.
			if (obj == null || !(obj instanceof CommentData)) {
				return;
			}
			CommentData data = (CommentData) obj;
			final int position = pos;
			ImageLoader.getInstance().displayImage(data.head_url, mBtnUserIcon, ImageOptions.getInstance().getUserHeadOptions());
			mTvTime.setText(data.createtime);
			mTvUserName.setText(data.name);
			mTvContent.setText(data.comment);

			// Zero or negative counts are shown as "0".
			if (data.upvote > 0) {
				mTvFavCount.setText(data.upvote + "");
			} else {
				mTvFavCount.setText("0");
			}

			// The preference string is read and searched on every bind.
			if (isUpvoted(data)) {
				mBtnFav.setImageResource(R.drawable.icon_upvote_pressed);
				mTvFavCount.setTextColor(RingDDApp.getAppContext().getResources().getColor(R.color.text_green));
			} else {
				mBtnFav.setImageResource(R.drawable.icon_upvote_normal);
				mTvFavCount.setTextColor(RingDDApp.getAppContext().getResources().getColor(R.color.text_gray));
			}

			// Each bind replaces the previous listener; the toast shows the position captured at
			// this bind.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtils.show(position + "");
				}
			});
		}
	}


}
