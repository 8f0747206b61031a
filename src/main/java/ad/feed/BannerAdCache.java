/*
 * Holds banner ads read from an XML file in the app cache directory. load parses that file into
 * BannerAd entries and a banner height, and marks the data ready only when parsing succeeds. It
 * then runs refreshIfNeeded, which logs the stored update time before calling fetchFromNet. The
 * getters hand out the live list and the height.
 */
package ad.feed;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.PrefsUtils;

import app.core.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 横幅广告数据，缓存文件为 banner_ad.tmp
 */
public class BannerAdCache {
    private static final String TAG = "BannerAdData";
    public static final String UPDATE_TIME_KEY = "update_banner_ad_time";

    public static final String TAG_LIST = "list";
    public static final String TAG_DOWN = "down";
    public static final String TAG_WEB = "web";
    public static final String TAG_SEARCH = "search";

    /**
     * Inner, non-static class, so each instance is tied to a BannerAdCache. Fields start as empty
     * strings, and kept entries have every field overwritten from the element's attributes.
     */
    public class BannerAd {
        public String method = "";
        public String title = "";
        public String tips = "";
        public String keyword = "";
        public String pic = "";
        public String url = "";
        public String listId = "";
    }

    /**
     * Returned as-is by getBannerList, so callers see later clear and reload changes.
     */
    private ArrayList<BannerAd> bannerList = new ArrayList<BannerAd>();
    private int bannerHeight;
    /**
     * Becomes true only after a complete successful parse; nothing in this class sets it back to
     * false.
     */
    private boolean dataReady;

    /**
     * Computed once, when the class loads.
     */
    private static String cacheFilePath = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + "banner_ad.tmp";

    private boolean loadCache() {
        File file = new File(cacheFilePath);
        // A missing file leaves dataReady and the existing list as they were.
        if (!file.exists()) {
            Logger.log(TAG, "banner_ad.tmp not exist, 不显示广告");
            return false;
        }

        // 解析广告数据，存放到ArrayList<BannerAd>中
        InputStream in = null;
        try {
            in = new FileInputStream(cacheFilePath);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // 不解析外部实体
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // 解析器不支持时沿用默认设置
            }
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.parse(in);
            Element root = doc.getDocumentElement();
            if (root == null) {
                return false;
            }

            String strHeight = root.getAttribute("height");
            try {
                // getAttribute returns an empty string when height is absent, which parseInt
                // rejects, so both a missing and a non-numeric height end up as 100.
                bannerHeight = Integer.parseInt(strHeight);
            } catch (Exception e) {
                e.printStackTrace();
                // 当解析banner height 异常时，默认为100
                bannerHeight = 100;
            }

            Logger.log(TAG, "ad height:" + strHeight);

            // Matches banner elements at any depth below the root, in document order.
            NodeList nodeList = root.getElementsByTagName("banner");
            if (nodeList != null) {
                // Cleared only once parsing has got this far, so a failure before this point keeps
                // the old entries.
                bannerList.clear();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    BannerAd bannerAd = new BannerAd();
                    Node node = nodeList.item(i);
                    NamedNodeMap attrs = node.getAttributes();
                    bannerAd.method = CommonUtils.getStringAttr(attrs, "method");
                    // Entries whose method is not down, web, search or list are skipped; for
                    // example a banner with method app never reaches the list.
                    if (bannerAd.method.equals(TAG_DOWN) ||
                            bannerAd.method.equals(TAG_WEB) ||
                            bannerAd.method.equals(TAG_SEARCH) ||
                            bannerAd.method.equals(TAG_LIST)) {
                        bannerAd.title = CommonUtils.getStringAttr(attrs, "title");
                        bannerAd.keyword = CommonUtils.getStringAttr(attrs, "keyword");
                        bannerAd.pic = CommonUtils.getStringAttr(attrs, "pic");
                        bannerAd.url = CommonUtils.getStringAttr(attrs, "url");
                        bannerAd.tips = CommonUtils.getStringAttr(attrs, "tips");
                        bannerAd.listId = CommonUtils.getStringAttr(attrs, "listid");
                        bannerList.add(bannerAd);
                    }
                }
                Logger.log(TAG, "read success, list size:" + bannerList.size());
            } else {
                return false;
            }
        } catch (IOException e) {
            Logger.log(TAG, "load cache exception");
            Logger.logException(e);
            return false;
        } catch (SAXException e) {
            Logger.log(TAG, "load cache exception");
            Logger.logException(e);
            return false;
        } catch (ParserConfigurationException e) {
            Logger.log(TAG, "load cache exception");
            Logger.logException(e);
            return false;
        } catch (DOMException e) {
            Logger.log(TAG, "load cache exception");
            Logger.logException(e);
            return false;
        } catch (Exception e) {
            Logger.log(TAG, "load cache exception");
            Logger.logException(e);
            return false;
        } finally {
            // Runs on every exit, including the early returns, so an opened stream is always
            // closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        dataReady = true;
        return true;
    }

    private void fetchFromNet() {
    }

    private void refreshIfNeeded() {
        // 0 is the default when no update time has been stored. The two branches differ only in
        // what they log.
        long timeLastUpdate = PrefsUtils.getLongPref(RingDDApp.getAppContext(), UPDATE_TIME_KEY, 0L);
        if (0 != timeLastUpdate) {
            Logger.log(TAG, "timeLastUpdate = " + timeLastUpdate);
            long curTime = System.currentTimeMillis();
            Logger.log(TAG, "current time = " + curTime);
            fetchFromNet();
        } else {
            Logger.log(TAG, "no cache, read from net");
            fetchFromNet();
        }
    }


    public ArrayList<BannerAd> getBannerList() {
        return bannerList;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * The cache is read first, so file data is in place before the refresh step runs.
     */
    public void load() {
        loadCache();
        refreshIfNeeded();
    }

    public boolean isDataReady() {
        Logger.log(TAG, "isDataReady:" + dataReady);
        return dataReady;
    }

    public void clear() {
        // Empties the list but keeps dataReady and bannerHeight, so isDataReady can still report
        // true while the list holds no banners.
        if (bannerList != null) {
            bannerList.clear();
        }
    }
}
