/*
 * Holds a paged list of comments for one id, or in MODE_REPLY a list of replies to one comment;
 * page loads run on a worker thread and results are applied on the handler's thread. retrieveData
 * runs loadFirstPage when the list is empty and loadNextPage otherwise. Each posts a message that
 * the handler uses to append or replace comments, set hasMore, clear retrieving and notify
 * ListLoadListener observers. requestPage picks the request from replyMode: getcommentlist or
 * lyriclist with id sent as rid, or getreplycommentlist with id sent as cid and anchored on the
 * last held comment. reloadData refetches page 0 and replaces the list, waiting for any running
 * load first. insertComment and addComment change the list in place.
 */
package app.concern;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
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

public class CommentList implements DDList {
    /**
     * In MODE_REPLY the list holds replies and id is sent as cid; in MODE_NORMAL id is sent as
     * rid.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_REPLY = 1;

    public static final int ORDER_TIME = 0;
    public static final int ORDER_HOT = 1;

    private static final String LOG_TAG = "CommentList";
    private static final int PAGE_SIZE = 25;

    private String id;
    private boolean lyric; //是否是作品的歌词评论
    /**
     * Passed through to UserDataParser.parseComments for every page.
     */
    private boolean withHotCount;
    private boolean reloading = false; // only used when reloading first page data
    /**
     * Set when reloadData is called during a load. The handler clears it and starts the reload
     * after notifying observers.
     */
    private boolean pendingReload = false;
    private boolean hasMore;
    private boolean retrieving;
    private boolean failed;
    private int currentPage; // 当前请求的页数
    private boolean pendingCacheSave;

    /**
     * @see #MODE_NORMAL
     * @see #MODE_REPLY
     */
    private int replyMode;

    /**
     * Only the value 1 changes the request, adding &ver=1 to normal-mode requests.
     */
    private int replyVersion;
    /**
     * Hot-comment count reported with the first page. loadNextPage subtracts it from the list
     * size, so those entries don't count toward full pages.
     */
    private int hotCount;

    private ArrayList<CommentData> comments;
    /**
     * Held only for callers through getExtra and setExtra; loading never reads it.
     */
    private String extra;
    private String resourceTag;

    /**
     * Defaults: MODE_NORMAL, not lyric, with hot count, replyVersion 0.
     */
    public CommentList(String id) {
        comments = new ArrayList<CommentData>();
        this.id = id;
        this.lyric = false;
        this.withHotCount = true;
        replyVersion = 0;
        hasMore = true;
        retrieving = false;
        failed = false;
        currentPage = -1;
        pendingCacheSave = false;
        replyMode = MODE_NORMAL;
    }

    public CommentList(String id, boolean lyric) {
        comments = new ArrayList<CommentData>();
        this.id = id;
        this.lyric = lyric;
        this.withHotCount = true;
        replyVersion = 0;
        hasMore = true;
        retrieving = false;
        failed = false;
        currentPage = -1;
        pendingCacheSave = false;
        replyMode = MODE_NORMAL;
    }

    public CommentList(String id, boolean lyric, boolean withHotCount) {
        comments = new ArrayList<CommentData>();
        this.id = id;
        this.lyric = lyric;
        this.withHotCount = withHotCount;
        replyVersion = 0;
        hasMore = true;
        retrieving = false;
        failed = false;
        currentPage = -1;
        pendingCacheSave = false;
        replyMode = MODE_NORMAL;
    }

    public CommentList(String id, boolean lyric, boolean withHotCount, int version) {
        comments = new ArrayList<CommentData>();
        this.id = id;
        this.lyric = lyric;
        this.withHotCount = withHotCount;
        this.replyVersion = version;
        hasMore = true;
        retrieving = false;
        failed = false;
        currentPage = -1;
        pendingCacheSave = false;
        replyMode = MODE_NORMAL;
    }


    /**
     * lyric and withHotCount are false here, and replyVersion keeps its default 0, which only
     * matters in MODE_NORMAL anyway.
     */
    public CommentList(String id, int mode) {
        comments = new ArrayList<CommentData>();
        this.id = id;
        this.lyric = false;
        this.withHotCount = false;
        hasMore = true;
        retrieving = false;
        failed = false;
        currentPage = -1;
        pendingCacheSave = false;
        replyMode = mode;
    }

