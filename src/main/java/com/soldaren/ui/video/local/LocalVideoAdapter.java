/*
 * Shows local videos in a RecyclerView, binding each item's cover image and duration and reporting
 * clicks and missing thumbnails to a listener. The adapter keeps its own copy of the list. When an
 * item has no thumbnail path, bind asks the listener for one. The owner later calls
 * updateThumbnail with a path and the same position, which stores the path and rebinds that row so
 * the cover loads.
 */
package com.soldaren.ui.video.local;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.base.log.Logger;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;
import com.soldaren.ringdyd.R;
import com.soldaren.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.VideoViewHolder> {
	private static final String TAG = "LocalVideoAdapter";
	/**
	 * Adapter-owned copy of the shown items; setVideos replaces its contents instead of keeping
	 * the caller's list, so later changes to that list do not affect what is shown.
	 */
	private final List<LocalVideoBean> videos = new ArrayList<>();
	private OnVideoActionListener listener;
	private Context context;

	public LocalVideoAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	/**
	 * A null list is ignored and leaves the current items in place, while an empty list clears
	 * them. The whole list is redrawn with notifyDataSetChanged.
	 */
	public void setVideos(List<LocalVideoBean> list) {
		if (list == null) {
			return;
		}
		videos.clear();
		videos.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
		holder.bind(position);
	}

	@NonNull
	@Override
	public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_local_video, parent, false);
		return new VideoViewHolder(view);
	}

	/**
	 * Ignores an empty path or a position outside the current list, for example one requested
	 * before setVideos shrank it. Otherwise it stores the given path as that item's thumbnail path
	 * and rebinds just that row. On the rebind the path is non-empty, so it goes to ImageLoader
	 * instead of asking for a thumbnail again.
	 */
	public void updateThumbnail(String videoPath, int position) {
		if (!StringUtils.isEmpty(videoPath) && position >= 0 && position < videos.size()) {
			videos.get(position).setThumbPath(videoPath);
			notifyItemChanged(position);
		}
	}

	public void setOnVideoActionListener(OnVideoActionListener listener) {
		this.listener = listener;
	}

	public interface OnVideoActionListener {
		void onItemClick(LocalVideoBean video);

		void onThumbnailNeeded(String videoPath, int position);
	}

	class VideoViewHolder extends RecyclerView.ViewHolder {
		private VideoCoverImageView cover;
		private TextView durationView;

		VideoViewHolder(@NonNull View itemView) {
			super(itemView);

			cover = (VideoCoverImageView) itemView.findViewById(R.id.local_video_cover);
			durationView = (TextView) itemView.findViewById(R.id.local_video_duration);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// getAdapterPosition returns -1 (NO_POSITION) while the adapter is
						// updating, so the range check drops such clicks.
						int pos = getAdapterPosition();
						if (pos >= 0 && pos < videos.size()) {
							LocalVideoBean video = videos.get(pos);
							listener.onItemClick(video);
						}
					}
				}
			});
		}

		void bind(int position) {
			if (position >= 0 && position < videos.size()) {
				LocalVideoBean video = videos.get(position);
				if (video != null) {
					Logger.log(TAG, video.toString());
					String thumbPath = video.getThumbPath();
					if (!StringUtils.isEmpty(thumbPath)) {
						ImageLoader.loadUrlNoPlaceholder(context, thumbPath, cover);
					} else {
						// The placeholder colour is set first because a recycled holder may still
						// show another video's cover until the requested thumbnail arrives.
						cover.setImageResource(R.color.bkg_image_placeholder);
						if (listener != null) {
							listener.onThumbnailNeeded(video.getPath(), position);
						}
					}

					// Duration is held in milliseconds and divided by 1000 so formatDuration gets
					// whole seconds, e.g. 95400 becomes 95.
					durationView.setText(CommonUtils.formatDuration(video.getDuration() / 1000));
				}
			}
		}
	}
}
