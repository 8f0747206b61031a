/*
 * Keeps the user's play history as an in-memory list stored oldest first and returned newest first
 * through get(). initialize() reads the XML file on a worker thread and then marks the list ready.
 * Once registerObservers() has run, each shown player notice appends the current ring, drops older
 * copies with the same rid, and drops the oldest entry past 200. Mutations and saveToFile share
 * mLock. Additions are written in batches of five or when an app refresh ends, while removals save
 * at once, and every change notifies list-data observers.
 */
package app.favorite;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ListLoadListener;
import app.listener.PageListener;
import app.listener.PlayerListener;
import app.listener.RefreshListener;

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
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 放歌历史列表。按照时间顺序倒序排列
 */
public class PlayHistoryRingList implements DDList {
	private static final String LOG_TAG = "PlayHistoryRingList";
	public static final String HISTORY_LIST_ID = "play_history";
	public static final String HISTORY_COUNT_KEY = "play_history_count";

	/**
	 * Set true only by the background task in initialize(), after loadFromFile finishes;
	 * isRetrieving() returns its negation and retrieveData() notifies only while it is true.
	 */
	private boolean mIsReady; // 列表是否已经初始化好
	/**
	 * Counts additions since the last batch save; only addPlayedRing resets it, while onRefreshEnd
	 * saves when it is positive and removals save without touching it.
	 */
	private int mUnsavedChanges;
	/**
	 * Both loadFromFile and saveToFile read and write the whole history at this path.
	 */
	private String mFilePath = DirManager.getFilePath(DirManager.PLAYHISTORYXML_FILE_ID);
	/**
	 * Zero-length array used only as a monitor, so saveToFile on a worker thread cannot run while
	 * an add or remove is changing mRings.
	 */
	private final byte[] mLock = new byte[0];
	/**
	 * Example: the fifth addPlayedRing call since the last reset reaches 5, starts saveAsync and
	 * sets the counter back to 0.
	 */
	private final int mChangeCommitCnt = 5; // 如果这么多条记录都没有写到文件，则要进行文件的写入了
	/**
	 * When an append makes the size 201, index 0, the oldest play, is removed, so the stored list
	 * goes back to 200.
	 */
	private final int mMaxListSize = 200;

	/**
	 * Registered under OBSERVER_APP; only onRefreshEnd acts, writing pending additions that have
	 * not reached the batch size.
	 */
	private RefreshListener mAppObserver = new RefreshListener() {
		@Override
		public void onRefreshStart() {
		}

		@Override
		public void onRefreshResult(boolean result, boolean fromCloud) {
		}

		@Override
		public void onRefreshEnd() {
			if (mUnsavedChanges > 0) {
				saveAsync();
			}
		}
	};

	/**
	 * 为 false 时，从本列表自身播放的铃声不会被重新记录
	 */
	private boolean mJumpEnabled = true;
	/**
	 * Registered under OBSERVER_PLAY_STATUS; only onNoticeShown records anything, using whatever
	 * ring the player service reports as current.
	 */
	private PlayerListener mPlayStatusObserver = new PlayerListener() {
		@Override
		public void onPlayModeChanged(PlayerService.PlayMode mode) {
		}

		@Override
		public void onNoticeHidden(String listId, int prevIndex) {

		}

		@Override
		public void onNoticeShown(String listId, int newIndex) {
			Logger.info(LOG_TAG, "listid:" + listId + ", index:" + newIndex);
			// A ring is skipped only when jumping is disabled and the notice comes from this list
			// itself; for example, mJumpEnabled false with listId "play_history" records nothing,
			// while any other listId records.
			if (mJumpEnabled || !HISTORY_LIST_ID.equals(listId)) {
				PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
				if (service != null && service.getCurrentRingData() != null) {
					RingData ringData = service.getCurrentRingData();
					Logger.info(LOG_TAG, "current play:" + ringData.name);
					// The persisted counter goes up once per recorded play, even when the ring
					// replaces an existing entry, so it counts plays rather than list entries.
					mPlayCount++;
					PrefsUtils.putIntPref(RingDDApp.getAppContext(), HISTORY_COUNT_KEY, mPlayCount);
					addPlayedRing(ringData);
				}
			}
		}

		@Override
		public void onRangeChanged(String listId, int start, int count) {

		}

	};

