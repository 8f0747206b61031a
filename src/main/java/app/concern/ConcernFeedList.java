/*
 * Keeps one feed's message list as two newest-first blocks: mOldRefreshData is a continuous list
 * that is loaded from cache or server and extended toward older items, and mNewRefreshData is a
 * newer block from a refresh that may not yet join it. Public calls pass a fetch method to
 * ThreadUtils.execute. Each fetch requests a page, sorts it and posts a numbered message to the
 * handler. Only the handler merges pages into the lists, writes the cache and passes that number
 * to OBSERVER_LIST_DATA listeners. refreshType picks the block that size, get and hasMoreData
 * expose.
 */
package app.concern;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MessageData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import app.listener.ListLoadListener;
import app.listener.RefreshListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ConcernFeedList implements DDList {
    public enum FeedSource {
        concern_work,
        message_feeds
    }

    private final static String TAG = "MessageList";
    /**
     * Set by the network fetches of older data so that message 0 writes the result to the cache
     * once. Data read from the cache leaves it false, so that data is not written back.
     */
    private boolean needCacheWrite = false;
    private boolean retrieving = false;
    /**
     * newHasMore and oldHasMore hold the server's hasmore flag for the new block and for the old
     * list separately. hasMoreData reports whichever one refreshType selects.
     */
    private boolean newHasMore = true;
    private boolean oldHasMore = true;
    private boolean refreshFailed = false;
    /**
     * Set to true only by reloadData. It makes message 0 drop both lists before storing the
     * reloaded page.
     */
    private boolean reloading = false;
    /**
     * Sent as the pagesize parameter with every getfeeds request.
     */
    private final static int PAGE_SIZE = 25;

    // 新的刷新机制，支持先刷新新的数据，然后并接老的数据，需要mOldRefreshData和mNewRefreshData来配合
    private enum RefreshType {
        new_refresh,
        old_refresh
    }

    /**
     * new_refresh while a refreshed block is still kept apart from the old list, old_refresh
     * otherwise. This choice also decides which fetch retrieveData starts.
     */
    private RefreshType refreshType = RefreshType.old_refresh;    // 当前请求类型：新的数据请求，还是老的数据请求

    // app状态监听器
    private RefreshListener appObserver = new RefreshListener() {
        @Override
        public void onRefreshStart() {
        }

        @Override
        public void onRefreshEnd() {
            // app退出时，如果刷新的数据有新的和老的，优先保存新的刷新数据
            // 这样在重新进入时，可以直接加载该新数据

            if (mNewRefreshData.size() > 0) {
                Logger.info(TAG, "app退出时，如果刷新的数据与老数据尚未衔接，则复写老数据, 更新缓存文件");
                ListContent<MessageData> content = new ListContent<>();
                content.hasMore = newHasMore;
                content.data = mNewRefreshData;
                mCache.saveData(content);
            }
        }

        @Override
        public void onRefreshResult(boolean success, final boolean hasMoreDynamic) {
        }
    };

    private String mFeedId;
    private ConcernFeedCache mCache;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds this
     * object, so results are applied there one at a time. Codes: 0 older page loaded, 1 first load
     * failed, 2 loading older failed, 3 no newer items, 4 newer fetch or parse failed, 5 newer
     * page, 6 page for the gap between the blocks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 从http或者cache获取到数据，这里是老数据刷新和reload的handler
                    ListContent<MessageData> listContent = (ListContent<MessageData>) msg.obj;
                    if (listContent != null) {
                        Logger.info(TAG, "list data size = " + listContent.data.size()
                                + ", hasmore:" + listContent.hasMore);
                        if (listContent.data.size() > 0) {
                            Logger.info(TAG, "数据时间范围，begin:"
                                    + listContent.data.get(listContent.data.size() - 1).date
                                    + ", end:" + listContent.data.get(0).date);
                        }

                        // For a reload the page replaces everything. Otherwise it is added at the
                        // tail, because fetchMoreListData asks for items older than the current
                        // last item.
                        if (reloading) {
                            mOldRefreshData.clear();
                            mNewRefreshData.clear();
                        }
                        if (mOldRefreshData == null) {
                            mOldRefreshData = listContent.data;
                        } else {
                            // 将新获取的数据加入链表，用于下一次获取网络数据
                            mOldRefreshData.addAll(listContent.data);
                            // 记录最新的数据时间
                            if (mOldRefreshData.size() > 0) {
                                // The head item is the newest, so its date is stored as
                                // concern_feeds_newest_time.
                                PrefsUtils.putStringPref(RingDDApp.getAppContext(),
                                            "concern_feeds_newest_time", mOldRefreshData.get(0).date);
                            }
                        }
                        oldHasMore = listContent.hasMore;
                        // The content now points at the whole old list. The cache write below
                        // therefore stores every loaded item, not only this page, together with
                        // this page's hasMore.
                        listContent.data = mOldRefreshData;

                        if (needCacheWrite && mOldRefreshData.size() > 0) {
                            mCache.saveData(listContent);
                            needCacheWrite = false;
                        }
                    }
                    retrieving = false;
                    refreshFailed = false;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    // 获取失败或没有新数据
                    retrieving = false;
                    // A failure leaves both lists and refreshType unchanged. Observers still get
                    // the code through the notification at the end.
                    refreshFailed = true;
                    break;
                case 5:
                    // 从网络刷新到新数据的数据接口
                    ListContent<MessageData> refreshListContent = (ListContent<MessageData>) msg.obj;
                    // fetchNewListData posts code 5 only with a parsed, non-empty page.
                    if (refreshListContent != null) {
                        Logger.info(TAG, "get new data size = " + refreshListContent.data.size()
                                + ", hasmore:" + refreshListContent.hasMore);

                        if (refreshListContent.data.size() > 0) {
                            Logger.info(TAG,"数据时间范围，begin:"
                                    + refreshListContent.data.get(refreshListContent.data.size() - 1).date
                                    + ", end:" + refreshListContent.data.get(0).date);

                            // 当获取到新数据后，更新最新数据时间
                            PrefsUtils.putStringPref(RingDDApp.getAppContext(),
                                    "concern_feeds_newest_time", refreshListContent.data.get(0).date);
                        }

                        // A block from an earlier refresh already exists. A page with more items
                        // is taken as not joining that block either. The earlier block becomes the
                        // old list and is cached, and the page becomes the new block. oldHasMore
                        // must copy newHasMore before newHasMore is overwritten at the end of this
                        // case.
                        if (mNewRefreshData.size() > 0) {
                            // 已经有刷新数据了
                            if (refreshListContent.hasMore) {
                                // 将mOldRefreshData的数据全部清空，mNewRefreshData取代mOldRefreshData
                                mOldRefreshData.clear();
                                // The earlier new block becomes the old list and is cached, and
                                // the fetched items become the new block.
                                mOldRefreshData.addAll(mNewRefreshData);
                                mNewRefreshData.clear();
                                mNewRefreshData.addAll(refreshListContent.data);
                                oldHasMore = newHasMore;
                                refreshType = RefreshType.new_refresh;
                                Logger.info(TAG, "之前更新了最新数据，但是数据没有和老的数据衔接，则抛弃老的数据, 更新一次缓存文件");
                                if (mOldRefreshData.size() > 0) {
                                    ListContent<MessageData> content = new ListContent<>();
                                    content.hasMore = oldHasMore;
                                    content.data = mOldRefreshData;
                                    mCache.saveData(content);
                                }
                            } else {
                                // 如果没有更多的数据了，则直接在mNewRefreshData的头部加上最新的数据
                                mNewRefreshData.addAll(0, refreshListContent.data);
                                refreshType = RefreshType.new_refresh;
                                Logger.info(TAG, "无更多数据，更新mNewRefreshData, 将新数据放在mNewRefreshData头部");
                            }

                        } else {
                            // First refresh block. If more items are pending, it stays apart and
                            // is shown alone. If not, it is taken as joining the old list and put
                            // in front of it: 25 old items and 4 new ones become 29, with the new
                            // ones first. The merged list is then cached.
                            mNewRefreshData.addAll(refreshListContent.data);            // 初次请求数据，需要将其放入mNewRefreshData链表中
                            if (refreshListContent.hasMore) {
                                refreshType = RefreshType.new_refresh;
                            } else {
                                // 如果初次请求就没有更多的数据，则合并后直接写入cache
                                refreshType = RefreshType.old_refresh;
                                mOldRefreshData.addAll(0, mNewRefreshData);
                                mNewRefreshData.clear();
                                Logger.info(TAG, "hasmore is false, mNewRefreshData 与mOldRefreshData 合并");
                                Logger.info(TAG, "合并后大小， Old list size:" + mOldRefreshData.size());
                                if (mOldRefreshData.size() > 0) {
                                    ListContent<MessageData> content = new ListContent<>();
                                    content.hasMore = oldHasMore;
                                    content.data = mOldRefreshData;
                                    mCache.saveData(content);
                                    needCacheWrite = false;
                                    Logger.info(TAG, "write cache, cache size:" + mOldRefreshData.size());
                                }
                            }
                        }
                        // Set last so that the branches above still read the previous value.
                        newHasMore = refreshListContent.hasMore;
                    }
                    retrieving = false;
                    refreshFailed = false;
                    break;

                // Result of fetchNewListDataMore. The page is added at the new block's tail. When
                // hasMore is false the gap is closed: the block is put in front of the old list,
                // refreshType goes back to old_refresh and the merged list is cached. An empty
                // page with hasMore false still merges.
                case 6:
                    // 最新数据更多接口，其实就是最新数据有很多，此时如果想看更多的话，在这里处理
                    ListContent<MessageData> getMoreData = (ListContent<MessageData>) msg.obj;
                    if (getMoreData != null) {
                        Logger.info(TAG, "get new data more size = " + getMoreData.data.size()
                                + ", hasmore:" + getMoreData.hasMore);

                        if (getMoreData.data.size() > 0) {
                            Logger.info(TAG, "数据时间范围，begin:"
                                    + getMoreData.data.get(getMoreData.data.size() - 1).date
                                    + ", end:" + getMoreData.data.get(0).date);
                        }

                        // 将更多数据加入到需要刷新的链表中
                        mNewRefreshData.addAll(getMoreData.data);
                        if (getMoreData.hasMore) {
                            refreshType = RefreshType.new_refresh;
                            Logger.info(TAG, "hasmore is true, 数据添加至mNewRefreshData");
                        } else {
                            refreshType = RefreshType.old_refresh;
                            mOldRefreshData.addAll(0, mNewRefreshData);
                            mNewRefreshData.clear();
                            Logger.info(TAG, "hasmore is false, mNewRefreshData 与mOldRefreshData 合并");
                            Logger.info(TAG, "合并后大小， mOldRefreshData size:" + mOldRefreshData.size());
                            if (mOldRefreshData.size() > 0) {
                                ListContent<MessageData> content = new ListContent<>();
                                content.hasMore = oldHasMore;
                                content.data = mOldRefreshData;
                                mCache.saveData(content);
                                needCacheWrite = false;
                                Logger.info(TAG, "write cache, cache size:" + mOldRefreshData.size());
                            }
                        }
                        newHasMore = getMoreData.hasMore;
                    }
                    retrieving = false;
                    refreshFailed = false;
                    break;
                default:
                    break;
            }

            // Runs for every code, including failures and unknown codes, so listeners learn the
            // outcome from what.
            final int what = msg.what;
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                    new ObserverCenter.ObserverCallback<ListLoadListener>() {
                        @Override
                        public void call() {
                            observer.onListLoaded(ConcernFeedList.this, what);
                        }
                    });
        }
    };


    /**
     * Both lists stay newest first: older pages go at a tail and newer pages at a head.
     */
    private ArrayList<MessageData> mOldRefreshData = new ArrayList();    // 老数据
    private ArrayList<MessageData> mNewRefreshData = new ArrayList();   // 新刷新的数据，用于刷新更新的数据

    public ConcernFeedList(String feedId) {
        mFeedId = feedId;
        // For feed id 42 the cache file is concern_feeds_42.tmp, which matches getListId's
        // concern_feeds_42.
        mCache = new ConcernFeedCache("concern_feeds_" + feedId + ".tmp");
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_APP, appObserver);
    }

    /**
     * Builds the suffix &pagesize=25&tb=<tBegin>&te=<tEnd> and sends it through
     * HttpClient2.requestWithUser. An empty bound gives, for example, &tb=&te=. Callers treat an
     * empty response as failure.
     */
    private String requestFeeds(String tBegin, String tEnd) {
        StringBuilder urlPayLoad = new StringBuilder();
        urlPayLoad.append("&pagesize=").append(PAGE_SIZE);
        urlPayLoad.append("&tb=").append(tBegin).append("&te=").append(tEnd);
        return HttpClient2.requestWithUser("getfeeds", urlPayLoad.toString());
    }

    private void fetchListData() {
        // 如果本地的cache有效，则从本地文件读取数据
        if (!mCache.isExpired(345600000L)) {
            Logger.info(TAG, "CollectList: cache is available! Use Cache!");
            ListContent<MessageData> listContent = mCache.loadData();
            if (listContent != null && listContent.data != null && listContent.data.size() > 0) {
                Logger.info(TAG, "RingList: Read RingList Cache Success!");
                Message msg = handler.obtainMessage(0, listContent);
                handler.sendMessage(msg);
                return;
            }
        }

        // 如果cache无效或获取不到数据，则从服务器获取列表
        Logger.info(TAG, "cache is out of date or read cache failed!");
        String response;
        String tBegin = "";
        // Both bounds are left empty for a first load.
        String tEnd = "";

        Logger.debug(TAG, "get data, tBegin:" + tBegin + ", tEnd:" + tEnd);
        response = requestFeeds(tBegin, tEnd);

        if (StringUtils.isEmpty(response)) {
            Logger.info(TAG, "RingList: httpGetRingList Failed!");
            // Code 1 covers both an empty response and a parse failure.
            handler.sendEmptyMessage(1);
        } else {
            ListContent<MessageData> listContent = UserDataParser.parseListContent(
                    new ByteArrayInputStream(response.getBytes()));
            if (listContent != null) {
                Logger.info(TAG, "list data size = " + listContent.data.size());
                // Marks this page for the cache write in message 0.
                needCacheWrite = true;
                if (listContent.data.size() > 0) {
                    // The handler relies on newest-first order when it takes head and tail dates.
                    sortByDateDesc(listContent.data);
                }

                for (MessageData data : listContent.data) {
                    Logger.info(TAG, data.date);
                }

                Message msg = handler.obtainMessage(0, listContent);
                handler.sendMessage(msg);
            } else {
                Logger.info(TAG, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
                handler.sendEmptyMessage(1);
            }

        }
    }

    private void fetchMoreListData() {
        // 此处是接着老数据继续获取更多数据
        Logger.debug(TAG, "retrieving more data, current old refresh list size = " + mOldRefreshData.size());
        String response;
        ArrayList list = mOldRefreshData;

        // retrieveData calls this only when the old list is non-empty. The oldest loaded date
        // becomes te, so the request asks for items past the old list's tail.
        MessageData message = (MessageData) list.get(list.size() - 1);
        String tEnd = message.date;

        Logger.info(TAG, "get more data, tend:" + tEnd);

        response = requestFeeds("", tEnd);

        if (StringUtils.isEmpty(response)) {
            handler.sendEmptyMessage(2);
        } else {
            // If the parser throws ArrayIndexOutOfBoundsException, listContent stays null and
            // failure code 2 is reported.
            ListContent<MessageData> listContent = null;
            try {
                listContent = UserDataParser.parseListContent(
                                new ByteArrayInputStream(response.getBytes()));
            } catch (ArrayIndexOutOfBoundsException e) {
                // 解析失败时按获取失败处理
            }

            if (listContent != null) {
                Logger.info(TAG, "list data size = " + listContent.data.size());
                needCacheWrite = true;
                if (listContent.data.size() > 0) {
                    sortByDateDesc(listContent.data);
                }

                for (MessageData data : listContent.data) {
                    Logger.info(TAG, data.date);
                }

                Message msg = handler.obtainMessage(0, listContent);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(2);
            }

        }
    }

    private void fetchNewListData() {
        // 查询最新的数据
        String tBegin = "";
        String tEnd = "";

        // tb is the newest known date. The new block's head is tried first because, when the block
        // exists, it is newer than the old list. If both lists are empty, tb stays empty.
        if (mNewRefreshData.size() > 0) {
            // 用刷新的数据的最新时间戳去查是否有更新的数据
            tBegin = mNewRefreshData.get(0).date;
            Logger.debug(TAG, "getNewListData, tBegin from new refresh data:" + tBegin);
        } else if (mOldRefreshData.size() > 0) {
            // 如果新刷新的数据为0，则用老数据链表的头部数据
            tBegin = mOldRefreshData.get(0).date;
            Logger.debug(TAG, "getNewListData, tBegin from old refresh data:" + tBegin);
        }

        String response = requestFeeds(tBegin, tEnd);
        if (StringUtils.isEmpty(response)) {
            Logger.info(TAG, "RingList: httpGetRingList Failed!");
            handler.sendEmptyMessage(4);
        } else {
            ListContent<MessageData> listContent = UserDataParser.parseListContent(
                            new ByteArrayInputStream(response.getBytes()));
            if (listContent != null) {
                // An empty page is sent as code 3 rather than 5, so message 5 always carries at
                // least one item.
                if (listContent.data.size() > 0) {
                    sortByDateDesc(listContent.data);

                    Message msg = handler.obtainMessage(5, listContent);
                    handler.sendMessage(msg);

                    for (MessageData data : listContent.data) {
                        Logger.info(TAG, data.date);
                    }
                } else {
                    Logger.info(TAG, "refresh data size is 0, no new data");
                    handler.sendEmptyMessage(3);
                }
            } else {
                Logger.info(TAG, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
                handler.sendEmptyMessage(4);
            }
        }

    }

    /**
     * Asks for the gap between the blocks: tb is the old list's newest date and te is the new
     * block's oldest date. A bound stays empty when its list is empty. Unlike fetchNewListData, an
     * empty page is still posted, as code 6.
     */
    private void fetchNewListDataMore() {
        String tBegin = "";
        String tEnd = "";

        if (mOldRefreshData != null && mOldRefreshData.size() > 0) {
            tBegin = mOldRefreshData.get(0).date;
        }

        if (mNewRefreshData!= null && mNewRefreshData.size() > 0) {
            tEnd = mNewRefreshData.get(mNewRefreshData.size() - 1).date;
        }

        Logger.debug(TAG, "getNewListDataMore, tBegin:" + tBegin + ", tEnd:" + tEnd);
        String response = requestFeeds(tBegin, tEnd);

        if (StringUtils.isEmpty(response)) {
            Logger.info(TAG, "RingList: httpGetRingList Failed!");

            handler.sendEmptyMessage(4);
        } else {
            ListContent<MessageData> listContent = UserDataParser.parseListContent(
                    new ByteArrayInputStream(response.getBytes()));

            if (listContent != null) {
                if (listContent.data.size() > 0) {
                    sortByDateDesc(listContent.data);
                }

                Message msg = handler.obtainMessage(6, listContent);
                handler.sendMessage(msg);

                for (MessageData data : listContent.data) {
                    Logger.info(TAG, data.date);
                }
            } else {
                Logger.info(TAG, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");

                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public int size() {
        // Only one block is visible at a time, so the old list is hidden while a refreshed block
        // is kept apart.
        return refreshType == RefreshType.new_refresh ? mNewRefreshData.size() : mOldRefreshData.size();
    }

    @Override
    public Object get(int i) {
        // Returns null when the selected list is empty. Otherwise an index outside the list throws
        // from ArrayList.get.
        if (refreshType == RefreshType.new_refresh) {
            if (mNewRefreshData.size() > 0) {
                return mNewRefreshData.get(i);
            } else {
                return null;
            }
        } else {
            if (mOldRefreshData.size() > 0) {
                return mOldRefreshData.get(i);
            } else {
                return null;
            }
        }
    }

    @Override
    public void del(int i) {
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    @Override
    public String getListId() {
        return "concern_feeds_" + mFeedId;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_concern_feeds;
    }

    @Override
    public boolean hasMoreData() {
        if (refreshType == RefreshType.old_refresh) {
            return oldHasMore;
        } else {
            return newHasMore;
        }
    }

    @Override
    public String getBaseURL() {
        return null;
    }

    /**
     * Looks for newer items and ends as code 3, 4 or 5. retrieving stays true until the handler
     * processes that result.
     */
    @Override
    public void refreshData() {
        retrieving = true;
        refreshFailed = false;
        reloading = false;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                fetchNewListData();
            }
        });
    }

    /**
     * Fetches again from cache or server. With reloading set, message 0 clears both lists before
     * it stores the page.
     */
    @Override
    public void reloadData() {
        Logger.info(TAG, "reloaddata");
        retrieving = true;
        refreshFailed = false;
        reloading = true;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                fetchListData();
            }
        });
    }

    @Override
    public void retrieveData() {
        // With the old list shown, this pages to older items, or loads from scratch if the list is
        // empty. With a refreshed block shown, it fills the gap toward the old list, or fetches
        // newer items if the block is empty. If the shown list is non-empty and its flag says no
        // more, nothing starts: retrieving is left as it was and no observer is notified.
        if (refreshType == RefreshType.old_refresh) {
            // 如果当前是老数据类型
            Logger.info(TAG, "retrieveData, old refresh type");
            if (mOldRefreshData != null && mOldRefreshData.size() != 0) {
                // 如果老数据不为空
                if (oldHasMore) {
                    // 有更多数据
                    retrieving = true;
                    refreshFailed = false;
                    reloading = false;
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "retrieveData, old refresh type, getListDataMore");
                            fetchMoreListData();
                        }
                    });
                }

            } else {
                // 如果数据为空
                retrieving = true;
                refreshFailed = false;
                reloading = false;
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "retrieveData, old refresh type, getListData");
                        fetchListData();
                    }
                });
            }
        } else {
            // 如果当前是新的数据类型
            Logger.info(TAG, "retrieveData, new refresh type");
            if (mNewRefreshData != null && mNewRefreshData.size() != 0) {
                if (newHasMore) {
                    // 有更多数据
                    retrieving = true;
                    refreshFailed = false;
                    reloading = false;
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "retrieveData, new refresh type, getNewListDataMore");
                            fetchNewListDataMore();
                        }
                    });
                }
            } else {
                retrieving = true;
                refreshFailed = false;
                reloading = false;
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "retrieveData, new refresh type, getNewListData");
                        fetchNewListData();
                    }
                });
            }
        }
    }

    /**
     * Puts the larger date string first, using String.compareTo, so the order follows the strings'
     * lexical order. A comparison that throws, for example on a null date, counts as equal.
     */
    private void sortByDateDesc(ArrayList<MessageData> feeds) {
        Collections.sort(feeds, new Comparator<MessageData>() {
            @Override
            public int compare(MessageData o1, MessageData o2) {
                try {
                    return -o1.date.compareTo(o2.date);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
    }
}
