/*
 * Scans MediaStore for external videos on a background thread and delivers the result to a
 * LoadCallback on the main thread. loadVideos queries videos newest first. It skips any video with
 * an empty path or a duration outside (0, 120000] ms, and looks up each remaining video's
 * thumbnail path in the thumbnails table, falling back to VideoThumbnailLoader's cache. The
 * volatile cancelled flag, set by cancel or release, is checked before the query, on each row and
 * again when each result runs on the main thread. A cancelled scan therefore ends in onCancelled
 * rather than onLoaded or onError.
 */
package com.soldaren.ui.video.local;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoLoader {
	private LoadCallback<LocalVideoBean> callback;
	private volatile boolean cancelled = false;
	private Handler handler;

	/**
	 * 120 * 1000 = 120000 ms, so only clips of at most two minutes are kept.
	 */
	private final long MAX_DURATION_MS = 120 * 1000;

	public LocalVideoLoader(LoadCallback<LocalVideoBean> callback) {
		this.handler = new Handler(Looper.getMainLooper());
		this.callback = callback;
	}

	/**
	 * Posts onCancelled without checking the flag; notifyError and notifyLoaded recheck it on the
	 * main thread because cancel may arrive after they were posted.
	 */
	private void notifyCancelled() {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCancelled();
				}
			}
		});
	}

	private void notifyError() {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (cancelled) {
					callback.onCancelled();
				} else {
					callback.onError();
				}
			}
		});
	}

	private void notifyLoaded(final List<LocalVideoBean> videos) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (cancelled) {
					callback.onCancelled();
				} else {
					callback.onLoaded(videos);
				}
			}
		});
	}

	/**
	 * Does nothing once release has nulled the handler, so a scan that finishes after release
	 * reports nothing.
	 */
	private void postToMain(Runnable runnable) {
		if (handler != null) {
			handler.post(runnable);
		}
	}

	public void cancel() {
		cancelled = true;
	}

	@Nullable
	public void loadVideos(@NonNull final Context context) {
		// Reset so that a loader cancelled earlier can scan again.
		cancelled = false;
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				String[] thumbProjection = {
						MediaStore.Video.Thumbnails.DATA,
						MediaStore.Video.Thumbnails.VIDEO_ID
				};
				String[] videoProjection;
				// WIDTH and HEIGHT are requested only from Jelly Bean on, matching the guarded
				// reads further down.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					videoProjection = new String[]{
							MediaStore.Video.Media._ID,
							MediaStore.Video.Media.DATA,
							MediaStore.Video.Media.DURATION,
							MediaStore.Video.Media.WIDTH,
							MediaStore.Video.Media.HEIGHT
					};
				} else {
					videoProjection = new String[]{
							MediaStore.Video.Media._ID,
							MediaStore.Video.Media.DATA,
							MediaStore.Video.Media.DURATION
					};
				}
				if (cancelled) {
					notifyCancelled();
					return;
				}
				Cursor cursor = context.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						videoProjection,
						null,
						null,
						MediaStore.Video.Media.DATE_ADDED + " DESC");
				Cursor thumbCursor = null;
				try {
					if (cursor != null) {
						List<LocalVideoBean> list = new ArrayList<>();
						while (cursor.moveToNext()) {
							LocalVideoBean video = new LocalVideoBean();
							int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
							// Skips zero, negative or missing durations and anything over the
							// limit, e.g. 150000 ms.
							if (duration > MAX_DURATION_MS || duration <= 0) {
								continue;
							}
							video.setDuration(duration);

							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
							video.setId(id);

							String localPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
							if (StringUtils.isEmpty(localPath)) {
								continue;
							}
							video.setPath(localPath);

							// Checked per row so a cancel stops a long scan; returning here still
							// runs finally, which closes both cursors.
							if (cancelled) {
								notifyCancelled();
								return;
							}
							// 关闭上一条视频的缩略图游标
							if (thumbCursor != null) {
								thumbCursor.close();
								thumbCursor = null;
							}
							// One thumbnail query per video by VIDEO_ID. Only the first matching
							// row is used, and the thumbnail path stays unset if none exists.
							thumbCursor = context.getContentResolver().query(
									MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
									thumbProjection,
									MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id,
									null,
									null);
							if (thumbCursor != null && thumbCursor.moveToNext()) {
								String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(
										MediaStore.Video.Thumbnails.DATA));
								video.setThumbPath(thumbPath);
							}

							if (StringUtils.isEmpty(video.getThumbPath())) {
								video.setThumbPath(VideoThumbnailLoader.getCachedThumbnail(video.getPath()));
							}

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								video.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
								video.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
							}
							list.add(video);
						}
						notifyLoaded(list);
					} else {
						// A null cursor from the resolver is reported as an error.
						notifyError();
					}
				} catch (Exception e) {
					notifyError();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (thumbCursor != null) {
						thumbCursor.close();
					}
				}
			}
		});
	}

	/**
	 * Drops the callback and any results already posted but not yet run, then sets the flag so a
	 * running scan stops at its next check.
	 */
	public void release() {
		if (callback != null) {
			callback = null;
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		cancelled = true;
	}
}
