/*
 * Shows a grid of videos backed by a list object chosen from the fragment's type and id arguments.
 * getLayoutId registers two observers, reads the arguments and builds the list before any view
 * exists. initViews then wires the refresh layout, adapter, load-more footer and grid. loadData
 * and reloads ask the list for data, and results come back through listDataObserver, which updates
 * the adapter, spinner, footer and failed page according to the result code. Tapping an item opens
 * VideoPlayActivity, and its result scrolls the grid to the position the player ended on.
 * onDestroyView unregisters both observers.
 */
package com.soldaren.ui.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.video.adapter.HomeAdapter;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.concern.ConcernRingList;
import app.concern.RingList;
import app.listener.ListLoadListener;
import app.listener.TitleListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoHomeFragment extends BaseFragment {
	/**
	 * Type strings pick the list in createList and the "from" tag in playVideo. fun and search are
	 * not matched in createList, so they get the home list keyed by listId.
	 */
	public static final String TYPE_COMMON = "common";					// 普通的视频列表
	public static final String TYPE_ADMIN = "admin";
	public static final String TYPE_ADMIN_HOT_NEW = "admin_hot_new";
	public static final String TYPE_FOLLOW = "follow";
	public static final String TYPE_FAVORITE = "favorite";				// 收藏的视频列表
	public static final String TYPE_FUN = "fun";
	public static final String TYPE_SEARCH = "search";
	
	public static final String KEY_LIST_TYPE = "list_type";
	public static final String KEY_LIST_ID = "list_id";


	/**
	 * Defaults to 0; it becomes part of the home list key and of the "from" tag.
	 */
	private int listId;
	protected String listType = TYPE_COMMON;
	protected DDList list;
	protected HomeAdapter adapter;
	protected RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;

	private View loadingView;
	private ViewStub failedViewStub;
	private View failedView;
	private LoadMoreView loadMoreView;

	private GridLayoutManager layoutManager;
	/**
	 * Matched in onActivityResult to recognise the player's result.
	 */
	private final int requestCode = 5;

	/**
	 * Only onRetry does anything; it refreshes when the fragment is showing.
	 */
	private TitleListener videoRefreshObserver = new TitleListener() {
		@Override
		public void onTitleChanged(String title) {

		}

		@Override
		public void onRetry() {
			refreshIfVisible();
		}
	};

	@NonNull
	public static VideoHomeFragment create(Bundle bundle) {
		VideoHomeFragment fragment = new VideoHomeFragment();
		// With no bundle, readArguments keeps TYPE_COMMON and list id 0.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@NonNull
	public static VideoHomeFragment newInstance(String type) {
		return newInstanceWithId(type, 0);
	}

	public static VideoHomeFragment newInstanceWithId(String type, int listId) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_LIST_TYPE, type);
		bundle.putInt(KEY_LIST_ID, listId);
		return create(bundle);
	}

	private void scrollToTop() {
		if (layoutManager != null) {
			layoutManager.scrollToPosition(0);
		}
	}

	@Override
	protected int getLayoutId() {
		// Observers and the list are set up here, ahead of view creation, because initViews builds
		// the adapter from list.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_VIDEO_REFRESH, videoRefreshObserver);
		readArguments();
		createList();
		return R.layout.fragment_video_home;
	}

	/**
	 * loadingView is assigned in initViews, so this must not run before it.
	 */
	private void hideLoadingView() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the result codes passed to onListLoaded; source retention means it has no runtime
	 * effect.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface ListTypeAnnotation {}


	public void refreshIfVisible() {
		if (isDetached()) {
			return;
		}

		// Only a fragment that is attached, has a view and is visible to the user reloads. The
		// spinner started here is stopped by listDataObserver.
		if (getView() != null && getUserVisibleHint() && isVisible()) {
			if (adapter != null && list != null && refreshLayout != null) {
				scrollToTop();
				refreshLayout.setRefreshing(true);
				list.reloadData();
			}
		}
	}

	@Override
	protected void initViews() {
		refreshLayout = (SwipeRefreshLayout) findView(R.id.fragment_video_home_srl);
		refreshLayout.setOnRefreshListener(() -> reloadList());
		loadingView = findView(R.id.list_loading_view);
		loadingView.setBackgroundResource(R.color.bkg_white);
		// A list that already holds items, such as one passed through setList, skips the initial
		// spinner.
		if (list != null && list.size() > 0) {
			loadingView.setVisibility(View.GONE);
		}
		failedViewStub = (ViewStub) findView(R.id.failed_view_stub);

		adapter = new HomeAdapter(getContext(), list);
		VideoHomeFragment that = this;
		loadMoreView = new LoadingView(getContext());
		loadMoreView.setOnLoadMoreListener(() -> that.onLoadMore());
		adapter.setFooter(loadMoreView);
		adapter.setListener(new HomeAdapter.OnHomeItemListener() {
			@Override
			public void onItemClick(int position) {
				playVideo(position);
			}

			@Override
			public void onItemDelete(int position) {
				// A null item opens no dialog.
				RingData data = (RingData) list.get(position);
				if(data != null) {
					new AlertDialog.Builder(getActivity())
							.setTitle("确定删除该视频吗？")
							.setMessage("视频：" + data.name + "\n用户：" + data.artist)
							.setPositiveButton("删除", (dialog, which) -> deleteVideo(data, position, dialog, which))
							.create().show();
				}
			}

			private void deleteVideo(RingData data, int position, DialogInterface dialog, int which) {
				// position is captured at click time; on success that index is removed from the
				// list and from the adapter.
				dialog.cancel();
				HttpClient2.requestWithUserCallback("delvideo", "&rid=" + data.rid,
						new HttpClient2.StringResultCallback() {
							@Override
							public void onSuccess(String json) {
								list.del(position);
								adapter.notifyItemRemoved(position);

								ToastUtils.show("删除成功");
							}

							@Override
							public void onFailure(String errorCode, String errorMessage) {
								ToastUtils.show("删除失败：" + errorCode + ", " + errorMessage);
							}
						});
			}

			@Override
			public void loadMore() {

			}
		});

		recyclerView = (RecyclerView) findView(R.id.fragment_video_home_rv);
		// Column count comes from server config, default 2.
		int columnCount = ServerConfig.getInstance().getInt("video_column_ab_number", 2);
		layoutManager = new GridLayoutManager(getContext(), columnCount);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The position after the last item is the footer and fills the whole row; with 2
				// columns and 10 items, position 10 spans 2.
				return position == list.size() ? layoutManager.getSpanCount() : 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * createList only builds a list when none is set, so a list given here before the view is
	 * created is kept.
	 */
	public void setList(RingList list) {
		this.list = list;
	}

	@Override
	protected void loadData() {
		// The full-page spinner is used only for an empty list; later pages rely on the footer.
		if (list.size() == 0) {
			showLoadingView();
		}

		// Nothing is requested once the list reports no more data.
		if (list.hasMoreData()) {
			list.retrieveData();
		}
	}

	private void onLoadMore() {
		loadData();
	}

	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			listType = bundle.getString(KEY_LIST_TYPE, TYPE_COMMON);
			listId = bundle.getInt(KEY_LIST_ID);
		}
	}

	private void createList() {
		if (list == null) {
			// Admin and home lists expire after 10 minutes, while follow and favorite lists are
			// keyed by the current user's uid.
			if (TYPE_ADMIN.equals(listType)) {
				list = new RingList(ListType.LIST_TYPE.list_admin_video, "admin_video_list", true);
				((RingList) list).setExpireMillis(DateUtils.MINUTE_IN_MILLIS * 10);
			} else if (TYPE_ADMIN_HOT_NEW.equals(listType)) {
				list = new RingList(ListType.LIST_TYPE.list_admin_hot_video, "admin_video_hot_list", true);
				((RingList) list).setExpireMillis(DateUtils.MINUTE_IN_MILLIS * 10);
			} else if (TYPE_FOLLOW.equals(listType)) {
				list = new ConcernRingList(ModuleManager.getUserInfoManager().getUserInfo().getUid(), ConcernRingList.ListKind.video);
			} else if (TYPE_FAVORITE.equals(listType)) {
				list = new RingList(ListType.LIST_TYPE.list_user_video_fav, ModuleManager.getUserInfoManager().getUserInfo().getUid(), false);
			} else {
				boolean filterPlayDuplicaetd = ServerConfig.getInstance().getBoolean("video_watch_filter");
				boolean filterSame = ServerConfig.getInstance().getBoolean("video_duplicate_filter");

				// listId is turned into the string key of the home list, for example 0 gives "0".
				list = new RingList(ListType.LIST_TYPE.list_video_home, listId + "", true, filterSame, filterPlayDuplicaetd);
				((RingList) list).setExpireMillis(DateUtils.MINUTE_IN_MILLIS * 10);
			}
		}
	}

	private void reloadList() {
		// A reload is skipped while a retrieval is running, and the spinner is stopped by the next
		// list event.
		if (list != null && !list.isRetrieving()) {
			list.reloadData();
		}
	}

	private ListLoadListener listDataObserver = new ListLoadListener() {
		@Override
		public void onListLoaded(DDList aList, @ListTypeAnnotation int when) {
			if(aList == null || list == null) {
				return;
			}

			// The spinner is stopped for any list event, before the id check.
			if(refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}

			// Events from other lists are ignored, since many fragments share this observer
			// channel.
			if(aList.getListId().equals(list.getListId())) {
				Logger.debug(TAG, "onDataUpdate in, id:" + list.getListId());
				// Codes 0, 5 and 6 refresh normally, 1 shows the failed page, and 2 and 4 only
				// toast. Any other code changes nothing beyond the spinner.
				switch(when) {
					case 0:
					case 5:
					case 6:
						hideLoadingView();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (loadMoreView != null) {
							loadMoreView.onLoadFinished();
						}
						// Once the list reports no more data, the footer switches to its end
						// state.
						if (!aList.hasMoreData() && loadMoreView != null) {
							loadMoreView.onNoMoreData();
						}
						break;
					case 1:
						// 加载失败，显示失败页
						Logger.debug(TAG, "show failed now. listid:" + aList.getListId());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (loadMoreView != null) {
							loadMoreView.onLoadFailed();
						}
						hideLoadingView();
						showFailedView();
						break;
					case 2:
					case 4:
						// 获取失败，仅提示
						ToastUtils.show("获取失败");
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (loadMoreView != null) {
							loadMoreView.onLoadFailed();
						}
						hideLoadingView();
						break;
				}
			}
		}
	};

	private void showLoadingView() {
		if (loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void showFailedView() {
		if (failedView == null) {
			// The stub inflates once; the background goes on the inflated root, then failedView is
			// reassigned to the inner clickable view.
			failedView = failedViewStub.inflate();
			failedView.setBackgroundResource(R.color.bkg_white);
			failedView = failedView.findViewById(R.id.list_failed_view);
			failedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Retry loads again and hides the failed page until the next failure code.
					loadData();
					failedView.setVisibility(View.GONE);
				}
			});
		}
		if (failedView != null && failedView.getVisibility() == View.GONE) {
			failedView.setVisibility(View.VISIBLE);
		}
	}

	private void playVideo(int selectPos) {
		Intent intent = new Intent(getContext(), VideoPlayActivity.class);
		// The list object is handed over through the application holder under "video_list", since
		// the intent carries only the position and source.
		RingDDApp.getInstance().putExtra("video_list", list);
		intent.putExtra("select_pos", selectPos); // 当前播放列表的位置
		// Default source tag, such as "home_list_3" for id 3; common lists keep it.
		String from = "home_list_" + listId;
		if (TYPE_ADMIN.equals(listType)) {
			from = "admin_video_list";
		} else if (TYPE_FOLLOW.equals(listType)) {
			from = "follow_video_list";
		} else if (TYPE_FAVORITE.equals(listType)) {
			from = "fav_video_channel";
		} else if (TYPE_ADMIN_HOT_NEW.equals(listType)) {
			from = "admin_hot_new_list";
		} else if (TYPE_SEARCH.equals(listType)) {
			from = "search";
		} else if (TYPE_FUN.equals(listType)) {
			from = "fun_" + listId;
		}
		intent.putExtra("from", from);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 6 carries the player's last position; all items are rebound with payload 1
		// and the grid scrolls there.
		if (requestCode == this.requestCode && resultCode == 6) {
			if (data != null) {
				int currentPos = data.getIntExtra("select_pos", 0);
				adapter.notifyItemRangeChanged(0, list.size(), Integer.valueOf(1));
				recyclerView.scrollToPosition(currentPos);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Undoes both registrations made in getLayoutId.
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_VIDEO_REFRESH, videoRefreshObserver);
		super.onDestroyView();
	}
}
