package com.soldaren.ui.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.video.SameRingVideoActivity;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.ui.wallpaper.WallpaperPreviewActivity;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.ToastUtils;

import app.concern.RingList;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ListLoadListener;
import app.module.ModuleManager;

/**
 * The video page of the player: the videos made with the current ring (the ring's own first),
 * one per screen. The video in view plays muted, in step with the ring the service plays.
 */
public class PlayerVideoFragment extends Fragment {
	private static final String FROM = "player_ui";

	private RecyclerView recyclerView;
	private View emptyTip;
	private PlayerVideoAdapter adapter;
	private ItemVideoPlayer videoPlayer;
	private RingList ringList;
	private RingData ringData;
	private boolean needsFirstItem;

	private final ListLoadListener listObserver = new ListLoadListener() {
		@Override
		public void onListLoaded(DDList list, int action) {
			if (list != ringList || adapter == null) {
				return;
			}
			adapter.notifyDataSetChanged();
			emptyTip.setVisibility(ringList.size() == 0 ? View.VISIBLE : View.GONE);
			if (needsFirstItem && ringList.size() > 0) {
				needsFirstItem = false;
				videoPlayer.scrollToItem(0);
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_player_video, container, false);
		recyclerView = view.findViewById(R.id.videoRecyclerView);
		emptyTip = view.findViewById(R.id.videoEmptyTip);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		new PagerSnapHelper().attachToRecyclerView(recyclerView);

		adapter = new PlayerVideoAdapter();
		adapter.setFavoriteListener((favorite, holder, data) -> onFavoriteChanged(favorite, data));
		adapter.setRecordListener(data -> SameRingVideoActivity.start(getContext(), data, FROM));
		adapter.setWallpaperListener(data -> WallpaperPreviewActivity.launch(getContext(), data));
		adapter.setCallShowListener(data -> CallShowPreviewActivity.start(getContext(), data, FROM));
		adapter.setUserIconListener(data -> UserMainPageV2Activity.launchRing(getContext(), data.uid));
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
				LinearLayoutManager lm = (LinearLayoutManager) view.getLayoutManager();
				// Fetches the next page when the second last video comes into view.
				if (ringList != null && lm != null && lm.findLastVisibleItemPosition() >= ringList.size() - 2
						&& ringList.hasMoreData() && !ringList.isRetrieving()) {
					ringList.retrieveData();
				}
			}
		});

		videoPlayer = new ItemVideoPlayer(getContext());
		videoPlayer.attachRecyclerView(recyclerView);
		videoPlayer.setRingProvider(index -> ringList != null && index >= 0 && index < ringList.size()
				? ringList.get(index) : null);

		ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listObserver);
		if (ringData != null) {
			loadVideos();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listObserver);
		videoPlayer.setWindowVisible(false);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// After the view is gone, so the texture's destroy callback has sent the play log.
		if (videoPlayer != null) {
			videoPlayer.releasePlayer();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateWindowVisible();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoPlayer != null) {
			videoPlayer.setWindowVisible(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		updateWindowVisible();
	}

	private void updateWindowVisible() {
		if (videoPlayer != null) {
			videoPlayer.setWindowVisible(isResumed() && getUserVisibleHint());
		}
	}

	public void onRingChanged(RingData ringData) {
		if (ringData == null || (this.ringData != null && TextUtils.equals(this.ringData.rid, ringData.rid))) {
			return;
		}
		this.ringData = ringData;
		if (recyclerView != null) {
			loadVideos();
		}
	}

	/** The ring's play state; the video plays only while the ring plays. */
	public void onModeChanged(int state) {
		if (videoPlayer != null) {
			videoPlayer.onPlayStateChanged(state);
		}
	}

	public void seekTo(int position) {
		if (videoPlayer != null) {
			videoPlayer.seekTo(position);
		}
	}

	private void loadVideos() {
		boolean watchFilter = ServerConfig.getInstance().getBoolean("video_watch_filter");
		ringList = new RingList(ListType.LIST_TYPE.list_ring_related_video, ringData.rid, false, false, watchFilter);
		if (!TextUtils.isEmpty(ringData.getVideoUrl())) {
			ringList.appendData(ringData);
		}
		adapter.setRingList(ringList);
		emptyTip.setVisibility(View.GONE);
		needsFirstItem = true;
		if (ringList.size() > 0) {
			needsFirstItem = false;
			videoPlayer.scrollToItem(0);
		}
		ringList.retrieveData();
	}

	private void onFavoriteChanged(boolean favorite, @NonNull RingData data) {
		if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
			ToastUtils.show("请先登录");
			startActivity(new Intent(getContext(), UserLoginActivity.class));
			refreshFavorite(data);
			return;
		}
		String action = favorite ? HttpClient2.ADD_VIDEO_FAVORITE : HttpClient2.DEL_VIDEO_FAVORITE;
		HttpClient2.requestWithUserCallback(action, "&rid=" + data.rid, new HttpClient2.JsonResultCallback() {
			@Override
			public void onSuccess(String result) {
				if (favorite) {
					ModuleManager.getUserInfoManager().getUserInfo().addVideoFavorite(data.rid);
					data.score++;
				} else {
					ModuleManager.getUserInfoManager().getUserInfo().removeVideoFavorite(data.rid);
					if (data.score > 0) {
						data.score--;
					}
				}
				refreshFavorite(data);
			}

			@Override
			public void onFailure(String code, String msg) {
				ToastUtils.show(favorite ? "收藏失败" : "取消收藏失败");
				refreshFavorite(data);
			}
		});
	}

	private void refreshFavorite(RingData data) {
		if (ringList != null && adapter != null) {
			int position = ringList.getData().indexOf(data);
			if (position >= 0) {
				adapter.notifyItemChanged(position, PlayerVideoAdapter.PAYLOAD_FAVORITE);
			}
		}
	}
}
