package ad.feed;

import android.util.Xml;

import com.soldaren.base.bean.MelnodexSoftData;

import app.core.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析 SoftDataCache 写出的软件列表：root 下每个 software 元素的 name、pic、url 属性和文本（简介）。
 */
class SoftListParser {
    private static final String TAG = "SoftListParser";

    private SoftListParser() {
    }

    /**
     * 读完后关闭 in；解析失败时返回 null。
     */
    static ArrayList<MelnodexSoftData> parseSoftList(InputStream in) {
        ArrayList<MelnodexSoftData> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "software".equals(parser.getName())) {
                    MelnodexSoftData data = new MelnodexSoftData();
                    data.mSoftName = valueOf(parser.getAttributeValue(null, "name"));
                    data.mPicURL = valueOf(parser.getAttributeValue(null, "pic"));
                    data.mSoftURL = valueOf(parser.getAttributeValue(null, "url"));
                    data.mSoftIntro = parser.nextText();
                    list.add(data);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Logger.log(TAG, "parse soft list exception");
            Logger.logException(e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return list;
    }

    private static String valueOf(String attr) {
        return attr != null ? attr : "";
    }
}
