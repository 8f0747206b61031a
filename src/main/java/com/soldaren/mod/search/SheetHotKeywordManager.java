/*
 * Loads the sheet hot-keyword list from a network XML feed or a local XML cache on a worker
 * thread. It reports completion to a single listener through the main handler. load picks the
 * source by cache age (six hours). The chosen loader stores the parsed list, sets loaded, and
 * posts onLoaded unless cancel was called. Network results are also saved back to the cache. The
 * cache file and the network reply both go through parseKeywords. Nothing clears the cancelled
 * flag, so after cancel or reset this instance never calls a listener again.
 */
package com.soldaren.mod.search;

import android.util.Xml;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.BaseCache;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ThreadUtils;

import app.core.base.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class SheetHotKeywordManager {
    private static final String TAG = "SheetHotKeyword";

    /**
     * XML cache file. Its age decides whether load tries the network or the cache first.
     */
    private SheetHotKeywordFileCache cache = new SheetHotKeywordFileCache("ringsheethotkey.tmp");
    /**
     * Written on the worker thread. It also serves as load's guard, so a non-null list blocks
     * further loads.
     */
    private ArrayList<HotKeywordData> keywords;
    private boolean loaded;

    public interface SheetHotKeywordListener {
        void onLoaded();
    }

    private SheetHotKeywordListener listener;
    /**
     * Volatile because cancel runs on the caller's thread while the loaders check it on the
     * worker.
     */
    private volatile boolean cancelled;

    /**
     * Stores keywords as <root num="N"> with one <key txt new trend/> per item. The same parser
     * reads this file and the network reply. VideoHotKeywordManager keeps its list the same way.
     */
    static class SheetHotKeywordFileCache extends BaseCache<ArrayList<HotKeywordData>> {

        SheetHotKeywordFileCache() {
        }

        SheetHotKeywordFileCache(String fileName) {
            super(fileName);
        }

        /**
         * A missing file returns null. Parse and IO errors inside parseKeywords also yield null.
         * The stream is closed in finally whatever happens.
         */
        @Override
        public ArrayList<HotKeywordData> loadData() {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cacheDir + fileName);
                return parseKeywords(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            return null;
        }

        @Override
        public void saveData(ArrayList<HotKeywordData> keywords) {
            if (keywords == null) {
                return;
            }

            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("UTF-8", true);
                String nameSpace = "";
                xmlSerializer.startTag(nameSpace, "root");
                // parseKeywords ignores num. The count always comes from the key elements
                // themselves.
                xmlSerializer.attribute(nameSpace, "num", String.valueOf(keywords.size()));

                for (int i = 0; i < keywords.size(); ++i) {
                    HotKeywordData keyword = keywords.get(i);
                    xmlSerializer.startTag(nameSpace, "key");
                    xmlSerializer.attribute(nameSpace, "txt", keyword.mKeyword);
                    xmlSerializer.attribute(nameSpace, "new", "" + keyword.mNew);
                    xmlSerializer.attribute(nameSpace, "trend", "" + keyword.mTrend);
                    xmlSerializer.endTag(nameSpace, "key");
                }

                xmlSerializer.endTag(nameSpace, "root");
                xmlSerializer.endDocument();
                FileUtils2.writeFile(cacheDir + fileName, writer.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the stream as a DOM and collects every key element under the root in document order.
     * It reads txt as a string, and new and trend as ints that default to 0. A document with no
     * key elements gives an empty list. The caught parse, IO and DOM errors are logged and give
     * null.
     */
    static ArrayList<HotKeywordData> parseKeywords(InputStream is) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so no external entities get resolved; not every parser supports this
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            // An empty or malformed stream throws SAXException here, which makes the method return
            // null.
            Document dom = factory.newDocumentBuilder().parse(is);
            if (dom == null) {
                Logger.d(TAG, "parse error");
                return null;
            }

            Element root = dom.getDocumentElement();
            if (root == null) {
                Logger.d(TAG, "cannot find root node");
                return null;
            }

            NodeList nodes = root.getElementsByTagName("key");
            if (nodes == null) {
                Logger.d(TAG, "cannot find node named \"key\"");
                return null;
            }

            ArrayList<HotKeywordData> hotkeys = new ArrayList<HotKeywordData>();
            for(int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                NamedNodeMap attrs = node.getAttributes();

                HotKeywordData keyword = new HotKeywordData();
                // For example, <key txt="rain" trend="2"/> yields mKeyword "rain", mNew 0 and
                // mTrend 2.
                keyword.mKeyword = CommonUtils.getStringAttr(attrs,"txt");
                keyword.mNew = CommonUtils.getIntAttr(attrs,"new", 0);
                keyword.mTrend = CommonUtils.getIntAttr(attrs,"trend", 0);
                hotkeys.add(keyword);
            }
            return hotkeys;

        } catch (IOException e) {
            Logger.e(e);
        } catch (SAXException e) {
            Logger.e(e);
        } catch (ParserConfigurationException e) {
            Logger.e(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.e(e);
        } catch (DOMException e) {
            Logger.e(e);
        }

        return null;
    }

    /**
     * Sets loaded even when cancelled; only the listener post is skipped. Returns true only for a
     * non-empty list, so an empty or missing cache lets load fall back to the network.
     */
    private boolean loadFromCache() {
        keywords = cache.loadData();
        if (keywords != null && keywords.size() > 0) {
            Logger.d(TAG, keywords.size() + " keywords. read from cache.");
            loaded = true;
            if (!cancelled) {
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the posted runnable runs on the main thread. A
                        // reset before that point means no callback.
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                });
            }

            return true;
        }

        Logger.w(TAG, "cache is not valid");
        return false;
    }

    /**
     * Converts the reply to bytes with the platform default charset. When cancelled, a non-empty
     * result is kept in memory but is not saved and does not set loaded. It still returns true, so
     * load does not fall back to the cache.
     */
    private boolean loadFromNetwork() {
        String keywordsStr = HttpClient2.getSquareHotKeyword();
        if (keywordsStr != null) {
            keywords = parseKeywords(new ByteArrayInputStream(keywordsStr.getBytes()));
            if (keywords != null && keywords.size() > 0) {
                if (!cancelled) {
                    Logger.d(TAG, keywords.size() + " keywords.");
                    cache.saveData(keywords);
                    loaded = true;
                    RingDDApp.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded();
                            }
                        }
                    });
                }

                return true;
            }
        }

        return false;
    }

    /**
     * One-way: nothing sets cancelled back to false.
     */
    public void cancel() {
        cancelled = true;
    }

    public ArrayList<HotKeywordData> getKeywords() {
        return keywords;
    }

    /**
     * Returns 0 until a list has been assigned.
     */
    public int getKeywordCount() {
        if (keywords == null) {
            return 0;
        }

        return keywords.size();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Cancels and also drops the listener, so a callback already posted finds null and does
     * nothing.
     */
    public void reset() {
        cancel();
        listener = null;
    }

    /**
     * Runs only while keywords is null. 6 * 3600 * 1000 = 21,600,000 ms, six hours. If both
     * sources fail, loaded stays false and the listener is never called.
     */
    public void load() {
        if (keywords == null) {
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    // Stale cache: try the network first; fresh cache: try the cache first.
                    if (cache.isExpired(6 * 3600 * 1000)) {
                        if (!loadFromNetwork()) {
                            loadFromCache();
                        }
                    } else if (!loadFromCache()){
                        loadFromNetwork();
                    }
                }
            });
        }
    }

    /**
     * May be set before or after load. Only the listener present when the posted runnable runs
     * gets onLoaded.
     */
    public void setListener(SheetHotKeywordListener listener) {
        this.listener = listener;
    }
}
