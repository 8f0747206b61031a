/*
 * Loads, merges and holds the top-list tabs. init creates three XML file caches and starts a
 * background load. loadAndPublishTopLists reads the edited list, the main list and the library
 * list, each from cache or network depending on a six-hour expiry. It then merges the fixed
 * entries into the edited list, copies sheet ids across and notifies OBSERVER_TOP_LIST observers
 * of success or failure. topLists holds the user-ordered list and displayLists holds what
 * getTopList returns; setTopList replaces the order, reports it through logEvent and saves it to
 * the edit cache in the background.
 */
package app.concern;

import android.support.annotation.NonNull;
import android.util.Xml;

import com.soldaren.base.bean.TopListData;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.BaseCache;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.AdUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.StatusListener;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Toplist管理者，包含了读网络缓存/读列表缓存cache，去网络读列表的功能
 * 成员之间的依赖为：topLists <- loadTopLists() <- readCachedTopLists/fetchTopListsFromNet -> parseTopListXml
 */
public class TopListManager implements TopListSource {
    private static final String TAG = "TopListMgrImpl";

    /**
     * Caches the gettabs response; its expiry decides whether loadTopLists tries the network or
     * the file first.
     */
    private TopListCache cache = null;
    /**
     * Holds the edited order saved by setTopList; isExpired is never called on it, so it is only
     * read and written.
     */
    private TopListCache editCache = null;
    /**
     * Caches the listTabLib response used as the library list.
     */
    private TopListCache libCache = null;
    /**
     * Stays null until a load yields a non-empty edited list; that null is what lets clearTopList
     * start a load and makes setTopList ignore calls.
     */
    private ArrayList<TopListData> topLists = null;
    /**
     * Set only inside the success callback, so getCachedTopList returns null until that callback
     * has run.
     */
    private boolean loaded = false;
    /**
     * parseTopListXml keeps only items whose type is in this set.
     */
    private HashSet<String> supportedTypes = null;
    /**
     * Returned by getTopList: the library list when it has items, otherwise the main list, or the
     * edited list when the main list is null.
     */
    private ArrayList<TopListData> displayLists = null;

