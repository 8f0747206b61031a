/*
 * Loads a ring or video list page by page, choosing a source by list type: a server paging
 * endpoint, a local cache file, a carrier's user ring library, or the device's system ringtones.
 * The public retrieve and reload calls set flags on the caller's thread and hand the fetch to a
 * worker via ThreadUtils. The worker performs blocking requests, parses them into ListContent and
 * posts the result to a Handler. On the handler's thread the page is merged into mData, paging
 * state (currentPage, hasMore, total, sig) is updated, the cache may be written, and
 * ListLoadListener observers are told the message code. retrieving, refreshing, replaceData and
 * pendingCacheWrite are shared between the worker and the handler. They coordinate a first load
 * (cache first, then network) and later next-page loads.
 */
package app.concern;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.ListType.LIST_TYPE;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.fun.c.StatisticsRecorder;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.cmcc.ChinaMobileUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.unicom.ChinaUnicomUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.listener.ListLoadListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * 铃声/视频列表：分页从服务器获取数据，并使用本地缓存。
 */
public class RingList extends RandomAbilityList {
    private static final String TAG = "RingList";
    public static final int PAGE_SIZE_DEFAULT = 25;
    /**
     * Page size sent with most requests and used to compute the next page from the list length;
     * pageSize below only applies to the same-ring video list.
     */
    public static final int PAGE_SIZE = 25;

    // 列表数据来源类型
    public enum ListSource {
        /**
         * The source picks the cache file suffix in the search constructor, and for
         * list_ring_search it decides the last flag passed to searchRing: false for ring, true for
         * every other value.
         */
        ring,
        small_video,
        cailing,
    }

    // 系统铃声store
    private SystemRingtoneUtils systemRingHelper;
    // 列表读取结果消息
    public static final int MESSAGE_SUCCESS_RETRIEVE_DATA = 0;
    /**
     * Message codes the handler understands: 0 and 5 carry a ListContent, 1 is a failure, and the
     * literal 2 is posted when a next-page fetch fails; observers receive whichever code arrived.
     */
    public static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;
    public static final int MESSAGE_SUCCESS_RETRIEVE_NEW_DATA = 5;
    public static final int KIND_TEN = 10;
    public static final int KIND_FAVORITE = 11;
    public static final int KIND_TWENTY = 20;
    public static final int KIND_TWENTY_ONE = 21;

    public static final int KIND_TWENTY_THREE = 23;
    public static final int KIND_TWENTY_FOUR = 24;
    public static final int KIND_TWENTY_SEVEN = 27;
    public static final int KIND_TWENTY_SIX = 26;

    /**
     * 4 h = 14,400,000 ms; setExpireMillis replaces it with any positive value, and the ranked
     * constructor replaces it with a server-supplied expiry stored in seconds.
     */
    private long expireMillis = 4 * 60 * 60 * 1000;//缓存过期时间设置为4小时
    /**
     * Random value from 1 to 100 chosen in initCacheFile for ranked lists; it is sent as the ranid
     * parameter and is part of the cache file name.
     */
    private int rankId = 0;//排行榜对应的rankId
    private boolean ranked = false;//是否为rank榜单, 默认为非
    private String area = ""; //排行榜分类, 默认为空
    private String from = ""; //搜索列表来源
    private boolean cacheEnabled = true;//本地缓存是否开启
    private boolean hasMore = true;//是否还有更多数据
    /**
     * Set on the calling thread before a worker starts and cleared only on the handler thread, so
     * a second retrieveData call in between returns at once.
     */
    private volatile boolean retrieving = false;//是否前台正在获取数据
    /** Set while page 0 is fetched again after the cache was shown; no next page starts then. */
    private volatile boolean refreshing = false;
    /**
     * Set by a worker just before it posts a success message; the handler writes the cache once
     * and clears it.
     */
    private boolean pendingCacheWrite = false; // 是否有等待保存的cache数据
    /**
     * Zero means no limit; setMaxCacheSize only accepts positive sizes.
     */
    private int maxCacheSize; // 缓存支持的最大数据量
    /**
     * Read by the handler: true clears mData and loadedRids before adding the posted data, false
     * appends.
     */
    private boolean replaceData = false; // 是否覆盖已有的数据
    private String key; // 搜索列表的搜索关键字
    private ListSource source; // 搜索数据类型

    private RingListStore cache = null;//列表缓存文件
    private String baseUrl = null;//列表的服务器上baseUrl
    /**
     * -1 means no page number is known, so the next page is derived from mData's size; it is
     * otherwise the last page fetched or restored from cache.
     */
    private int currentPage = -1; // HTTP获取list时的当前页码
    /**
     * Taken from a ListContent only when the page just merged is page 0; stays -1 before that.
     */
    private int total = -1; // 获取到数据库中的数据总大小
    /**
     * Sent as the sig parameter on page-0 requests; the server can then answer with the literal
     * "no change".
     */
    private String sig = "";  // sig 用于检测数据更新
    private int pageSize = PAGE_SIZE_DEFAULT; // 相同声音视频列表的页大小

    private ListType.LIST_TYPE listType;    // 当前列表类型
    private String listKey; // 当前列表标识