	/**
	 * Restored from preferences in the constructor and written back on every recorded play.
	 */
	private int mPlayCount;
	/**
	 * Oldest play at index 0, newest at the end; loadFromFile replaces this list with the parsed
	 * one.
	 */
	private ArrayList<RingData> mRings;

	public PlayHistoryRingList() {
		mRings = new ArrayList<>();
		mPlayCount = PrefsUtils.getIntPref(RingDDApp.getAppContext(), HISTORY_COUNT_KEY, 0);
	}

	/**
	 * Tells OBSERVER_LIST_DATA listeners that this list was loaded again, passing this list and 0.
	 */
	private void notifyDataChanged() {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
				new ObserverCenter.ObserverCallback<ListLoadListener>() {
			@Override
			public void call() {
				observer.onListLoaded(PlayHistoryRingList.this, 0);
			}
		});
	}

	/**
	 * A zero value writes no attribute, so a missing attribute in the file stands for 0.
	 */
	private void setIntAttribute(Element element, String name, int value) {
		if (value != 0) {
			element.setAttribute(name, value+"");
		}
	}

	/**
	 * Strings that StringUtils.isEmpty reports as empty are left out of the element.
	 */
	private void setStringAttribute(Element element, String name, String str) {
		if (!StringUtils.isEmpty(str)) {
			element.setAttribute(name, str);
		}
	}

	/**
	 * If the file is absent or fails to parse, mRings keeps its current contents, which is the
	 * empty list from the constructor on first load.
	 */
	private void loadFromFile() {
		File file = new File(mFilePath);
		if (file.exists()) {
			ListContent listContent = UserDataParser.parseListContent(mFilePath);
			if (listContent != null){
				mRings = listContent.data;
				Logger.info(LOG_TAG, "download ring size:" + mRings.size());
			} else {
				Logger.error(LOG_TAG, "read download file, return null");
			}
		} else {
			Logger.info(LOG_TAG, "download_ring.xml 不存在");
		}
	}

	/**
	 * Rebuilds the whole document from mRings in stored order, oldest first, with a "num" count on
	 * the root, and overwrites the file. mLock is held throughout, so adds and removes wait for
	 * the write. Any exception makes it return false, and saveAsync ignores that result.
	 */
	private boolean saveToFile() {
		synchronized (mLock) {
			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document doc = docBuilder.newDocument();
				Element rootElement = doc.createElement("list");
				rootElement.setAttribute("num", String.valueOf(mRings.size()));
				doc.appendChild(rootElement);
				for (int i = 0; i < mRings.size(); i++) {
					RingData ringData = mRings.get(i);
					Element ringNode = doc.createElement("ring");
					// name, longName, artist and rid are set unconditionally, while the other
					// fields go through the helpers that skip zero or empty values.
					ringNode.setAttribute("name", ringData.name);
					ringNode.setAttribute("longName", ringData.longName);
					ringNode.setAttribute("artist", ringData.artist);
					setStringAttribute(ringNode, "uid", ringData.uid);
					setIntAttribute(ringNode, "duration", ringData.duration);
					setIntAttribute(ringNode, "score", ringData.score);
					setIntAttribute(ringNode, "playcnt", ringData.playcnt);
					ringNode.setAttribute("rid", ringData.rid);
					setStringAttribute(ringNode, "bdurl", ringData.baiduURL);
					setIntAttribute(ringNode, "hbr", ringData.getHighAACBitrate());
					setStringAttribute(ringNode, "hurl", ringData.getHighAACURL());
					setIntAttribute(ringNode, "lbr", ringData.getLowAACBitrate());
					setStringAttribute(ringNode, "lurl", ringData.getLowAACURL());
					setIntAttribute(ringNode, "mp3br", ringData.getMp3Bitrate());
					setStringAttribute(ringNode, "mp3url", ringData.getMp3URL());
					setIntAttribute(ringNode, "isnew", ringData.isNew);
					setStringAttribute(ringNode, "cid", ringData.cid);
					setStringAttribute(ringNode, "valid", ringData.valid);
					setIntAttribute(ringNode, "hasmedia", ringData.hasmedia);
					setStringAttribute(ringNode, "singerId", ringData.singerId);
					setStringAttribute(ringNode, "ctcidv1", ringData.ctcid);
					setStringAttribute(ringNode, "ctvalidv1", ringData.ctvalid);
					setIntAttribute(ringNode, "cthasmedia", ringData.cthasmedia);
					setIntAttribute(ringNode, "ctvip", ringData.ctVip);
					setStringAttribute(ringNode, "wavurl", ringData.ctWavUrl);
					setIntAttribute(ringNode, "cuvip", ringData.cuvip);
					setStringAttribute(ringNode, "cuftp", ringData.cuftp);
					setStringAttribute(ringNode, "cucid", ringData.cucid);
					setStringAttribute(ringNode, "cusid", ringData.cusid);
					setStringAttribute(ringNode, "cuurl", ringData.cuurl);
					setStringAttribute(ringNode, "cuvalid", ringData.cuvalid);
					setIntAttribute(ringNode, "hasshow", ringData.hasshow);
					setIntAttribute(ringNode, "ishot", ringData.isHot);
					setStringAttribute(ringNode, "head_url", ringData.userHead);
					setIntAttribute(ringNode, "comment_num", ringData.commentNum);
					setStringAttribute(ringNode, "date", ringData.date);
					setIntAttribute(ringNode, "down_quality", ringData.downQuality);
					setStringAttribute(ringNode, "sheetIds", ringData.sheetIds);
					setStringAttribute(ringNode, "trend", ringData.trend);
					setIntAttribute(ringNode, "charge", ringData.charge);
					setStringAttribute(ringNode, "tags", ringData.getTagsString());
					setIntAttribute(ringNode, "verify", ringData.verify);
					rootElement.appendChild(ringNode);
				}
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				DOMSource domSource = new DOMSource(doc.getDocumentElement());
				File file = new File(mFilePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				// Closing in finally releases the file even when transform throws.
				FileOutputStream fp = new FileOutputStream(file);
				try {
					transformer.transform(domSource, new StreamResult(fp));
				} finally {
					fp.close();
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
			}  catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs saveToFile on the ThreadUtils executor without waiting. A caller that holds mLock
	 * returns first, and the task then takes the lock on its own thread.
	 */
	private void saveAsync() {
		Runnable saveTask = new Runnable() {
			@Override
			public void run() {
				Logger.d(LOG_TAG, "写文件！！！");
				saveToFile();
			}
		};

		ThreadUtils.execute(saveTask);
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_play_history;
	}

	/**
	 * Moves a replayed ring to the end by removing entries with the same rid and appending the new
	 * object. Example: [a, b, c] plus b gives [a, c, b], and get(0) then returns b. Always returns
	 * true.
	 */
	public boolean addPlayedRing(RingData ringData){
		synchronized (mLock) {
			for (int i = 0; i < mRings.size(); i++) {
				RingData ring = mRings.get(i);
				if (ring.rid.equals(ringData.rid)) {
					mRings.remove(ring);
				}
			}
			mRings.add(ringData);

			if (mRings.size() > mMaxListSize) {
				mRings.remove(0); // 删除第一个
			}

			notifyDataChanged();

			// Additions are batched, so up to four recent plays exist only in memory until the
			// fifth, a refresh end or a removal triggers a save.
			mUnsavedChanges++;
			if (mUnsavedChanges >= mChangeCommitCnt) {
				saveAsync();
				mUnsavedChanges = 0;
			}
		}
		return true;
	}

	@Override
	public boolean isRetrieving() {
		Logger.info(LOG_TAG, "isRetrieving:" + !mIsReady);
		return !mIsReady;
	}

	/**
	 * 注册消息回调的接口
	 */
	public void registerObservers() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, mPlayStatusObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_APP, mAppObserver);
	}

	/**
	 * 移除索引处的彩铃
	 *
	 * @param index 待删除的彩铃
	 * @return 成功、失败
	 */
	public boolean removeAt(int index) {
		synchronized (mLock) {
			if (index < 0 || index >= mRings.size()) {
				return false;
			}

			mRings.remove(index);

			notifyDataChanged();

			saveAsync();
		}
		return true;
	}

	/**
	 * Removes the first entry whose rid matches and deletes that ring's downloaded file, whose
	 * name is built from the argument. The break stops iteration right after the list changes,
	 * which avoids a ConcurrentModificationException. Returns true whether or not a match was
	 * found.
	 */
	public boolean removeRing(RingData ring) {
		synchronized (mLock) {
			for (RingData r : mRings) {
				if (r.rid.equals(ring.rid)) {
					mRings.remove(r);
					notifyDataChanged();
					saveAsync();

					FileUtils2.deleteFile(DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID)
							+ CommonUtils.buildRingFileName(ring));

					break;
				}
			}
		}
		return true;
	}

	/**
	 * 移除多个彩铃
	 *
	 * @param indices 待删除的彩铃的索引
	 * @return 成功、失败
	 */
	public boolean removeAtIndices(Collection<Integer> indices) {
		if (indices == null || indices.size() == 0) {
			return false;
		}

		synchronized (mLock) {
			ArrayList<RingData> todoDelete = new ArrayList<RingData>();
			for (Integer i : indices) {
				todoDelete.add(mRings.get(i));
			}

			for (RingData ringData : todoDelete) {
				mRings.remove(ringData);
			}

			notifyDataChanged();

			saveAsync();
		}

		return true;
	}

	/**
	 * 移除的彩铃集合
	 *
	 * @param ringsToRemove 待删除的彩铃集合
	 * @return 成功、失败
	 */
	public boolean removeAllRings(List<RingData> ringsToRemove) {
		synchronized (mLock) {
			try {
				boolean rst = mRings.removeAll(ringsToRemove);
				if (rst) {
					notifyDataChanged();
					saveAsync();
				}
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void unregisterObservers() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, mPlayStatusObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_APP, mAppObserver);
	}

	/**
	 * 返回指定位置的彩铃
	 *
	 * @param whichRing 第几个
	 * @return 彩铃。如果当前位置没有彩铃，则为 null
	 */
	@Override
	public RingData get(int whichRing) {
		if (whichRing >= 0 && whichRing < mRings.size()) {
			return mRings.get(mRings.size()-1-whichRing);
		} else {
			return null;
		}
	}

	//根据rid搜索对应的ringdata，没有则返回null
	public RingData findByRid(String targetRid){
		for (RingData ringData : mRings) {
			if (ringData.rid.equals(targetRid)) {
				return ringData;
			}
		}
		return null;
	}

	/**
	 * 在数据加载完毕后就不再需要重新加载了
	 */
	@Override
	public void retrieveData() {
		Logger.info(LOG_TAG, "retrieveData, mIsReady:" + mIsReady);
		if (mIsReady) {
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
					new ObserverCenter.ObserverCallback<ListLoadListener>() {
				@Override
				public void call() {
					observer.onListLoaded(PlayHistoryRingList.this, 0);
				}
			});
		}
	}

	/**
	 * 有更多的数据可以下载
	 *
	 * @return true/false
	 */
	@Override
	public boolean hasMoreData() {
		// The whole history is local, so there is never another page to fetch.
		return false;
	}

	@Override
	public void reloadData() {
	}

	/**
	 * 初始化，其中主要的操作是加载自己存储的内容
	 */
	public void initialize() {
		mJumpEnabled = ServerConfig.getInstance().getBoolean("ring_play_history_jump");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				loadFromFile();
				mIsReady = true;

				// 通知观察者，列表准备完毕
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING,
						new ObserverCenter.ObserverCallback<PageListener>() {
					@Override
					public void call() {
						observer.onPageLoaded(0, null, HISTORY_LIST_ID);
					}
				});
			}
		};

		ThreadUtils.execute(runnable);
	}

	@Override
	public int size() {
		return mRings.size();
	}

	public boolean isReady() {
		return mIsReady;
	}

	/**
	 * This does nothing; removals go through removeAt, removeRing, removeAtIndices and
	 * removeAllRings.
	 */
	@Override
	public void del(int whichRing) {
	}

	@Override
	public void refreshData() {
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	@Override
	public String getListId() {
		return HISTORY_LIST_ID;
	}
}
