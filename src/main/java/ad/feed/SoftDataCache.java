/*
 * Saves a list of MelnodexSoftData entries as an XML file under BaseCache.cacheDir and reads it
 * back through SoftListParser. saveData builds the whole document in memory and writes it in a
 * single call after serialization finishes.
 */
package ad.feed;

import android.util.Xml;

import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.util.BaseCache;
import com.soldaren.util.FileUtils2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * 把软件列表缓存为 XML 文件
 */
class SoftDataCache extends BaseCache<ArrayList<MelnodexSoftData>> {
    SoftDataCache() {
        super();
    }

    SoftDataCache(String fileName) {
        super(fileName);
    }

    /**
     * Returns null when the cache file is missing. Parsing is done by
     * SoftListParser.parseSoftList.
     */
    @Override
    public ArrayList<MelnodexSoftData> loadData() {
        try {
            InputStream inStream = new FileInputStream(BaseCache.cacheDir + fileName);
            return SoftListParser.parseSoftList(inStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void saveData(ArrayList<MelnodexSoftData> dataList) {
        // A null list leaves any existing file unchanged; an empty list writes a root element with
        // no children.
        if (dataList == null) {
            return;
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Declares UTF-8 encoding and standalone="yes".
            serializer.startDocument("UTF-8", true); //header
            serializer.startTag("", "root");

            // Each entry becomes one software element with name, pic and url attributes and the
            // intro as its text.
            for (int i = 0; i < dataList.size(); i++) {
                MelnodexSoftData pl = dataList.get(i);
                serializer.startTag("", "software");
                serializer.attribute("", "name", pl.mSoftName);
                serializer.attribute("", "pic", pl.mPicURL);
                serializer.attribute("", "url", pl.mSoftURL);
                serializer.text(pl.mSoftIntro);
                serializer.endTag("", "software");
            }
            serializer.endTag("", "root");
            serializer.endDocument();
            FileUtils2.writeText(BaseCache.cacheDir + fileName, writer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
