/*
 * Keeps the user's made videos as an in-memory list of MakeRingData, saved as one XML file whose
 * path comes from the file id. initData runs finishLoad on a background thread. finishLoad parses
 * the file through loadRings, then in a posted callback swaps in the list, sets dataReady and
 * tells page observers. addRing, removeRingAt, removeRings and updateRingProgress change the list
 * under the object's monitor, notify list observers and rewrite the whole file in the background.
 * If read permission is missing at load time, the flag it sets makes the permission listener or
 * the next addRing load again, so a save cannot replace the stored records with an empty list.
 */
package app.favorite;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.EmptyListener;
import app.listener.ListLoadListener;
import app.listener.PageListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 用户视频制作列表
 */

public class MakeVideoList implements DDList {
	private static final String TAG = "MakeVideoList";

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_SORTED = 1;
	public static final int MODE_FILTERED = 2;

	public static final String LIST_ID = "make_video";

	/**
	 * Path of the XML file; loadRings reads it and saveRings overwrites all of it.
	 */
	private final String FILE_PATH;
	private final String listId;

	/**
	 * Zero-length array used only as a monitor, around the check of noStoragePermission and the
	 * reload in the permission listener and addRing; addRing holds this monitor inside the
	 * object's own.
	 */
	private final byte[] lock = new byte[0];
	/**
	 * Set only in finishLoad's posted callback, and set even when loading returned null, so it
	 * means the first load attempt finished, not that data was found.
	 */
	private boolean dataReady;
	/**
	 * Volatile because loadRings writes it on a background thread while the listener and addRing
	 * read it elsewhere.
	 */
	private volatile boolean noStoragePermission;

	// 监听获取存储权限事件
	private EmptyListener permissionListener = new EmptyListener() {
		@Override
		public void onGetStoragePermission() {
			Logger.debug(TAG, "get storage permission");
			synchronized (lock) {
				if (noStoragePermission) {
					Logger.debug(TAG, "onGetStoragePermission, initData");
					// initData only schedules the load, so this lock covers the check and the
					// scheduling, not the read itself.
					initData();
				}
			}
		}
	};

	public MakeVideoList() {
		this(DirManager.MAKE_VIDEO_XML_ID, LIST_ID);
	}

	/** The same list kept in another file under another id, as the rings the user made are. */
	public MakeVideoList(int fileId, String listId) {
		FILE_PATH = DirManager.getFilePath(fileId);
		this.listId = listId;
		// Starts empty so get, size and addRing work before the first load completes.
		rings = new ArrayList<>();
	}

	/**
	 * Builds a DOM with one ring element per entry under a list root whose num attribute is the
	 * count, then writes it out; returns false if any step throws. Synchronized on this, so it
	 * waits for any mutator holding the monitor and saves a consistent list.
	 */
	private synchronized boolean saveRings() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element list = doc.createElement("list");
			list.setAttribute("num", String.valueOf(rings.size()));
			doc.appendChild(list);

			for (int i = 0; i < rings.size(); i++) {
				// The cast requires every entry to be a MakeRingData.
				MakeRingData ring = (MakeRingData) get(i);

				Element ringElement = doc.createElement("ring");
				ringElement.setAttribute("name", ring.name);
				ringElement.setAttribute("artist", ring.artist);
				ringElement.setAttribute("rid", ring.rid);
				ringElement.setAttribute("localPath", ring.localPath);
				ringElement.setAttribute("makeType", String.valueOf(ring.makeType));
				ringElement.setAttribute("makeDate", ring.makeDate);
				ringElement.setAttribute("coverPath", ring.coverPath);
				ringElement.setAttribute("duration", String.valueOf(ring.duration));
				ringElement.setAttribute("upload", String.valueOf(ring.upload));
				ringElement.setAttribute("aspect", String.valueOf(ring.aspect));

				list.appendChild(ringElement);
			}

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transFormer = transFactory.newTransformer();
			transFormer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
			transFormer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transFormer.setOutputProperty(OutputKeys.METHOD, "xml");

			DOMSource domSource = new DOMSource(doc.getDocumentElement());