    /**
     * 初始化
     */
    @Override
    public void init() {
        // The .dat edit file is separate from toplist_edit.tmp, which is read only as a fallback
        // in loadAndPublishTopLists.
        cache = new TopListCache("toplist.tmp");
        editCache = new TopListCache("toplist_edit.dat");
        libCache = new TopListCache("toplist_lib.tmp");

        // Filled before clearTopList below can start the background load, because parseTopListXml
        // reads this set.
        supportedTypes = new HashSet<String>();
        supportedTypes.add(TopListData.list_type);
        supportedTypes.add(TopListData.collect_type);
        supportedTypes.add(TopListData.artist_type);
        supportedTypes.add(TopListData.html_type);
        supportedTypes.add(TopListData.taglist_type);

        // On a first init topLists is null, so this schedules loadAndPublishTopLists on a
        // background thread.
        clearTopList();  // 先尝试load
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 获取榜单数据，同步操作
     */
    private ArrayList<TopListData> loadTopLists() {
        // Six hours is 21,600,000 ms. When expired, the network is tried first and the cache is
        // the fallback; otherwise the cache is tried first and the network is used only when the
        // cache gives null or nothing. Both paths can still return null.
        if (this.cache.isExpired(3600 * 1000 * 6)) {
            ArrayList<TopListData> out = fetchTopListsFromNet();
            if ((out == null) || out.isEmpty()) {
                return readCachedTopLists();
            } else {
                return out;
            }
        } else {
            ArrayList<TopListData> out = readCachedTopLists();
            if ((out == null) || out.isEmpty()) {
                return fetchTopListsFromNet();
            } else {
                return out;
            }
        }
    }

    /**
     * Uses the same cache-or-network order as loadTopLists, but with libCache and the listTabLib
     * request.
     */
    private ArrayList<TopListData> loadTopLibLists() {
        if (this.libCache.isExpired(3600 * 1000 * 6)) {
            ArrayList<TopListData> out = fetchTopLibFromNet();
            if ((out == null) || out.isEmpty()) {
                return readLibCachedLists();
            } else {
                return out;
            }
        } else {
            ArrayList<TopListData> out = readLibCachedLists();
            if ((out == null) || out.isEmpty()) {
                return fetchTopLibFromNet();
            } else {
                return out;
            }
        }
    }

    /**
     * 读取编辑榜单、原始榜单和榜单库。榜单库不为空时作为显示列表，否则使用原始榜单（或编辑榜单）。
     * 编辑榜单的sheetId与fixed按显示列表同步。
     *
     * 处理完毕后，发布列表就绪通知
     */
    private void loadAndPublishTopLists() {
        // 编辑缓存为空时，从 toplist_edit.tmp 读取，并写入编辑缓存
        ArrayList<TopListData> editList = editCache.loadData();
        if (editList == null || editList.isEmpty()) {
            TopListCache cache = new TopListCache("toplist_edit.tmp");
            editList = cache.loadData();
            // Only a fallback that has items is copied, so later loads read the .dat file
            // directly; TopListCache.saveData would ignore an empty list anyway.
            if (editList != null && !editList.isEmpty()) {
                editCache.saveData(editList);
            }
        }

        // 读取原始榜单
        ArrayList<TopListData> data = loadTopLists();

        // With no edited list at all, both variables point to the same list. A list that is empty
        // but not null is kept and goes through mergeFixedLists, which fills it only with the
        // fixed entries of data.
        if (editList == null) {
            editList = data;
        } else {
            mergeFixedLists(editList, data);
        }

        // The main list takes priority here, so the display order follows the server order;
        // editList is used only when data is null.
        displayLists = new ArrayList<>();
        if (data != null) {
            displayLists.addAll(data);
        } else if (editList != null) {
            displayLists.addAll(editList);
        }

        // A non-empty library list replaces displayLists completely.
        ArrayList<TopListData> libData = loadTopLibLists();
        if (libData != null && !libData.isEmpty()) {
            displayLists = libData;
        }
        // Copies the sheet ids and fixed from display entries onto the edited entries that match
        // by id and type.
        syncSheetIds(editList, displayLists);

        // Only a non-empty edited list counts as success; topLists gets its own copy, so later
        // clear and addAll calls leave editList alone.
        if (editList != null && !editList.isEmpty()) {
            topLists = new ArrayList<>();
            topLists.addAll(editList);

            // loaded becomes true only when this callback runs, not when topLists is assigned.
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_TOP_LIST, new ObserverCenter.ObserverCallback<StatusListener>() {

                @Override
                public void call() {
                    loaded = true;
                    observer.onStatusChanged(StatusListener.STATUS_SUCCESS);
                }
            });
        } else {
            // On failure topLists stays null after a first load, so a later clearTopList call can
            // start another load.
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_TOP_LIST, new ObserverCenter.ObserverCallback<StatusListener>() {
                @Override
                public void call() {
                    observer.onStatusChanged(StatusListener.STATUS_FAILED);
                }
            });
        }
    }

    /**
     * Runs on a background thread from setTopList; TopListCache.saveData is synchronized, so
     * overlapping saves run one after another.
     */
    private void saveEditedTopLists() {
        editCache.saveData(topLists);
    }

    /**
     * 合并固定榜单
     */
    private void mergeFixedLists(@NonNull List<TopListData> topLists, List<TopListData> netLists) {
        // A null netLists leaves topLists unchanged. Example: edited [A fixed, B, C] with net
        // fixed [A, D] keeps only D after A matches by id and type, inserts D at index 1 to give
        // [A, D, B, C], then drops any later entry whose name repeats an earlier one.
        if (netLists != null) {
            List<TopListData> fix_netdata = new ArrayList<TopListData>();
            //过滤出网络固定榜单
            for (TopListData data : netLists) {
                if (data.fixed == 1) {
                    fix_netdata.add(data);
                }
            }

            //过滤掉编辑榜单中已经存在的固定榜单
            for (TopListData editData : topLists) {
                for (Iterator it = fix_netdata.iterator(); it.hasNext(); ) {
                    TopListData fixData = (TopListData) it.next();
                    // A match needs an equal id and an equal non-null type, so an edited entry
                    // with a null type removes nothing.
                    if (editData.id == fixData.id && editData.type != null && editData.type.equals(fixData.type)) {
                        it.remove();
                    }
                }
            }

            //在开头连续的固定榜单之后插入网络固定榜单
            int insertpos = 0;
            // insertpos ends just after the leading run of fixed entries; when the first entry is
            // not fixed it stays 0 and the net entries go to the front.
            for (int i = 0; i < topLists.size(); ++i) {
                if (topLists.get(i).fixed == 1) {
                    insertpos = i + 1;
                } else {
                    break;
                }
            }
            topLists.addAll(insertpos, fix_netdata);

            //插入后按名称去重
            Set<String> set = new HashSet<String>();
            // The first entry with each name is kept, so an inserted net entry wins over a later
            // edited entry with the same name; a null name also counts as a key.
            for (Iterator<TopListData> it = topLists.iterator(); it.hasNext(); ) {
                TopListData listData = it.next();
                if (set.contains(listData.name)) {
                    it.remove();
                } else {
                    set.add(listData.name);
                }
            }
        }
    }

    private ArrayList<TopListData> parseTopListXml(InputStream xml_stream) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 拒绝DTD，避免解析外部实体
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // When the parser rejects that feature, entity expansion is turned off instead.
                factory.setExpandEntityReferences(false);
            }
            Document doc = factory.newDocumentBuilder().parse(xml_stream);
            if (doc == null) {
                return null;
            }
            Element root = doc.getDocumentElement();
            if (root == null) {
                Logger.error(TAG, "cannot find root node");
                return null;
            }
            // getElementsByTagName finds item elements at any depth below the root, not only its
            // direct children.
            NodeList items = root.getElementsByTagName("item");
            if (items == null) {
                Logger.error(TAG, "cannot find node named \"item\"");
                return null;
            }

            ArrayList<TopListData> tmpLists = new ArrayList<TopListData>();
            for (int i = 0; i < items.getLength(); i++) {
                NamedNodeMap attr = items.item(i).getAttributes();
                TopListData topList = new TopListData();
                topList.name = CommonUtils.getStringAttr(attr, "name");
                // A missing type becomes "", a missing id becomes 0, a missing fixed becomes 0 and
                // missing sheet ids become -1.
                topList.type = CommonUtils.getStringAttrOrDefault(attr, "type", "");
                topList.id = CommonUtils.getIntAttr(attr, "id", 0);
                topList.sheetListId = CommonUtils.getLongAttr(attr, "sheetId", -1L);
                topList.sheetListIdv2 = CommonUtils.getLongAttr(attr, "sheetIdv2", -1L);
                topList.sheetListIdv3 = CommonUtils.getLongAttr(attr, "sheetIdv3", -1L);
                topList.url = CommonUtils.getStringAttr(attr, "url");
                topList.fixed = CommonUtils.getIntAttr(attr, "fixed", 0);

                // html items are kept only when AdUtils.isAdAlwaysOn returns true, and other
                // unsupported types are logged and dropped. XML with no usable items returns an
                // empty list, which every shown caller treats as failure.
                if (supportedTypes.contains(topList.type)) {
                    if ("html".equals(topList.type)) {  //页面显示榜单
                        if (AdUtils.isAdAlwaysOn()) {
                            tmpLists.add(topList);
                        }
                    } else {
                        tmpLists.add(topList);
                    }
                } else {
                    // 不支持的榜单类型
                    Logger.info(TAG, "not support top list type:" + topList.type);
                }
            }

            return tmpLists;
        } catch (IOException e) {
            Logger.logException(e);
        } catch (SAXException e) {
            Logger.logException(e);
        } catch (ParserConfigurationException e) {
            Logger.logException(e);
        } catch (ArrayIndexOutOfBoundsException e1) {
            Logger.logException(e1);
        } catch (DOMException e1) {
            Logger.logException(e1);
        }
        return null;
    }

    /**
     * 从缓存中获取TopList数据
     *
     * @return 榜单数据列表
     */
    private ArrayList<TopListData> readCachedTopLists() {
        ArrayList<TopListData> tmpList = this.cache.loadData();
        // An empty cached list is reported as null, as fetchTopListsFromNet does, so callers check
        // for null or empty in the same way.
        if ((tmpList != null) && (tmpList.size() > 0)) {
            Logger.debug(TAG, tmpList.size() + " list. read from cache.");
            return tmpList;
        }

        Logger.debug(TAG, "cache is not valid");
        return null;
    }

    /**
     * 从网络请求TopList数据
     *
     * @return 榜单数据列表
     */
    private ArrayList<TopListData> fetchTopListsFromNet() {
        // The second argument is &cucc=1 when the carrier's string contains cu, and empty
        // otherwise.
        String data = HttpClient2.requestWithUser("gettabs", CommonUtils.getCarrier().toString().contains("cu") ? "&cucc=1" : "");
        if (data != null) {
            // getBytes uses the platform default charset to turn the response into bytes for the
            // parser.
            ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
            ArrayList<TopListData> tmpList = parseTopListXml(is);
            if ((tmpList != null) && (tmpList.size() > 0)) {
                Logger.debug(TAG, tmpList.size() + " keywords.");
                // Only a non-empty parse is cached, so a response that fails to parse never
                // overwrites the existing cache file.
                this.cache.saveData(tmpList);
                return tmpList;
            } else {
                Logger.error(TAG, "parse net data error");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * For each entry in lists, the first entry in libs with the same id and the same non-null type
     * supplies the three sheet ids and fixed, and the break stops at that match. Entries change in
     * place, so every list that shares these objects sees the new values.
     */
    private void syncSheetIds(ArrayList<TopListData> lists, ArrayList<TopListData> libs) {
        if (lists == null || lists.isEmpty() || libs == null || libs.isEmpty()) {
            return;
        }
        for (TopListData listData : lists) {
            for (TopListData libData : libs) {
                if (listData.id == libData.id && listData.type != null && listData.type.equals(libData.type)) {
                    if (listData.sheetListIdv3 != libData.sheetListIdv3) {
                        listData.sheetListIdv3 = libData.sheetListIdv3;
                    }
                    if (listData.sheetListId != libData.sheetListId) {
                        listData.sheetListId = libData.sheetListId;
                    }
                    if (listData.sheetListIdv2 != libData.sheetListIdv2) {
                        listData.sheetListIdv2 = libData.sheetListIdv2;
                    }
                    if (listData.fixed != libData.fixed) {
                        listData.fixed = libData.fixed;
                    }
                    break;
                }
            }
        }
    }

    private ArrayList<TopListData> readLibCachedLists() {
        ArrayList<TopListData> tmpList = this.libCache.loadData();
        if ((tmpList != null) && (tmpList.size() > 0)) {
            Logger.debug(TAG, tmpList.size() + " list. read from cache.");
            return tmpList;
        }

        Logger.debug(TAG, "cache is not valid");
        return null;
    }

    /**
     * Same flow as fetchTopListsFromNet, but it uses the listTabLib request and saves into
     * libCache.
     */
    private ArrayList<TopListData> fetchTopLibFromNet() {
        String data = HttpClient2.requestWithUser("listTabLib", CommonUtils.getCarrier().toString().contains("cu") ? "&cucc=1" : "");
        if (data != null) {
            ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
            ArrayList<TopListData> tmpList = parseTopListXml(is);
            if ((tmpList != null) && (tmpList.size() > 0)) {
                Logger.debug(TAG, tmpList.size() + " keywords.");
                this.libCache.saveData(tmpList);
                return tmpList;
            } else {
                Logger.error(TAG, "parse net data error");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 提交当前榜单顺序（updateTopTab）
     */
    private void saveTopTabOrder() {
        // Joins ids with |, and taglist entries get the prefix tag_; for example ids 3 and 7,
        // where 7 is a taglist, give "3|tag_7". topLists must not be null, which setTopList checks
        // first.
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < topLists.size(); i++) {
            if (i > 0) {
                tabs.append("|");
            }
            TopListData topListData = topLists.get(i);
            if (TopListData.taglist_type.equals(topListData.type)) {
                tabs.append("tag_");
                tabs.append(topListData.id);
            } else {
                tabs.append(topListData.id);
            }
        }
        HttpClient2.logEvent("updateTopTab", tabs.toString());
    }


    ///////////////////////////////////////////////////////////////////////////
    // Interface implementation
    ///////////////////////////////////////////////////////////////////////////

    public int getListCount() {
        if (topLists == null) {
            return 0;
        }
        return topLists.size();
    }

    @Override
    public ArrayList<TopListData> getTopList() {
        // Can be null before the first load finishes; this is the display list, not topLists.
        return displayLists;
    }

    @Override
    public void clearTopList() {
        // Nothing is cleared here: a background load starts only while topLists is null, and once
        // topLists is set the call does nothing.
        if (topLists == null) {
            // 榜单尚未读取时，在后台线程读取
            ThreadUtils.runInBackground(() -> loadAndPublishTopLists());
        }
    }

    @Override
    public void setTopList(List<TopListData> datas) {
        // Calls are ignored until a load has succeeded, and for null or empty input; otherwise the
        // order is replaced in place, sent through logEvent, then written to the edit cache off
        // the calling thread.
        if (topLists == null || datas == null || datas.isEmpty()) {
            return;
        }
        topLists.clear();
        topLists.addAll(datas);
        saveTopTabOrder();
        ThreadUtils.runInBackground(() -> saveEditedTopLists());
    }

    /**
     * 返回主榜单列表（非显示列表）。
     */
    public ArrayList<TopListData> getTopLists() {
        return topLists;
    }

    @Override
    public ArrayList<TopListData> getCachedTopList() {
        // Returns null until the success callback has set loaded, even when topLists is already
        // assigned.
        return loaded ? topLists : null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner classes
    ///////////////////////////////////////////////////////////////////////////


    class TopListCache extends BaseCache<ArrayList<TopListData>> {

        TopListCache(String fileName) {
            super(fileName);
        }

        @Override
        public ArrayList<TopListData> loadData() {
            // Goes through the outer parseTopListXml, so the same type filter applies to cached
            // files; a missing file gives null, and the stream is closed in finally.
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(cacheDir + fileName);
                return parseTopListXml(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public synchronized void saveData(ArrayList<TopListData> tmpList) {
            // A null or empty list is not written, so an existing file keeps its earlier contents.
            if (tmpList == null || tmpList.size() == 0) {
                return;
            }

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "root");
                serializer.attribute("", "num", String.valueOf(tmpList.size()));
                for (int i = 0; i < tmpList.size(); i++) {
                    TopListData topList = tmpList.get(i);
                    // Entries with id Integer.MAX_VALUE are not written, though num above still
                    // counts every entry in tmpList.
                    if (topList.id != Integer.MAX_VALUE) {
                        serializer.startTag("", "item");
                        serializer.attribute("", "name", topList.name);
                        // type and url are joined to "", so a null value is saved as the text
                        // null; a type saved that way is not in supportedTypes when read back.
                        serializer.attribute("", "type", "" + topList.type);
                        serializer.attribute("", "id", "" + topList.id);
                        serializer.attribute("", "sheetId", "" + topList.sheetListId);
                        serializer.attribute("", "sheetIdv2", "" + topList.sheetListIdv2);
                        serializer.attribute("", "sheetIdv3", "" + topList.sheetListIdv3);
                        serializer.attribute("", "url", "" + topList.url);
                        serializer.attribute("", "fixed", "" + topList.fixed);
                        serializer.endTag("", "item");
                    }
                }
                serializer.endTag("", "root");
                serializer.endDocument();
                // The whole document is built in memory and written in one call; any exception is
                // printed and swallowed.
                FileUtils2.writeFile(cacheDir + fileName, writer.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