    @Override
    public int size() {
        return comments.size();
    }

    private String requestPage(final int page) {
        String targetAction;
        String parameter;
        if (replyMode == MODE_NORMAL) { // 获取主评论
            // Example: page 1, id "42" and replyVersion 1 give "&page=1&pagesize=25&rid=42&ver=1".
            // This is sent as lyriclist when lyric is set, else as getcommentlist.
            parameter = "&page=" + page + "&pagesize=" + PAGE_SIZE + "&rid=" + id;
            if (replyVersion == 1) {
                parameter += "&ver=" + replyVersion;
            }
            targetAction = lyric ? "lyriclist" : "getcommentlist";
        } else { // 获取回复
            // Reply pages anchor on the cid of the last comment held. With an empty list, or if
            // reading cid throws, the anchor stays "0".
            String anchor = "0";
            if (comments != null && !comments.isEmpty()) {
                try {
                    anchor = comments.get(comments.size() - 1).cid;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // orderBy is always 0 here.
            parameter = "&page=" + page + "&pagesize=" + PAGE_SIZE + "&cid=" + id + "&anchorId=" + anchor + "&orderBy=0";
            targetAction = "getreplycommentlist";
        }

        return HttpClient2.requestWithUser(targetAction, parameter);
    }

    // 获取第一页，从web获取，然后刷新list
    private void loadFirstPage() {
        Logger.d(LOG_TAG, "getListData");

        String response = requestPage(0); //第一页
        // Any response that StringUtils.isEmpty accepts counts as failure and posts
        // MESSAGE_FAIL_RETRIEVE_DATA.
        if (StringUtils.isEmpty(response)) {
            Logger.d(LOG_TAG, "RingList: httpGetRingList Failed!");
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
        } else {
            ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes());
            // The first page is parsed with the second argument false, where loadNextPage passes
            // true.
            ListContent<CommentData> newData = UserDataParser.parseComments(input, false, withHotCount);

            if (newData != null) {
                // hotCount is taken only from the first page, so a reload refreshes it and later
                // pages leave it alone.
                hotCount = newData.hotCommentNum;
                Logger.d(LOG_TAG, "list data size = " + newData.data.size() + ", hotCommentNum:" + hotCount);
                Logger.d(LOG_TAG, "UserList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
                pendingCacheSave = true;
                currentPage = 0;
                Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, newData);
                handler.sendMessage(msg);
            } else {
                Logger.d(LOG_TAG, "RingList: but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
            }
        }
    }

    /**
     * 实际获取列表数据
     */
    private void loadNextPage() {
        Logger.d(LOG_TAG, "retrieving more data, list size = " + (comments.size() - hotCount));

        int page;
        if (currentPage < 0) {
            // This branch is reached when comments were added locally before any page loaded.
            // Example: 30 comments with 5 hot give (30 - 5) / 25 = page 1.
            page = (comments.size() - hotCount) / PAGE_SIZE;
            Logger.d(LOG_TAG, "没有cache current page 记录，通过list size 计算页数， 下一页，page：" + page);
        } else {
            // Once any load succeeds currentPage is set, so this is the usual branch.
            page = currentPage + 1;
            Logger.d(LOG_TAG, "有 cache current page 记录，下一页，page：" + page);
        }

        String response = requestPage(page);
        if (StringUtils.isEmpty(response)) {
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_MORE_DATA);
        } else {
            ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes());
            ListContent<CommentData> newData = null;
            try {
                // An ArrayIndexOutOfBoundsException from the parser is dropped; newData stays null
                // and MESSAGE_FAIL_RETRIEVE_MORE_DATA is sent.
                newData = UserDataParser.parseComments(input, true, withHotCount);
            } catch (ArrayIndexOutOfBoundsException e) {
            }

            if (newData != null) {
                Logger.d("RingList", "list data size = " + newData.data.size());
                pendingCacheSave = true;
                // currentPage advances only on success, so a failed page is requested again.
                currentPage = page;
                Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, newData);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_MORE_DATA);
            }
        }
    }

    @Override
    public Object get(int i) {
        // Out-of-range indexes give null.
        if (i < comments.size() && i >= 0) {
            return comments.get(i);
        } else {
            return null;
        }
    }

    @Override
    public String getBaseURL() {
        return null;
    }

    @Override
    public String getListId() {
        // Example: id "42" gives "lyric_list_42" for lyric comments and "comment_list_42"
        // otherwise.
        if (lyric) {
            return "lyric_list_" + id;
        } else {
            return "comment_list_" + id;
        }
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_comment;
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
    public void refreshData() {
    }

    @Override
    public void del(int i) {
    }

    /**
     * pos must be within 0 to size(), or ArrayList throws IndexOutOfBoundsException. Local inserts
     * leave currentPage alone, so once a page has loaded the next page number is unaffected.
     */
    public void insertComment(int pos, CommentData comment) {
        if (comments != null) {
            comments.add(pos, comment);
        }
    }

    /**
     * In MODE_REPLY the appended comment becomes the anchor for the next reply request.
     */
    public void addComment(CommentData newComment) {
        if (comments != null) {
            comments.add(newComment);
        }
    }

    public String getId() {
        return id;
    }

    @Nullable
    public String getTargetId() {
        // Returns id only in MODE_REPLY, where it is the cid the replies belong to; in normal mode
        // it returns null.
        if (replyMode == MODE_REPLY) {
            return id;
        }

        return null;
    }

    /**
     * -1 until the first successful load, and 0 right after the first page.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    @Nullable
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void retrieveData() {
        // An empty list starts from page 0; otherwise the next page loads only while hasMore is
        // true.
        if (comments == null || comments.size() == 0) {
            retrieving = true;
            failed = false;
            // Clearing reloading makes the handler append instead of replace, which also ends the
            // replace mode left by a finished reload.
            reloading = false;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadFirstPage();
                }
            });
        } else {
            // With hasMore false nothing is scheduled and observers are not notified.
            if (hasMore) {
                retrieving = true;
                failed = false;
                reloading = false;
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
        // This always fetches page 0; while another load is running it starts once that load has
        // finished. On success the handler replaces the list, and loadFirstPage resets currentPage and hotCount.
        if (retrieving) {
            // The deferred reload runs from the handler right after observers see the current
            // load's result, whether it succeeded or failed.
            pendingReload = true;
            return;
        }
        retrieving = true;
        failed = false;
        // Tells the handler to replace the list; it stays true until the next retrieveData clears
        // it.
        reloading = true;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                loadFirstPage();
            }
        });
    }

    /***********************************************************************
     ** list数据加载消息处理
     ***********************************************************************/
    private static final int MESSAGE_SUCCESS_RETRIEVE_DATA = 0;
    private static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;
    private static final int MESSAGE_FAIL_RETRIEVE_MORE_DATA = 2;
    /**
     * Created with new Handler(), so it runs on the Looper of the constructing thread; all list
     * and flag changes from loads happen there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SUCCESS_RETRIEVE_DATA: {
                    // 如果已存在数据，直接把获取到的数据添加到list中，否则直接设置为list数据
                    @SuppressWarnings("unchecked")
                    ListContent<CommentData> newData = (ListContent<CommentData>) msg.obj;
                    if (newData != null) {
                        Logger.d("RingList", "new obtained list data size = " + newData.data.size());
                        // A reload clears and refills the same list object, so anything holding
                        // that list sees the new content.
                        if (reloading) {
                            comments.clear();
                            comments.addAll(newData.data);
                        } else if (comments == null) {
                            comments = newData.data;
                        } else {
                            comments.addAll(newData.data);
                        }
                        hasMore = newData.hasMore;
                        newData.data = comments;

                        if (pendingCacheSave && comments.size() > 0) {
                            pendingCacheSave = false;
                        }
                    }
                    // retrieving clears even if msg.obj was null, which lets a pending reload
                    // start below.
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
            // Observers are notified for every message, with msg.what as the code.
            final int retCode = msg.what;
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
                @Override
                public void call() {
                    observer.onListLoaded(CommentList.this, retCode);
                }
            });
            // Checked after notifying, when retrieving is false again, so reloadData now starts
            // the fetch instead of deferring it again.
            if (pendingReload) {
                pendingReload = false;
                reloadData();
            }
        }
    };
}
