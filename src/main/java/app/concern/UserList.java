/*
 * Loads a paged list of users for one user id, as fans, follows or a search result, and grows it
 * page by page. retrieveData starts a background fetch of page 0 when the list is empty, or of the
 * next page while more remain. requestPage picks the server call by type, and the fetch methods
 * parse the reply and send the handler message 0 on success, or 1 or 2 on failure. The handler
 * appends the new users, updates hasMore and the retrieving and failed flags, then notifies
 * OBSERVER_LIST_DATA listeners with this list and the code.
 */
package app.concern;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.UserData;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;
import app.listener.ListLoadListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class UserList implements DDList {
	private static final String LOG_TAG = "UserList";
	private static final int PAGE_SIZE = 25;

	public enum UserListType {
		fans,
		follow,
		search
	}

	private ArrayList<UserData> items;
	private UserListType type;
	private String userId;
	private String title;
	private boolean hasMore = true;
	private boolean retrieving = false;
	private boolean failed = false;
	/**
	 * Zero-based index of the last page loaded, or -1 until a fetch succeeds; it changes only on
	 * success, so a failed page is asked for again on the next call.
	 */
	private int currentPage = -1;
	private boolean newDataPending = false;

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the UserList; the
	 * fetch methods post here, so the item list changes only on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what is 0 for a parsed page, 1 for a failed first page and 2 for a failed later
			// page; failures clear retrieving and set failed but leave items and hasMore as they
			// were.
			switch(msg.what)
			{
				case 0: // 获取数据成功
					ListContent listContent = (ListContent)msg.obj;
					if(listContent != null) {
						Logger.debug("RingList", "new obtained list data size = " + listContent.data.size());
						if (items == null) {
							items = listContent.data;
						} else {
							items.addAll(listContent.data);
						}
						// hasMore comes from the latest page alone, so retrieveData stops asking
						// once a page reports none left.
						hasMore = listContent.hasMore;
						listContent.data = items;
						if (currentPage >= 0) {
							listContent.page = currentPage;
						}

						//重置状态
						if (newDataPending) {
							if (items.size() > 0) {
								newDataPending = false;
							}
						}
					}
					retrieving = false;
					failed = false;

					break;
				case 1: // 获取第一页失败
				case 2: // 获取更多失败
					retrieving = false;
					failed =true;
					break;
			}

			// Observers are told after the flags change, for every code including failures, so a
			// listener that reads isRetrieving or hasMoreData sees the new state.
			final int code = msg.what;
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
				@Override
				public void call() {
					observer.onListLoaded(UserList.this, code);
				}
			});
		}
	};

	public UserList(UserListType type, String userId) {
		items = new ArrayList<UserData>();

		this.type = type;
		this.userId = userId;
	}

	@Override
	public void del(int position) {

	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public Object get(int position) {
		if(position >= items.size() || position < 0){
			return null;
		}

		return items.get(position);
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user;
	}

	@Override
	public String getListId() {
		return "userlist";
	}

	@Override
	public String getBaseURL() {
		return null;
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
	public void retrieveData() {
		// An empty list starts from page 0; a non-empty list fetches only while hasMore holds,
		// otherwise nothing is requested and no observer is called. retrieving is set before the
		// thread starts, so isRetrieving is true at once.
		if (items == null || items.size() == 0) {
			retrieving = true;
			failed = false;

			ThreadUtils.runInBackground(
				new Runnable() {
					@Override
					public void run() {
						fetchFirstPage();
					}
				}
			);
		} else if (hasMore) {
			retrieving = true;
			failed = false;

			ThreadUtils.runInBackground(
				new Runnable() {
					@Override
					public void run() {
						fetchNextPage();
					}
				}
			);
		}
	}

	@Override
	public void reloadData() {

	}

	@Override
	public void refreshData() {

	}

	/**
	 * For example, fans with page 2 and userId "42" sends
	 * "&page=2&pagesize=25&tuid=42&pagesupport=1" to "myfollower"; follow uses "myfollowing".
	 */
	private String requestPage(int pageno) {
		if (type == UserListType.search) {
			return HttpClient2.searchUser(userId, "user_search", pageno, PAGE_SIZE);
		} else {
			String postParams = "&page=" + pageno + "&pagesize=" + PAGE_SIZE + "&tuid=" + userId + "&pagesupport=1";
			return HttpClient2.requestWithUser(type == UserListType.fans ? "myfollower" : "myfollowing", postParams);
		}
	}

	private void fetchFirstPage() {
		Logger.debug(LOG_TAG, "getListData");

		// read from network
		String buffer = requestPage(0);

		// An empty reply and an unparsable one both end as message 1.
		if(StringUtils.isEmpty(buffer)){
			Logger.debug(LOG_TAG, "RingList: httpGetRingList Failed!");
			handler.sendEmptyMessage(1);
			return;
		}
		ListContent content = UserDataParser.parseUserList(
				new ByteArrayInputStream(buffer.getBytes()));
		if (content != null) {
			Logger.debug(LOG_TAG,"list data size = " + content.data.size());
			// read from network success, message to handler
			Logger.debug(LOG_TAG, "UserList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
			newDataPending = true;
			currentPage = 0;

			Message msg = handler.obtainMessage(0, content);
			handler.sendMessage(msg);
		} else {
			Logger.debug(LOG_TAG, "RingList: but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
			handler.sendEmptyMessage(1);
		}
	}

	private void fetchNextPage() {
		Logger.debug(LOG_TAG, "retrieving more data, list size = " + items.size());

		int page;
		// With no recorded page the next page comes from the item count: 50 items give 50 / 25 =
		// 2, the third zero-based page, and 60 items also give 2 by integer division.
		if (currentPage < 0) {// 先前列表没有page记录，通过条目数计算page
			page = items.size() / PAGE_SIZE;
			Logger.debug(LOG_TAG, "没有cache current page 记录，通过list size 计算页数， 下一页，page：" + page);
		} else {// 之前有page记录，直接用下一页
			page = currentPage + 1;
			Logger.debug(LOG_TAG, "有 cache current page 记录，下一页，page：" + page);
		}
		String buffer = requestPage(page);

		if(StringUtils.isEmpty(buffer)){
			handler.sendEmptyMessage(2);
			return;
		}
		ListContent content = null;
		// A parser index error is swallowed and handled like any other parse failure, as message
		// 2.
		try {
			content = UserDataParser.parseUserList(
					new ByteArrayInputStream(buffer.getBytes()));
		} catch (ArrayIndexOutOfBoundsException e) {

		}
		if (content != null) {
			Logger.debug("RingList", "list data size = " + content.data.size());

			newDataPending = true;
			currentPage = page;

			Message msg = handler.obtainMessage(0, content);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	public UserListType getType() {
		return type;
	}
}
