/*
 * Keeps the user's collect entries in memory as a DDList and mirrors them to an XML file.
 * loadAsync reads the file on a background thread, replaces the list, sets loaded and tells
 * OBSERVER_USER_RING page listeners. Each add or remove edits the list under lock, notifies
 * OBSERVER_LIST_DATA listeners and then rewrites the whole file on a background thread through
 * saveAsync. The edits and writeXml share one monitor, so a write never walks a half-edited list.
 */
package app.favorite;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.util.DirManager;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.listener.ListLoadListener;
import app.listener.PageListener;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CollectRingList implements DDList {
	private static final String TAG = "CollectRingList";
	/**
	 * Backing list in stored order. loadAsync replaces it wholesale when the file parses;
	 * otherwise the add and remove methods edit it in place.
	 */
	private ArrayList<CollectData> collects;
	public static final String LIST_ID = "user_collect";
	private String filePath = DirManager.getFilePath(DirManager.COLLECTRINGXML_FILE_ID); // 用户收藏本地文件全称。
	private boolean loaded; // 标志用户数据是否已从本地读取完成。
	/**
	 * Zero-length array used only as the monitor shared by the editing methods and writeXml.
	 */
	private final byte[] lock = new byte[0];

	public CollectRingList(){
		collects = new ArrayList<CollectData>();
	}

	@Override
	public String getListId() {
		return LIST_ID;
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_collect;
	}

	@Override
	public boolean hasMoreData() {
		return false;
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void reloadData() {
	}

	@Override
	public void retrieveData() {
	}

	@Override
	public boolean isRetrieving() {
		return false;
	}

	@Override
	public void del(int index) {

	}

	@Override
	public int size() {
		return this.collects.size();
	}

	@Override
	public CollectData get(int index) {
		if (index >= 0 && index < collects.size()) {
			return collects.get(index);
		}
		else{
			return null;
		}
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	public void release(){

	}

	public void loadAsync (){
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				File f = new File(filePath);
				// An absent or empty file, or a null parse result, leaves the list as it is (empty
				// after construction), yet loading still counts as done below.
				if(f.exists()&&f.length()>0){
					ListContent uRing = UserDataParser.parseCollectList(filePath);
					if(null!=uRing){
						collects=uRing.data;
						Logger.debug(TAG,"user collect size:" + collects.size());
					}
					else{
						Logger.error(TAG,"read user collect file, return null");
					}
				}
				else{
					Logger.debug(TAG,"Collect_ring.xml 不存在 或者大小为0");
				}

				// Set before observers are told, so a listener that checks isLoaded inside
				// onPageLoaded sees true. It is set even when nothing was read.
				loaded = true;
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverCenter.ObserverCallback<PageListener>() {
					@Override
					public void call() {
						observer.onPageLoaded(0, null, CollectRingList.LIST_ID);
					}
				});
			}
		});
	}

	/**
	 * Serializes the whole list as <list num="N"> with one <collect> child per entry, so two
	 * entries give num="2" and two children, and replaces the file content. isNew is stored as "1"
	 * or "0". Any exception is printed and yields false; saveAsync ignores the result.
	 */
	private boolean writeXml() {
		synchronized (lock){
			try {
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();

				Document doc = db.newDocument();
				Element list = doc.createElement("list");
				list.setAttribute("num", String.valueOf(collects.size()));

				doc.appendChild(list);

				for (int i = 0; i < collects.size(); ++i) {
					CollectData collect = collects.get(i);
					Element collectItem = doc.createElement("collect");
					collectItem.setAttribute("title", collect.title);
					collectItem.setAttribute("content", collect.content);
					collectItem.setAttribute("artist", collect.artist);
					collectItem.setAttribute("time", collect.time);
					collectItem.setAttribute("pic", collect.pic);
					collectItem.setAttribute("id", collect.id);
					collectItem.setAttribute("isnew", collect.isNew ? "1" : "0");
					collectItem.setAttribute("fav", collect.favNum);

					list.appendChild(collectItem);
				}

				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				Source source = new DOMSource(doc.getDocumentElement());

				File file = new File(filePath);
				if (!file.exists()) {
					file.createNewFile();
				}

				// Opening the stream truncates any earlier content, and the finally block closes
				// it even when transform throws.
				FileOutputStream fout = new FileOutputStream(file);
				try {
					StreamResult result = new StreamResult(fout);

					transformer.transform(source, result);
				} finally {
					fout.close();
				}

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return false;
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
				return false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (TransformerException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs writeXml on a background thread. Callers already hold the lock, so the write waits
	 * until they release it and then sees their change.
	 */
	private void saveAsync() {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				writeXml();
			}
		});
	}

	public void init(){
	}

	/**
	 * Entries are matched by id. An id that is already present returns true without adding,
	 * notifying or saving.
	 */
	public boolean addCollect(CollectData collect) {
		synchronized(lock){
			for(CollectData c:collects){
				if(c.id.equals(collect.id)){
					// 已添加
					return true;
				}
			}

			collects.add(collect);
			notifyDataChanged();
			saveAsync();
			return true;
		}
	}

	/**
	 * Removes the first entry whose id matches. It returns true whether or not one was found, and
	 * only a removal notifies and saves.
	 */
	public boolean removeCollect(CollectData collect){
		synchronized (lock){
			for(CollectData c:collects){
				if(c.id.equals(collect.id)){
					collects.remove(c);
					notifyDataChanged();
					saveAsync();
					// Leaving the loop right after remove keeps the for-each iterator from running
					// over the changed list.
					break;
				}
			}

			return true;
		}
	}

	/**
	 * index counts in stored order. An out-of-range index returns false and changes nothing.
	 */
	public boolean removeAt(int index){
		synchronized (lock){
			if(index>=0&&index<collects.size()){
				collects.remove(index);
				notifyDataChanged();
				saveAsync();
				return true;
			}
			else{ // bad index
				return false;
			}
		}
	}

	/**
	 * Null or empty input returns false. Each index must lie within 0..size-1, since ArrayList.get
	 * throws otherwise.
	 */
	public boolean removeAtIndexes(Collection<Integer> indexes){
		if(indexes==null||indexes.size()==0){
			return false;
		}
		synchronized (lock){
			// Entries are gathered first and then removed by object, so earlier removals don't
			// shift later indexes: indexes {0, 2} on [A, B, C] gather [A, C] and leave [B].
			ArrayList<CollectData> tmp = new ArrayList<CollectData>();
			for(Integer i:indexes){
				tmp.add(collects.get(i));
			}
			for(CollectData c:tmp){
				collects.remove(c);
			}

			notifyDataChanged();
			saveAsync();
			return true;
		}
	}

	/**
	 * removeAll reports whether anything was removed, and only then are listeners told and a save
	 * scheduled. The return is true unless removeAll throws.
	 */
	public boolean removeCollects(List<CollectData> c) {
		synchronized(lock) {
			try {
				boolean success = collects.removeAll(c);
				if (success) {
					notifyDataChanged();
					saveAsync();
				}
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	public boolean isLoaded(){
		return loaded;
	}

	private void notifyDataChanged(){
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
			@Override
			public void call() {
				observer.onListLoaded(CollectRingList.this, 0);
			}
		});
	}
}
