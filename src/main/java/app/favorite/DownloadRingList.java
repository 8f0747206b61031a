/*
 * Keeps the user's downloaded rings in memory as a DDList and mirrors them to an XML file, with
 * reads guarded by storage permission. loadAsync and addRing read the file through loadFromFile
 * under the lock. If permission is missing, noPermission is set and the list stays as it was; a
 * later permission event (once the observer is registered) or the next addRing retries the read.
 * Edits notify OBSERVER_LIST_DATA listeners and schedule a full rewrite through saveAsync. get
 * hands entries out newest-first, while the remove methods and findByRid use the stored order.
 */
package app.favorite;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.listener.EmptyListener;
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

public class DownloadRingList implements DDList {
	private static final String TAG = "DownloadRingList";
	private ArrayList<RingData> rings;
	public static final String LIST_ID = "download_ring";
	private String filePath = DirManager.getFilePath(DirManager.DOWNLOADRINGXML_FILE_ID); // 用户下载本地文件全称。
	private boolean loaded; // 标志用户数据是否已从本地读取完成。
	/**
	 * Set by loadFromFile when the file exists but storage may not be read, and cleared when the
	 * check passes. The permission callback and addRing read it under the lock.
	 */
	private volatile boolean noPermission;//标记存储权限缺失
	private final byte[] lock = new byte[0];
	/**
	 * When a storage-permission event arrives, this reloads only if an earlier read was skipped
	 * for lack of permission; otherwise the in-memory list is kept.
	 */
	private EmptyListener permissionListener = new EmptyListener() {
		@Override
		public void onGetStoragePermission() {
			Logger.debug(TAG, "get storage permission");
			synchronized (lock){
				if (noPermission) {
					// 之前因缺少权限未能读取，拿到权限后重新读取
					Logger.debug(TAG, "onGetStoragePermission, initData");
					loadAsync();
				}
			}
		}
	};

	public DownloadRingList(){
		rings = new ArrayList<RingData>();
	}

