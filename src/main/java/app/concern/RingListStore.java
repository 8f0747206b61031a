/*
 * Stores a paged list of RingData items as an XML file under the cache directory and reads it
 * back. saveData builds a DOM tree with one root list element that holds the paging fields and one
 * child element per item, then writes it to the file through a Transformer. loadData opens the
 * same path and passes the stream to UserDataParser.parseRingList. The kind chosen at construction
 * decides whether the children are named ring or video. cacheDir and fileName come from BaseCache,
 * so every method here uses the same file.
 */
package app.concern;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.BaseCache;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.StringUtils;

import app.core.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RingListStore extends BaseCache<ListContent<RingData>> {
    /**
     * Chooses the child element name in saveData; every constructor sets it, and it falls back to
     * ring when no kind is passed.
     */
    private ListKind sourceKind;
    private int kindCode;

    RingListStore(String fileName) {
        super(fileName);
        sourceKind = ListKind.ring;
    }

    RingListStore(String fileName, ListKind kind) {
        super(fileName);
        sourceKind = kind;
    }

    RingListStore(String fileName, int code) {
        super(fileName);
        kindCode = code;
        sourceKind = ListKind.ring;
    }

    /**
     * A value is written only when it is nonzero, so zero leaves no attribute in the file; for
     * example 1.5 is written as "1.5" through string concatenation.
     */
    private void setDoubleAttrIfNotZero(Element elem, String attr, double value) {
        if (value != 0) {
            elem.setAttribute(attr, "" + value);
        }
    }

    /**
     * Same rule for ints: 0 is left out, while any other value, negatives included, is written in
     * decimal.
     */
    private void setIntAttrIfNotZero(Element elem, String attr, int value) {
        if (value != 0) {
            elem.setAttribute(attr, "" + value);
        }
    }

    /**
     * Strings that StringUtils.isEmpty judges empty are skipped, so an optional field adds no
     * blank attribute.
     */
    private void setStrAttrIfNotEmpty(Element elem, String attr, String value) {
        if (!StringUtils.isEmpty(value)) {
            elem.setAttribute(attr, value);
        }
    }

    /**
     * Checks the same cacheDir + fileName path that loadData and saveData use, so a caller can
     * tell whether an earlier save exists before it loads.
     */
    public boolean fileExists() {
        return FileUtils2.fileExists(cacheDir + fileName);
    }

    @Override
    public ListContent<RingData> loadData() {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(cacheDir + fileName);
            // The file read here is the one saveData writes, so renaming an attribute there
            // changes what this parser gets on the next load.
            return UserDataParser.parseRingList(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (ArrayIndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
            return null;
        }
    }

    @Override
    public void saveData(ListContent<RingData> content) {
        // content must not be null because this line runs outside the try block; a null
        // content.data fails inside the try at size() and is only logged.
        ArrayList<RingData> ringList = content.data;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element list = doc.createElement("list");
            // num gives the item count. hasmore, area, baseurl, page and sig are written every
            // time, unlike the optional item fields further down.
            list.setAttribute("num", String.valueOf(ringList.size()));
            list.setAttribute("hasmore", String.valueOf(content.hasMore));
            list.setAttribute("area", String.valueOf(content.area));
            list.setAttribute("baseurl", content.baseURL);
            list.setAttribute("page", "" + content.page);
            list.setAttribute("sig", content.sig);
            // Unlike the helpers, this check keeps zero: -1 leaves out expire, while 0 writes
            // expire="0".
            if (content.expire >= 0) {
                list.setAttribute("expire", "" + content.expire);
            }
            doc.appendChild(list);
            for (int i = 0; i < ringList.size(); i++) {
                Element ring;
                RingData ringData = ringList.get(i);
                // Any kind other than ring, which here can only be video, produces video elements
                // that carry the same attribute set.
                if (sourceKind.equals(ListKind.ring)) {
                    ring = doc.createElement("ring");
                } else {
                    ring = doc.createElement("video");
                }
                // name, longName, artist and rid are set directly whatever their value, while
                // every later optional field goes through a helper.
                ring.setAttribute("name", ringData.name);
                ring.setAttribute("longName", ringData.longName);
                ring.setAttribute("artist", ringData.artist);
                setStrAttrIfNotEmpty(ring, "uid", ringData.uid);
                setIntAttrIfNotZero(ring, "duration", ringData.duration);
                setIntAttrIfNotZero(ring, "score", ringData.score);
                setIntAttrIfNotZero(ring, "playcnt", ringData.playcnt);
                ring.setAttribute("rid", ringData.rid);
                setStrAttrIfNotEmpty(ring, "bdurl", ringData.baiduURL);
                // Each bitrate and URL pair comes from getters and is written independently, so a
                // URL can appear without its bitrate when the bitrate is 0.
                setIntAttrIfNotZero(ring, "hbr", ringData.getHighAACBitrate());
                setStrAttrIfNotEmpty(ring, "hurl", ringData.getHighAACURL());
                setIntAttrIfNotZero(ring, "lbr", ringData.getLowAACBitrate());
                setStrAttrIfNotEmpty(ring, "lurl", ringData.getLowAACURL());
                setIntAttrIfNotZero(ring, "mp3br", ringData.getMp3Bitrate());
                setStrAttrIfNotEmpty(ring, "mp3url", ringData.getMp3URL());
                setIntAttrIfNotZero(ring, "isnew", ringData.isNew);
                setStrAttrIfNotEmpty(ring, "cid", ringData.cid);
                setStrAttrIfNotEmpty(ring, "valid", ringData.valid);
                setIntAttrIfNotZero(ring, "hasmedia", ringData.hasmedia);
                setStrAttrIfNotEmpty(ring, "singerId", ringData.singerId);
                setIntAttrIfNotZero(ring, "price", ringData.price);
                // Some attribute names differ from their fields, for example ctcid is written as
                // ctcidv1 and ctWavUrl as wavurl, so renaming a field leaves the file format
                // alone, but renaming an attribute changes it.
                setStrAttrIfNotEmpty(ring, "ctcidv1", ringData.ctcid);
                setStrAttrIfNotEmpty(ring, "ctvalidv1", ringData.ctvalid);
                setIntAttrIfNotZero(ring, "cthasmedia", ringData.cthasmedia);
                setIntAttrIfNotZero(ring, "ctprice", ringData.ctprice);
                setIntAttrIfNotZero(ring, "ctvip", ringData.ctVip);
                setStrAttrIfNotEmpty(ring, "wavurl", ringData.ctWavUrl);
                setIntAttrIfNotZero(ring, "cuvip", ringData.cuvip);
                setStrAttrIfNotEmpty(ring, "cuftp", ringData.cuftp);
                setStrAttrIfNotEmpty(ring, "cucid", ringData.cucid);
                setStrAttrIfNotEmpty(ring, "cusid", ringData.cusid);
                setStrAttrIfNotEmpty(ring, "cuurl", ringData.cuurl);
                setStrAttrIfNotEmpty(ring, "cuvalid", ringData.cuvalid);

                setIntAttrIfNotZero(ring, "hasshow", ringData.hasshow);
                setIntAttrIfNotZero(ring, "ishot", ringData.isHot);
                setStrAttrIfNotEmpty(ring, "head_url", ringData.userHead);
                setIntAttrIfNotZero(ring, "comment_num", ringData.commentNum);
                setStrAttrIfNotEmpty(ring, "date", ringData.date);

                setIntAttrIfNotZero(ring, "lyric", ringData.lyric);
                setStrAttrIfNotEmpty(ring, "vkey", ringData.vkey);
                setStrAttrIfNotEmpty(ring, "video_url", ringData.vurl);
                setStrAttrIfNotEmpty(ring, "vmd5", ringData.vmd5);
                setStrAttrIfNotEmpty(ring, "cover_url", ringData.coverUrl);
                setStrAttrIfNotEmpty(ring, "cover_url_ori", ringData.coverUrlOri);
                setStrAttrIfNotEmpty(ring, "ringCover", ringData.ringCover);
                setIntAttrIfNotZero(ring, "share", ringData.share);
                // aspect is the only double attribute; 0.0 is skipped in the same way as the
                // integer zeros.
                setDoubleAttrIfNotZero(ring, "aspect", ringData.aspect);
                setStrAttrIfNotEmpty(ring, "cdnvthumb", ringData.cdnvthumb);
                setIntAttrIfNotZero(ring, "down_quality", ringData.downQuality);
                setStrAttrIfNotEmpty(ring, "sheetIds", ringData.sheetIds);
                setStrAttrIfNotEmpty(ring, "trend", ringData.trend);
                setIntAttrIfNotZero(ring, "charge", ringData.charge);
                // Tags are collapsed into one string by getTagsString before they are written.
                setStrAttrIfNotEmpty(ring, "tags", ringData.getTagsString());
                setIntAttrIfNotZero(ring, "verify", ringData.verify);
                list.appendChild(ring);
            }

            // Output is UTF-8, indented and marked standalone, and FileOutputStream opens the file
            // without append, so any earlier file at this path is replaced.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes"); // 输出DOM文档的独立
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");

            // The document element is the source, so the written tree starts at the list element.
            DOMSource source = new DOMSource(doc.getDocumentElement());
            FileOutputStream fout = new FileOutputStream(new File(cacheDir + fileName));
            try {
                StreamResult result = new StreamResult(fout);
                transformer.transform(source, result);
            } finally {
                fout.close();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Logger.logException(e);
        } catch (TransformerException e) {
            e.printStackTrace();
            Logger.logException(e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * Decides only the child tag name written by saveData.
     */
    public enum ListKind {
        ring,
        video
    }
}
