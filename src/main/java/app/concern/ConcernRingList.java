/*
 * Pages a list of followed users' rings or videos, picking the ring or video endpoint and cache
 * file by ListKind. It keeps two newest-first segments: oldList, filled from a file cache or by
 * fetching older pages by date, and newList, which holds refreshed items that do not yet join
 * oldList. Each public load call sets the busy flags and runs a private fetch on a worker thread
 * through ThreadUtils. The fetch takes its date bounds from a segment's head or tail, parses the
 * reply and posts a message code to messageHandler. The handler merges the page into the segments
 * on its Looper thread, saves oldList to RingListStore when needed, and forwards the code to
 * ListLoadListener observers; refreshMode picks which segment get, size and hasMoreData expose.
 */
package app.concern;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.listener.ListLoadListener;
import app.listener.RefreshListener;
import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class ConcernRingList implements DDList {
  /**
   * Page size of 25; requestList writes the same value as a literal in its query.
   */
  private static final int pageSize = 25;
  private static final String logTag = "ConcernRingList";

  public enum ListKind {
    ring, video,
  }
  private String listKey;   // 列表ID的后缀
  private ListKind listKind;

  /**
   * File store named in the constructor from the kind and key; loadListData reads it, and the
   * handler and onRefreshEnd write it.
   */
  private RingListStore cache;
  /**
   * True from the moment a fetch is dispatched until the handler processes the code that fetch
   * posts.
   */
  private boolean retrieving = false;
  /**
   * Continuation flag from the last refresh page; read by hasMoreData in new_refresh mode and by
   * retrieveData to decide whether to call refreshNewDataMore.
   */
  private boolean newHasMore = true;
  /**
   * Continuation flag for oldList; while it is false in old_refresh mode, retrieveData starts no
   * load-more.
   */
  private boolean oldHasMore = true;
  /**
   * Set true after codes 1 to 4, and false after codes 0, 5 and 6 and at each dispatch.
   */
  private boolean loadFailed = false;

  private boolean replaceOnLoad = false;  // 加载时替换已有数据
  /**
   * Set on the worker thread only after a network page parses, so a page read from the cache,
   * which also arrives as code 0, is not written back; cleared once the handler saves a non-empty
   * oldList.
   */
  private boolean pendingCacheWrite = false;
  /**
   * Registered under OBSERVER_APP in the constructor; only onRefreshEnd does any work.
   */
  private RefreshListener appObserver = new RefreshListener(){

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onRefreshResult(boolean success, boolean failByNet) {

    }

    /*
       app退出时，如果有尚未与旧数据衔接的新数据，将新数据写入缓存
     */
    @Override
    public void onRefreshEnd() {
      // Saves newList with its own newHasMore flag, so a later cache read restores this newest
      // segment as oldList.
      if (newList.size() > 0) {
        Logger.log(logTag, "app退出时，如果刷新的数据与老数据尚未衔接，则复写老数据, 更新缓存文件");
        ListContent<RingData> content = new ListContent<RingData>();
        content.hasMore = newHasMore;
        content.data = newList;
        cache.saveData(content);
      }
    }
  };

  private ArrayList<RingData> oldList = new ArrayList<RingData>();  // 按照数据从新到旧排布的ringList
  private ArrayList<RingData> newList = new ArrayList<RingData>();  // 从新到旧排布的ringList
  private enum RefreshMode {
    new_refresh,  // 最后记录的数据在newList里
    old_refresh,  // 最后记录的数据在oldLIst里
  }
  /**
   * Starts in old_refresh so that the first retrieveData goes to loadListData.
   */
  private RefreshMode refreshMode = RefreshMode.old_refresh;

  /**
   * A Handler built without a Looper argument binds to the constructing thread's Looper, so this
   * list must be created on a Looper thread; every segment change happens on that thread, while
   * the worker fetches read the segments' heads and tails.
   */
  @SuppressLint("HandlerLeak")
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Codes: 0 is an oldList page (cached, first or more), 1 a failed first load, 2 a failed
      // load-more, 3 an empty refresh, 4 a failed refresh or refresh-more, 5 a refresh page, and 6
      // a refresh-more page.
      int what = msg.what;   //msg.what值标记了消息的种类
      switch (what) {
        case 0: // 从缓存或网络读取到列表数据
        {
          ListContent<RingData> content = (ListContent<RingData>) msg.obj;
          if (content != null) {
            Logger.log(logTag, "list data size = " + content.data.size() + ", hasmore:" + content.hasMore);

            // Only reloadData sets replaceOnLoad, so a reload's first page replaces both segments;
            // the next retrieveData resets it to false before loading more.
            if (replaceOnLoad) {
              oldList.clear();
              newList.clear();
            }

            // 获取完老数据
            if (oldList == null) {
              oldList = content.data;
            } else {
              // Pages are requested below the current tail date, so they belong at the end of the
              // newest-first list.
              oldList.addAll(content.data);
            }
            oldHasMore = content.hasMore;

            // Points the content at the whole accumulated list, so the cache write stores every
            // loaded item; for example, 25 items already held plus a 25-item page stores 50.
            content.data = oldList;

            if (pendingCacheWrite && oldList.size() > 0) {
              cache.saveData(content);
              pendingCacheWrite = false;
            }
          }
          // Cleared even when the message carried no content.
          retrieving = false;
          loadFailed = false;
        }
        break;
        // 加载失败或没有新数据
        case 1:
        case 2:
        case 3:
        // Every failure, and an empty refresh, only ends the busy state and leaves the segments
        // and the mode unchanged.
        case 4: {
          retrieving = false;
          loadFailed = true;
        }
        break;

        case 5: {//刷新新数据
          ListContent<RingData> content = (ListContent<RingData>) msg.obj;
          if (content != null) {
            Logger.log(logTag, "get new data size = " + content.data.size() + ", hasmore:" + content.hasMore);
            if (content.data.size() > 0) {
              Logger.log(logTag, "begin:" + content.data.get(content.data.size() - 1).date +
                      ", end:" + content.data.get(0).date);
            }
            // A non-empty newList means an earlier refresh left a gap above oldList.
            if (newList.size() > 0) { // 非第一次刷新
              // The gap is still open: the earlier newList becomes oldList and the fetched page
              // becomes newList. The old cache is replaced by the earlier newList.
              if (content.hasMore) {
                // 新数据没有和老的数据衔接上，要抛弃老的文件缓存
                oldList.clear();
                oldList.addAll(newList);
                newList.clear();
                newList.addAll(content.data);
                // The moved segment keeps the continuation flag it had as newList.
                oldHasMore = newHasMore;
                refreshMode =RefreshMode.new_refresh;
                Logger.log(logTag, "之前更新了最新数据，但是数据没有和老的数据衔接，则抛弃老的数据, 更新一次缓存文件");
                if (oldList.size() > 0) {
                  ListContent<RingData> cacheContent = new ListContent<RingData>();
                  cacheContent.hasMore = oldHasMore;
                  cacheContent.data = oldList;
                  cache.saveData(cacheContent);
                }
              } else { // 新数据插入到mNewRefreshData头部
                // Example: newList [N5,N4] and a joined page [N7,N6] give [N7,N6,N5,N4], which
                // still waits to join oldList.
                newList.addAll(0, content.data);
                Logger.log(logTag, "无更多数据，更新mNewRefreshData, 将新数据放在mNewRefreshData头部");
                refreshMode = RefreshMode.new_refresh;
              }
            } else { // newList为空
              newList.addAll(content.data);
              if (content.hasMore) { // 数据和老的数据没有接上，暂存在newList中
                refreshMode = RefreshMode.new_refresh;
              } else { // 新数据和老的数据接上, 将新数据插入到老数据头部
                // Example: oldList [O3,O2] and page [N5,N4] with hasMore false give oldList
                // [N5,N4,O3,O2], the old_refresh view, and a cache write.
                refreshMode = RefreshMode.old_refresh;
                oldList.addAll(0, newList);
                newList.clear();
                Logger.log(logTag, "hasmore is false, mNewRefreshData 与mOldRefreshData 合并");
                Logger.log(logTag, "合并后大小， Old list size:" + oldList.size());
                if (oldList.size() > 0) {
                  ListContent<RingData> cacheContent = new ListContent<RingData>();
                  cacheContent.hasMore = oldHasMore;
                  cacheContent.data = oldList;
                  cache.saveData(cacheContent);
                  pendingCacheWrite = false;
                  Logger.log(logTag, "write cache, cache size:" + oldList.size());
                }
              }
            }
            // Recorded even after a merge empties newList, because retrieveData and hasMoreData in
            // new_refresh mode read this flag.
            newHasMore = content.hasMore;
          }
          retrieving = false;
          loadFailed = false;
        }
        break;

        case 6: // 获取更多新数据
        {
          ListContent<RingData> content = (ListContent<RingData>) msg.obj;
          if (content != null) {
            Logger.log(logTag, "get new data more size = " + content.data.size() + ", hasmore:" + content.hasMore);
            if (content.data.size() > 0) {
              Logger.log(logTag, "begin:" + content.data.get(content.data.size() - 1).date +
                      ", end:" + content.data.get(0).date);
            }

            // Refresh-more pages lie below newList's tail date, so they are appended.
            newList.addAll(content.data);
            if (content.hasMore) {
              refreshMode = RefreshMode.new_refresh;
              Logger.log(logTag, "hasmore is true, 数据添加至mNewRefreshData");
            } else { // 新的数据和老的数据衔接上了
              refreshMode = RefreshMode.old_refresh;
              // Example: newList [N7,N6], page [N5] with hasMore false, and oldList [O3] give
              // oldList [N7,N6,N5,O3].
              oldList.addAll(0, newList);
              newList.clear();
              Logger.log(logTag, "hasmore is false, mNewRefreshData 与mOldRefreshData 合并");

              Logger.log(logTag, "合并后大小， mOldRefreshData size:" + oldList.size());
              if (oldList.size() > 0) {
                ListContent<RingData> cacheContent = new ListContent<RingData>();
                cacheContent.hasMore = oldHasMore;
                cacheContent.data = oldList;
                cache.saveData(cacheContent);
                pendingCacheWrite = false;
                Logger.log(logTag, "write cache, cache size:" + oldList.size());
              }
            }
            newHasMore = content.hasMore;
          }
          retrieving = false;
          loadFailed = false;
        }
        break;

        default:
          break;
      }
      // Observers receive every code, failures included, and read the list through get and size
      // afterwards.
      final int observerWhat = msg.what;
      ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
        @Override
        public void call() {
          observer.onListLoaded(ConcernRingList.this, observerWhat);
        }
      });
    }
  };

  /**
   * The cache file prefix matches the id that getListId returns for the same kind and key.
   */
  public ConcernRingList(String key, ListKind listKind) {
    if (listKind == ListKind.ring) {
      this.cache = new RingListStore("concern_ring_"+key+".tmp");
    } else {
      this.cache = new RingListStore("concern_video_"+key+".tmp");
    }
    listKey = key;
    this.listKind = listKind;
    ObserverCenter.getInstance().register(ObserverType.OBSERVER_APP, appObserver);
  }


  @Override
  public void reloadData() {
    Logger.log(logTag, "reloaddata");
    // Flags are set before the async dispatch, so isRetrieving reports busy at once.
    retrieving = true;
    loadFailed = false;
    // loadListData still prefers an unexpired non-empty cache, so a reload may replace the
    // segments with the file contents rather than a network page.
    replaceOnLoad = true;

    if (cache != null) {
      cache.fileExists();
    }
    ThreadUtils.runAsync(new Runnable() {
      @Override
      public void run() {
        loadListData();
      }
    });
  }
  @Override
  public void refreshData() {
    retrieving = true;
    loadFailed = false;
    replaceOnLoad = false;
    ThreadUtils.runAsync(new Runnable() {
      @Override
      public void run() {
        refreshNewData();
      }
    });
  }

  @Override
  public void retrieveData() {
      /*
    old_refresh: 旧数据为空时从头加载(getListData)，否则在还有更多时加载更多旧数据(getListDataMore)
    new_refresh: 新数据为空时刷新(getNewListData)，否则在还有更多时加载更多新数据(getNewListDataMore)
   */
    if (refreshMode == RefreshMode.old_refresh) {
      Logger.log(logTag, "retrieveData, old refresh type");
      if (oldList == null || oldList.size() == 0) {  // 第一次加载
        retrieving = true;
        loadFailed = false;
        replaceOnLoad = false;
        ThreadUtils.runAsync(new Runnable() {
          @Override
          public void run() {
            Logger.log(logTag, "retrieveData, old refresh type, getListData");
            loadListData();
          }
        });
      } else {
        // When oldHasMore is false, nothing is dispatched and the flags stay as they were.
        if (oldHasMore) {
          retrieving = true;
          loadFailed = false;
          replaceOnLoad = false;
          ThreadUtils.runAsync(new Runnable() {
            public void run() {
              Logger.log(logTag, "retrieveData, old refresh type, getListDataMore");
              loadMoreData();
            }
          });
        }
      }
    } else {
      Logger.log(logTag, "retrieveData, new refresh type");
      if (newList == null || newList.size() == 0) {
        retrieving = true;
        loadFailed = false;
        replaceOnLoad = false;
        ThreadUtils.runAsync(new Runnable() {
          @Override
          public void run() {
            Logger.log(logTag, "retrieveData, new refresh type, getNewListData");
            refreshNewData();
          }
        });
      } else {
        // Same rule for the gap between the segments: no request once newHasMore is false.
        if (newHasMore) {
          retrieving = true;
          loadFailed = false;
          replaceOnLoad = false;
          ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
              Logger.log(logTag, "retrieveData, new refresh type, getNewListDataMore");
              refreshNewDataMore();
            }
          });
        }
      }
    }
  }

  @Override
  public Object get(int i) {
    if (refreshMode == RefreshMode.new_refresh) {
      if (newList.size() > 0) {
        return newList.get(i);
      }
    } else {
      if (oldList.size() > 0) {
        return oldList.get(i);
      }
    }
    return null;
  }

  @Override
  public void del(int index) {

  }

  @Override
  public int size() {
    if (refreshMode == RefreshMode.new_refresh) {
        return newList.size();
    } else {
        return oldList.size();
    }
  }

  @Override
  public String getListId() {
    if (listKind == ListKind.ring) {
      return "concern_ring_" + listKey;
    } else {
      return "concern_video_" + listKey;
    }
  }

  @Override
  public ListType.LIST_TYPE getListType() {
    return ListType.LIST_TYPE.list_ring_concern;
  }

  @Override
  public String getBaseURL() {
    return null;
  }

  @Override
  public boolean hasMoreData() {
    // Reports the flag of whichever segment size and get currently expose.
    if(refreshMode == RefreshMode.old_refresh){
      return oldHasMore;
    }else{
      return newHasMore;
    }
  }

  @Override
  public boolean isRetrieving() {
    return retrieving;
  }


  // 请求关注列表，返回服务器的响应内容
  private String requestList(String tBegin, String tEnd) {
    String params = "&pagesize=25" + "&tb=" + tBegin + "&te=" + tEnd;
    if (listKind == ListKind.ring) {
      return HttpClient2.requestWithUser("concerned", params);
    } else {
      return HttpClient2.requestWithUser("videoconcerned", params);
    }
  }

  /**
   * 从本地的缓存列表，或者网络接口获取列表的开始数据。
   */
  private void loadListData() {
    // A cache that is unexpired but empty or unreadable falls through to the network.
    ListContent<RingData> cachedData = null;
     // 缓存有效期为4天
     if (!cache.isExpired(345600000L)) {
      Logger.log(logTag, "CollectList: cache is available! Use Cache!");
      cachedData = cache.loadData();
      if (cachedData != null && cachedData.data != null && cachedData.data.size() > 0) {
        Logger.log(logTag, "RingList: Read RingList Cache Success!");
        Message msg = messageHandler.obtainMessage(0, cachedData);
        messageHandler.sendMessage(msg);
        return;
      }
    }
    Logger.log(logTag, "cache is out of date or read cache failed!");


    // A first page has no known bounds, so both are sent empty.
    String tBegin = "";
    String tEnd = "";
   Logger.log(logTag, "get data, tBegin:" + tBegin + ", tEnd:" + tEnd);
    String ringList = requestList(tBegin, tEnd);

    if (StringUtils.isEmpty(ringList)) {
      Logger.log(logTag, "RingList: httpGetRingList Failed!");
      messageHandler.sendEmptyMessage(1);
      return;
    }
    ListContent<RingData> content = UserDataParser.parseRingList(new ByteArrayInputStream(ringList.getBytes()));
    if (content != null) {//转换成功
      Logger.log(logTag, "list data size = " + content.data.size());
      // Tells the handler to save this network page once it is appended.
      pendingCacheWrite = true;
      Message msg = messageHandler.obtainMessage(0, content);
      messageHandler.sendMessage(msg);
    } else {
      Logger.log(logTag, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
      messageHandler.sendEmptyMessage(1);
    }
  }
  /**
   * 获取更多的列表数据，从已加载的数据的末尾位置更新
   */
  private void loadMoreData() {
    Logger.log(logTag, "retrieving more data, list size = " + oldList.size());
    // Needs a non-empty oldList; retrieveData only takes this branch when oldList has items.
    RingData data = oldList.get(oldList.size() - 1);
    Logger.log(logTag, "get more data, tend:" + data.date);
    // The oldest loaded date becomes the upper bound, with no lower bound.
    String ringList = requestList("", data.date);

    if (StringUtils.isEmpty(ringList)) {
      messageHandler.sendEmptyMessage(2);
      return;
    }
    ListContent<RingData> content = null;
    try {
      content = UserDataParser.parseRingList(new ByteArrayInputStream(ringList.getBytes()));
    } catch (ArrayIndexOutOfBoundsException e) {
      content = null;
    }
    if (content != null) {//转换成功
      Logger.log(logTag, "list data size = " + content.data.size());
      pendingCacheWrite = true;
      Message msg = messageHandler.obtainMessage(0, content);
      messageHandler.sendMessage(msg);
    } else {
      messageHandler.sendEmptyMessage(2);
    }
  }

  /**
   * newList is checked first because, whenever it has items, they are newer than anything in
   * oldList.
   */
  private void refreshNewData() {
    String tBegin = "";

    if (newList.size() > 0) {
      tBegin = newList.get(0).date;
      Logger.log(logTag, "getNewListData, tBegin from new refresh data:" + tBegin);
    } else if (oldList.size() > 0) {
      tBegin = oldList.get(0).date;
      Logger.log(logTag, "getNewListData, tBegin from old refresh data:" + tBegin);
    }
    // 通过tBegin与刷新数据相衔接
    String ringList = requestList(tBegin, "");

    if (StringUtils.isEmpty(ringList)) {
      Logger.log(logTag, "RingList: httpGetRingList Failed!");
      messageHandler.sendEmptyMessage(4);
      return;
    }
   ListContent<RingData> content = UserDataParser.parseRingList(new ByteArrayInputStream(ringList.getBytes()));
    if (content != null) {//转换成功
      if (content.data.size() > 0) {
        Message msg = messageHandler.obtainMessage(5, content);
        messageHandler.sendMessage(msg);
      } else {
        Logger.log(logTag, "refresh data size is 0, no new data");
        // An empty page becomes code 3, so case 5 always receives at least one item from this
        // path.
        messageHandler.sendEmptyMessage(3);
      }
    } else {
      Logger.log(logTag, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
      messageHandler.sendEmptyMessage(4);
    }
  }

  /**
   获取更多新的数据
   */
  private void refreshNewDataMore() {
    // oldList可能为空
    String tBegin = "";
    String tEnd = "";
    // The request covers the gap between the segments; for example, with oldList head O3 and
    // newList tail N4, tb is O3's date and te is N4's date.
    if (oldList != null && oldList.size() > 0) {
      tBegin = oldList.get(0).date;
    }
    if (newList != null && newList.size() > 0) {
      tEnd = newList.get(newList.size() - 1).date;
    }
    Logger.log(logTag, "getNewListDataMore, tBegin:" + tBegin + ", tEnd:" + tEnd);
    String ringList = requestList(tBegin, tEnd);

    if (StringUtils.isEmpty(ringList)) {
      Logger.log(logTag, "RingList: httpGetRingList Failed!");
      messageHandler.sendEmptyMessage(4);
      return;
    }
    ListContent<RingData> content = UserDataParser.parseRingList(new ByteArrayInputStream(ringList.getBytes()));
    if (content != null) {//转换成功
      // Sent even when the page is empty, and case 6 merges whenever hasMore is false.
      Message msg = messageHandler.obtainMessage(6, content);
      messageHandler.sendMessage(msg);
    } else {
      Logger.log(logTag, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
      messageHandler.sendEmptyMessage(4);
    }
  }

}