	@Override
	public String getListId() {
		return LIST_ID;
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_download;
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

	/**
	 * Before loading finishes this does nothing, and the pending loadAsync announces the data
	 * through OBSERVER_USER_RING instead. Afterwards it re-announces the current list to
	 * OBSERVER_LIST_DATA listeners.
	 */
	@Override
	public void retrieveData() {
		if (loaded) {
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
				@Override
				public void call() {
					observer.onListLoaded(DownloadRingList.this, 0);
				}
			});
		}
	}

	@Override
	public boolean isRetrieving() {
		return !loaded;
	}

	@Override
	public void del(int index) {

	}

	@Override
	public int size() {
		return this.rings.size();
	}

	/**
	 * Reverses the stored order so the most recently added ring comes first. With three rings,
	 * get(0) returns rings.get(2) and get(2) returns rings.get(0). Out-of-range indexes give null.
	 */
	@Override
	public RingData get(int index) {
		if (index >= 0 && index < rings.size()) {
			return rings.get(rings.size() - 1 - index);
		}
		else{
			return null;
		}
	}
	
	/**
	 * Scans in stored order and returns the first ring with an equal rid, or null.
	 */
	public RingData findByRid(String rid){
		for(RingData ring:rings){
			if(ring.rid.equals(rid)){
				return ring;
			}
		}
		
		return null;
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	/**
	 * Subscribes permissionListener to OBSERVER_PERMISSION so that a later grant can trigger the
	 * reload. registerPermissionObserver makes the same registration.
	 */
	public void initPermissionObserver() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PERMISSION, permissionListener);
	}

	public void registerPermissionObserver() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PERMISSION, permissionListener);
	}

	/**
	 * Reads the file on a background thread, then marks the list loaded and tells
	 * OBSERVER_USER_RING page listeners with page 0 and LIST_ID. loaded becomes true even when the
	 * file was missing, could not be read for lack of permission, or failed to parse.
	 */
	public void loadAsync (){
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				// Holding the lock keeps edits and writeXml from running while rings is replaced.
				synchronized (lock) {
					loadFromFile();
				}
				loaded = true;
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverCenter.ObserverCallback<PageListener>() {
					@Override
					public void call() {
						observer.onPageLoaded(0, null, DownloadRingList.LIST_ID);
					}
				});
			}
		});
	}

	/**
	 * Takes no lock itself. addRing and loadAsync both call it under lock. If
	 * the file exists but permission is missing, rings is left unchanged.
	 */
	private void loadFromFile (){
		File f = new File(filePath);
		// A missing file is not an error: the list stays as it is and noPermission keeps its
		// value.
		if(f.exists()){
			// 检查读写存储卡权限
			boolean isGranted = com.yanzhenjie.permission.AndPermission.hasPermissions(RingDDApp.getAppContext(), com.yanzhenjie.permission.runtime.Permission.Group.STORAGE);
			if (!isGranted) {//如果没有存储权限则返回
				Logger.debug(TAG, "本地记录存在，但是没有权限读取, return null");
				noPermission = true;
				return;
			}
			noPermission = false;
			// Only a non-null parse result replaces rings; otherwise the current list is kept.
			ListContent uRing = UserDataParser.parseRingList(filePath);
			if(null!=uRing){
				rings=uRing.data;
				Logger.debug(TAG,"download ring size:"+rings.size());
			}
			else{
				Logger.error(TAG,"read download file, return null");
			}
		}
		else{
			Logger.debug(TAG,"download_ring.xml 不存在");
		}
	}

	/**
	 * Omits the attribute when StringUtils.isEmpty reports the value empty, so absent values leave
	 * no trace in the file.
	 */
	private void setStringAttr(Element item, String key, String value){
		if(!StringUtils.isEmpty(value)){
			item.setAttribute(key, value);
		}
	}

	/**
	 * Omits zero values: duration 0 writes nothing, while duration 30 writes duration="30".
	 */
	private void setIntAttr(Element item, String key, int value){
		if(0!=value){
			item.setAttribute(key, ""+value);
		}
	}

	/**
	 * Serializes rings in stored order as <list num="N"> with one <ring> element each and
	 * overwrites the file. name, longName, artist and rid are always set. Every other field goes
	 * through setStringAttr or setIntAttr and is dropped when it is empty or zero. Any exception
	 * is printed and yields false, which saveAsync ignores.
	 */
	private boolean writeXml() {
		synchronized (lock){
			try {
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();

				Document doc = db.newDocument();
				Element list = doc.createElement("list");
				list.setAttribute("num", String.valueOf(rings.size()));

				doc.appendChild(list);

				for (int i = 0; i < rings.size(); ++i) {
					RingData ring = rings.get(i);

					Element ringItem = doc.createElement("ring");
					ringItem.setAttribute("name", ring.name);
					ringItem.setAttribute("longName", ring.longName);
					ringItem.setAttribute("artist", ring.artist);
					setStringAttr(ringItem,"uid", ring.uid);
					setIntAttr(ringItem,"duration", ring.duration);
					setIntAttr(ringItem,"score", ring.score);
					setIntAttr(ringItem,"playcnt", ring.playcnt);
					ringItem.setAttribute("rid", ring.rid);
					setStringAttr(ringItem,"bdurl", ring.baiduURL);
					setIntAttr(ringItem, "hbr", ring.getHighAACBitrate());
					setStringAttr(ringItem, "hurl", ring.getHighAACURL());
					setIntAttr(ringItem,"lbr", ring.getLowAACBitrate());
					setStringAttr(ringItem,"lurl", ring.getLowAACURL());
					setIntAttr(ringItem,"mp3br", ring.getMp3Bitrate());
					setStringAttr(ringItem, "mp3url", ring.getMp3URL());
					setIntAttr(ringItem,"isnew", ring.isNew);
					setStringAttr(ringItem,"cid", ring.cid);
					setStringAttr(ringItem, "valid", ring.valid);
					setIntAttr(ringItem, "hasmedia", ring.hasmedia);

					setStringAttr(ringItem, "singerId", ring.singerId);

					setStringAttr(ringItem,"ctcidv1", ring.ctcid);
					setStringAttr(ringItem, "ctvalidv1", ring.ctvalid);
					setIntAttr(ringItem, "cthasmedia", ring.cthasmedia);
					setIntAttr(ringItem, "ctvip", ring.ctVip);
					setStringAttr(ringItem, "wavurl", ring.ctWavUrl);

                    setIntAttr(ringItem, "cuvip", ring.cuvip);
                    setStringAttr(ringItem, "cuftp", ring.cuftp);
                    setStringAttr(ringItem, "cucid", ring.cucid);
                    setStringAttr(ringItem, "cusid", ring.cusid);
                    setStringAttr(ringItem, "cuurl", ring.cuurl);
                    setStringAttr(ringItem, "cuvalid", ring.cuvalid);

					setIntAttr(ringItem, "hasshow", ring.hasshow);
					setIntAttr(ringItem, "ishot", ring.isHot);
					setStringAttr(ringItem, "head_url", ring.userHead);
					setIntAttr(ringItem,"comment_num", ring.commentNum);
					setStringAttr(ringItem, "date", ring.date);
					setIntAttr(ringItem, "down_quality", ring.downQuality);
					setStringAttr(ringItem, "sheetIds", ring.sheetIds);

					setStringAttr(ringItem, "trend", ring.trend);
					setIntAttr(ringItem, "charge", ring.charge);
					setStringAttr(ringItem, "tags", ring.getTagsString());
					setIntAttr(ringItem, "verify", ring.verify);

					list.appendChild(ringItem);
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

				// Opening the stream truncates any earlier content, and finally closes it even
				// when transform throws.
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
	 * Runs writeXml on a background thread. Because callers hold the lock, the write waits until
	 * they release it and then sees their change.
	 */
	private void saveAsync() {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				writeXml();
			}
		});
	}

	/**
	 * If an earlier read lacked permission, this reads the file first, so the save below keeps the
	 * stored rings rather than writing a file that holds only the new one. If permission is still
	 * missing, the add goes ahead on the current list.
	 */
	public boolean addRing(RingData ring) {
		synchronized(lock){
			// 当初始化时由于权限问题无法读取本地数据，此时读取一次
			if (noPermission) {
				Logger.debug(TAG, "初始化时由于权限问题无法读取本地数据，此时读取一次");
				loadFromFile();
			}
			// Rings are matched by rid. A ring that is already present returns true with no notify
			// or save.
			for(RingData r:rings){
				if(r.rid.equals(ring.rid)){
					// 已添加
					return true;
				}
			}

			rings.add(ring);
			notifyDataChanged();
			saveAsync();
			return true;
		}
	}

	/**
	 * Removes the first ring with a matching rid, notifies, schedules a save and deletes the
	 * downloaded audio from the download directory. It returns true whether or not a match was
	 * found.
	 */
	public boolean removeRing(RingData ring){
		synchronized (lock){
			for(RingData r:rings){
				if(r.rid.equals(ring.rid)){
					rings.remove(r);
					notifyDataChanged();
					saveAsync();

					//同时删除本地保存的铃声文件
					String fname = CommonUtils.buildRingFileName(ring);
					String dstFile = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + fname;
					FileUtils2.deleteFile(dstFile);

					// Breaking right after remove keeps the for-each iterator from running over
					// the changed list.
					break;
				}
			}

			return true;
		}
	}

	/**
	 * index addresses the stored order, where 0 is the oldest ring, unlike get. An out-of-range
	 * index returns false.
	 */
	public boolean removeAt(int index){
		synchronized (lock){
			if(index>=0&&index<rings.size()){
				rings.remove(index);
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
	 * Null or empty input returns false. Indexes are in stored order and must lie within
	 * 0..size-1, since ArrayList.get throws otherwise. Rings are gathered before removal so that
	 * earlier removals don't shift later indexes.
	 */
	public boolean removeAtIndexes(Collection<Integer> indexes){
		if(indexes==null||indexes.size()==0){
			return false;
		}
		synchronized (lock){
			ArrayList<RingData> tmp = new ArrayList<>();
			for(Integer i:indexes){
				tmp.add(rings.get(i));
			}
			for(RingData c:tmp){
				rings.remove(c);
			}

			notifyDataChanged();
			saveAsync();
			return true;
		}
	}

	/**
	 * Returns true unless removeAll throws. Listeners and a save are triggered only when something
	 * was removed.
	 */
	public boolean removeRings(List<RingData> c) {
		synchronized(lock) {
			try {
				boolean success = rings.removeAll(c);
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

	/**
	 * Tells OBSERVER_LIST_DATA listeners that this list changed.
	 */
	private void notifyDataChanged(){
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
			@Override
			public void call() {
				observer.onListLoaded(DownloadRingList.this, 0);
			}
		});
	}
}
