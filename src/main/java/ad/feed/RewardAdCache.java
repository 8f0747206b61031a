package ad.feed;

import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;

import app.core.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 自家推广应用的广告数据，缓存文件为 reward_ad.tmp：
 * &lt;apps&gt;&lt;app title="" description="" package="" icon="" url=""/&gt;...&lt;/apps&gt;
 */
public class RewardAdCache {
    private static final String TAG = "RewardAdCache";

    public static class RewardAdInfo {
        public String title = "";
        public String description = "";
        public String packageName = "";
        public String iconUrl = "";
        // 安装包的下载地址
        public String downloadUrl = "";
    }

    private static String cacheFilePath = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + "reward_ad.tmp";

    private final ArrayList<RewardAdInfo> adList = new ArrayList<>();
    // 下一次 getAd 返回的位置，依次轮换
    private int nextIndex;

    /**
     * 读取缓存文件；文件不存在或解析失败时没有广告。
     */
    public synchronized void load() {
        adList.clear();
        nextIndex = 0;
        File file = new File(cacheFilePath);
        if (!file.exists()) {
            Logger.log(TAG, "reward_ad.tmp not exist, 没有推广广告");
            return;
        }

        try (InputStream in = new FileInputStream(file)) {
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
                return;
            }
            NodeList nodeList = root.getElementsByTagName("app");
            for (int i = 0; i < nodeList.getLength(); i++) {
                NamedNodeMap attrs = nodeList.item(i).getAttributes();
                RewardAdInfo info = new RewardAdInfo();
                info.title = CommonUtils.getStringAttr(attrs, "title");
                info.description = CommonUtils.getStringAttr(attrs, "description");
                info.packageName = CommonUtils.getStringAttr(attrs, "package");
                info.iconUrl = CommonUtils.getStringAttr(attrs, "icon");
                info.downloadUrl = CommonUtils.getStringAttr(attrs, "url");
                // 没有包名的应用无法打开应用市场，跳过
                if (!info.packageName.isEmpty()) {
                    adList.add(info);
                }
            }
            Logger.log(TAG, "read success, list size:" + adList.size());
        } catch (Exception e) {
            Logger.log(TAG, "load cache exception");
            Logger.logException(e);
            adList.clear();
        }
    }

    public synchronized boolean isReady() {
        return !adList.isEmpty();
    }

    /**
     * 依次返回下一条推广广告，没有时返回 null。
     */
    public synchronized RewardAdInfo getAd() {
        if (adList.isEmpty()) {
            return null;
        }
        RewardAdInfo info = adList.get(nextIndex % adList.size());
        nextIndex = (nextIndex + 1) % adList.size();
        return info;
    }

    public synchronized void release() {
        adList.clear();
        nextIndex = 0;
    }
}