			// Opening the stream truncates the old file before the transform writes the new
			// content.
			try (FileOutputStream fos = new FileOutputStream(new File(FILE_PATH))) {
				StreamResult result = new StreamResult(fos);
				transFormer.transform(domSource, result);
			}

			return true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch(TransformerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Callers return before the write happens; the list is read only once saveRings gets the
	 * monitor.
	 */
	private void saveRingsAsync() {
		ThreadUtils.runInBackground(() -> saveRings());
	}

	/**
	 * Returns null when the file is missing (an empty one is created) or read permission is
	 * denied, and null tells callers to keep their current list. Otherwise it returns a list,
	 * empty if parsing throws, sorted newest first.
	 */
	private synchronized ArrayList<RingData> loadRings() {
		File file = new File(FILE_PATH);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		int permission_read_storage = ContextCompat.checkSelfPermission(RingDDApp.getAppContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permission_read_storage != PackageManager.PERMISSION_GRANTED) {
			Logger.debug(TAG, "本地记录存在，但是没有权限读取， return null");
			// Remembered so the permission listener or addRing loads again later.
			noStoragePermission = true;
			return null;
		}
		noStoragePermission = false;
		Logger.debug(TAG, "UserRingMake: read begin");
		ArrayList<RingData> rings = new ArrayList<>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// 禁止 DOCTYPE，避免解析外部实体
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// If the parser does not support this feature, parsing goes on without it.
				e.printStackTrace();
			}
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc;
			try (FileInputStream fis = new FileInputStream(FILE_PATH)) {
				doc = builder.parse(fis);
			}
			Element rootElement = doc.getDocumentElement();
			// Matches ring elements at any depth under the root, and the num attribute is not
			// read.
			NodeList ringsObject = rootElement.getElementsByTagName("ring");

			for (int i = 0; i < ringsObject.getLength(); i++) {
				Node ringNode = ringsObject.item(i);
				NamedNodeMap attrs = ringNode.getAttributes();

				MakeRingData makeRingData = new MakeRingData();

				makeRingData.name = CommonUtils.getStringAttr(attrs, "name");
				makeRingData.artist = CommonUtils.getStringAttr(attrs, "artist");
				makeRingData.localPath = CommonUtils.getStringAttr(attrs, "localPath");
				makeRingData.makeDate = CommonUtils.getStringAttr(attrs, "makeDate");
				makeRingData.coverPath = CommonUtils.getStringAttr(attrs, "coverPath");
				// Empty numeric attributes count as zero. They are parsed in the order makeType,
				// upload, duration, aspect. If aspect is "x", the first three are already set when
				// the exception comes; the catch then resets makeType and upload to 0, duration
				// keeps its parsed value and aspect keeps its default.
				try {
					String im_duration = CommonUtils.getStringAttr(attrs, "duration");
					String im_aspect = CommonUtils.getStringAttr(attrs, "aspect");
					String im_makeType = CommonUtils.getStringAttr(attrs, "makeType");
					String im_upload = CommonUtils.getStringAttr(attrs, "upload");
					if (im_makeType.equals("")) {
						im_makeType = "0";
					}
					makeRingData.makeType = Integer.parseInt(im_makeType);
					
					if (im_upload.equals("")) {
						im_upload = "0";
					}
					makeRingData.upload = Integer.parseInt(im_upload);

					if (im_duration.equals("")) {
						im_duration = "0";
					}
					makeRingData.duration = Integer.parseInt(im_duration);
					if (im_aspect.equals("")) {
						im_aspect = "0";
					}
					makeRingData.aspect = Float.parseFloat(im_aspect);
				} catch (NumberFormatException e) {
					makeRingData.makeType = 0;
					makeRingData.upload = 0;
					e.printStackTrace();
				}

				// Read outside the numeric try block, so a bad number does not lose the rid.
				makeRingData.rid = CommonUtils.getStringAttr(attrs, "rid");

				rings.add(makeRingData);
			}

			HashMap<String, String> reportAttr = new HashMap<String, String>();
			CommonUtils.reportEventWithDuration(RingDDApp.getAppContext(), "MAKE_RING_NUM", reportAttr, rings.size());

			Logger.debug(TAG, "read " + getRingCount() + " rings.");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Sorting is skipped for zero or one entry.
		if (rings.size() > 1) {
			sortRings(rings);
		}
		return rings;
	}

