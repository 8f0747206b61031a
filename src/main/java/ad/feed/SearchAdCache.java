package ad.feed;

import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import app.core.base.log.Logger;
import app.core.model.ad.search.SearchAd;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 搜索页顶部推广的应用，取自服务器的 searchad_ar.xml：
 * &lt;apps&gt;&lt;app name="" desc="" icon="" package="" source=""/&gt;...&lt;/apps&gt;
 * 已经安装的应用不再推广。
 */
class SearchAdCache {
    private static final String TAG = "SearchAdCache";

    private final ArrayList<SearchAd> adList = new ArrayList<>();
    // 下一次 getAd 开始查找的位置，依次轮换
    private int nextIndex;
    private boolean loading;

    /**
     * 在后台从服务器读取；已经读到或正在读时不再读。
     */
    synchronized void load() {
        if (loading || !adList.isEmpty()) {
            return;
        }
        loading = true;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SearchAd> list = parse(HttpClient2.getSearchAd());
                synchronized (SearchAdCache.this) {
                    adList.clear();
                    adList.addAll(list);
                    nextIndex = 0;
                    loading = false;
                }
                Logger.log(TAG, "search ad count:" + list.size());
            }
        });
    }

    synchronized boolean isReady() {
        return !adList.isEmpty();
    }

    /**
     * 依次返回下一条还没有安装的推广应用，没有时返回 null。
     */
    synchronized SearchAd getAd() {
        for (int i = 0; i < adList.size(); i++) {
            SearchAd ad = adList.get(nextIndex % adList.size());
            nextIndex = (nextIndex + 1) % adList.size();
            if (!CommonUtils.isPackageInstalled(ad.packageName)) {
                return ad;
            }
        }
        return null;
    }

    synchronized void release() {
        adList.clear();
        nextIndex = 0;
    }

    private static ArrayList<SearchAd> parse(String xml) {
        ArrayList<SearchAd> list = new ArrayList<>();
        if (StringUtils.isEmpty(xml)) {
            return list;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // 不解析外部实体
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // 解析器不支持时沿用默认设置
            }
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            Element root = doc.getDocumentElement();
            if (root == null) {
                return list;
            }
            NodeList nodeList = root.getElementsByTagName("app");
            for (int i = 0; i < nodeList.getLength(); i++) {
                NamedNodeMap attrs = nodeList.item(i).getAttributes();
                SearchAd ad = new SearchAd();
                ad.appName = CommonUtils.getStringAttr(attrs, "name");
                ad.desc = CommonUtils.getStringAttr(attrs, "desc");
                ad.iconUrl = CommonUtils.getStringAttr(attrs, "icon");
                ad.packageName = CommonUtils.getStringAttr(attrs, "package");
                ad.source = CommonUtils.getStringAttr(attrs, "source");
                // 没有包名的应用无法打开应用市场，跳过
                if (!ad.packageName.isEmpty()) {
                    list.add(ad);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "parse search ad exception");
            Logger.logException(e);
            list.clear();
        }
        return list;
    }
}