    private boolean videoFilter; // 是否过滤已看过的视频
    private boolean filterRepeats; // 是否检查数据重复
    /**
     * Rids of everything merged by the handler; fetchPagesMerged passes this same set to the
     * parser so already shown items are dropped from later pages.
     */
    private HashSet<String> loadedRids = new HashSet<>(); // 已加载数据的 rid

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 5 is only posted for a first page arriving into an empty list; the data
                // handling is identical to code 0.
                case MESSAGE_SUCCESS_RETRIEVE_NEW_DATA: // 无需break
                case MESSAGE_SUCCESS_RETRIEVE_DATA: {
                    ListContent<RingData> listContent = (ListContent<RingData>) msg.obj;
                    if (listContent != null) {
                        Logger.info(TAG, "new obtained list data size = " + listContent.data.size()
                                + ", listid:" + getListId());
                        // 设置
                        if (replaceData) {
                            // 覆写数据
                            mData.clear();
                            loadedRids.clear();
                            mData.addAll(listContent.data);
                        } else {
                            if (mData == null) {
                                mData = listContent.data;
                            } else {
                                mData.addAll(listContent.data);
                            }
                        }
                        // Rids are recorded after either branch so the merged-page filter knows
                        // every item currently shown.
                        for (RingData ringData : listContent.data) {
                            loadedRids.add(ringData.rid);
                        } // for

                        hasMore = listContent.hasMore;
                        baseUrl = listContent.baseURL;
                        // The posted content is repointed at the whole merged list so that a cache
                        // write stores all pages so far together with the current page number,
                        // which loadFromCache later restores into currentPage.
                        listContent.data = mData;

                        // currentPage is set by the worker before it posts, so total is taken only
                        // from a first-page result.
                        if (currentPage == 0) {
                            total = listContent.total;
                        }

                        if (currentPage >= 0) {
                            listContent.page = currentPage;
                        }

                        // A known sig is kept in the saved content; loadFromCache reads it back to
                        // decide whether to ask the server for changes.
                        if (!StringUtils.isEmpty(sig)) {
                            listContent.sig = sig;
                        }

                        // The cache is written only when a worker flagged fresh data and the list
                        // is non-empty; with maxCacheSize 100, a list of 100 items is saved and
                        // one of 125 is not.
                        if (pendingCacheWrite && mData.size() > 0) {
                            if (cache != null) {
                                if (maxCacheSize > 0) {
                                    if (mData.size() <= maxCacheSize) {
                                        cache.saveData(listContent);
                                    } else {
                                        Logger.info(TAG, "超过最大缓存限制，不缓存了， maxsize：" + maxCacheSize + ", datasize:" + mData.size());
                                    }
                                } else {
                                    cache.saveData(listContent);
                                }
                            }
                            // Cleared whether or not a file was written, so a later cache-sourced
                            // message does not save again unless a worker sets the flag anew.
                            pendingCacheWrite = false;
                        }
                    } else {
                        // A null payload is how the carrier library loaders report an empty
                        // library; it empties the list.
                        mData.clear();
                        loadedRids.clear();
                    }
                    // Cleared for every success message, which lets retrieveData start the next
                    // request.
                    retrieving = false;
                    break;
                }
                // Code 2 comes from the next-page fetchers; both failure codes only release the
                // retrieving guard and leave mData unchanged.
                case 2: // 获取更多数据失败
                case MESSAGE_FAIL_RETRIEVE_DATA: {
                    retrieving = false;
                    break;
                }
                default:
                    break;
            }
            // Observers are notified for every message, including unknown codes; msg.what is
            // copied into a final local so the anonymous callback can use it.
            final int msgWhat = msg.what;
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
                @Override
                public void call() {
                    observer.onListLoaded(RingList.this, msgWhat);
                }
            });
        }
    };

    /////////////////////////////////////////获取用户库内容//////////////////////////////////////////////
    // 获取用户彩铃库
    private void queryCmccLib() {
        Logger.info(TAG, "彩铃，查询个人铃音库, type:" + listType.toString());
    }

    // 获取电信用户彩铃库
    private void loadCtccUserRings() {
        // Loads the China Telecom user ring library on a worker thread, preferring the cache and
        // otherwise issuing a blocking query; every path ends by posting one success or failure
        // message.
        Logger.info(TAG, "彩铃，查询个人铃音库, type:" + listType.toString());
        ChinaTelecomUtils ctcc = ChinaTelecomUtils.getInstance();
        ChinaMobileUtils cmcc = ChinaMobileUtils.getInstance(null);
        if (ctcc == null || cmcc == null) {
            // Both carrier helpers must exist; a missing one is logged as a destroyed activity and
            // reported as a failure.
            Logger.error(TAG, "main activity is destroyed");
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
            return;
        }
        // 获取电信彩铃库缓存
        if (cache != null && !cache.isExpired(expireMillis) &&
                PrefsUtils.getIntPref(null,
                        "NeedUpdateCaiLingLib",
                        1) == 0) {
            // Reached only when the cache exists, is younger than expireMillis and the
            // NeedUpdateCaiLingLib preference reads 0; it defaults to 1, so a device that never
            // stored it queries the carrier.
            Logger.info(TAG, "RingList: cache is available! Use Cache!");
            ListContent listContent = cache.loadData();
            // If reading the cache fails, execution falls through to the network query.
            if (listContent != null) {
                Logger.info(TAG, "RingList: Read RingList Cache Success!");
                Message msg = handler.obtainMessage(
                        MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
                handler.sendMessage(msg);
                return;
            }
        }

        // 获取电信彩铃库
        Logger.info(TAG, "RingList: cache is out of date or cache failed!");
        // Phone number saved in preferences, empty when none was stored; it is the only input to
        // the query.
        String phoneNum = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "pref_phone_num", "");
        ResultBeans.BaseResult result = null;
        // Only the ctcc list type issues the query; for any other type result stays null and a
        // failure is posted below.
        if (listType == ListType.LIST_TYPE.list_ring_ctcc) {
            result = ChinaTelecomUtils.getInstance().queryRingBoxSync(phoneNum);
        }
        // 再次校验判空
        ctcc = ChinaTelecomUtils.getInstance();
        // The helpers are looked up again because the blocking query may have taken long enough
        // for them to go away.
        cmcc = ChinaMobileUtils.getInstance(null);
        if (ctcc == null || cmcc == null) {
            Logger.error(TAG, "main activity is destroyed 2");
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
            return;
        }
        if (result != null) {
            // Success needs a non-null result code equal to one of the two accepted values and a
            // RingDataListResult; anything else is reported as a failure with the server message
            // logged.
            if (result.getResCode() != null && (result.getResCode().equals("000000") || result.getResCode().equals("0000")) && result instanceof ResultBeans.RingDataListResult) {
                Logger.info(TAG, "查询成功");
                //处理列表
                List<ResultBeans.RingSummary> userToneInfo = ((ResultBeans.RingDataListResult) result).getRings();
                if (userToneInfo == null || userToneInfo.size() == 0) {
                    Logger.info(TAG, "userToneInfo == null");
                    // An empty library is posted as success with a null payload, which makes the
                    // handler clear the list.
                    Message msg = handler.obtainMessage(
                            MESSAGE_SUCCESS_RETRIEVE_DATA, null);
                    handler.sendMessage(msg);
                    return;
                }
                ListContent listContent = new ListContent();
                ArrayList<RingData> datalist = new ArrayList<>();
                for (int i = 0; i < userToneInfo.size(); i++) {
                    RingData rd = new RingData();
                    rd.name = userToneInfo.get(i).getRingName();
                    rd.artist = userToneInfo.get(i).getArtist();
                    // Carrier-specific fields are only filled for the ctcc type; other types add a
                    // RingData with just name and artist.
                    if (listType == ListType.LIST_TYPE.list_ring_ctcc) {
                        rd.ctcid = userToneInfo.get(i).getRingId();
                        Logger.info(TAG, "用户铃音库：name:" + rd.name + " 彩铃id：" + rd.ctcid);
                        String valid = userToneInfo.get(i).validDate;
                        // The valid date is cut at its first space, so "abc def" becomes "abc"; a
                        // leading space (index 0) keeps the whole string, and a null date throws
                        // and is caught, leaving an empty string.
                        try {
                            if (valid.indexOf(" ") > 0) {
                                valid = valid.substring(0, valid.indexOf(" "));
                                rd.ctvalid = valid;
                            } else {
                                rd.ctvalid = valid;
                            }
                        } catch (Exception e) {
                            rd.ctvalid = "";
                            e.printStackTrace();
                        }
                        rd.cthasmedia = 0;//用户铃音库的默认没有彩信铃音
                        if (ChinaMobileUtils.getInstance(null) == null) {
                            Logger.error(TAG, "main activity is destroyed 3");
                            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                            return;
                        }
                        // The local rid is looked up from the carrier ring id through the China
                        // Mobile helper, which was null-checked just above.
                        rd.rid = ChinaMobileUtils.getInstance(null).getRidFromCid(rd.ctcid);
                    }
                    datalist.add(rd);
                }
                listContent.data = datalist;
                // The library is delivered as a single page; marking the cache write and setting
                // the preference to 0 lets later loads use the cache until it expires.
                listContent.hasMore = false;
                pendingCacheWrite = true; // 将数据写入缓存
                PrefsUtils.putIntPref(null, "NeedUpdateCaiLingLib", 0);
                Message msg = handler.obtainMessage(
                        MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
                handler.sendMessage(msg);
            } else {
                // 如果有返回值而且有错误码提示
                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                Logger.error(TAG, "查询失败，res：" + result.getResMsg());
            }
        } else {
            Logger.error(TAG, "查询失败，cRsp == null");
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
        }
    }

    // 获取联通用户彩铃库
    private void loadCuccUserRings() {
        // Same flow as the Telecom loader for China Unicom: the helper checks, then the cache gate
        // that needs the preference to be 0, then a blocking order-list query.
        Logger.info(TAG, "彩铃，查询个人铃音库, type:" + listType.toString());
        ChinaUnicomUtils cucc = ChinaUnicomUtils.getInstance();
        ChinaMobileUtils cmcc = ChinaMobileUtils.getInstance(null);
        if (cucc == null || cmcc == null) {
            Logger.error(TAG, "main activity is destroyed");
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
            return;
        }

        // 获取联通彩铃库缓存
        if (cache != null && !cache.isExpired(expireMillis) &&
                PrefsUtils.getIntPref(null,
                        "NeedUpdateCaiLingLib",
                        1) == 0) {
            Logger.info(TAG, "RingList: cache is available! Use Cache!");
            ListContent listContent = cache.loadData();
            if (listContent != null) {
                Logger.info(TAG, "RingList: Read RingList Cache Success!");
                Message msg = handler.obtainMessage(
                        MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
                handler.sendMessage(msg);
                return;
            }
        }

        // 获取联通彩铃库
        Logger.info(TAG, "RingList: cache is out of date or cache failed!");
        ResultBeans.BaseResult ccRsp = ChinaUnicomUtils.getInstance().getOrderListSync();

        // The response is accepted on either of the two result codes, then dispatched by its
        // concrete type; an unrecognised type is a failure.
        if (ccRsp != null &&
                (ccRsp.getResCode().equals("000000") || ccRsp.getResCode().equals("0000"))) {
            if (ccRsp instanceof ResultBeans.RingItemListResult) {
                handleCuccRingList((ResultBeans.RingItemListResult) ccRsp);
            } else if (ccRsp instanceof ResultBeans.OrderRingListResult) {
                handleCuccSimpleList((ResultBeans.OrderRingListResult) ccRsp);
            } else {
                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
            }
        } else {
            Logger.error(TAG, "查询失败，cRsp == null");
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
        }
    }


    //根据类型请求一页列表数据
    private String requestPage(int page) {
        // Builds the query for the current list type, performs the request synchronously and
        // returns the raw response body; an empty or null return is treated by callers as a failed
        // request.
        String signStr = "";
        // Only first-page requests (page 0 or below) carry the sig, so the server can answer "no
        // change" only for those.
        if (page <= 0) {
            signStr = "&sig=" + sig;
        }
        switch (listType) {
            case list_ring_artist:  //获取艺人详情接口
                // Artist and collection lists go through requestWithUser with getListId() as the
                // id, which for these types is listKey itself.
                return HttpClient2.requestWithUser("getlist",
                        "&page=" + page + "&pagesize=" + PAGE_SIZE + "&artistid=" + getListId());
            case list_ring_collect:  //获取铃声单详情接口
                return HttpClient2.requestWithUser("getlist&iscol=1",
                        "&page=" + page + "&pagesize=" + PAGE_SIZE + "&listid=" + getListId());
            case list_ring_normal: //获取铃声列表
                String baseStr = "&listid=" + getListId() + "&from=" + from + "&page=" + page + "&pagesize=" + PAGE_SIZE + signStr;
                // 部分list增加用户统计信息
                String statistic = StatisticsRecorder.getInstance().getSimpleString(5);
                if (statistic != null) {
                    baseStr += ("&statistic=" + statistic);
                }
                // area and ranked combine as extra parameters: area "a" with rankId 7 gives
                // "&area=a&ranid=7", ranked with no area gives only "&ranid=7", neither adds
                // nothing.
                if (!TextUtils.isEmpty(area)) {
                    if (ranked) {
                        baseStr = baseStr + "&area=" + area + "&ranid=" + rankId;
                    } else {
                        baseStr = baseStr + "&area=" + area;
                    }
                } else {
                    if (ranked) {
                        baseStr = baseStr + "&ranid=" + rankId;
                    }
                }
                return HttpClient2.getRingList(baseStr);
            case list_video_home: //获取小视频列表
                // The rid saved under user_call_show_content_rid is sent along; it stays empty
                // when there is no app context.
                String showRid = "";
                Context context = RingDDApp.getAppContext();
                if (context != null) {
                    showRid = PrefsUtils.getStringPref(context, "user_call_show_content_rid");
                }
                return HttpClient2.requestWithUser("listVideos",
                        "&id=" + listKey + "&page=" + page + "&pagesize=" + PAGE_SIZE + "&rid=" + showRid + signStr);
            case list_ring_user_upload: //获取用户上传的铃声列表
                return HttpClient2.requestWithUser("getuserringlist",
                        "&tuid=" + listKey + "&page=" + page + "&pagesize=" + PAGE_SIZE);
            case list_video_user_upload: //获取用户上传的视频列表
                return HttpClient2.requestWithUser("uservideolist",
                        "&tuid=" + listKey + "&page=" + page + "&pagesize=" + PAGE_SIZE);
            case list_ring_search: // 搜索声音
                // Search sends the same request for every source except the last flag, which is
                // false only for ListSource.ring.
                if (source == ListSource.ring) {
                    return HttpClient2.searchRing(key,
                            from,
                            page,
                            PAGE_SIZE,
                            false);
                } else {
                    return HttpClient2.searchRing(key,
                            from,
                            page,
                            PAGE_SIZE,
                            true);
                }
            case list_same_ring_video: // 相同声音的视频列表
                // This is the one request that uses pageSize, so setPageSize changes only the
                // same-ring video list.
                return HttpClient2.requestWithUser("listSameRingVideo",
                        "&rid=" + listKey + "&page=" + page + "&pagesize=" + pageSize);
            case list_ring_related_video: //声音关联的视频
                String fromId = "";
                // The playing list id of the player service is sent as from; it stays empty when
                // no service is available.
                PlayerService player = PlayerServiceManager.getInstance().getPlayerService();
                if (player != null) {
                    fromId = player.getPlayingListId();
                }
                return HttpClient2.requestWithUser("getrelatedvideo",
                        "&rid=" + listKey + "&page=" + page + "&pagesize=" + PAGE_SIZE + "&from=" + fromId);
            case list_user_video_fav: //获取视频最爱列表
                return HttpClient2.requestWithUser("getvideofavorite",
                        "&listid=" + listKey + "&page=" + page + "&pagesize=" + PAGE_SIZE);
            case list_admin_video: //官方推荐视频
                return HttpClient2.requestWithUser("getadminvideolist",
                        "&listid=" + listKey + "&page=" + page + "&pagesize=" + PAGE_SIZE + signStr);
            case list_admin_hot_video: //官方推荐热门视频
                return HttpClient2.requestWithUser("getadminhotlist",
                        "&listid=" + listKey + "&page=" + page + "&pagesize=" + PAGE_SIZE + signStr);
            case list_ring_tag:
            case list_ring_search_tag:
                // For tag lists the area field travels as the rid parameter when it is not empty.
                String tagParams = "&tagId=" + listKey + "&from=" + from + "&page=" + page + "&pagesize=" + PAGE_SIZE + signStr;
                if (!TextUtils.isEmpty(area)) {
                    tagParams = tagParams + "&rid=" + area;
                }
                return HttpClient2.requestWithUser("listRingByTag", tagParams);
            case list_search_small_video:  // 搜索视频
                return HttpClient2.searchVideo(key, from, page, PAGE_SIZE);
            default:
                // Every type without its own case goes to getRingList with its list id, adding
                // ranid for ranked lists.
                String listParams = "&listid=" + getListId() + "&page=" + page + "&pagesize=" + PAGE_SIZE;
                if (ranked) {
                    listParams = listParams + "&ranid=" + rankId;
                }
                return HttpClient2.getRingList(listParams);
        }
    }

    // 从缓存读取，如果没有缓存，则thread从网络读取
    private void loadFromCache() {
        // First-load path: a fresh, non-empty cache is shown at once, then refreshed from the
        // server if it carries a sig; otherwise page 0 is fetched from the network.
        if (cache != null && !cache.isExpired(expireMillis)) {
            Logger.info(TAG, "RingList: cache is available! Use Cache!, listid:" + getListId());
            ListContent listContent = cache.loadData();
            // A cache that loads but holds no items counts as missing, so the network path below
            // runs.
            if (listContent != null && listContent.data != null && listContent.data.size() > 0) {
                Logger.info(TAG, "RingList: Read RingList Cache Success!" + ", page:" + listContent.page
                        + ", sig:" + listContent.sig
                        + ",listid:" + getListId());
                // The cached page number is restored so the next-page request continues after the
                // pages that are already shown.
                currentPage = listContent.page;
                // The server expiry, in seconds, is saved under expire_list_<listid>, where the
                // ranked constructor reads it back.
                if (listContent.expire >= 0) {
                    PrefsUtils.putIntPref(RingDDApp.getAppContext(), "expire_list_" + getListId(), listContent.expire);
                }
                Message msg = handler.obtainMessage(
                        MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
                handler.sendMessage(msg);
                
                // The refresh runs synchronously on this worker with overwrite true, so a changed
                // first page replaces the cached list; refreshing is raised meanwhile so
                // retrieveData does not start a next-page fetch at the same time.
                sig = listContent.sig;
                if (!StringUtils.isEmpty(sig)) {
                    Logger.info(TAG, "has sig,  请求数据看看是否有更新, listid:"+getListId());
                    refreshing = true;
                    fetchFirstPage(true);
                    refreshing = false;
                }
                return;
            }
        }

        Logger.info(TAG, "RingList: cache is out of date or read cache failed!, listid:" + getListId());
        // Without usable cache the sig is cleared, so the page-0 request sends an empty sig.
        sig = "";
        fetchFirstPage(false);
    }

    // 读取缓存失败，直接获取 HTTP 数据
    private void fetchFirstPage(boolean overwrite) {
        // Either filter switches to the variant that may request several pages to fill one screen
        // of unique items.
        if (filterRepeats || videoFilter) {
            fetchFirstPageMerged(overwrite);
        } else {
            fetchFirstPageSimple(overwrite);
        }
    }

    private void fetchFirstPageSimple(boolean overwrite) {
        // Fetches page 0 once, parses it whole, and posts it as the first page.
        String response = requestPage(0); //HTTP 获取从第一页开始
        if (StringUtils.isEmpty(response)) {
            Logger.info(TAG, "RingList: httpGetRingList Failed!, listid:" + getListId());
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
            return;
        }
        // A "no change" reply posts nothing, so the list that is already shown stays as it is.
        if ("no change".equals(response)) {
            Logger.debug(TAG, "RingList: no change, listid:" + getListId());
            return;
        }

        //获取list内容
        ListContent listContent = UserDataParser.parseRingList(new ByteArrayInputStream(response.getBytes()));
        // 获取list为空，返回请求失败
        if (listContent == null) {
            // An unparsable body is reported as a failure.
            Logger.info(TAG, "RingList: but parse content FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
            return;
        }
        Logger.info(TAG, "list data size = " + listContent.data.size() + ", listid:" + getListId());

        Logger.info(TAG, "RingList: send MESSAGE_SUCCESS_RETRIEVE_DATA, listid:" + getListId());
        pendingCacheWrite = true; // 将数据写入缓存
        // The worker sets currentPage before posting, which makes the handler take total from this
        // content.
        currentPage = 0;
        if (listContent.expire >= 0) {
            PrefsUtils.putIntPref(RingDDApp.getAppContext(), "expire_list_" + getListId(), listContent.expire);
        }
        // overwrite is true only for the refresh after showing cached data; the flag is set before
        // posting so the handler replaces rather than appends.
        if (overwrite) {
            replaceData = true; // 单页数据，采用覆盖原有数据方式
        }
        if (!StringUtils.isEmpty(listContent.sig)) {
            sig = listContent.sig;
        }
        Message msg = null;
        // An empty list gets code 5 instead of 0; the handler treats both alike, only observers
        // see the difference.
        if (mData != null && mData.isEmpty()) {
            msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_NEW_DATA, listContent);
        } else {
            msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
        }
        handler.sendMessage(msg);
    }

    /**
     * 需要过滤数据时，请求多页直到数据足够。
     */
    private void fetchFirstPageMerged(boolean overwrite) {
        // 第一页请求数据
        int page = 0;
        // Requests pages 0, 1, 2 … until enough filtered items are gathered, then posts them as
        // one first page.
        ArrayList<RingData> dataLists = new ArrayList<>();
        ListContent finalContent = new ListContent();
        // Rids gathered in this run only, passed to the parser when filterRepeats is set so a
        // later page cannot repeat an earlier one.
        HashSet<String> filter = new HashSet<>();

        int size = 0;
        // Shadows the field; the field is updated by the handler from finalContent.hasMore.
        boolean hasMore = false;

        while (true) {
            Logger.debug(TAG, "获取首页数据，当前请求页：" + page);
            String response = requestPage(page); //HTTP 获取从第一页开始
            if (StringUtils.isEmpty(response)) {
                Logger.info(TAG, "RingList: httpGetRingList Failed!, listid:" + getListId());
                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                return;
            }
            // A "no change" reply on any page stops the loop and discards pages already gathered
            // in this run.
            if ("no change".equals(response)) {
                Logger.debug(TAG, "RingList: no change, listid:" + getListId());
                return;
            }

            //获取list内容
            ListContent<RingData> listContent;
            ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes());
            HashSet<String> filterRing = null;
            // The ring filter is applied only with filterRepeats; the watched-video set from the
            // user info manager is applied only with videoFilter.
            if (filterRepeats) {
                filterRing = filter;
            }
            HashSet<String> filterVideo = null;
            if (videoFilter) {
                filterVideo = ModuleManager.getUserInfoManager().getVideoWatchedFilter();
            }
            listContent = UserDataParser.parseRingListFiltered(bis, filterRing, filterVideo);
            // 获取list为空，返回请求失败
            if (listContent == null) {
                Logger.info(TAG, "RingList: but parse content FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                return;
            }
            // size counts items that survived filtering, which is what decides whether a page is
            // full.
            size += listContent.data.size();
            hasMore = listContent.hasMore;
            dataLists.addAll(listContent.data);
            for (RingData rd : listContent.data) {
                filter.add(rd.rid);
            }
            Logger.info(TAG, "add local list filter, page:" + page + ", filter size:" + filter.size());

            // The merged content carries the metadata of the last page requested, and currentPage
            // points at that page.
            currentPage = page;
            finalContent.sig = listContent.sig;
            finalContent.page = listContent.page;
            finalContent.expire = listContent.expire;
            finalContent.hasMore = listContent.hasMore;
            finalContent.hasLetters = listContent.hasLetters;
            finalContent.area = listContent.area;
            finalContent.baseURL = listContent.baseURL;

            //数据够了
            // filter 时，如果数据不够，hasMore == false; 整体 hasMore 才是 false.
            if (size >= PAGE_SIZE || !hasMore || !filterRepeats) {
                Logger.info(TAG, "list data size = " + dataLists.size() + ", listid:"+getListId());
                pendingCacheWrite = true; // 将数据写入缓存

                finalContent.data = dataLists;
                if (finalContent.expire >= 0) {
                    PrefsUtils.putIntPref(RingDDApp.getAppContext(), "expire_list_" + getListId(), finalContent.expire);
                }
                if (overwrite) {
                    replaceData = true; // 单页数据，采用覆盖原有数据方式
                }
                Logger.info(TAG, "RingList: send MESSAGE_SUCCESS_RETRIEVE_DATA, listid:"+getListId());
                Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, finalContent);
                handler.sendMessage(msg);
                break;
            }
            page++;
        } // while
    }

    private void loadSystemRings() {
        // Each system list type maps to a query type for SystemRingtoneUtils; other list types
        // pass 0.
        int type = 0;
        switch (listType) {
            case sys_ringtone: {
                type = 1;
                break;
            }
            case sys_notify: {
                type = 2;
                break;
            }
            case sys_alarm: {
                type = 4;
                break;
            }
            default: {
                //nothing
            }
        }

        // The helper is created lazily and reused by later loads.
        if (systemRingHelper == null) {
            systemRingHelper = new SystemRingtoneUtils(RingDDApp.getAppContext());
        }
        List<SystemRingtoneUtils.RingtoneInfo> systemRings = systemRingHelper.queryRingtoneItems(type, true);
        if (systemRings == null) {
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
            Logger.error(TAG, "get system ring error");
            return;
        }

        ArrayList<RingData> ringlist = new ArrayList<RingData>();
        for (SystemRingtoneUtils.RingtoneInfo ringtoneInfo : systemRings) {
            RingData rd = new RingData();
            rd.localPath = ringtoneInfo.path;
            rd.name = ringtoneInfo.title;
            // Durations are turned from milliseconds into whole seconds with a floor of 1: 800 ms
            // gives 1 and 2500 ms gives 2.
            rd.duration = ringtoneInfo.duration / 1000 == 0 ? 1 : ringtoneInfo.duration / 1000;
            ringlist.add(rd);
        }
        // No ringtones found is reported as a failure rather than an empty success.
        if (ringlist.size() > 0) {
            ListContent listContent = new ListContent();
            listContent.data = ringlist;
            Message msg = handler.obtainMessage(
                    MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
            Logger.error(TAG, "get system ring error");
        }
    }

    //根据构造函数初始化缓存文件: 增加排行榜id
    private void initCacheFile(LIST_TYPE listType, String listKey, boolean ranked, String area) {
        // Chooses the cache file from the list type and key; it reads the from field, so callers
        // must set from before calling it.
        if (listType == LIST_TYPE.list_ring_normal) {
            String fromStr = "";
            if (!TextUtils.isEmpty(from)) {
                fromStr = "_" + from;
            }
            if (!TextUtils.isEmpty(area)) {
                if (ranked) {
                    // Ranked lists draw a new rankId for each instance, so listKey "5", area "a",
                    // from "x" and rankId 42 give list_5_a_x_42.tmp.
                    rankId = new Random().nextInt(100) + 1;
                    cache = new RingListStore("list_" + listKey + "_" + area + fromStr + "_" + rankId + ".tmp");
                } else {
                    cache = new RingListStore("list_" + listKey + "_" + area + fromStr + ".tmp");
                }
            } else {
                if (ranked) {
                    rankId = new Random().nextInt(100) + 1;
                    cache = new RingListStore("list_" + listKey + fromStr + "_" + rankId + ".tmp");
                } else {
                    cache = new RingListStore("list_" + listKey + fromStr + ".tmp");
                }
            }
        } else if (listType == LIST_TYPE.list_ring_cmcc) {
            // Carrier libraries use one fixed file per carrier, shared by every instance of that
            // type.
            cache = new RingListStore("cmcc_cailing.tmp");
        } else if (listType == LIST_TYPE.list_ring_ctcc) {
            cache = new RingListStore("ctcc_cailing.tmp");
        } else if (listType == LIST_TYPE.list_ring_cucc) {
            cache = new RingListStore("cucc_cailing.tmp");
        } else if (listType == LIST_TYPE.list_ring_collect) {
            cache = new RingListStore("collect_" + listKey + ".tmp");
        } else if (listType == LIST_TYPE.list_ring_artist) {
            cache = new RingListStore("artist_" + listKey + ".tmp");
        } else if (listType == LIST_TYPE.list_ring_user_upload) {
            cache = new RingListStore("user_" + listKey + ".tmp");
        } else if (listType == LIST_TYPE.list_video_user_upload) {
            cache = new RingListStore("user_video_" + listKey + ".tmp", RingListStore.ListKind.video);
        } else if (listType == LIST_TYPE.list_video_home) {
            cache = new RingListStore("video_home_" + this.listKey + ".tmp", RingListStore.ListKind.video);
        } else if (listType == LIST_TYPE.list_admin_video) {
            cache = new RingListStore("video_admin.tmp", RingListStore.ListKind.video);
        } else if (listType == LIST_TYPE.list_admin_hot_video) {
            cache = new RingListStore("video_hot_admin.tmp", RingListStore.ListKind.video);
        } else if (listType == ListType.LIST_TYPE.list_ring_tag || listType == ListType.LIST_TYPE.list_ring_search_tag) {
            // tag id 为负数时不缓存列表
            long tagId = 0;
            // A key that is not a number leaves tagId at 0 and is cached; only a negative tag id
            // leaves cache null, and a null cache skips both reading and writing.
            try {
                tagId = Long.parseLong(listKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tagId >= 0) {
                cache = new RingListStore("tag_" + listKey + ".tmp");
            }
        } else {
            // Any other type uses its enum name and key, for example
            // list_same_ring_video_<key>.tmp.
            cache = new RingListStore(listType.toString() + "_" + listKey + ".tmp");
        }
    }

    // 处理联通的彩铃列表
    private void handleCuccRingList(ResultBeans.RingItemListResult ccItems) {
        // Converts a full Unicom ring list into RingData the same way the Telecom loader does,
        // filling cucid, cuvalid and rid only for the cucc list type.
        Logger.info(TAG, "查询成功");
        ResultBeans.RingItem[] items = ccItems.items;
        if (items != null && items.length != 0) {
            ListContent listContent = new ListContent();
            ArrayList<RingData> datalist = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                RingData rd = new RingData();
                rd.name = items[i].ringName;
                rd.artist = items[i].artist;

                if (listType == LIST_TYPE.list_ring_cucc) {
                    rd.cucid = items[i].ringId;
                    Logger.info(TAG, "用户铃音库：name:" + rd.name + " 彩铃id：" + rd.cucid);
                    String valid = items[i].validDate;
                    try {
                        // Same date trimming as the Telecom path: text after the first space is
                        // dropped, and a null date is caught and stored as empty.
                        if (valid.indexOf(" ") > 0) {
                            valid = valid.substring(0, valid.indexOf(" "));
                            rd.cuvalid = valid;
                        } else {
                            rd.cuvalid = valid;
                        }
                    } catch (Exception e) {
                        rd.cuvalid = "";
                        e.printStackTrace();
                    }
                    if (ChinaMobileUtils.getInstance(null) == null) {
                        Logger.error(TAG, "main activity is destroyed 3");
                        handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                        return;
                    }
                    rd.rid = ChinaMobileUtils.getInstance(null).getRidFromCid(rd.cucid);
                }
                datalist.add(rd);
            }
            listContent.data = datalist;
            listContent.hasMore = false;
            pendingCacheWrite = true; // 将数据写入缓存
            PrefsUtils.putIntPref(null, "NeedUpdateCaiLingLib", 0);
            Message msg = handler.obtainMessage(
                    MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
            handler.sendMessage(msg);
        } else {
            // An empty item array is posted as success with a null payload, which clears the list.
            Logger.info(TAG, "userToneInfo == null");
            Message msg = handler.obtainMessage(
                    MESSAGE_SUCCESS_RETRIEVE_DATA, null);
            handler.sendMessage(msg);
        }
    }

    // 处理联通的订购铃音列表，只含铃音名称和id
    private void handleCuccSimpleList(ResultBeans.OrderRingListResult ccItems) {
        // Handles the order list variant, whose items have only a name and tone id, so artist is
        // set empty and no valid date is stored.
        Logger.info(TAG, "查询成功");
        ResultBeans.OrderRingItem[] items = ccItems.items;
        if (items != null && items.length != 0) {
            ListContent listContent = new ListContent();
            ArrayList<RingData> datalist = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                RingData rd = new RingData();
                rd.name = items[i].ringName;
                rd.artist = "";

                if (listType == LIST_TYPE.list_ring_cucc) {
                    rd.cucid = items[i].toneId;
                    Logger.info(TAG, "用户铃音库：name:" + rd.name + " 彩铃id：" + rd.cucid);
                    if (ChinaMobileUtils.getInstance(null) == null) {
                        Logger.error(TAG, "main activity is destroyed 3");
                        handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                        return;
                    }
                    rd.rid = ChinaMobileUtils.getInstance(null).getRidFromCid(rd.cucid);
                }
                datalist.add(rd);
            }
            listContent.data = datalist;
            listContent.hasMore = false;
            pendingCacheWrite = true; // 将数据写入缓存
            PrefsUtils.putIntPref(null, "NeedUpdateCaiLingLib", 0);
            Message msg = handler.obtainMessage(
                    MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
            handler.sendMessage(msg);
        } else {
            Logger.info(TAG, "userToneInfo == null");
            Message msg = handler.obtainMessage(
                    MESSAGE_SUCCESS_RETRIEVE_DATA, null);
            handler.sendMessage(msg);
        }
    }


    //////////////////////////////////Public Method//////////////////////////////
    //////////////////////////////////操作数据接口//////////////////////////////////////////////////////
    public void insertData(int index, RingData rd) {
        // With an empty list the index is ignored and the item becomes the only entry; otherwise
        // ArrayList rules for the index apply.
        if (mData != null) {
            if (mData.isEmpty()) {
                mData.add(rd);
            } else {
                mData.add(index, rd);
            }
        }
    }

    public void appendData(RingData rd) {
        if (mData != null) {
            mData.add(rd);
        }
    }

    /**
     * The index must lie within 0..size, as ArrayList.addAll requires.
     */
    public void insertAllData(int index, List<RingData> dataList) {
        if (mData != null) {
            mData.addAll(index, dataList);
        }
    }

    public void appendAllData(List<RingData> dataList) {
        if (mData != null) {
            mData.addAll(dataList);
        }
    }

    /**
     * Returns the live list that the handler merges into, not a copy.
     */
    public ArrayList<RingData> getData() {
        return mData;
    }

    public void clearData() {
        if(mData != null){
            mData.clear();
        }
    }

    public void removeData(RingData ringData) {
        // Removal matches by RingData.equals and removes only the first match.
        if (mData != null && !mData.isEmpty()) {
            mData.remove(ringData);
        }
    }

    public void removeAllData(List<RingData> dataList) {
        if (mData != null && !mData.isEmpty()) {
            mData.removeAll(dataList);
        }
    }

    @Override
    public RingData get(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index >= 0 && index < mData.size()) {
            return mData.get(index);
        } else {
            return null;
        }
    }

    ////////////////////////////////////数据获取接口//////////////////////////////////////////////////

    public String getFrom() {
        return from;
    }

    public int getTotal() {
        return total;
    }

    public LIST_TYPE getSourceType() {
        return listType;
    }

    @Override
    @NonNull
    protected RandomAbilityList copyDDList() {
        // The copy has caching disabled and hasMore false, so it never requests further pages; it
        // takes over type, key, from, search key, area, base URL and ranked, but this method
        // copies no items.
        RingList newlist = new RingList(listType, listKey, from, false);//第四个参数为false, 不使用缓存
        newlist.key = key;
        newlist.area = area;
        newlist.baseUrl = baseUrl;
        newlist.ranked = ranked;
        newlist.hasMore = false;
        return newlist;
    }

    @Override
    public void del(int position) {
        // Positions at or beyond the list size are ignored.
        if ((mData != null) && (mData.size() > position)) {
            mData.remove(position);
        }
    }

    //////////////////////////////////一些设置接口//////////////////////////////////////////////////////
    public void setExpireMillis(long millis) {
        // Zero or negative values keep the current expiry.
        if (millis > 0) {
            expireMillis = millis;
        }
    }

    public void setMaxCacheSize(int size){
        if(size > 0){
            maxCacheSize = size;
        }
    }

    /**
     * Affects only the same-ring video request.
     */
    public void setPageSize(int size) {
        pageSize = size;
    }

    ////////////////////////////处理 RandomList 的其他内容//////////////////////////////////////
    @Override
    public String getBaseURL() {
        return baseUrl;
    }

    @Override
    public String getListId() {
        // Builds the id used in requests, log lines and the expire_list_ preference key; most
        // types prefix listKey, and search combines from, source and key, so from "home", source
        // ring and key "123" give search_home_ring_123.
        String listId = "";
        switch (listType) {
            case sys_ringtone: //系统来电铃声
                listId = "sys_ring_ringtone";
                break;
            case sys_notify: //系统通知铃声
                listId = "sys_ring_notify";
                break;
            case sys_alarm: //系统闹钟铃声
                listId = "sys_ring_alram";
                break;
            case list_ring_cmcc: // 移动彩铃
                listId = "cmcc_cailing";
                break;
            case list_ring_cucc: // 联通彩铃
                listId = "cucc_cailing";
                break;
            case list_ring_ctcc: // 电信彩铃
                listId = "ctcc_cailing";
                break;
            case list_ring_normal: //铃声列表
            case list_ring_collect: //获取铃声单的铃声列表
            case list_ring_artist: //艺人的铃声列表
                listId = "" + listKey;
                break;
            case list_ring_sheet:
                listId = listKey;
                break;
            case list_ring_tag: //数据来自标签的铃声
                listId = "tag_" + listKey;
                break;
            case list_ring_user_upload: //用户上传的自己的铃声
                listId = "user_ring_" + listKey;
                break;
            case list_video_user_upload: //用户上传的自己的视频
                listId = "video_user_upload_" + listKey;
                break;
            case list_ring_search_tag: //搜索出的标签的铃声列表
                listId = "search_tag_" + listKey;
                break;
            case list_video_home: //主页视频列表
                listId = "video_home_" + listKey;
                break;
            case list_ring_related_video:
                listId = "video_ring_relate_" + listKey;
                break;
            case list_admin_video:
                listId = "video_admin_list";
                break;
            case list_admin_hot_video:
                listId = "video_admin_hot_list";
                break;
            case list_search_small_video:
                listId = "search_small_video";
                break;
            case list_user_video_fav:  // 获取用户收藏的视频列表
                listId = "video_user_fav_" + listKey;
                break;
            case list_same_ring_video:
                listId = "same_ring_video";
                break;
            case list_ring_search:
                listId = "search_" + from + "_" + source + "_" + listKey;
                break;
            default:
                listId = "unknown";
                break;
        }

        return listId;
    }

    @Override
    public LIST_TYPE getListType() {
        return listType;
    }

    /**
     * Read when a fetch starts, so a change applies from the next first-page or next-page request.
     */
    public void setFilterRepeats(boolean set) {
        filterRepeats = set;
    }

    @Override
    public boolean hasMoreData() {
        // Reflects the hasMore of the last page merged by the handler; it starts true.
        return hasMore;
    }

    public void setVideoFilter(boolean set) {
        videoFilter = set;
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    @Override
    public void reloadData() {
        Logger.debug(TAG, "reloadData, listid:" + getListId());
        retrieving = true;
        replaceData = true; // 刷新时覆盖原有数据
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                switch (listType) {
                    case list_ring_normal: //获取铃声列表
                    case list_ring_collect: //获取铃声单的铃声列表
                    case list_video_home: //获取小视频列表
                    case list_same_ring_video: //获取相同声音的视频列表
                    case list_ring_tag: //数据来自标签的铃声
                    case list_ring_search_tag: //搜索出的标签的铃声列表
                    case list_ring_user_upload:  //用户上传的自己的铃声
                    case list_video_user_upload:  //用户上传的自己的视频
                    case list_ring_related_video:  //声音关联的视频
                    case list_admin_video: //获取官方推荐视频列表
                    case list_admin_hot_video: //获取官方推荐热门视频列表
                    case list_search_small_video: // 搜索视频
                    case list_user_video_fav: //获取视频最爱列表
                    case list_ring_search: //搜索列表
                    case list_ring_artist: //艺人列表
                        loadFromCache();
                        break;
                    case list_ring_cmcc: // 移动彩铃
                        queryCmccLib();
                        break;
                    case list_ring_ctcc: // 电信彩铃
                        loadCtccUserRings();
                        break;
                    case list_ring_cucc: // 联通彩铃
                        loadCuccUserRings();
                        break;
                    case sys_ringtone: //系统来电铃声
                    case sys_notify: //系统通知铃声
                    case sys_alarm: //系统闹钟铃声
                        loadSystemRings();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void retrieveData() {
        // Loads the first page when the list is empty and the next page otherwise; it returns
        // without doing anything while a fetch or refresh is running.
        Logger.debug(TAG, "retrieveData, listid:" + getListId());
        // 判断数据状态
        if (retrieving || refreshing) {
            Logger.debug(TAG, "is retrieving data, just return");
            return;
        }

        // An empty list, including one emptied by clearData, starts over with the first-load
        // paths.
        if (mData == null || mData.size() == 0) {
            retrieving = true;
            replaceData = false;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    switch (listType) {
                        case list_ring_normal: //获取铃声列表
                        case list_ring_collect: //获取铃声单的铃声列表
                        case list_video_home: //获取小视频列表
                        case list_same_ring_video: //获取相同声音的视频列表
                        case list_ring_tag: //数据来自标签的铃声
                        case list_ring_search_tag: //搜索出的标签的铃声列表
                        case list_ring_user_upload:  //用户上传的自己的铃声
                        case list_video_user_upload:  //用户上传的自己的视频
                        case list_ring_related_video:  //声音关联的视频
                        case list_admin_video: //获取官方推荐视频列表
                        case list_admin_hot_video: //获取官方推荐热门视频列表
                        case list_search_small_video: // 搜索视频
                        case list_user_video_fav: //获取视频最爱列表
                        case list_ring_search: //搜索列表
                        case list_ring_artist: //艺人列表
                            loadFromCache();
                            break;
                        case list_ring_cmcc: // 移动彩铃
                            queryCmccLib();
                            break;
                        case list_ring_ctcc: // 电信彩铃
                            loadCtccUserRings();
                            break;
                        case list_ring_cucc: // 联通彩铃
                            loadCuccUserRings();
                            break;
                        case sys_ringtone: //系统来电铃声
                        case sys_notify: //系统通知铃声
                        case sys_alarm: //系统闹钟铃声
                            loadSystemRings();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // With no more data, nothing is requested and no message is posted.
            if (hasMore) {
                retrieving = true;
                replaceData = false;
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        fetchNextPage();
                    }
                });
            }
        }
    }

    // 子线程中读取数据。
    private void fetchNextPage() {
        // Same split as fetchFirstPage: either filter uses the merging fetcher.
        if (filterRepeats || videoFilter) {
            fetchPagesMerged();
        } else {
            fetchPageSingle();
        }
    }

    /**
     * Requests exactly one page after the current one and posts it for appending.
     */
    private void fetchPageSingle() {
        Logger.info(TAG, "retrieving more data, list size = " + mData.size());

        int page;
        // Without a known page the next one comes from the item count: 50 items at 25 per page
        // gives page 2; with currentPage 3 the next is 4.
        if (currentPage < 0) {
            page = mData.size() / PAGE_SIZE;
            Logger.info(TAG, "没有cache current page 记录，通过list size 计算页数， 下一页，page："+page);
        } else {
            page = currentPage + 1;
            Logger.info(TAG, "有 cache current page 记录，下一页，page："+page);
        }
        String response = requestPage(page);
        if (StringUtils.isEmpty(response)) {
            // Next-page failures post code 2, which releases the guard like a normal failure.
            handler.sendEmptyMessage(2);
            return;
        }
        //获取list内容
        ListContent listContent;
        ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes());

        listContent = UserDataParser.parseRingList(bis);
        if (listContent != null) {
            Logger.info(TAG, "list data size = " + listContent.data.size() + ", listid:"+getListId());
            pendingCacheWrite = true; // 将数据写入缓存
            // Advanced on the worker before posting, so a second request computes the following
            // page.
            currentPage = page; // 更新当前页码

            Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Requests successive pages until enough unseen items are collected, then posts them as one
     * page to append.
     */
    private void fetchPagesMerged() {
        ArrayList<RingData> dataLists = new ArrayList<>();
        ListContent finalContent = new ListContent();
        HashSet<String> filter = null;
        if (filterRepeats) {
            // The filter is loadedRids itself, and the loop adds new rids to it immediately, so
            // later pages in the same loop are also filtered against them.
            filter = loadedRids;
        }

        int page;
        int size = 0;
        boolean hasMore;
        ListContent<RingData> listContent;

        while (true) {
            Logger.info(TAG, "retrieving more data, list size = " + mData.size());

            // currentPage is updated at the end of each round, so each iteration moves one page
            // further.
            if (currentPage < 0) {
                page = mData.size() / PAGE_SIZE;
                Logger.info(TAG, "没有cache current page 记录，通过list size 计算页数， 下一页，page："+page);
            } else {
                page = currentPage + 1;
                Logger.info(TAG, "有 cache current page 记录，下一页，page："+page);
            }
            Logger.debug(TAG, "获取更多页数据，当前请求页："+page);

            String response = requestPage(page);
            if (StringUtils.isEmpty(response)) {
                handler.sendEmptyMessage(2);
                return;
            }
            //获取list内容
            ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes());
            HashSet<String> filterRing = null;
            if (filterRepeats) {
                filterRing = filter;
            }
            HashSet<String> filterVideo = null;
            if (videoFilter) {
                filterVideo = ModuleManager.getUserInfoManager().getVideoWatchedFilter();
            }

            listContent = UserDataParser.parseRingListFiltered(bis, filterRing, filterVideo);
            // 获取list为空，返回请求失败
            if (listContent == null) {
                handler.sendEmptyMessage(2);
                // A parse failure ends the loop; items gathered in earlier rounds of this call are
                // not posted.
                break;
            }
            size += listContent.data.size();
            hasMore = listContent.hasMore;
            dataLists.addAll(listContent.data);
            // 更新已经获取过的 rid
            for (RingData rd : listContent.data) {
                loadedRids.add(rd.rid);
            }

            currentPage = page;
            finalContent.sig = listContent.sig;
            finalContent.page = listContent.page;
            finalContent.expire = listContent.expire;
            finalContent.hasMore = listContent.hasMore;
            finalContent.hasLetters = listContent.hasLetters;

            //数据够了
            // filter 时，如果数据不够，hasMore == false; 整体 hasMore 才是 false.
            if (size >= PAGE_SIZE || !hasMore || !filterRepeats) {
                Logger.info(TAG, "list data size = " + dataLists.size() + ", listid:"+getListId());
                pendingCacheWrite = true; // 将数据写入缓存

                finalContent.data = dataLists;
                Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, finalContent);
                handler.sendMessage(msg);
                break;
            }
        } // while
    }

    @Override
    public int size() {
        return mData.size();
    }

    //////////////////////////////////Constructor////////////////////////////////////////////////////
    //构造函数
    public RingList(LIST_TYPE listType, String key, String from, ListSource source) {
        // Search constructor: the cache is always enabled, and key and source must be non-null
        // because key.hashCode() is called and switching on a null enum throws.
        mData = new ArrayList<>();
        this.key = key;
        this.from = from;
        this.listType = listType;
        this.source = source;
        // Masking with 0x7fffffff clears the sign bit so the key is a non-negative number: a hash
        // of -5 becomes 2147483643.
        listKey = String.valueOf(key.hashCode() & 0x7fffffff);
        switch (source) {
            case ring:
                // Each source gets its own file name so ring, ring-back and video searches for the
                // same key do not overwrite one another.
                cache = new RingListStore(listKey + ".tmp");
                break;
            case cailing:
                cache = new RingListStore(listKey + "-cailing.tmp");
                break;
            case small_video:
                cache = new RingListStore(listKey + "-v.tmp");
                break;
            default:
                cache = new RingListStore(listKey + ".tmp");
                break;
        }
    }

    /**
     * Plain list without from; the cache file is created only when caching is enabled, so with
     * false the list always goes to the network.
     */
    public RingList(LIST_TYPE listType, String listKey, boolean cacheEnabled) {
        mData = new ArrayList<>();
        this.listType = listType;
        this.listKey = listKey;
        this.cacheEnabled = cacheEnabled;
        if (cacheEnabled) {
            initCacheFile(listType, listKey, false, "");
        }
    }

    public RingList(LIST_TYPE listType, String listKey, String from, boolean cacheEnabled) {
        mData = new ArrayList<>();
        this.listType = listType;
        this.listKey = listKey;
        this.cacheEnabled = cacheEnabled;
        // from is assigned before initCacheFile runs because the list_ring_normal file name
        // includes it.
        this.from = from;
        if (cacheEnabled) {
            initCacheFile(listType, listKey, false, "");
        }
    }

    /**
     * Sets both filters at construction, which makes first-page and next-page loads use the
     * merging fetchers.
     */
    public RingList(LIST_TYPE listType, String listKey, boolean cacheEnabled, boolean filterRingRepeats, boolean filterVideoRepeats) {
        mData = new ArrayList<>();
        this.listType = listType;
        this.videoFilter = filterVideoRepeats;
        this.filterRepeats = filterRingRepeats;
        this.listKey = listKey;
        this.cacheEnabled = cacheEnabled;
        if (cacheEnabled) {
            initCacheFile(listType, listKey, false, "");
        }
    }

    public RingList(LIST_TYPE listType, String listKey, boolean ranked, String area) {
        // Delegates with an empty from, so the cache name carries no from part.
        this(listType, listKey, "", ranked, area);
    }

    /**
     * Ranked or area constructor; the cache is always created, and the expiry is restored from
     * preferences before it.
     */
    public RingList(LIST_TYPE listType, String listKey, String from, boolean ranked, String area) {
        mData = new ArrayList<>();
        this.listType = listType;
        this.listKey = listKey;
        this.from = from;
        this.ranked = ranked;
        this.area = area;
        // The stored value is in seconds: 600 gives 600,000 ms; the product is an int, so values
        // above 2,147,483 wrap before being widened.
        int expire = PrefsUtils.getIntPref(RingDDApp.getAppContext(), "expire_list_" + listKey, -1);
        if (expire != -1 && expire > 0) {
            expireMillis = expire * 1000;
            Logger.info(TAG, "listid:"+this.listKey + ", expire time:" + expire);
        }
        initCacheFile(listType, listKey, ranked, area);
    }

    /**
     * Intentionally empty; reloading goes through reloadData.
     */
    @Override
    public void refreshData() {
        // nothing to do
    }
}
