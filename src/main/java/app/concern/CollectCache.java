/*
 * Saves a collect list to a cache file as XML and reads it back. saveData builds a DOM with one
 * list element carrying the paging header and one collect child per item, then writes it to
 * cacheDir + fileName. loadData opens that same path and hands the stream to
 * UserDataParser.parseList. Neither method throws for the I/O, XML or parse errors it catches:
 * loadData returns null instead, and saveData only prints and logs them.
 */
package app.concern;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.util.BaseCache;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CollectCache extends BaseCache<ListContent<CollectData>> {
	public CollectCache() {
		super();
	}

	/**
	 * CollectList passes names of the form "collect_" + id + ".tmp", so each list id gets its own
	 * cache file.
	 */
	public CollectCache(String name) {
		super(name);
	}

	@Override
	public ListContent<CollectData> loadData() {
		try {
			// A missing file or an ArrayIndexOutOfBoundsException from the parser ends in null.
			// CollectList reads null or an empty list as a cache miss and goes to the network.
			InputStream ins = new FileInputStream(cacheDir + fileName);
			return UserDataParser.parseList(ins);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void saveData(ListContent<CollectData> data) {
		// data and data.data must be non-null, because this line runs before the try and a null
		// would throw straight to the caller.
		ArrayList<CollectData> ringDataList = data.data;

		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			Element list_nodes = document.createElement("list");
			// num is the item count at save time, e.g. "3" for three items.
			list_nodes.setAttribute("num", String.valueOf(ringDataList.size()));
			list_nodes.setAttribute("hasmore", String.valueOf(data.hasMore));
			list_nodes.setAttribute("area", String.valueOf(data.area));
			list_nodes.setAttribute("baseurl", data.baseURL);
			// page is the last page CollectList loaded; on a later cache load it becomes
			// currentPage, so paging resumes after it.
			list_nodes.setAttribute("page", "" + data.page);
			document.appendChild(list_nodes);

			for (int i = 0; i < ringDataList.size(); i++) {
				CollectData bean = ringDataList.get(i);
				Element collect_node = document.createElement("collect");

				collect_node.setAttribute("id", bean.id);
				collect_node.setAttribute("title", bean.title);
				collect_node.setAttribute("content", bean.content);
				collect_node.setAttribute("time", bean.time);
				// isNew is stored as "1" or "0", not as true or false.
				collect_node.setAttribute("isnew", bean.isNew ? "1" : "0");
				collect_node.setAttribute("fav", bean.favNum);
				collect_node.setAttribute("pic", bean.pic);
				collect_node.setAttribute("artist", bean.artist);

				list_nodes.appendChild(collect_node);
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");//设置文档编码方式
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");//设置是否缩进
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");//设置是独立文件
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");//指定文档的输出方法（xml,html或者text）

			DOMSource domSource = new DOMSource(document.getDocumentElement());
			// FileOutputStream truncates any earlier file at this path, and try-with-resources
			// closes it even when transform throws.
			try (FileOutputStream out = new FileOutputStream(new File(cacheDir + fileName))) {
				transformer.transform(domSource, new StreamResult(out));
			}

		} catch (DOMException e) {
			e.printStackTrace();
			Logger.e(e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Logger.e(e);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			Logger.e(e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.e(e);
		} catch (TransformerException e) {
			e.printStackTrace();
			Logger.e(e);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e);
		}
	}
}
