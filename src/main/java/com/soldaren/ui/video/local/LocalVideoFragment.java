/*
 * Shows the device's local videos in a three-column grid. onAttach builds a LocalVideoLoader and a
 * VideoThumbnailLoader. loadData shows the loading view and starts a scan, and its callback hides
 * that view and shows either the list or an empty message. The adapter's listener opens the player
 * on a click and forwards thumbnail requests to the thumbnail loader, which reports back through
 * onThumbnailReady into adapter.updateThumbnail. onDetach cancels both loaders and nulls them, so
 * later loadData calls and thumbnail requests do nothing.
 */
package com.soldaren.ui.video.local;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;

import java.util.List;

public class LocalVideoFragment extends BaseFragment implements VideoThumbnailLoader.ThumbnailCallback {
	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private LocalVideoAdapter adapter;
	private View loadingView;
	private View failedView;
	private LocalVideoLoader videoLoader;
	private VideoThumbnailLoader thumbnailLoader;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_local_video;
	}

	@Override
	protected void loadData() {
		// The loader is null after onDetach, so a scan is started only while attached.
		if (videoLoader != null) {
			showLoading();
			videoLoader.loadVideos(RingDDApp.getAppContext());
		}
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	public void showVideos(List<LocalVideoBean> videos) {
		if (adapter != null) {
			adapter.setVideos(videos);
		}
	}

	public void showEmptyView() {
		// A ViewStub can be inflated only once, so the inflated view is kept and later calls only
		// make it visible again.
		if (failedView == null) {
			failedView = ((ViewStub) findView(R.id.failed_view_stub)).inflate();
			TextView tipsView = (TextView) failedView.findViewById(R.id.list_failed_text);
			tipsView.setText("没有扫描到本地视频");
		}
		failedView.setVisibility(View.VISIBLE);
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}


	@Override
	protected void initViews() {
		recyclerView = (RecyclerView) findView(R.id.local_video_list);
		loadingView = findView(R.id.list_loading_view);
		layoutManager = new GridLayoutManager(getContext(), 3);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new LocalVideoAdapter(getContext());
		adapter.setOnVideoActionListener(new LocalVideoAdapter.OnVideoActionListener() {
			@Override
			public void onItemClick(LocalVideoBean video) {
				if (getContext() != null && video != null) {
					LocalVideoPlayActivity.start(getContext(), video);
				}
			}

			@Override
			public void onThumbnailNeeded(String videoPath, int position) {
				// Passes itself as the callback, so a finished thumbnail comes back through
				// onThumbnailReady with the same position.
				if (thumbnailLoader != null) {
					thumbnailLoader.requestThumbnail(videoPath, position, LocalVideoFragment.this);
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		thumbnailLoader = new VideoThumbnailLoader();
		videoLoader = new LocalVideoLoader(new LoadCallback<LocalVideoBean>() {
			@Override
			public void onLoaded(List<LocalVideoBean> t) {
				hideLoading();
				// A null or empty result shows the empty view instead of an empty grid.
				if (t != null && t.size() > 0) {
					showVideos(t);
				} else {
					showEmptyView();
				}
			}

			@Override
			public void onError() {
				hideLoading();
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (videoLoader != null) {
			videoLoader.cancel();
			videoLoader = null;
		}
		if (thumbnailLoader != null) {
			thumbnailLoader.cancelAll();
			thumbnailLoader = null;
		}
	}

	@Override
	public void onThumbnailReady(String videoPath, int position) {
		if (adapter != null) {
			adapter.updateThumbnail(videoPath, position);
		}
	}
}