	/**
	 * Observers get this list itself, not a copy of its entries.
	 */
	private synchronized void notifyListChanged() {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
			@Override
			public void call() {
				observer.onListLoaded(MakeVideoList.this, 0);
			}
		});
	}

	/**
	 * Reads the file on the calling background thread. The swap and notification happen inside the
	 * posted callback, and a null result leaves the current list in place, including entries added
	 * before the load finished.
	 */
	private void finishLoad() {
		final ArrayList<RingData> loaded = loadRings();
		ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
			@Override
			public void run() {
				if (loaded != null) {
					rings = loaded;
				}
				dataReady = true;
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverCenter.ObserverCallback<PageListener>() {
					@Override
					public void call() {
						observer.onPageLoaded(0, null, listId);
					}
				});
			}
		});
	}

	// 按制作时间从新到旧排序
	private void sortRings(ArrayList<RingData> rings) {
		// A new formatter per sort call, so no formatter is shared between calls.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Collections.sort(rings, new Comparator<RingData>() {
			@Override
			public int compare(RingData rd1, RingData rd2) {
				MakeRingData mrd1 = (MakeRingData)rd1;
				MakeRingData mrd2 = (MakeRingData)rd2;

				// An unparseable makeDate counts as the oldest time, so such items sort to the end.
				int comp = parseMakeDate(f, mrd1.makeDate).compareTo(parseMakeDate(f, mrd2.makeDate));
				// The sign is reversed to sort newest first: if the first item's date is later,
				// comp is positive and -1 puts that item ahead.
				if (comp>0) {
                    return -1;
                }
				else if (comp==0) {
                    return 0;
                }
				else {
                    return 1;
                }
			}
		});
	}

	/**
	 * Falls back to epoch time when the text does not match the pattern.
	 */
	private static Date parseMakeDate(SimpleDateFormat f, String makeDate) {
		try {
			return f.parse(makeDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return new Date(0);
		}
	}

	/**
	 * Returns true without adding when an entry with the same non-empty localPath exists. New
	 * entries go to index 0, which keeps the newest-first order that loadRings produces.
	 */
	public synchronized boolean addRing(MakeRingData ringData) {
		// 如果初始化时由于权限问题无法读取本地数据，
		// 那么重新保存可能会把原来有效的本地数据清空
		// 此时读取一次
		synchronized (lock) {
			if (noStoragePermission) {
				Logger.debug(TAG, "初始化时由于权限问题无法读取本地数据，此时读取一次");
				ArrayList<RingData> loaded = loadRings();
				if (loaded != null) {
					rings = loaded;
				}
			}
		}
		for (RingData ringData_tmp : rings) {
			// Stored entries with an empty localPath never count as duplicates.
			if (!StringUtils.isEmpty(ringData_tmp.localPath) && ringData_tmp.localPath.equals(ringData.localPath)) {
				return true;
			}
		}

		ArrayList<RingData> rs = new ArrayList<>();
		rs.add(ringData);
		boolean bRet =  rings.addAll(0, rs);
		notifyListChanged();
		saveRingsAsync();

		return bRet;
	}

	public void registerPermissionListener() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PERMISSION, permissionListener);
	}

	public boolean containRingAt(int pos) {
		Logger.debug(TAG, "containRing: 使用 RingData 判断");
		return false;
	}
	
	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_make;
	}

	/**
	 * Compares localPath ignoring case, where addRing uses exact equals; a null or empty path
	 * returns false before the monitor is taken.
	 */
	public boolean containRingData(RingData ring) {
		if (ring == null || StringUtils.isEmpty(ring.localPath)) {
			return false;
		}
		synchronized (this) {
			for (int i = 0; i < rings.size(); i++) {
				if (ring.localPath.equalsIgnoreCase((rings.get(i).localPath))) {
					return true;
				}
			}
			return false;
		}
	}

	public boolean containRingByPath(String path) {
		Logger.debug(TAG, "containRing: 使用 RingData 判断");
		return false;
	}

	@Override
	public void del(int pos) {

	}

	/**
	 * Out-of-range positions return false. Otherwise the video file and the cover file are deleted
	 * before the entry is removed, and errors from deleting files are only printed.
	 */
	public synchronized boolean removeRingAt(int pos) {
		if (pos >= rings.size() || pos < 0) {
			return false;
		}
		try {
			File file_record = new File(((MakeRingData)rings.get(pos)).localPath);
			if (file_record.exists()) {
				file_record.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			File file_cover = new File(((MakeRingData)rings.get(pos)).coverPath);
			if (file_cover.exists()) {
				file_cover.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		rings.remove(pos);
		notifyListChanged();
		saveRingsAsync();
		return true;
	}

	public synchronized boolean removeRingData(RingData ring) {
		Logger.error(TAG, "请用index删除");
		return false;
	}

	public synchronized boolean removeRingByPath(String path) {
		Logger.error(TAG, "请用index删除");
		return false;
	}

	/**
	 * Indices are positions before any removal. Entries are gathered first and removed in one
	 * removeAll call, so removing does not shift positions while the loop still uses them.
	 */
	public synchronized boolean removeRings(Collection<Integer> indices) {
		ArrayList<RingData> toRemoveRings = new ArrayList<>();
		for (Integer i : indices) {
			toRemoveRings.add((MakeRingData)rings.get(i.intValue()));
			try {
				File file_cover = new File(((MakeRingData)rings.get(i.intValue())).coverPath);
				if (file_cover.exists()) {
					file_cover.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				File file_record = new File(((MakeRingData)rings.get(i.intValue())).localPath);
				if (file_record.exists()) {
					file_record.delete();
				}
			} catch (Exception e) {

			}
		}
		rings.removeAll(toRemoveRings);
		notifyListChanged();
		saveRingsAsync();
		return true;
	}

	public void registerStoragePermissionListener() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PERMISSION, permissionListener);
	}
	
	/**
	 * Updates the first entry with an equal localPath, copying upload and percent; it always
	 * returns true but notifies and saves only on a match. Percent stays only in memory, because
	 * saveRings writes no percent attribute.
	 */
	public synchronized boolean updateRingProgress (MakeRingData mrd) {
		boolean bFind = false;
		for (int i = 0; i < rings.size(); i++) {
			MakeRingData stored = (MakeRingData)rings.get(i);
			if (!stored.localPath.equals(mrd.localPath)) {
				continue;
			}
			stored.upload = mrd.upload;
			stored.percent = mrd.percent;
			bFind = true;
			break;
		}
		if (bFind) {
			notifyListChanged();
			saveRingsAsync();
		}
		return true;
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	@Override
	public RingData get(int pos) {
		// Returns null for any position outside 0..size-1 instead of throwing.
		if (pos >= 0 && pos < rings.size()) {
			return rings.get(pos);
		} else {
			return null;
		}
	}

	@Override
	public String getListId() {
		return listId;
	}

	public synchronized RingData findRing(String rid) {
		return null;
	}

	@Override
	public boolean hasMoreData() {
		return false;
	}

	@Override
	public boolean isRetrieving() {
		return false;
	}

	public int getRingCount() {
		return rings.size();
	}

	@Override
	public int size() {
		return rings.size();
	}

	/**
	 * Returns at once. Completion is signalled by onPageLoaded(0, null, listId) on
	 * OBSERVER_USER_RING observers, and isDataReady turns true in the same callback.
	 */
	public void initData() {
		Logger.info(TAG, "begin init makevideo data");
		ThreadUtils.runInBackground(() -> finishLoad());
		Logger.info(TAG, "end init makering data");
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

	public boolean isDataReady() {
		return dataReady;
	}

	/**
	 * Replaced by finishLoad's callback and by addRing's reload; entries are changed in place
	 * under this object's monitor.
	 */
	private ArrayList<RingData> rings;
}
