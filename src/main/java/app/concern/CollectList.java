/*
 * Holds a paged list of collect items for one list id; pages load on a worker thread and the
 * results are applied on the handler's thread. retrieveData picks the path. When the list is
 * empty, loadFromCacheOrNetwork serves the first page from a fresh, non-empty CollectCache file,
 * or else from page 0 of the getcollects request. Otherwise loadNextPage fetches the page after
 * currentPage. The workers only post messages; the handler appends items, updates hasMore, writes
 * the cache after a network load, clears retrieving and notifies ListLoadListener observers.
 */
package app.concern;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;
import app.listener.ListLoadListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class CollectList implements DDList {
	private static final String LOG_TAG = "CollectList";
	/**
	 * Sent as pagesize, and also used in loadNextPage to turn an item count into a page number.
	 */
	private static final int PAGE_SIZE = 25;

	private final String listId;
	private boolean hasMore;
	private boolean retrieving;
	private boolean failed;
	private int currentPage; // 当前请求的页数，需要保存到cache中
	private boolean pendingCacheSave; // 数据已加载，待保存cache标记

	private CollectCache cache = null;

	private ArrayList<CollectData> items;

	public CollectList(String id) {
		items = new ArrayList<>();
		hasMore = true;
		retrieving = false;
		failed = false;
		// -1 means no page is known yet; loadNextPage then derives the page from the item count.
		currentPage = -1;
		pendingCacheSave = false;
		cache = new CollectCache("collect_" + id + ".tmp");
		listId = id;
	}

	@Override
	public int size() {
		return items.size();
	}

	private String requestPage(int page) {
		// For page 2 and id "abc" this gives "&page=2&pagesize=25&listid=abc". Callers treat a
		// null return as a failed request.
		String parameters = "&page=" + page + "&pagesize=" + PAGE_SIZE + "&listid=" + listId;
		return HttpClient2.requestWithUser("getcollects", parameters);
	}

	// 获取第一页，从缓存中或web获取，然后刷新list
	private void loadFromCacheOrNetwork() {
		// The cache is used only when it is not expired and parses to a non-empty list.
		// pendingCacheSave stays false on this path, so the handler does not write back the data
		// it just read.
		if (!cache.isExpired(14400000L)) {
			Logger.d(LOG_TAG, "CollectList: cache is available! Use Cache!");
			ListContent<CollectData> newData = cache.loadData();
			if (newData != null && newData.data != null) {
				if (newData.data.size() > 0) {
					Logger.d(LOG_TAG, "RingList: Read RingList Cache Success!");
					// Restoring the saved page lets loadNextPage continue after it; for example, a
					// cache saved at page 2 makes the next request page 3.
					currentPage = newData.page;
					Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, newData);
					handler.sendMessage(msg);
					return;
				}
			}
		}

		Logger.d(LOG_TAG, "RingList: cache is out of date or read cache failed!");
		String response = requestPage(0); //第一页
		if (response == null) {
			Logger.d(LOG_TAG, "RingList: httpGetRingList Failed!");
			handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
		} else {
			ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes());
			ListContent<CollectData> newData = UserDataParser.parseList(input);

			if (newData != null) {
				Logger.d(LOG_TAG, "list data size = " + newData.data.size());
				Logger.d(LOG_TAG, "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
				// Marks the result for saving once the handler has merged it.
				pendingCacheSave = true;
				currentPage = 0;
				Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, newData);
				handler.sendMessage(msg);
			} else {
				Logger.d(LOG_TAG, "RingList: parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
				handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
			}
		}
	}

	/**
	 * 实际获取列表数据
	 */
	private void loadNextPage() {
		Logger.d(LOG_TAG, "retrieving more data, list size = " + items.size());

		int page;
		if (currentPage < 0) {
			// Pages count from 0, so 50 items (pages 0 and 1 full) give page 2.
			page = items.size() / PAGE_SIZE;
			Logger.d(LOG_TAG, "没有cache current page 记录，通过list size 计算页数， 下一页，page：" + page);
		} else {
			page = currentPage + 1;
			Logger.d(LOG_TAG, "有 cache current page 记录，下一页，page：" + page);
		}

		String response = requestPage(page);
		if (response == null) {
			handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_MORE_DATA);
		} else {
			ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes());
			ListContent<CollectData> newData = null;
			try {
				newData = UserDataParser.parseList(input);
			} catch (ArrayIndexOutOfBoundsException e){}

			if (newData != null) {
				Logger.d("RingList", "list data size = " + newData.data.size());
				pendingCacheSave = true; // 已获取新的list数据，待保存cache
				// currentPage moves only after a successful parse, so a failed page is requested
				// again on the next call.
				currentPage = page;
				Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, newData);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_MORE_DATA);
			}
		}
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_collect;
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	@Override
	public String getListId() {
		return "collect";
	}

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}

	@Override
	public boolean isRetrieving() {
		return retrieving;
	}

	@Override
	public CollectData get(int i) {
		// Out-of-range indexes give null instead of throwing.
		if (i >= 0 && i < items.size()) {
			return items.get(i);
		}
		return null;
	}

	@Override
	public void retrieveData() {
		if (items == null || items.size() == 0) {
			retrieving = true;
			failed = false;
			ThreadUtils.execute(new Runnable() {
				@Override
				public void run() {
					loadFromCacheOrNetwork();
				}
			});

		} else {
			// With hasMore false nothing is scheduled and observers are not notified.
			if (hasMore) {
				retrieving = true;
				failed = false;
				ThreadUtils.execute(new Runnable() {
					@Override
					public void run() {
						loadNextPage();
					}
				});
			}
		}
	}

	@Override
	public void reloadData() {

	}

	@Override
	public void refreshData() {

	}

	@Override
	public void del(int i) {

	}

	/***********************************************************************
	 ** list数据加载消息处理
	 ***********************************************************************/
	private static final int MESSAGE_SUCCESS_RETRIEVE_DATA = 0;
	private static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;
	private static final int MESSAGE_FAIL_RETRIEVE_MORE_DATA = 2;

	/**
	 * Built with new Handler(), so it runs on the Looper of the thread that constructed the list.
	 * All item and flag updates from loads happen there, after the worker posts its message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SUCCESS_RETRIEVE_DATA: {
					// 如果已存在数据，直接把获取到的数据添加到list中，否则直接设置为list数据
					@SuppressWarnings("unchecked") ListContent<CollectData> newData = (ListContent<CollectData>) msg.obj;
					if (newData != null) {
						Logger.d("RingList", "new obtained list data size = " + newData.data.size());
						if (items == null) {
							items = newData.data;
						} else {
							items.addAll(newData.data);
						}
						hasMore = newData.hasMore;
						// newData then carries the whole accumulated list and currentPage, so the
						// cache holds every page loaded so far. After pages 0 to 2, for example,
						// it stores 75 items with page 2.
						newData.data = items;
						if (currentPage >= 0) {
							newData.page = currentPage;
						}

						// 近已从网络中获取了数据，才更新cache。避免了从cache读取数据后（也会进入这个消息）再保存到cache的重复操作。
						if (pendingCacheSave && items.size() > 0) {
							cache.saveData(newData);
							pendingCacheSave = false;
						}
					}
					// retrieving clears even when msg.obj is null, so a new retrieveData call can
					// start.
					retrieving = false;
					failed = false;
				}
				break;

				case MESSAGE_FAIL_RETRIEVE_DATA: {
					retrieving = false;
					failed = true;
				}
				break;

				case MESSAGE_FAIL_RETRIEVE_MORE_DATA: {
					retrieving = false;
					failed = true;
				}
				break;

				default:
					break;
			}

			// Observers get every message, success or failure, with msg.what as the code.
			final int retCode = msg.what;
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
				@Override
				public void call() {
					observer.onListLoaded(CollectList.this, retCode);
				}
			});
		}
	};
}
