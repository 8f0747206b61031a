/*
 * Shows one DDList at a time in a ListView and switches between three panels (content, loading and
 * failed) plus a footer that shows load-more progress, a retry prompt or the item total.
 * onCreateView reads the fragment arguments, picks or keeps the adapter and its click listeners,
 * and registers observers with ObserverCenter. It then calls lazyLoad, which binds the list
 * through loadListData once the view exists, the inherited isLoadable flag is set, and both a list
 * and an adapter are present. Load results come back through dataObserver, which drives showState
 * and updateFooterState. The scroll listener calls loadMore when the list reaches its bottom.
 * setRingList, setAdapter, setHeaderView and setFooterView may be called before or after the view
 * exists: they check viewCreated and either act on listView at once or store the value for
 * onCreateView. The observers registered in onCreateView are unregistered in onDestroyView under
 * the same adapter-type test.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SessionData;
import com.soldaren.base.bean.UserData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.CailingListAdapter;
import com.soldaren.ui.fun.c.StatisticsRecorder;
import com.soldaren.ui.home.ArtistRingActivity;
import com.soldaren.ui.home.ChangeAreaDialog;
import com.soldaren.ui.home.CollectRingActivity;
import com.soldaren.ui.mine.ChatActivity;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.mine.changering.SystemRingListAdapter;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.PlayerControllerView;
import com.soldaren.util.widget.QuickTopButton;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.ListVideoListener;
import com.soldaren.util.widget.listvideo.ListVideoManager;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.concern.RingList;
import app.listener.CommentListener;
import app.listener.IndexListener;
import app.listener.ListLoadListener;
import app.listener.ListTypeListener;
import app.listener.PlayerListener;
import app.listener.RingItemListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

public class DDListFragment extends LazyFragment implements PullRefreshLayout.OnRefreshListener,
		View.OnClickListener, ActionCallback {
	/**
	 * Argument keys read from getArguments() in onCreateView. Each boolean flag defaults to false
	 * when absent, except ARG_SUPPORT_DOWNLOAD, which defaults to true.
	 */
	public static final String ARG_SUPPORT_AREA = "support_area";
	public static final String ARG_SUPPORT_BATCH = "support_batch";
	public static final String ARG_SUPPORT_FEED_AD = "support_feed_ad";
	public static final String ARG_SUPPORT_PULL_REFRESH = "support_pull_refresh";
	public static final String ARG_SUPPORT_LAZY_LOAD = "support_lazy_load";
	public static final String ARG_SUPPORT_DOWNLOAD = "support_download";
	public static final String ARG_SUPPORT_QUICK_TOP = "support_quick_top";
	public static final String ARG_SUPPORT_PLAY_CONTROLLER = "support_play_controller";
	public static final String ARG_BOTTOM_SHOW_MODE = "bottom_show_mode";
	public static final String ARG_LYRIC_EXPANDABLE = "lyric_expandable";
	/**
	 * The string stored under this key is compared with the *_ADAPTER values below to choose which
	 * adapter and click listeners onCreateView installs.
	 */
	public static final String ARG_ADAPTER_TYPE = "adapter_type";
	/**
	 * A non-empty uid under this key is passed to setCurrentUid on RingListAdapter2 or
	 * UserListAdapter. A missing value is treated as an empty string and ignored.
	 */
	public static final String ARG_USERLIST_TUID = "userlist_tuid";
	/**
	 * Values for ARG_ADAPTER_TYPE. Most are matched case-sensitively; the letter-session and chat
	 * types are matched with equalsIgnoreCase.
	 */
	public static final String RING_LIST_ADAPTER = "ring_list_adapter";
	public static final String VIDEO_LIST_ADAPTER = "video_list_adapter";
	public static final String ARTIST_LIST_ADAPTER = "artist_list_adapter";
	public static final String USER_LIST_ADAPTER = "user_list_adapter";
	public static final String LETTER_SESSION_ADAPTER = "letter_session_adapter";
	public static final String CHAT_ADAPTER = "chat_adapter";
	public static final String COMMENT_LIST_ADAPTER = "comment_list_adapter";
	public static final String CONCERN_FEEDS_ADAPTER = "concern_feeds_adapter";
	public static final String COLLECT_LIST_ADAPTER = "collect_list_adapter";
	public static final String SYSTEM_RING_LIST_ADAPTER = "system_ring_list_adapter";
	public static final String CAILING_LIST_ADAPTER = "cailing_list_adapter";
	public static final String MAKE_RING_ADAPTER = "make_ring_adapter";

	private static final String TAG = "DDListFragment";

	/**
	 * The only message the handler acts on. onNoticeShown sends it so that the list jumps to the
	 * row of the playing item.
	 */
	private static final int MSG_SET_SELECTION = 222;

	/**
	 * May already be set through setAdapter before the view exists. onCreateView keeps such an
	 * adapter only for the ring and video types and replaces it for every other known type.
	 */
	protected RingListAdapter adapter;
	protected PullRefreshLayout refreshLayout;
	private QuickTopButton quickTopButton;
	private Button changeAreaButton;
	private Button changeBatchButton;
	private RelativeLayout contentView;
	private RelativeLayout loadingView;
	private RelativeLayout failedView;
	private ListView listView;
	private PlayerControllerView playerController;
	/**
	 * Set true at the end of the view setup in onCreateView and false in onDestroyView. The
	 * setters use it to choose between touching listView now and storing the value for later.
	 */
	protected boolean viewCreated;// UI 是否初始化
	private boolean supportLazyLoad;// 是否支持懒加载
	/**
	 * Reset to false in onCreateView and in setRingList, so that the next lazyLoad binds the list
	 * again.
	 */
	private boolean lazyLoaded;// 是否已经懒加载
	private boolean supportArea;// 是否支持切换地区
	private boolean supportBatch;// 是否支持切换批次
	private boolean supportQuickTop = false;// 是否支持快速顶置
	private boolean supportFeedAd;// 是否支持信息流广告
	private boolean supportPullRefresh;// 是否支持下拉刷新
	private boolean supportPlayController;// 是否支持播放控制器
	private boolean supportDownload;// 是否支持下载
	/**
	 * Read from the "need_refresh" argument. dataObserver clears it after the first successful
	 * content load and starts a single refreshData.
	 */
	private boolean needRefresh;// 是否需要在开始加载数据时出现“刷新”

	//信息流广告使用
	private int feedAdGap;
	/**
	 * Read from ServerConfig in onCreateView, with defaults of 9 for the gap and 6 for the start.
	 * When supportFeedAd is on, countAdsBefore and toDataPosition use them to convert between list
	 * rows and data indexes.
	 */
	private int feedAdStart;

	private View footerView;
	/**
	 * Becomes true once setFooterView supplies an outside footer. From then on updateFooterState
	 * only shows or hides that view and leaves footerState alone.
	 */
	private boolean footerAdded;

	private View headerView;

	/**
	 * Tracks only the built-in footer. retryClickListener acts only while this is RETRIEVE_FAILED.
	 */
	FooterState footerState = FooterState.INVISIBLE;

	/**
	 * Receives every scroll callback forwarded by scrollListener, after the quick-top handling and
	 * before the load-more checks.
	 */
	private AbsListView.OnScrollListener extraScrollListener;

	// 用于区分是通过自动跳转确认到达底部，还是通过手指滑动到达底部的。
	private boolean skipLoadMore = true;

	/**
	 * Observers compare each event's list id with this list's id and drop events for any other
	 * list.
	 */
	private DDList currentList;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that builds the fragment. It also receives the post that starts the loading animation in
	 * showState.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SET_SELECTION) {
				int pos;
				// Negative targets are clamped to 0. Example: a play index of 2 minus 4 gives -2,
				// and the list jumps to row 0.
				if ((Integer) msg.obj < 0) {
					pos = 0;
				} else {
					pos = (Integer) msg.obj;
				}
				Logger.d(TAG, "set secection pos:" + pos);
				// Clearing skipLoadMore marks this jump as programmatic. If it lands at the
				// bottom, onScroll calls loadMore once; the next scroll-state change sets the flag
				// back to true.
				skipLoadMore = false;
				listView.setSelection(pos);
			}
		}
	};
	/**
	 * Registered only for CAILING_LIST_ADAPTER. A delete and an item click both show the loading
	 * panel and reload the whole current list.
	 */
	private RingItemListener cailingObserver = new RingItemListener() {
		@Override
		public void onItemDelete(CommonUtils.Carrier carrier) {
			if (currentList != null) {
				Logger.d(TAG, "onDeleteCailing");
				showState(ListState.LIST_LOADING);
				currentList.reloadData();
			}
		}

		@Override
		public void onItemClick(CommonUtils.Carrier carrier) {
			if (currentList != null) {
				Logger.d(TAG, "onOrderCailing");
				showState(ListState.LIST_LOADING);
				currentList.reloadData();
			}
		}

		@Override
		public void onItemToggle(boolean isNewStatusOpen, CommonUtils.Carrier carrier) {
			// Reacts only while the list with id "cmcc_cailing" is shown. When the status opens,
			// the list is fetched again; when it closes, the failed panel is shown.
			if (currentList != null && currentList.getListId().equals("cmcc_cailing")) {
				// 仅当当前显示列表是彩铃列表时才处理彩铃状态变化
				Logger.d(TAG, "on Cailing Status change, open:" + isNewStatusOpen);
				if (isNewStatusOpen) {
					// 彩铃功能开通后，需要更新彩铃列表
					showState(ListState.LIST_LOADING);
					currentList.retrieveData();
				} else {
					showState(ListState.LIST_FAILED);
				}
			}
		}
	};
	/**
	 * Registered only for CAILING_LIST_ADAPTER. Mode 2 selects the ctcc ring list and mode 3 the
	 * cucc ring list; other modes are ignored.
	 */
	private IndexListener vipObserver = new IndexListener() {

		@Override
		public void onIndexChanged(int Vipmode) {
			if (currentList == null) {
				return;
			}
			Logger.d(TAG, "vipType:" + Vipmode);
			// 按会员类型切换到对应运营商的彩铃列表
			if (Vipmode == 3 && !currentList.getListType().equals(ListType.LIST_TYPE.list_ring_cucc)
					|| (Vipmode == 2 && !currentList.getListType().equals(ListType.LIST_TYPE.list_ring_ctcc))) {
				if (Vipmode == 2) {
					// currentList is replaced here without going through setRingList. dataObserver
					// then accepts events under the new list's id, and the reload below fills it.
					currentList = new RingList(ListType.LIST_TYPE.list_ring_ctcc, "", false, "");
				} else if (Vipmode == 3) {
					currentList = new RingList(ListType.LIST_TYPE.list_ring_cucc, "", false, "");
				}
				Logger.d(TAG, "vipType:" + Vipmode + ", cur list id:" + currentList.getListId());
				showState(ListState.LIST_LOADING);
				currentList.reloadData();
			}
		}
	};

	private PlayerListener playObserver = new PlayerListener() {
		@Override
		public void onPlayModeChanged(PlayerService.PlayMode status) {
			// Play mode changes are forwarded only when the play controller was enabled through
			// ARG_SUPPORT_PLAY_CONTROLLER.
			if (supportPlayController) {
				updatePlayStatus(status);
			}
		}

		@Override
		public void onNoticeShown(String listId, int position) {
			PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
			if (ps != null) {
				if (currentList != null && currentList.getListId() != null) {
					// Jumps only when the notice belongs to the shown list and the player is in
					// auto-play.
					if (currentList.getListId().equals(listId) && ps.isAutoPlay()) {
						Logger.d(TAG, "准备跳转");

						Message msg = handler.obtainMessage();
						msg.what = MSG_SET_SELECTION;
						// The notice position is passed through toDataPosition and then
						// CommonUtils.getCurrentPlayIndex, and the selection is set four rows
						// before the result. The jump is sent through the handler, which clamps
						// negative results to 0.
						msg.obj = CommonUtils.getCurrentPlayIndex(toDataPosition(position),
								currentList) - 4;

						handler.sendMessage(msg);
					}
				}
			} else {
				Logger.d(TAG, "playerservice is null");
			}
		}

		@Override
		public void onNoticeHidden(String listId, int position) {
		}

		@Override
		public void onRangeChanged(String listId, int position, int state) {

		}
	};
	/**
	 * Attached to the built-in footer's text in onCreateView. Taps do nothing unless the footer is
	 * in RETRIEVE_FAILED.
	 */
	public View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentList == null) {
				return;
			}

			if (footerState == FooterState.RETRIEVE_FAILED) {
				Logger.d(TAG, "加载失败，点击了重试");
				// Uses the same decision as loadMore. It fetches the next page if one exists and
				// no fetch is running. Otherwise it shows the total when the list holds more than
				// one item, or hides the footer.
				if (currentList.hasMoreData()) {
					if (!currentList.isRetrieving()) {
						currentList.retrieveData();
						updateFooterState(FooterState.RETRIEVE);
					}
				} else {
					if (currentList.size() > 1) {
						updateFooterState(FooterState.TOTAL);
					} else {
						updateFooterState(FooterState.INVISIBLE);
					}
				}
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Registered for OBSERVER_LIST_DATA between onCreateView and onDestroyView. It receives load
	 * results for every list and keeps only those whose id matches currentList.
	 */
	private ListLoadListener dataObserver = new ListLoadListener() {
		@Override
		public void onListLoaded(DDList list, int operation) {
			if (currentList == null) {
				return;
			}

			if (!list.getListId().equals(currentList.getListId())) {
				return;
			}

			Logger.d(TAG, "onDataUpdate in, id:" + currentList.getListId());

			// Any result for this list ends an ongoing pull-to-refresh, so the spinner stops even
			// when the refresh itself failed.
			if (refreshing) {
				refreshing = false;
				refreshLayout.setRefreshing(false);
			}

			switch (operation) {
				// Operations 0, 5 and 6 are all handled as content being ready. The footer
				// switches to the total once the list reports no more data.
				case 0:
				case 5:
				case 6:
					Logger.d(TAG, "show content now! listid:" + list.getListId());
					showState(ListState.LIST_CONTENT);

					if (currentList != null && !currentList.hasMoreData()) {
						updateFooterState(FooterState.TOTAL);
					}

					if (needRefresh) {
						Logger.d(TAG, "有新的数据，需要在数据加载完成后做一次刷新。");
						needRefresh = false;
						// Shows the pull-to-refresh spinner and starts one refreshData. Its result
						// comes back through this same observer and clears refreshing.
						refreshLayout.setRefreshing(true);
						if (!refreshing) {
							Logger.d(TAG, "onRefresh, begin refresh data");
							refreshing = true;
							currentList.refreshData();
						} else {
							Logger.d(TAG, "onRefresh, is refreshing, do nothing");
						}
					}
					break;
				case 1:
					// 第一次加载全部数据失败
					Logger.d(TAG, "show failed now. listid:" + list.getListId());
					showState(ListState.LIST_FAILED);
					break;
				case 2:
					// 加载了更多的数据，需要通知adapter
					Logger.d(TAG, "more data ready. notify the adapter to update. listid:" + list
							.getListId());

					Logger.d(TAG, "FooterState: set failed onDataUpdate.");
					// The footer is set to RETRIEVE_FAILED, which arms retryClickListener, before
					// the adapter is told to redraw with the added rows.
					updateFooterState(FooterState.RETRIEVE_FAILED);

					adapter.notifyDataSetChanged();
					break;
				case 3:
					// Operations 3 and 4 only show a toast and leave the panels and footer
					// unchanged.
					ToastUtils.show("已经是最新啦");
					break;
				case 4:
					ToastUtils.show("获取失败");
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Set by onRefresh or by the needRefresh path, and cleared when dataObserver next hears about
	 * this list. While it is true, onRefresh ignores further pulls.
	 */
	private boolean refreshing;
	/**
	 * Load more has two triggers. A finger scroll that reaches the bottom sets reachedBottom, and
	 * loadMore runs when scrolling next goes idle. A programmatic jump (skipLoadMore false) calls
	 * loadMore immediately, once.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int lastFirstVisible;//上一次可视的第一个item
		boolean reachedBottom = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Every scroll-state change marks later bottom hits as user-driven, until the handler
			// clears the flag for its next jump.
			skipLoadMore = true;
			if (extraScrollListener != null) {
				extraScrollListener.onScrollStateChanged(view, scrollState);
			}

			if (adapter != null) {
				// Tells the adapter whether the list is moving or flinging, based on the state
				// each callback reports.
				adapter.setScrolling(scrollState != SCROLL_STATE_IDLE);
				adapter.setFlinging(scrollState == SCROLL_STATE_FLING);
			}

			if (reachedBottom == true && (scrollState == SCROLL_STATE_IDLE)) {
				Logger.d(TAG, "通过手指滑动触发加载更多");
				loadMore();
				reachedBottom = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			if (supportQuickTop) {
				if (lastFirstVisible != firstVisibleItem) {
					// The quick-top button appears only while scrolling upward beyond row 30.
					// Example: the first visible row going from 40 to 38 shows it, going from 38
					// to 40 hides it, and any move at row 30 or above hides it.
					if (firstVisibleItem > 30 && lastFirstVisible > firstVisibleItem) {
						quickTopButton.show();
					} else {
						quickTopButton.hide();
					}
				}
				lastFirstVisible = firstVisibleItem;
			}

			if (extraScrollListener != null) {
				extraScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// The bottom is reached when the last visible row is the last row; totalItemCount
			// includes header and footer rows. The visibleItemCount check means a list that fits
			// on one screen never triggers load more.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (totalItemCount > 0 && visibleItemCount < totalItemCount) {
					// reach bottom
					reachedBottom = true;

					// 自动跳转到达底部时，仅一次触发加载更多
					if (!skipLoadMore) {
						Logger.d(TAG, "通过自动跳转位置触发加载更多");
						loadMore();
						skipLoadMore = true;
					}
				}
			}


		}
	};

	//计算在position之前，共有多少信息流广告
	private int countAdsBefore(int position) {
		// Without feed ads there are no ad rows, so no offset is applied.
		if (!supportFeedAd) {
			return 0;
		}

		//包含自己位置
		position += 1;
		// The count includes an ad at the given position itself. Example with start 6 and gap 9:
		// position 4 becomes 5, which is below 6, giving 0; position 5 becomes 6, giving 0/9+1 =
		// 1; position 14 becomes 15, giving 9/9+1 = 2.
		if (position < feedAdStart) {
			return 0;
		}

		//以下是计算包含起始位置的广告个数
		return (position - feedAdStart) / feedAdGap + 1;
	}

	//计算在position之前，共有多少信息流广告
	private int countAdsBeforeWithGap(int position, int startPos, int gap) {
		// Same formula as countAdsBefore, but the start and gap come from the caller; the comment
		// listeners pass 3 and 8.
		if (!supportFeedAd) {
			return 0;
		}

		//包含自己位置
		position += 1;
		// Example with start 3 and gap 8: id 1 becomes 2, which is below 3, giving 0. Id 12
		// becomes 13, giving 10/8+1 = 2.
		if (position < startPos) {
			//参照countAdsBefore
			return 0;
		}

		//以下是计算包含起始位置的广告个数
		return (position - startPos) / gap + 1;
	}

	/**
	 * 给定列表索引，获取在原始数据中的索引
	 * 原始数据中不包含信息流广告。
	 */
	private int toDataPosition(int position) {
		// Divides by feedAdGap - 1, so feedAdGap must be greater than 1 whenever feed ads are on.
		// Example with start 6 and gap 9: position 4 is returned unchanged; position 5 gives 5 +
		// 0/8 + 1 = 6; position 13 gives 13 + 8/8 + 1 = 15.
		if (supportFeedAd) {
			if (position < feedAdStart - 1) {
				return position;
			} else {
				return position + (position + 1 - feedAdStart) / (feedAdGap - 1) + 1;
			}
		}

		return position;
	}


	/**
	 * Built anew on each long press in SessionLongClickListener and dismissed by any of its menu
	 * actions.
	 */
	private MessageDialog menuDialog;//菜单对话框

	private void onQuickTopClick(View view) {
		// Hides the button first, then onAction jumps the list to row 0.
		quickTopButton.hide();
		onAction();
	}

	private void onChangeAreaClick(View view) {
		// Reads the current list id without a null check, so a list must be set before the
		// change-area button is tapped.
		ChangeAreaDialog dialog = new ChangeAreaDialog(getActivity(), R.style.MelnoDexDialog,
				currentList.getListId());
		dialog.show();
	}

	private void onChangeBatchClick(View view) {
		// Logs an analytics event, then broadcasts the current list type and id to every
		// ListTypeListener. The fragment does not reload anything by itself here.
		MobclickAgent.onEvent(RingDDApp.getAppContext(), "HOT_LIST_CHANGE_BATCH");
		ObserverCenter.getInstance()
				.notifyObservers(ObserverType.OBSERVER_CHANGE_BATCH, new ObserverCenter.ObserverCallback<ListTypeListener>() {
					@Override
					public void call() {
						observer.onListTypeChanged(currentList.getListType(), currentList.getListId());
					}
				});
	}

	private void onRetryClick(View view) {
		// Reached from the failed panel. No new request is started while one is already running.
		if (currentList != null && !currentList.isRetrieving()) {
			showState(ListState.LIST_LOADING);
			currentList.retrieveData();
		}

	}

	private void loadListData() {
		// The adapter is bound again on every call, so the caller must make sure it is non-null;
		// lazyLoad checks this.
		listView.setAdapter(adapter);

		if (currentList != null) {
			adapter.setData(currentList);

			// An empty list shows the loading panel and starts a fetch, whose result arrives in
			// dataObserver. A list that already has data is shown at once. A null list clears the
			// adapter.
			if (currentList.size() == 0) {
				// 如果 list 中没有数据，则显示 loading panel 显示加载中
				Logger.d(TAG, "loadListData: show loading panel, id:" + currentList.getListId());
				showState(ListState.LIST_LOADING);

				updateFooterState(FooterState.INVISIBLE);

				// load data
				if (!currentList.isRetrieving()) {
					currentList.retrieveData();
				}
			} else {
				Logger.d(TAG, "setRingList: Show list content, id:" + currentList.getListId());
				showState(ListState.LIST_CONTENT);
			}
		} else {
			adapter.setData(null);
			adapter.notifyDataSetChanged();
		}
	}

	private void loadMore() {
		if (currentList != null) {
			// Fetches the next page and shows the loading footer only when more data exists and no
			// fetch is running. With no more data, lists of one item or fewer hide the footer
			// instead of showing the total.
			if (currentList.hasMoreData()) {
				if (!currentList.isRetrieving()) {
					currentList.retrieveData();
					updateFooterState(FooterState.RETRIEVE);
				}
			} else {
				if (currentList.size() > 1) {
					updateFooterState(FooterState.TOTAL);
				} else {
					updateFooterState(FooterState.INVISIBLE);
				}
			}
		}
	}

	private void setupChangeArea() {
		// The change-area and change-batch buttons come from ring_list_panel; they are shown and
		// wired only when the matching argument flag is set.
		changeAreaButton = contentView.findViewById(R.id.changeArea);
		changeAreaButton.setVisibility(View.VISIBLE);
		changeAreaButton.setOnClickListener(v -> onChangeAreaClick(v));
	}

	public void setupChangeBatch() {
		changeBatchButton = contentView.findViewById(R.id.changeBatch);
		changeBatchButton.setVisibility(View.VISIBLE);
		changeBatchButton.setOnClickListener(v -> onChangeBatchClick(v));
	}

	public void showState(ListState state) {

		// Each state makes exactly one of the content, loading and failed panels visible.
		switch (state) {
			case LIST_CONTENT:
				if (currentList != null) {
					Logger.d(TAG, "show content, list size:" + currentList.size());
				}
				contentView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				failedView.setVisibility(View.INVISIBLE);
				if (null != adapter) {
					// Showing content also redraws the adapter, so callers need not notify it
					// separately.
					adapter.notifyDataSetChanged();
				}
				break;

			case LIST_FAILED:
				contentView.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				failedView.setVisibility(View.VISIBLE);
				View failedPanel = failedView.findViewById(R.id.network_fail_layout);
				// The retry click is set again each time the failed panel is shown.
				failedPanel.setOnClickListener(v -> onRetryClick(v));
				break;

			case LIST_LOADING:
				AnimationDrawable animDrawable; // 加载动画
				ImageView loadingImageView = loadingView.findViewById(R.id.loading);

				// The background of the loading image must be an AnimationDrawable, or this cast
				// throws. The start is posted to the handler rather than called inline.
				animDrawable = (AnimationDrawable) loadingImageView.getBackground();
				handler.post(animDrawable::start);

				contentView.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				failedView.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
		}
	}

	@Override
	public void onAction() {
		// Jumps to the top only when the view exists, the fragment is loadable and the list has
		// rows.
		if (null != listView && isLoadable && listView.getChildCount() > 0) {
			listView.setSelection(0);
		}
	}

	@Override
	protected void lazyLoad() {
		// All five conditions must hold, so the list is bound at most once per view creation or
		// per setRingList. A call that fails any condition does nothing; later calls from
		// onCreateView or setRingList retry.
		if (viewCreated && isLoadable && currentList != null && adapter != null && !lazyLoaded) {
			Logger.d(TAG, "lazyLoad, loadListData, id:" + currentList.getListId());
			loadListData();
			lazyLoaded = true;
		}
	}

	@Override
	protected void onUserInvisible() {
		super.onUserInvisible();
		// Video adapters are told when the fragment stops or starts being visible to the user.
		if (adapter instanceof ListVideoListener) {
			ListVideoManager.getInstance().update(false, (ListVideoListener) adapter);
		}
	}

	@Override
	protected void onUserVisible() {
		super.onUserVisible();
		if (adapter instanceof ListVideoListener) {
			ListVideoManager.getInstance().update(true, (ListVideoListener) adapter);
		}
	}

	/**
	 * 设置footer view
	 */
	public void setFooterView(View footerView) {
		// Marks the footer as supplied from outside. If the view exists, the new footer is added,
		// replacing the current one (built-in or earlier outside footer) if there is one.
		// Otherwise it is stored and added in onCreateView.
		footerAdded = true;
		if (viewCreated) {
			if (listView.getFooterViewsCount() == 0) {
				this.footerView = footerView;
				listView.addFooterView(footerView);
			} else {
				listView.removeFooterView(this.footerView);
				listView.addFooterView(footerView);
				this.footerView = footerView;
			}
		} else {
			this.footerView = footerView;
		}
	}

	/**
	 * 设置header view
	 */
	public void setHeaderView(View headerView) {
		if (viewCreated) {
			// A header is added only when none is stored or the list has none. A second header
			// offered while one is attached is neither added nor stored.
			if (this.headerView == null || listView.getHeaderViewsCount() == 0) {
				this.headerView = headerView;
				listView.addHeaderView(headerView);
			}
		} else {
			this.headerView = headerView;
		}
	}

	public void setExtraScrollListener(AbsListView.OnScrollListener listener) {
		this.extraScrollListener = listener;
	}

	/**
	 * 获取当前列表id，没有列表时返回空字符串
	 */
	public String getListId() {
		// Returns an empty string when no list is set.
		if (currentList != null) {
			return currentList.getListId();
		} else {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Builds the panels and footer, applies the arguments, chooses the adapter and click
	 * listeners, reads the feed-ad layout, then binds data and registers observers. The steps run
	 * in this order because later steps depend on earlier ones.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view;
		view = inflater.inflate(R.layout.ring_list_panel, container, false);
		playerController = view.findViewById(R.id.play_controller);

		contentView = view.findViewById(R.id.content_view);
		quickTopButton = view.findViewById(R.id.quickTopButton);
		loadingView = view.findViewById(R.id.loading_view);
		failedView = view.findViewById(R.id.failed_view);
		refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(this);

		listView = contentView.findViewById(R.id.list_view);
		// A footer given through setFooterView before the view existed is used as-is. Otherwise
		// the built-in get_more_rings footer is inflated, kept invisible until updateFooterState
		// runs, and its text doubles as the retry link.
		if (footerView != null) {
			listView.addFooterView(footerView);
		} else {
			footerView = inflater.inflate(R.layout.get_more_rings, null, false);
			if (footerView != null) {
				listView.addFooterView(footerView);
				footerView.setVisibility(View.INVISIBLE);

				View retryLink = footerView.findViewById(R.id.get_more_text);
				retryLink.setOnClickListener(retryClickListener);
			}
		}
		listView.setOnScrollListener(scrollListener);

		// A listener from setOnItemClickListener is applied here. Every adapter-type branch below,
		// except chat and unknown types, replaces it with its own.
		if (itemClickListener != null) {
			listView.setOnItemClickListener(itemClickListener);
		}

		// 设置参数
		Bundle bundle = getArguments();
		// Without arguments every flag keeps its field default and the adapter stays whatever
		// setAdapter supplied.
		if (null != bundle) {
			supportArea = bundle.getBoolean(ARG_SUPPORT_AREA, false);
			supportQuickTop = bundle.getBoolean(ARG_SUPPORT_QUICK_TOP, false);

			if (supportQuickTop) {
				quickTopButton.setOnClickListener(v -> onQuickTopClick(v));
			}

			if (supportArea) {
				setupChangeArea();
			}

			boolean lyricMode = bundle.getBoolean(ARG_LYRIC_EXPANDABLE, false);
			boolean isLoadFromBottom = bundle.getBoolean(ARG_BOTTOM_SHOW_MODE, false);
			if (isLoadFromBottom) {
				// Rows stack from the bottom, and transcript mode keeps the list scrolled to the
				// end as rows are added.
				listView.setStackFromBottom(true);
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
			supportBatch = bundle.getBoolean(ARG_SUPPORT_BATCH, false);
			if (supportBatch) {
				setupChangeBatch();
			}

			supportPlayController = bundle.getBoolean(ARG_SUPPORT_PLAY_CONTROLLER, false);
			supportDownload = bundle.getBoolean(ARG_SUPPORT_DOWNLOAD, true);
			playerController.setSupportController(supportPlayController);
			playerController.setSupportDownload(supportDownload);

			supportFeedAd = bundle.getBoolean(ARG_SUPPORT_FEED_AD, false);
			supportLazyLoad = bundle.getBoolean(ARG_SUPPORT_LAZY_LOAD, false);
			if (!supportLazyLoad) {
				// Without lazy loading, the fragment marks itself user-visible right away instead
				// of waiting for a pager to do so.
				setUserVisibleHint(true);
			}

			supportPullRefresh = bundle.getBoolean(ARG_SUPPORT_PULL_REFRESH, false);
			// Pull-to-refresh is disabled unless the argument enables it, so onRefresh is never
			// reached otherwise.
			refreshLayout.setEnabled(supportPullRefresh);

			needRefresh = bundle.getBoolean("need_refresh", false);

			String uid = bundle.getString(ARG_USERLIST_TUID);
			if (uid == null) {
				uid = "";
			}
			adapterType = bundle.getString(ARG_ADAPTER_TYPE);


			// The ring and video types keep an adapter already given through setAdapter. Every
			// other type always creates a new one.
			if (RING_LIST_ADAPTER.equals(adapterType)) {
				if (adapter == null) {
					adapter = new RingListAdapter2(getActivity());
				}

				// The uid is passed to the adapter only when non-empty.
				if (!StringUtils.isEmpty(uid)) {
					((RingListAdapter2) adapter).setCurrentUid(uid);
				}
				listView.setOnItemClickListener(new RingClickListener());
			} else if (VIDEO_LIST_ADAPTER.equals(adapterType)) {
				if (adapter == null) {
					adapter = new VideoListAdapter(getActivity());
				}
				listView.setOnItemClickListener(new RingClickListener());
			} else if (CAILING_LIST_ADAPTER.equals(adapterType)) {
				adapter = new CailingListAdapter(getActivity());
				listView.setOnItemClickListener(new RingClickListener());
			} else if (SYSTEM_RING_LIST_ADAPTER.equals(adapterType)) {
				adapter = new SystemRingListAdapter(getActivity());
				listView.setOnItemClickListener(new RingClickListener());
			} else if (COLLECT_LIST_ADAPTER.equals(adapterType)) {
				adapter = new CollectListAdapter(getActivity());
				listView.setOnItemClickListener(new CollectClickListener());
			} else if (ARTIST_LIST_ADAPTER.equals(adapterType)) {
				adapter = new ArtistListAdapter(getActivity());
				listView.setOnItemClickListener(new ArtistClickListener());
			} else if (USER_LIST_ADAPTER.equals(adapterType)) {
				Logger.d(TAG, "user list adapter");
				adapter = new UserListAdapter(getActivity());
				if (!StringUtils.isEmpty(uid)) {
					((UserListAdapter) adapter).setCurrentUid(uid);
				}
				listView.setOnItemClickListener(new UserClickListener());
			} else if (COMMENT_LIST_ADAPTER.equals(adapterType)) {
				// The comment adapter also reads a "dark_mode" argument and the lyric mode read
				// above.
				boolean darkMode = bundle.getBoolean("dark_mode", false);
				adapter = new CommentListAdapter(getActivity(), darkMode);

				((CommentListAdapter) adapter).setLyricMode(lyricMode);
				listView.setOnItemClickListener(new CommentClickListener());
				listView.setOnItemLongClickListener(new CommentLongClickListener());
			} else if (CONCERN_FEEDS_ADAPTER.equals(adapterType)) {
				adapter = new ConcernFeedsAdapter(getActivity());
				listView.setOnItemClickListener(new MessageClickListener());
			} else if (LETTER_SESSION_ADAPTER.equalsIgnoreCase(adapterType)) {
				adapter = new SessionAdapter(getActivity());
				listView.setOnItemClickListener(new SessionClickListener());
				listView.setOnItemLongClickListener(new SessionLongClickListener());
			} else if (CHAT_ADAPTER.equalsIgnoreCase(adapterType)) {
				// The chat type gets no item click listener; any listener set earlier stays in
				// place.
				adapter = new ChatAdapter(getActivity());
			} else {
				Logger.w(TAG, "not support adapter type");
			}
		}


		if (adapter != null) {
			if (supportFeedAd) {
				//需要接入信息流广告支持
				adapter.setLoading(true);
			}
			adapter.register();
			adapter.setListView(listView);
		}

		// The feed-ad gap and start are read from ServerConfig here, after the adapter setup, with
		// defaults of 9 and 6.
		feedAdGap = ServerConfig.getInstance().getInt("feed_ad_v3_gap", 9);
		feedAdStart = ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6);

		// viewCreated must be true before setHeaderView and lazyLoad run, because both check it
		// before touching listView.
		viewCreated = true;
		lazyLoaded = false;

		if (headerView != null) {
			setHeaderView(headerView);
		}

		lazyLoad();
		// Each registration here is paired with an unregister in onDestroyView.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, dataObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playObserver);

		// The carrier and VIP observers follow the same adapter-type test in both registration and
		// removal, so the pairs stay matched.
		if (CAILING_LIST_ADAPTER.equals(this.adapterType)) {
			ObserverCenter.getInstance().register(ObserverType.OBSERVER_CAILING, cailingObserver);
			ObserverCenter.getInstance().register(ObserverType.OBSERVER_VIP, vipObserver);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG,
				"onDestroy, list id:" + (currentList == null ? "no id" : currentList.getListId()));
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(TAG,
				"onDestroyView, id:" + (currentList == null ? "no id" : currentList.getListId()));

		// Releases the adapter registration, then clears viewCreated so later setters store values
		// instead of touching the destroyed listView.
		if (adapter != null) {
			adapter.unregister();
		}
		viewCreated = false;

		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, dataObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playObserver);

		if (CAILING_LIST_ADAPTER.equals(adapterType)) {
			ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_CAILING, cailingObserver);
			ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_VIP, vipObserver);
		}

		// A video adapter is detached from ListVideoManager along with the view.
		if (adapter instanceof ListVideoListener) {
			ListVideoManager.getInstance().detach(((ListVideoListener) adapter));
		}


	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are forwarded to ListVideoManager only for adapters that implement
		// ListVideoListener.
		if (adapter instanceof ListVideoListener) {
			ListVideoManager.getInstance().pause(((ListVideoListener) adapter));
		}
	}

	@Override
	public void onRefresh() {
		//此处处理下拉刷新
		if (!refreshing) {
			Logger.d(TAG, "onRefresh, begin refresh data");
			if (currentList != null) {
				refreshing = true;
				currentList.refreshData();
			}
		} else {
			Logger.d(TAG, "onRefresh, is refreshing, do nothing");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter instanceof ListVideoListener) {
			ListVideoManager.getInstance().resume(((ListVideoListener) adapter));
		}
	}

	protected void removeHeaderView() {
		// Removes the header from the live list if the view exists; otherwise only the stored
		// header is dropped.
		if (viewCreated) {
			if (this.headerView != null) {
				listView.removeHeaderView(this.headerView);
				this.headerView = null;
			}
		} else {
			this.headerView = null;
		}
	}

	public void setAdapter(RingListAdapter adapter) {
		// Registers the adapter immediately. If this runs before onCreateView, supportFeedAd is
		// still false, and onCreateView sets the loading mode later when feed ads are enabled.
		this.adapter = adapter;
		if (adapter != null) {
			adapter.setLoading(supportFeedAd);
			this.adapter.register();
		}
	}

	protected void updateFooterState(FooterState state) {
		// Does nothing when there is no footer view at all.
		if (footerView == null) {
			return;
		}

		//已经通过setFooterView设置了外部footer，此处只处理显示与隐藏。
		if (footerAdded) {
			// For an outside footer, only TOTAL shows it and the two retrieve states hide it.
			// INVISIBLE leaves its visibility unchanged, and footerState is not updated.
			switch (state) {
				case TOTAL:
					footerView.setVisibility(View.VISIBLE);
					break;
				case RETRIEVE:
					footerView.setVisibility(View.GONE);
					break;
				case RETRIEVE_FAILED:
					footerView.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			return;
		}
		// Recorded only for the built-in footer, so that retryClickListener can tell when a retry
		// is allowed.
		footerState = state;
		ImageView animationImageView = footerView.findViewById(R.id.more_data_loading);
		TextView footerText = footerView.findViewById(R.id.get_more_text);
		switch (state) {
			case RETRIEVE:
				// 设置加载动画显示，并修改文字显示为“正在加载”
				animationImageView.setVisibility(View.VISIBLE);
				AnimationDrawable animDrawable; // 加载动画
				animDrawable = (AnimationDrawable) animationImageView.getBackground();
				// The loading image's background must be an AnimationDrawable for this cast to
				// succeed.
				animDrawable.start();

				footerText.setText(R.string.ringlist_retrieving);
				footerView.setVisibility(View.VISIBLE);
				break;

			case RETRIEVE_FAILED:
				// 设置加载动画不显示，并修改文字显示为加载失败
				animationImageView.setVisibility(View.GONE);
				footerText.setText(R.string.ringlist_retrieve_error);
				footerView.setVisibility(View.VISIBLE);
				break;

			case TOTAL: {
				// 设置加载动画不显示，并修改文字显示为总数或“已经到底部啦！”
				animationImageView.setVisibility(View.GONE);

				// getCount includes headers and the footer. Example with no header and no ads: 21
				// rows pass the threshold of 1, tDataCount is 21, and the text shows 21 - 1 = 20.
				// With ads at start 6 and gap 9, countAdsBefore(20) returns 2, so the text shows
				// 18.
				int count = listView.getCount();
				int headerFooterCount = listView.getHeaderViewsCount() > 0 ? 2 : 1;//头尾各一条
				String str = "已经到底部啦！";
				if (count > headerFooterCount) {
					// 按列表类型区分
					String sTotal = RingDDApp.getAppContext().getResources().getString(R.string.total);
					int tDataCount = listView.getCount() - countAdsBefore(listView.getCount() - 1);
					if (listView.getHeaderViewsCount() > 0) {
						tDataCount -= listView.getHeaderViewsCount();
					}
					// Reads the list type without a null check, so TOTAL requires a list. Types
					// not listed here keep the "reached bottom" text.
					switch (currentList.getListType()) {
						case list_artist:
							str = sTotal + (tDataCount - 1) + "个歌手";
							break;
						case list_user:
							str = sTotal + (tDataCount - 1) + "个用户";
							break;
						case list_comment:
							str = sTotal + (tDataCount - 1) + "个评论";
							break;
						case list_collect:
							str = sTotal + (tDataCount - 1) + "个精选集";
							break;
						case list_concern_feeds:
							str = sTotal + (tDataCount - 1) + "条消息";
							break;
						default:
							break;
					}
					footerText.setText(str);
				} else {
					footerText.setText(str);
				}
				// Comment, private-session and private-chat lists hide the footer even after every
				// item has loaded.
				if (currentList.getListType().equals(ListType.LIST_TYPE.list_comment) ||
						currentList.getListType().equals(ListType.LIST_TYPE.list_private_session) ||
						currentList.getListType().equals(ListType.LIST_TYPE.list_private_chat)) {
					footerView.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.VISIBLE);
				}
			}
			break;

			case INVISIBLE:
				footerView.setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	public enum ListState {
		LIST_CONTENT, LIST_LOADING, LIST_FAILED
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
		// Stored so that onCreateView can apply it to a new list view. Most adapter types there
		// replace it with their own listener.
		itemClickListener = clickListener;
		if (listView != null) {
			listView.setOnItemClickListener(clickListener);
		}
	}

	/**
	 * Set in onCreateView. onDestroyView uses it to decide which observers to unregister.
	 */
	private String adapterType;//当前adapter的类型

	/**
	 * 设置RingList，并刷新列表。
	 *
	 * @param newRingList 需要刷新的list
	 */
	public void setRingList(DDList newRingList) {

		// Setting the same instance again does nothing. A different list is bound at once if the
		// view exists, or in onCreateView otherwise. After the swap, dataObserver drops events
		// whose id differs from the new list.
		if (newRingList == currentList) {
			return;
		}

		currentList = null;
		currentList = newRingList;

		if (viewCreated) {
			lazyLoaded = false;
			lazyLoad();
		}
	}

	private void updatePlayStatus(PlayerService.PlayMode status) {}

	public enum FooterState {
		RETRIEVE, // 正在加载更多数据
		TOTAL, // 已经加载完成全部数据，显示总数量。
		RETRIEVE_FAILED, // 加载更多的时候失败了。底部提供一个按钮，可以让用户重新加载。
		INVISIBLE // invisible，什么都不显示。
	}

	//==============================================================

	public class RingClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ListView reports id -1 for header and footer rows, so those clicks are ignored.
			// Example with start 6 and gap 9: id 10 minus countAdsBefore(10) = 1 gives data index
			// 9.
			if (currentList == null || id < 0) {
				Logger.d(TAG, "return, mRingList is null:" + (currentList == null) + ", id:" + id);
				return;
			}
			int positionTemp = (int) id;// 刨除信息流广告的个数，就是当前点的位置
			positionTemp -= countAdsBefore(positionTemp);
			RingData ring = (RingData) currentList.get(positionTemp);
			if (ring != null) {
				PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
				if (ps != null) {
					// 以下的判断是为了防止重复点击同一首歌曲
					int curIndex = ps.getCurrentIndex();
					String listid = ps.getPlayingListId();
					// Playback starts from the clicked index unless this list is already playing
					// at that same index. In that case the click opens the player page instead.
					if (listid == null || !listid.equals(currentList.getListId()) ||
							curIndex != positionTemp) {
						if (DDListFragment.this.adapter instanceof ListVideoListener) {
							// Video adapters are made the current ListVideoManager listener before
							// playback starts.
							ListVideoManager.getInstance()
									.setListener((ListVideoListener) DDListFragment.this.adapter);
						}
						ps.playFromList(currentList, positionTemp);
						StatisticsRecorder.getInstance().setPlayingRid(ring.rid);
					} else {
						// 点击正在播放的歌曲时，打开播放页
						if (listid.equals(currentList.getListId())) {
							String from = "&from=" + ps.getPlayingListId() + "&tuid=" + ring.uid;
							UserActionLog.logSetRing(ring.rid, 29, from);
							DuoPlayerActivity.start(getContext());
						}
					}
				} else {
					Logger.d(TAG, "playerService is null");
				}
			} else {
				Logger.w(TAG, "play ring data is null");
			}
		}
	}

	public class CollectClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Uses the raw row position, with no header or ad offset. The item is handed over through
		 * an app extra, and the intent's "parakey" names that extra.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (currentList == null || id < 0 || position < 0 ||
					position >= currentList.size()) {
				return;
			}

			RingDDApp.getInstance().putExtra("collectdata", currentList.get(position));
			Intent intent = new Intent(getActivity(), CollectRingActivity.class);
			intent.putExtra("parakey", "collectdata");
			getActivity().startActivity(intent);
		}
	}

	public class ArtistClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Same hand-off as the collect listener, using the "artistdata" key.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (currentList == null || id < 0 || position < 0 ||
					position >= currentList.size()) {
				return;
			}

			RingDDApp.getInstance().putExtra("artistdata", currentList.get(position));
			Intent intent = new Intent(getActivity(), ArtistRingActivity.class);
			intent.putExtra("parakey", "artistdata");
			getActivity().startActivity(intent);
		}
	}

	public class UserClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Logger.d(TAG, "onItemClick, UserClickListener");
			if (currentList == null || id < 0 || position < 0 ||
					position >= currentList.size()) {
				return;
			}

			Context context = getContext();
			// Stops when the fragment is not attached to a context.
			if (context == null) {
				return;
			}

			UserMainPageV2Activity.launch(context,
					((UserData) currentList.get(position)).uid,
					0,
					((UserData) currentList.get(position)).followerNum,
					((UserData) currentList.get(position)).followingNum
			);
		}
	}

	public class CommentClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Assumes the fixed comment ad layout (start 3, gap 8) rather than the ServerConfig
			// values. currentList must be set, since it is read without a null check.
			int realPosition = (int) id - countAdsBeforeWithGap(((int) id), 3, 8);

			if (currentList.get(realPosition) == null) {
				return;
			}
			ObserverCenter.getInstance()
					.notifyObservers(ObserverType.OBSERVER_COMMENT, new ObserverCenter.ObserverCallback<CommentListener>() {
						@Override
						public void call() {
							// A short click sends onCommentDeleted for the item to every
							// CommentListener.
							observer.onCommentDeleted((CommentData) currentList.get(realPosition));
						}
					});
		}
	}

	public class CommentLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A long click uses the same offset and sends onCommentUpdated; it returns true only
			// when an item exists, which consumes the long press.
			int realPosition = (int) id - countAdsBeforeWithGap(((int) id), 3, 8);
			if (currentList.get(realPosition) == null) {
				return false;
			}
			ObserverCenter.getInstance()
					.notifyObservers(ObserverType.OBSERVER_COMMENT, new ObserverCenter.ObserverCallback<CommentListener>() {
						@Override
						public void call() {
							observer.onCommentUpdated((CommentData) currentList.get(realPosition));
						}
					});
			return true;
		}
	}

	/*==================== 小秘书 ========================*/
	public class MessageClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Uses the raw row position. Only "comment" feeds open something; every other feed
			// type ignores the click.
			MessageData data = (MessageData) currentList.get(position);
			if (data == null) {
				return;
			}
			if (data.feedtype.equals("comment")) {
				// 跳转到评论列表
				Intent intent = new Intent(RingDDApp.getAppContext(), CommentActivity.class);
				intent.putExtra("tuid", data.ruid);
				intent.putExtra("rid", data.rid);
				// Ring details are added to the intent only when the user list manager can find
				// the ring by its id.
				RingData ringData = ModuleManager.getUserListManager()
						.findRingById(data.rid);
				if (ringData != null) {
					intent.putExtra("name", ringData.name);
					intent.putExtra("sheetIds", ringData.sheetIds);
					intent.putExtra("ringurl", ringData.getPlayHighAACUrl());
				}
				intent.putExtra("from", "feeds_replay");
				intent.putExtra("current_comment", data);
				getActivity().startActivity(intent);
			}
		}
	}

	/*======================== 私信 channel ==========================*/
	public class SessionClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < 0 || position >= currentList.size()) {
				return;
			}
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			SessionData session = (SessionData) currentList.get(position);

			// Clears the unread flag on the local session object and redraws before opening the
			// chat, so the badge is gone when the user returns.
			if (session.getInfo().hasletters == 1) {
				session.getInfo().hasletters = 0;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			intent.putExtra("tuid", session.getInfo().uid);
			intent.putExtra("username", session.getInfo().name);
			getActivity().startActivity(intent);
		}
	}

	public class SessionLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < 0 || position >= currentList.size()) {
				return false;
			}
			// Out-of-range positions and missing sessions return false, so the long press is not
			// consumed.
			final SessionData session = (SessionData) currentList.get(position);
			if (session == null) {
				return false;
			}
			ModuleManager.getUserInfoManager().clearPending();
			View menuView = LayoutInflater.from(getActivity())
					.inflate(R.layout.private_message_menu, null, false);
			//不显示举报
			menuView.findViewById(R.id.report).setVisibility(View.GONE);
			//加入黑名单
			menuView.findViewById(R.id.block_list).setOnClickListener(v -> blockUser(session, v));
			//删除会话
			menuView.findViewById(R.id.del_session).setOnClickListener(v -> deleteSession(session, v));
			menuView.findViewById(R.id.cancel).setOnClickListener(v -> cancelMenu(v));
			menuDialog = new MessageDialog.DialogBuilder(getActivity())
					.setView(menuView)
					.create();
			menuDialog.show();
			return true;
		}

		private void blockUser(final SessionData session, View view) {
			// The "blockuser" request carries the session's uid. Its result only shows a toast,
			// and the menu closes right after the request is issued, without waiting for the
			// reply.
			HttpClient2.requestWithUserCallback("blockuser", "&tuid=" + session.getInfo().uid, new HttpClient2.StringResultCallback() {
				@Override
				public void onSuccess(String xml) {
					Logger.d(TAG, "block success, tuid:" + session.getInfo().uid);
					ToastUtils.show("已加入黑名单，不会收到该用户新的私信");
				}

				@Override
				public void onFailure(String errorcode, String msg) {
					Logger.e(TAG, "block fail, msg:" + msg);
					ToastUtils.show("添加黑名单失败");
				}
			});
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
		}

		private void deleteSession(final SessionData session, View view) {

			// On success the list is reloaded and the loading panel shown until dataObserver
			// reports the new content. A failure is only logged and the list is left as it was.
			HttpClient2.requestWithUserCallback("delsession", "&tuid=" + session.getInfo().uid, new HttpClient2.StringResultCallback() {
				@Override
				public void onSuccess(String xml) {
					ToastUtils.show("成功删除私信");
					Logger.d(TAG, "del session success, tuid:" + session.getInfo().uid);
					currentList.reloadData();
					showState(ListState.LIST_LOADING);
				}

				@Override
				public void onFailure(String errorcode, String msg) {
					Logger.e(TAG, "del session fail, msg:" + msg);
				}
			});

			if (menuDialog != null) {
				menuDialog.dismiss();
			}
		}

		private void cancelMenu(View view) {
			// Only closes the menu; nothing is sent.
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
		}
	}


}
