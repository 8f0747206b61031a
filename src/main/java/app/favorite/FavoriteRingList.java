/*
 * Keeps the user's favorite ringtones in three in-memory lists: localRingList, saved to an XML
 * file and mirrored row by row in a SQLite table; onlineRingList, the server's copy, cached as a
 * per-user XML file; and mData, the merged list that observers and get() read. initFavorites reads
 * the local file and, when logged in, the cached online list, and merges them. It then calls
 * fetchOnlineRings, which asks the server for changes using signatures taken from the cache and
 * merges again, uploading rings that exist only on the device. Add and remove calls change mData
 * and the local list, and the online list when logged in, then rewrite the matching file and send
 * the change to the server. Shared state is guarded by a lock on the TAG string, and results built
 * in runAsync jobs are applied inside ObserverCenter.post callbacks before observers are told.
 * mergeRings can return one of its inputs unchanged, so mData may be the very same object as
 * localRingList or onlineRingList.
 */
package app.favorite;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.ctcc.ByteEncoder;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.EmptyListener;
import app.listener.ListLoadListener;
import app.listener.PageListener;
import app.listener.RefreshListener;
import app.listener.ResultListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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

public class FavoriteRingList extends RandomAbilityList {
	private static final String TAG = "FavoriteRingList";
	/**
	 * Keeps a row per local favorite in user_ring_table: appendLocal inserts a row and the delete
	 * paths remove rows by rid, while readLocalRings still loads from the XML file.
	 */
	private RingDbHelper dbHelper;
	/**
	 * Favorites stored on the device; replaced as a whole only when readLocalRings returns a list,
	 * and made the target of mData after logout.
	 */
	private ArrayList<RingData> localRingList;

	/**
	 * Taken from the cache file's sig and localsig attributes by loadOnlineCache and sent back
	 * with getUserFavorite; both stay empty strings until a cache file has been read.
	 */
	private String onlineSig = "";
	private String localSig = "";
	/**
	 * Count and rids of the cached online list, built by loadOnlineCache and sent with
	 * getUserFavorite; null until a cache file has been parsed.
	 */
	private String ridSummary;

	/**
	 * Set to false when initFavorites starts and back to true in the posted callback that installs
	 * the merged list; isRetrieving, retrieveData and getSdcardExistRings depend on it.
	 */
	private boolean loaded;
	/**
	 * Set by readLocalRings when the local file exists but storage permission is missing; volatile
	 * so that a write made in a runAsync job is seen by a later read on another thread.
	 */
	private volatile boolean pendingInit;

	/**
	 * Resolved once, when the class is loaded, and shared by readLocalRings and writeLocalFile.
	 */
	private static final String localFilePath = DirManager.getFilePath(DirManager.USERRINGXML_FILE_ID);

	public static final String LIST_ID = "user_favorite";
	/**
	 * When storage permission is granted, re-reads the local file, but only if an earlier read was
	 * skipped for lack of permission.
	 */
	private EmptyListener permissionListener = new EmptyListener() {
		@Override
		public void onGetStoragePermission() {
			Logger.d(TAG, "get storage permission");
			// The check runs under the same lock as appendRing, which may also clear pendingInit
			// by reading the local file itself.
			synchronized (TAG) {
				if (pendingInit) {
					Logger.d(TAG, "onGetStoragePermission, initData");
					initData();
				}
			}
		}
	};

	/**
	 * Server favorites: empty at first, replaced by the cache data in initFavorites and by the
	 * server reply in fetchOnlineRings, and extended by syncToServer and appendOnline.
	 */
	private ArrayList<RingData> onlineRingList;

	private RefreshListener appListener = new RefreshListener() {
		@Override
		public void onRefreshStart() {

		}

		@Override
		public void onRefreshResult(boolean bSuccess, boolean noMoreData) {

		}

		@Override
		public void onRefreshEnd() {

		}
	};

	private ResultListener userListener = new ResultListener() {

		@Override
		public void onCodeReceived(int code) {

		}

		@Override
		public void onResultReceived(int resultCode, boolean bSuccess, String result, String msg) {
			Logger.d(TAG, "user is login, success:" + bSuccess);
			// Only a successful result with a non-empty uid leads to a fetch of the server list,
			// which is then merged into mData.
			if (bSuccess) {
				String uid = ModuleManager.getUserInfoManager().getUid();
				if (!TextUtils.isEmpty(uid)) {
					fetchOnlineRings(uid);
				}
			}
		}

		@Override
		public void onMessageReceived(String message) {

		}

		@Override
		public void onNameChanged(String name, boolean bSetCookie) {

		}

		@Override
		public void onCountChanged(int count) {
			// After this assignment mData and localRingList are one object, which is what the
			// reference checks in appendLocal, removeAt, removeRid and removeRings guard against.
			Logger.d(TAG, "user is logout");
			// 用户注销，把当前收藏列表指向本地收藏列表
			mData = localRingList;
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {

				@Override
				public void call() {
					observer.onListLoaded(FavoriteRingList.this, 0);
				}
			});
		}
	};


	/**
	 * Expects appendRing to have added the ring to mData already; the ring is added to
	 * localRingList only when that is a separate list, then a database row is inserted and the XML
	 * file is rewritten.
	 */
	private void appendLocal(RingData ring) {
		Logger.d(TAG, "append to local data, name:" + ring.name);
		if (mData != localRingList) {
			// 需要避免localringList和mData指向同一个对象时，对序列的操作被执行了两次
			localRingList.add(ring);
		}
		dbHelper.insertRing(ring);
		localWriteTick();
	}

	/**
	 * Each tick method raises its counter from 0 to 1, the ">= 0" test passes, and the counter
	 * goes back to 0, so every tick writes the file.
	 */
	private int onlineWriteCounter;
	private int localWriteCounter;

	/**
	 * Does nothing when logged out; otherwise adds the ring to onlineRingList unless mData is that
	 * same list, which appendRing has already changed.
	 */
	private void appendOnline(final RingData ring) {
		if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
			return;
		}
		if (mData != onlineRingList) {
			// 需要避免onlineRingList和mData指向同一个对象时，对序列的操作被执行了两次
			onlineRingList.add(ring);
		}
		// The file is written before the request because addUserFavorite is sent the md5 signature
		// that writeOnlineFile returns for the updated list.
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				String sig = writeOnlineFile(onlineRingList);
				Logger.d(TAG, "append to online data, name:" + ring.name);
				HttpClient2.addUserFavorite(ring.rid, sig);
			}
		});
	}

	/**
	 * Compares the whole rid with equals, so a joined string such as "11|22" matches nothing here;
	 * every matching entry is removed and each removal rewrites the file, and the database delete
	 * runs whether or not anything matched.
	 */
	private void deleteLocal(String rid) {
		Logger.d(TAG, "delete from local data, rid:" + rid);
		Iterator<RingData> iterator = localRingList.iterator();
		while (iterator.hasNext()) {
			RingData ring = iterator.next();
			if (ring.rid.equals(rid)) {
				Logger.d(TAG, "found in local data, delete success");
				iterator.remove();
				localWriteTick();
			}
		}
		dbHelper.deleteRid(rid);
	}

	/**
	 * Does nothing when logged out. rid may be one rid or several joined by "|"; every online ring
	 * whose rid is in that set is removed.
	 */
	private void deleteOnline(final String rid) {
		if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
			return;
		}
		boolean removed = false;
		Iterator<RingData> iterator = onlineRingList.iterator();
		while (iterator.hasNext()) {
			RingData ring = iterator.next();
			// The pipe is escaped because split takes a regex; "11|22" yields ["11","22"], and a
			// rid without a pipe yields a one-element list.
			if (Arrays.asList(rid.split("\\|")).contains(ring.rid)) {
				Logger.d(TAG, "found in online data, delete success");
				iterator.remove();
				removed = true;
			}
		}
		Logger.d(TAG, "delete from online data, rid:" + rid);
		final boolean deleted = removed;
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				// When nothing matched, no file is written and the request goes out with an empty
				// signature.
				String sig = "";
				if (deleted) {
					sig = writeOnlineFile(onlineRingList);
				}
				HttpClient2.delUserFavorite(rid, sig);
			}
		});
	}

	/**
	 * fadeMap maps an old rid to its new rid and entries are renamed in place; for example
	 * {"100":"200"} turns a local ring with rid 100 into rid 200. The parameter hides the field of
	 * the same name, and the file written by localWriteTick is always the field's list.
	 */
	private void replaceRids(HashMap<String, String> fadeMap, ArrayList<RingData> localRingList) {
		// 更新本地铃声数据中的rid
		if (fadeMap != null && localRingList != null) {
			boolean needUpdate = false;
			if (localRingList.size() > 0 && fadeMap.size() > 0) {
				for (RingData ringData : localRingList) {
					if (fadeMap.containsKey(ringData.rid)) {
						String newRid = fadeMap.get(ringData.rid);
						Logger.d(TAG, "replace rid:" + ringData.rid + " to " + newRid);
						ringData.rid = newRid;
						needUpdate = true;
					}
				}
			}
			if (needUpdate) {
				localWriteTick();
			}
		}
	}

	/**
	 * Parses the cached server list for uid and, as a side effect, refreshes onlineSig, localSig
	 * and ridSummary. Returns null when the file is missing, parsing yields null, or one of the
	 * two caught exceptions is thrown.
	 */
	private ListContent<RingData> loadOnlineCache(String uid) {
		String xmlFileName = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + uid + ".xml";
		File file = new File(xmlFileName);
		ListContent<RingData> ringList = null;
		if (file.exists()) {
			Logger.d(TAG, "user online ring cache exists, cache file:" + xmlFileName);
			try {
				ringList = UserDataParser.parseOnlineList(new FileInputStream(file));
				if (ringList != null) {
					Logger.d(TAG, "user online ring cache size:" + ringList.data.size());
					onlineSig = ringList.sig;
					localSig = ringList.localSig;
					if (ringList.data != null) {
						// Below 30 rings the summary lists every rid, so rids 11 and 22 give
						// "2:11|22"; at 30 or more it holds only the count, such as "30:".
						if (ringList.data.size() < 30) {
							StringBuilder builder = new StringBuilder();
							for (RingData ring : ringList.data
									) {
								builder.append(ring.rid).append("|");

							}
							String x_build;
							if (builder.toString().endsWith("|")) {
								x_build = builder.deleteCharAt(builder.length() - 1).toString();
							} else {
								x_build = builder.toString();
							}
							ridSummary = ringList.data.size() + ":" + x_build;
						} else {
							ridSummary = ringList.data.size() + ":";
						}

						Logger.d(TAG, "online cache rid list:" + ridSummary);
					}
					return ringList;
				} else {
					Logger.e(TAG, "parse user online ring cache failed!!");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Logger.d(TAG, "user online ring cache not exists");
		}
		return null;
	}


	/**
	 * Returns null when the file is missing, when storage permission is missing (and then
	 * pendingInit is set so a later grant or appendRing retries the read), when parsing fails, or
	 * on the two caught exceptions.
	 */
	private ArrayList<RingData> readLocalRings() {
		Logger.d(TAG, "read Local ringlist begin");
		String xmlFileName = localFilePath;
		File file = new File(xmlFileName);
		ListContent<RingData> ringList = null;
		if (file.exists()) {
			Logger.d(TAG, "user favorite ring file exists, file:" + xmlFileName);
			// The permission is checked only after the file is known to exist, so a missing file
			// never sets pendingInit.
			if (!com.yanzhenjie.permission.AndPermission.hasPermissions(RingDDApp.getAppContext(), com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)) {
				Logger.d(TAG, "本地收藏存在，但是没有权限读取， return null");
				// 如果发生了速度修改权限导致文件读取失败的情况，等到用户授权了文件读取权限时，主动初始化数据
				pendingInit = true;
				return null;
			}
			pendingInit = false;
			try {
				ringList = UserDataParser.parseRingList(new FileInputStream(file));
				if (ringList != null) {
					Logger.d(TAG, "user local favorite ring size:" + ringList.data.size());
					// 历史收藏数量
					HashMap<String, String> map = new HashMap<String, String>();
					// Each successful read reports the number of stored favorites as an event,
					// with an empty parameter map.
					CommonUtils.reportEventWithDuration(RingDDApp.getAppContext(), "COLLECT_RING_NUM_NEW", map, ringList.data.size());
					return ringList.data;
				} else {
					Logger.e(TAG, "parse user local favorite ring failed!!");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Logger.d(TAG, "user favorite ring file not exists");
		}
		return null;
	}


	/**
	 * Tells every ListLoadListener that this list changed, always passing 0 as the second
	 * argument.
	 */
	private void notifyListChanged() {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
			@Override
			public void call() {
				observer.onListLoaded(FavoriteRingList.this, 0);
			}
		});
	}

	// 获得存储权限后，重新读取本地收藏并与在线收藏合并
	private void initData() {
		// Merges with bFromCache false, so rings found only in the local file are uploaded through
		// syncToServer. The file read and the merge run in the job, and the fields change only in
		// the posted callback.
		ThreadUtils.runAsync(new Runnable() {

			@Override
			public void run() {
				final ArrayList<RingData> local = readLocalRings();
				final ArrayList<RingData> merged = mergeRings(onlineRingList, local, false);
				ObserverCenter.getInstance().post(new ObserverCenter.Callback() {

					@Override
					public void run() {
						// A null local list keeps the previous localRingList, and a null merge
						// result leaves mData unchanged; loaded is set and page observers are
						// notified in both cases.
						if (local != null) {
							localRingList = local;
						}
						if (merged != null) {
							mData = merged;
						}
						loaded = true;
						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverCenter.ObserverCallback<PageListener>() {
							@Override
							public void call() {
								observer.onPageLoaded(0, null, LIST_ID);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 初始化收藏列表
	 */
	public void initFavorites() {
		Logger.i(TAG, "begin init favorite ring data");
		// Login state and uid are read once, before the job starts, so the whole init uses one
		// snapshot even if the login changes while it runs.
		final boolean loggedIn = ModuleManager.getUserInfoManager().isLoggedIn();
		final String uid = ModuleManager.getUserInfoManager().getUid();
		loaded = false;

		ThreadUtils.runAsync(new Runnable() {

			@Override
			public void run() {
				// Uses CREATE TABLE IF NOT EXISTS, so running init again keeps the existing rows.
				dbHelper.createTable();
				// 先读取本地收藏文件，获取本地收藏列表
				final ArrayList<RingData> local = readLocalRings();
				ArrayList<RingData> online = null;

				if (loggedIn) {
					Logger.d(TAG, "user is in login state, get online ring from cache");
					// 如果本地已经登陆，则读取服务器端收藏文件缓存，并获取服务器端收藏列表
					ListContent<RingData> cache = loadOnlineCache(uid);
					if (cache != null) {
						online = cache.data;
						onlineRingList = online;
						// Rids are renamed before the merge so that a renamed local ring matches
						// its online entry instead of being added twice.
						replaceRids(cache.fadeRidMap, local);
					}
				}
				// 合并本地收藏列表和服务器端收藏列表
				final ArrayList<RingData> merged = mergeRings(online, local, true);
				// The merge above passed bFromCache true, so nothing is uploaded from cached data;
				// fetchOnlineRings below merges again with uploading turned on.
				ObserverCenter.getInstance().post(new ObserverCenter.Callback() {

					@Override
					public void run() {
						if (local != null) {
							localRingList = local;
						}
						if (merged != null) {
							mData = merged;
						}
						loaded = true;
						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverCenter.ObserverCallback<PageListener>() {
							@Override
							public void call() {
								observer.onPageLoaded(0, null, LIST_ID);
							}
						});
					}
				});

				// Runs after the callback is posted, so the cache-based list is shown first and
				// the server reply replaces it later.
				if (loggedIn) {
					fetchOnlineRings(uid);
				}
			}
		});
		Logger.i(TAG, "end init favorite ring data");
	}

	/**
	 * Puts the online rings first, then local rings whose rid is not online. For example online
	 * [A,B] and local [B,C] give [A,B,C], and C is uploaded unless bFromCache is true.
	 */
	private ArrayList<RingData> mergeRings(ArrayList<RingData> online, ArrayList<RingData> local, boolean bFromCache) {
		Logger.d(TAG, "mergeRingdata begin, bFromCache:" + bFromCache);
		// Either empty input makes the other input object itself the result, with no copy made;
		// this is how mData comes to alias localRingList or onlineRingList.
		if (online == null || online.size() == 0) {
			Logger.d(TAG, "online list is null or size is 0, return localRinglist");
			return local;
		}

		if (local == null || local.size() == 0) {
			Logger.d(TAG, "localRinglist is null or size is 0, return online list");
			return online;
		}

		HashMap<String, RingData> map = new HashMap<>();
		ArrayList<RingData> result = new ArrayList<RingData>();
		ArrayList<RingData> incrementalData = new ArrayList<RingData>();

		Logger.d(TAG, "local ring size:" + local.size());
		Logger.d(TAG, "online ring size:" + online.size());

		// Keys are built by adding getRid() to "", so the comparison is on text whatever type
		// getRid returns.
		for (RingData ringData : online
				) {
			map.put("" + ringData.getRid(), ringData);
		}
		result.addAll(online);

		for (RingData ringData : local
				) {
			if (!map.containsKey("" + ringData.getRid())) {
				// 本地数据不在服务端数据列表中，提交给服务器端
				result.add(ringData);
				incrementalData.add(ringData);
			}
		}

		// Rings added to the result only from the local side are uploaded only when the merge is
		// not from the cache.
		if (incrementalData.size() > 0 && !bFromCache) {
			//本地有新增铃声，需要同步至服务器
			syncToServer(incrementalData);
		}
		Logger.d(TAG, "merge ring size:" + result.size());
		return result;
	}

	/**
	 * incrementalData must not be empty: with no rid appended, substring(0, -1) would throw
	 * StringIndexOutOfBoundsException. Both callers check its size first.
	 */
	private void syncToServer(ArrayList<RingData> incrementalData) {
		StringBuilder ridBuilder = new StringBuilder();
		for (RingData ringData : incrementalData
				) {
			ridBuilder.append(ringData.rid + "|");
		}

		//先更新下本地onlineRingList，防止用户注销登录时的问题
		onlineRingList.addAll(incrementalData);

		// Drops the trailing pipe, so rids 11 and 22 become "11|22".
		final String ridList = ridBuilder.substring(0, ridBuilder.length() - 1);
		Logger.d(TAG, "本地有新增铃声，需要同步至服务器");
		Logger.d(TAG, "add user favorite, size:" + incrementalData.size() + ", rid:" + ridList);

		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				// This local variable hides the localSig field; it holds the signature of the
				// whole online list, including the rings just added.
				String localSig = writeOnlineFile(onlineRingList);
				String result = HttpClient2.addUserFavorite(ridList, localSig);
				if (StringUtils.isEmpty(result)) {
					Logger.d(TAG, "sync to server error, return null");
				} else {
					Logger.d(TAG, "sync to server, return:" + result);
				}
			}
		});
	}

	/**
	 * A "no change" reply stops without touching anything, and an empty reply is only logged. Any
	 * other reply is saved as the cache for uid, parsed, and merged with the local list under the
	 * lock.
	 */
	private void fetchOnlineRings(final String uid) {
		ThreadUtils.runAsync(new Runnable() {

			@Override
			public void run() {
				Logger.d(TAG, "get user online ring  begin");
				String ret = HttpClient2.getUserFavorite(onlineSig, localSig, ridSummary);
				ArrayList<RingData> online = null;
				if (!StringUtils.isEmpty(ret)) {
					if ("no change".equals(ret)) {
						Logger.d(TAG, "user favorite return no change");
						return;
					} else {
						Logger.d(TAG, "save online ring to cache");
						// The raw reply is saved before it is parsed so that loadOnlineCache below
						// can read it back from the file.
						FileUtils2.writeFile(DirManager.getDirPath(DirManager.CACHE_DIR_ID) + uid + ".xml", ret.getBytes());
						try {
							ListContent<RingData> ringList = UserDataParser.parseOnlineList(new ByteArrayInputStream(ret.getBytes()));
							if (ringList != null) {
								synchronized (TAG) {
									Logger.d(TAG, "merge user local ring with online data");
									// Called only to refresh onlineSig, localSig and ridSummary
									// from the file just saved; its return value is not used.
									loadOnlineCache(uid);
									if (ringList.data.size() > 0) {
										Logger.d(TAG, "online ring num: " + ringList.data.size());
										online = ringList.data;
										// Renames local rids from the reply's fadeRidMap before
										// merging, as initFavorites does with the cached map.
										replaceRids(ringList.fadeRidMap, localRingList);
										onlineRingList = ringList.data;
										// 合并收藏数据
										final ArrayList<RingData> merged = mergeRings(online, localRingList, false);

										// 通知收藏列表更新
										ObserverCenter.getInstance().post(new ObserverCenter.Callback() {

											@Override
											public void run() {
												// mData is replaced only inside the posted callback,
												// together with the notification.
												mData = merged;
												ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {

													@Override
													public void call() {
														observer.onListLoaded(FavoriteRingList.this, 0);
													}
												});
											}
										});

									} else {
										Logger.d(TAG, "online ring num: 0");
										// When the server holds no favorites, the whole local list
										// is uploaded; checking its size first keeps
										// syncToServer's non-empty rule.
										if (localRingList.size() > 0) {
											Logger.d(TAG, "服务端数据条数为0，同步本地数据至服务器， size:" + localRingList.size());
											syncToServer(localRingList);
										}
									}
								}
							} else {
								Logger.e(TAG, "Get user favorite rings failed!!");
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							Logger.e(TAG, "Get user favorite rings failed!!, crash");
							e.printStackTrace();
						}
					}
				} else {
					Logger.d(TAG, "get user online ring error, return null");
				}
			}
		});
	}

	/**
	 * The list object itself is handed to the job and serialized when the job runs, so changes
	 * made before then are written too.
	 */
	private void writeLocalAsync(final ArrayList<RingData> list) {
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				writeLocalFile(list);
			}
		});
	}

	/**
	 * Serializes the list as <list num="N"><ring .../>...</list> into localFilePath, under the
	 * shared lock. Any exception is printed and logged and never rethrown, so callers cannot tell
	 * that a write failed.
	 */
	private void writeLocalFile(ArrayList<RingData> ringlist) {

		synchronized (TAG) {
			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = docFactory.newDocumentBuilder();
				Document doc = builder.newDocument();
				Element listElement = doc.createElement("list");
				listElement.setAttribute("num", String.valueOf(ringlist.size()));
				doc.appendChild(listElement);
				// save ringlist
				for (int i = 0; i < ringlist.size(); i++) {
					RingData ringData = ringlist.get(i);
					Element ringElement = doc.createElement("ring");

					// name, longName, artist and rid are always written; the other fields go
					// through the helpers, which leave out empty strings and zeros.
					ringElement.setAttribute("name", ringData.name);
					ringElement.setAttribute("longName", ringData.longName);
					ringElement.setAttribute("artist", ringData.artist);

					setStringAttr(ringElement, "uid", ringData.uid);
					setIntAttr(ringElement, "duration", ringData.duration);
					setIntAttr(ringElement, "score", ringData.score);
					setIntAttr(ringElement, "playcnt", ringData.playcnt);
					ringElement.setAttribute("rid", ringData.rid);
					setStringAttr(ringElement, "bdurl", ringData.baiduURL);
					setIntAttr(ringElement, "hbr", ringData.getHighAACBitrate());
					setStringAttr(ringElement, "hurl", ringData.getHighAACURL());
					setIntAttr(ringElement, "lbr", ringData.getLowAACBitrate());
					setStringAttr(ringElement, "lurl", ringData.getLowAACURL());
					setIntAttr(ringElement, "mp3br", ringData.getMp3Bitrate());
					setStringAttr(ringElement, "mp3url", ringData.getMp3URL());
					setIntAttr(ringElement, "isnew", ringData.isNew);
					setStringAttr(ringElement, "cid", ringData.cid);
					setStringAttr(ringElement, "valid", ringData.valid);
					setIntAttr(ringElement, "hasmedia", ringData.hasmedia);
					setStringAttr(ringElement, "singerId", ringData.singerId);
					setStringAttr(ringElement, "ctcidv1", ringData.ctcid);
					setStringAttr(ringElement, "ctvalidv1", ringData.ctvalid);
					setIntAttr(ringElement, "cthasmedia", ringData.cthasmedia);
					setIntAttr(ringElement, "ctvip", ringData.ctVip);
					setStringAttr(ringElement, "wavurl", ringData.ctWavUrl);

					setIntAttr(ringElement, "cuvip", ringData.cuvip);
					setStringAttr(ringElement, "cuftp", ringData.cuftp);
					setStringAttr(ringElement, "cucid", ringData.cucid);
					setStringAttr(ringElement, "cusid", ringData.cusid);
					setStringAttr(ringElement, "cuurl", ringData.cuurl);
					setStringAttr(ringElement, "cuvalid", ringData.cuvalid);
					setIntAttr(ringElement, "hasshow", ringData.hasshow);
					setIntAttr(ringElement, "ishot", ringData.isHot);

					setStringAttr(ringElement, "head_url", ringData.userHead);
					setIntAttr(ringElement, "comment_num", ringData.commentNum);

					setStringAttr(ringElement, "date", ringData.date);
					// Tags are written only to the local file; writeOnlineFile does not store
					// them.
					setStringAttr(ringElement, "tags", ringData.getTagsString());
					setIntAttr(ringElement, "verify", ringData.verify);

					listElement.appendChild(ringElement);
				}
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				// Only the root element is serialized, with UTF-8, indentation and standalone set
				// on the transformer.
				DOMSource source = new DOMSource(doc.getDocumentElement());

				File file = new File(localFilePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				// The file is overwritten from the start, and the stream is closed in finally even
				// when transform throws.
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					StreamResult result = new StreamResult(fileOutputStream);
					transformer.transform(source, result);
				} finally {
					fileOutputStream.close();
				}
				Logger.d(TAG, "write local favorite ring file success");
				return;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger.d(TAG, "write favorite fing file error");
		}

	}

	private void writeOnlineAsync(final ArrayList<RingData> list) {
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				writeOnlineFile(list);
			}
		});
	}

	/**
	 * Writes the online list to the cache file named after the current uid, with sig set to
	 * onlineSig and localsig set to a digest of the rids. Returns that digest, or "" when the list
	 * is empty or the write fails.
	 */
	private String writeOnlineFile(ArrayList<RingData> ringlist) {
		synchronized (TAG) {

			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = docFactory.newDocumentBuilder();
				Document doc = builder.newDocument();
				Element listElement = doc.createElement("list");
				listElement.setAttribute("num", String.valueOf(ringlist.size()));
				// 记录当前的sig，下次请求时需要传回到服务器端
				listElement.setAttribute("sig", onlineSig);

				// Ring elements use the same attributes as writeLocalFile, except for tags.
				doc.appendChild(listElement);

				String md5 = "";
				StringBuilder ridList = new StringBuilder();

				// save ringlist
				for (int i = 0; i < ringlist.size(); i++) {
					RingData ringData = ringlist.get(i);
					Element ringElement = doc.createElement("ring");

					ringElement.setAttribute("name", ringData.name);
					ringElement.setAttribute("longName", ringData.longName);
					ringElement.setAttribute("artist", ringData.artist);

					setStringAttr(ringElement, "uid", ringData.uid);
					setIntAttr(ringElement, "duration", ringData.duration);
					setIntAttr(ringElement, "score", ringData.score);
					setIntAttr(ringElement, "playcnt", ringData.playcnt);
					ringElement.setAttribute("rid", ringData.rid);
					setStringAttr(ringElement, "bdurl", ringData.baiduURL);
					setIntAttr(ringElement, "hbr", ringData.getHighAACBitrate());
					setStringAttr(ringElement, "hurl", ringData.getHighAACURL());
					setIntAttr(ringElement, "lbr", ringData.getLowAACBitrate());
					setStringAttr(ringElement, "lurl", ringData.getLowAACURL());
					setIntAttr(ringElement, "mp3br", ringData.getMp3Bitrate());
					setStringAttr(ringElement, "mp3url", ringData.getMp3URL());
					setIntAttr(ringElement, "isnew", ringData.isNew);
					setStringAttr(ringElement, "cid", ringData.cid);
					setStringAttr(ringElement, "valid", ringData.valid);
					setIntAttr(ringElement, "hasmedia", ringData.hasmedia);
					setStringAttr(ringElement, "singerId", ringData.singerId);
					setStringAttr(ringElement, "ctcidv1", ringData.ctcid);
					setStringAttr(ringElement, "ctvalidv1", ringData.ctvalid);
					setIntAttr(ringElement, "cthasmedia", ringData.cthasmedia);
					setIntAttr(ringElement, "ctvip", ringData.ctVip);
					setStringAttr(ringElement, "wavurl", ringData.ctWavUrl);

					setIntAttr(ringElement, "cuvip", ringData.cuvip);
					setStringAttr(ringElement, "cuftp", ringData.cuftp);
					setStringAttr(ringElement, "cucid", ringData.cucid);
					setStringAttr(ringElement, "cusid", ringData.cusid);
					setStringAttr(ringElement, "cuurl", ringData.cuurl);
					setStringAttr(ringElement, "cuvalid", ringData.cuvalid);
					setIntAttr(ringElement, "hasshow", ringData.hasshow);
					setIntAttr(ringElement, "ishot", ringData.isHot);

					setStringAttr(ringElement, "head_url", ringData.userHead);
					setIntAttr(ringElement, "comment_num", ringData.commentNum);

					setStringAttr(ringElement, "date", ringData.date);
					setIntAttr(ringElement, "verify", ringData.verify);

					ridList.append(ringData.rid).append("|");


					listElement.appendChild(ringElement);
				}


				// Rids 11 and 22 give "11|22|", which is trimmed to "11|22" before hashing.
				if (ridList.toString().endsWith("|")) {
					// 去掉最后得分隔符
					String x_ridList = ridList.deleteCharAt(ridList.length() - 1).toString();
					// A second trailing pipe is left only when the last rid is empty, as in
					// "11||", which ends as "11".
					if (x_ridList.endsWith("|")) {
						x_ridList = x_ridList.substring(0, x_ridList.length() - 1);
					}
					Logger.d(TAG, "online ridlist:" + x_ridList);
					// The digest string from ByteEncoder.md5 is stored in the file and also
					// returned, so callers can send it to the server.
					md5 = ByteEncoder.md5(x_ridList.getBytes());
					Logger.d(TAG, "md5:" + md5);
					listElement.setAttribute("localsig", md5);
				}


				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				DOMSource source = new DOMSource(doc.getDocumentElement());

				// The file name comes from the uid at write time, not from the uid given to
				// fetchOnlineRings.
				String fileName = ModuleManager.getUserInfoManager().getUid();

				String cacheFilePath = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + fileName + ".xml";
				File file = new File(cacheFilePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					StreamResult result = new StreamResult(fileOutputStream);
					transformer.transform(source, result);
				} finally {
					fileOutputStream.close();
				}
				Logger.d(TAG, "write online favorite ring file success");
				return md5;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Logger.d(TAG, "write online favorite fing file error");
			// An error returns "", the same value as an empty list, so callers send an empty
			// signature in both cases.
			return "";
		}
	}

	/**
	 * Subscribes the three listeners; unregisterObservers removes the same three.
	 */
	public void registerObservers() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, userListener);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_APP, appListener);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PERMISSION, permissionListener);
	}

	/**
	 * A value that StringUtils.isEmpty reports as empty writes no attribute at all.
	 */
	private void setStringAttr(Element element, String key, String value) {
		if (!StringUtils.isEmpty(value)) {
			element.setAttribute(key, value);
		}
	}

	/**
	 * A value of 0 writes no attribute, so any reader of the file sees zero and a missing
	 * attribute the same way.
	 */
	private void setIntAttr(Element element, String key, int value) {
		if (value != 0) {
			element.setAttribute(key, "" + value);
		}
	}

	/**
	 * The counter logic makes every call write the online file asynchronously.
	 */
	private void onlineWriteTick() {
		onlineWriteCounter++;
		if (onlineWriteCounter >= 0) {
			Logger.d(TAG, "online write conunter:" + onlineWriteCounter + "，需要写一次文件了。。。，异步写");
			writeOnlineAsync(onlineRingList);
			onlineWriteCounter = 0;
		}
	}

	/**
	 * Every call schedules an asynchronous rewrite of the whole localRingList.
	 */
	private void localWriteTick() {
		localWriteCounter++;
		if (localWriteCounter >= 0) {
			Logger.d(TAG, "local write conunter:" + localWriteCounter + "，需要写一次文件了。。。，异步写");
			writeLocalAsync(localRingList);
			localWriteCounter = 0;
		}
	}

	/**
	 * The copy has only an empty mData and loaded set to true, so it reports that it is not
	 * retrieving; dbHelper and the other lists are not created.
	 */
	@Override
	@NonNull
	protected RandomAbilityList copyDDList() {
		return new FavoriteRingList(true);
	}

	public boolean clearAll() {
		synchronized (TAG) {
			// This method returns false on both paths. Both paths clear mData, localRingList,
			// the local file and the database.
			if (ModuleManager.getUserInfoManager().isLoggedIn()) {
				StringBuilder builder = new StringBuilder();

				// The rids come from mData, the merged list, so favorites held only online are
				// deleted on the server as well; each database row is deleted during the same
				// loop.
				for (RingData ring : mData
						) {
					builder.append(ring.rid).append("|");
					dbHelper.deleteRid(ring.rid);
				}
				if (builder.toString().endsWith("|")) {
					builder.deleteCharAt(builder.length() - 1);
				}

				// deleteOnline gets the joined rids, such as "11|22", and removes each of them
				// from onlineRingList before mData is cleared.
				deleteOnline(builder.toString());
				mData.clear();
				localRingList.clear();
				localWriteTick();
				notifyListChanged();
			} else {
				// When logged out, only database rows for localRingList are deleted, and no
				// request is sent to the server.
				for (RingData ring : localRingList) {
					dbHelper.deleteRid(ring.rid);
				}
				mData.clear();
				localRingList.clear();
				localWriteTick();
				notifyListChanged();
				return false;
			}
		}
		return false;
	}

	/**
	 * Turns the index into text and looks it up as a rid, so 5 checks for a rid equal to "5".
	 */
	public boolean containsPosition(int index) {
		return containsRid("" + index);
	}

	public boolean containsRing(RingData ring) {
		return containsRid(ring.rid);
	}

	/**
	 * Case-insensitive match against every rid in mData; a null rid throws NullPointerException.
	 */
	public boolean containsRid(String rid) {
		synchronized (TAG) {
			for (int i = 0; i < mData.size(); i++) {
				if (rid.equalsIgnoreCase(mData.get(i).rid)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * pos indexes mData in storage order, not the reversed order used by get. Out-of-range
	 * positions return false and change nothing.
	 */
	public boolean removeAt(int pos) {
		synchronized (TAG) {
			if (pos >= mData.size() || pos < 0) {
				return false;
			} else {
				String removedRid = mData.get(pos).rid;
				// When mData and localRingList are one list, the iterator removal in deleteLocal
				// takes the ring out of mData.
				if (mData != localRingList) {
					// 需要避免localringList和mData指向同一个对象时，对序列的操作被执行了两次
					mData.remove(pos);
				}
				deleteLocal(removedRid);
				deleteOnline(removedRid);

				notifyListChanged();
			}
		}
		return true;
	}

	/**
	 * The lock is re-entered by removeRid, which Java allows for the same thread.
	 */
	public boolean removeRing(RingData ring) {
		synchronized (TAG) {
			return removeRid("" + ring.getRid());
		}
	}

	/**
	 * Matches with case-sensitive equals, unlike containsRid, and removes only the first match
	 * from mData. Always returns true, even when the rid was not found.
	 */
	public boolean removeRid(String rid) {
		synchronized (TAG) {
			if (mData != localRingList) {
				// 需要避免localringList和mData指向同一个对象时，对序列的操作被执行了两次
				for (int i = 0; i < mData.size(); i++) {
					if (rid.equals("" + mData.get(i).getRid())) {
						mData.remove(i);
						break;
					}
				}
			}
			deleteLocal(rid);
			deleteOnline(rid);
			notifyListChanged();
		}
		return true;
	}

	/**
	 * Every position is checked before anything is removed, so one bad index returns false and
	 * nothing changes. Positions are in storage order, like removeAt.
	 */
	public boolean removeIndices(Collection<Integer> posList) {
		synchronized (TAG) {
			List<RingData> ringsToRemove = new ArrayList<RingData>();
			for (Integer pos : posList) {
				if (pos < 0 || pos >= mData.size()) {
					return false;
				} else {
					ringsToRemove.add(mData.get(pos));
				}
			}

			return removeRings(ringsToRemove);
		}
	}

	/**
	 * Returns false for a null or empty list and true otherwise; the online removal is started
	 * before the local lists change.
	 */
	public boolean removeRings(List<RingData> ringsToRemove) {
		synchronized (TAG) {
			if (ringsToRemove == null || ringsToRemove.size() == 0) {
				return false;
			}

			StringBuilder builder = new StringBuilder();
			for (RingData ring : ringsToRemove) {
				builder.append(ring.rid).append("|");
			}

			if (builder.toString().endsWith("|")) {
				// 去掉最后得分隔符
				builder.deleteCharAt(builder.length() - 1);
			}
			// Receives the joined rids, such as "11|22", so deleteOnline removes all of them and
			// sends them in a single request.
			deleteOnline(builder.toString());
			if (mData == localRingList) {
				// 需要避免localringList和mData指向同一个对象时，对序列的操作被执行了两次
				mData.removeAll(ringsToRemove);
			} else {
				mData.removeAll(ringsToRemove);
				localRingList.removeAll(ringsToRemove);
			}
			localWriteTick();
			notifyListChanged();
		}
		return true;
	}

	@Override
	public void del(int pos) {
	}

	public void unregisterObservers() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, userListener);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_APP, appListener);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PERMISSION, permissionListener);
	}

	/**
	 * Same case-insensitive match as containsRid; returns the first matching ring or null.
	 */
	public RingData findRing(String rid) {
		synchronized (TAG) {
			for (int i = 0; i < mData.size(); i++) {
				if (rid.equalsIgnoreCase(mData.get(i).rid)) {
					return mData.get(i);
				}
			}
		}
		return null;
	}


	/**
	 * Reads from the end, so with three rings position 0 returns index 2; rings added last by
	 * appendRing come first.
	 */
	@Override
	public RingData get(int pos) {
		if (pos >= 0 && pos < mData.size()) {
			return mData.get(size() - 1 - pos);
		} else {
			return null;
		}
	}

	/**
	 * Returns the favorites for which a matching .aac or .mp3 file exists in the cache directory,
	 * setting localPath on those RingData objects. Returns an empty list until loading finishes,
	 * when mData is empty, or when no such file exists.
	 */
	public ArrayList<RingData> getSdcardExistRings() {
		ArrayList<RingData> ringList = new ArrayList<>();
		if (loaded && mData != null && mData.size() > 0) {
			String path = DirManager.getDirPath(DirManager.CACHE_DIR_ID);
			if (FileUtils2.isFileExists(path)) {
				File dir = new File(path);
				File[] files = dir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if (filename != null) {
							// Keeps any file whose name contains "aac" or "mp3"; lookups below use
							// buildRingFileName plus ".aac" or ".mp3" as the key.
							if (filename.contains("aac") || filename.contains("mp3")) {
								return true;
							}
						}
						return false;
					}
				});
				if (files != null && files.length > 0) {
					HashMap<String, String> map = new HashMap<>();
					for (int i = 0; i < files.length; i++) {
						String key = FileUtils2.getFileName(files[i].getAbsolutePath());
						String value = files[i].getAbsolutePath();
						map.put(key, value);
					}
					RingData ring = null;
					String fileName = null;
					Logger.d(TAG, "mData size:" + mData.size());
					for (int i = 0; i < mData.size(); i++) {
						// Goes through get(i), so the result is in the same newest-first order as
						// the list view.
						ring = get(i);
						fileName = CommonUtils.buildRingFileName(ring);
						if (map.containsKey(fileName + ".aac")) {
							ring.localPath = map.get(fileName + ".aac");
							ringList.add(ring);
						}
						if (map.containsKey(fileName + ".mp3")) {
							ring.localPath = map.get(fileName + ".mp3");
							ringList.add(ring);
						}
					}
					Logger.d(TAG, "getSdcardExistFavoriteRing, listsize:" + ringList.size());
				}
			}
		}
		return ringList;
	}

	/**
	 * 同步列表大小
	 */
	public int syncedSize() {
		// Same value as size(), but read under the shared lock.
		synchronized (TAG) {
			return mData.size();
		}

	}

	@Override
	public boolean hasMoreData() {
		// The whole list is held in memory, so there is never another page to load.
		return false;
	}

	@Override
	public boolean isRetrieving() {
		// True from the start of initFavorites until the posted callback installs the merged list.
		return !loaded;
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void retrieveData() {
		// Before loading finishes this does nothing; the list is announced later by initFavorites'
		// callback.
		if (loaded) {
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverCenter.ObserverCallback<ListLoadListener>() {
				@Override
				public void call() {
					observer.onListLoaded(FavoriteRingList.this, 0);
				}
			});
		}
	}

	@Override
	public void reloadData() {

	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_favorite;
	}

	@Override
	public String getListId() {
		return LIST_ID;
	}

	@Override
	public String getBaseURL() {
		return null;
	}

	@Override
	public int size() {
		return mData.size();
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Returns true without changing anything when a ring with the same rid is already in mData;
	 * otherwise returns the result of mData.add.
	 */
	public boolean appendRing(RingData ring) {
		synchronized (TAG) {
			Logger.d(TAG, "append ring");
			// Retries a local read that was skipped for lack of permission, and merges it with
			// bFromCache false, so rings found only locally are uploaded.
			if (pendingInit) {
				// 如果之前因为权限问题没有读取，则此时读取本地数据，并合并在线数据
				Logger.d(TAG, "初始化时由于权限问题无法读取本地收藏，此时读取一次");
				ArrayList<RingData> local = readLocalRings();
				if (local != null && local.size() > 0) {
					localRingList = local;
					ArrayList<RingData> merged = mergeRings(onlineRingList, local, false);
					if (merged != null) {
						mData = merged;
					}
				}
			}
			for (RingData r : mData
					) {
				if (r.rid.equals(ring.rid)) {
					return true;
				}
			}
			// The ring goes into mData first; appendLocal and appendOnline then add it to their
			// own lists only when those are separate objects.
			boolean added = mData.add(ring);
			appendLocal(ring);
			appendOnline(ring);
			notifyListChanged();
			return added;
		}
	}

	/**
	 * Starts with three empty lists; data arrives only after initFavorites.
	 */
	public FavoriteRingList() {
		localRingList = new ArrayList<RingData>();
		mData = new ArrayList<>();
		onlineRingList = new ArrayList<>();
		// The database name is fixed, and the version passed in is RingDbHelper.DATABASE_VERSION.
		dbHelper = new RingDbHelper(RingDDApp.getAppContext(),
				"melnodex.ringtone.database", null,
				RingDbHelper.DATABASE_VERSION);
	}

	/**
	 * Used only by copyDDList; bEmpty is stored in loaded.
	 */
	private FavoriteRingList(boolean bEmpty) {
		loaded = bEmpty;
		this.mData = new ArrayList<RingData>();
	}


	/**
	 * Each method opens the database and closes it before returning. The table is created by
	 * createTable, not by onCreate.
	 */
	private class RingDbHelper extends SQLiteOpenHelper {
		private final String logTag = "UserRingDB";
		private static final String TABLE_NAME = "user_ring_table";
		/**
		 * Since onCreate and onUpgrade are empty, a change of this version does not change the
		 * schema.
		 */
		private static final int DATABASE_VERSION = 3;

		public RingDbHelper(Context context, String name,
		                    SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public void dropTable() {
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				db.execSQL("DROP TABLE " + TABLE_NAME + ";");
			} catch (SQLException ex) {
				ex.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		/**
		 * Called at the start of each initFavorites job; the table has an autoincrement id
		 * followed by eleven data columns.
		 */
		public void createTable() {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"rid VARCHAR, " +
						"name VARCHAR, " +
						"artist VARCHAR, " +
						"duration INTEGER, " +
						"score INTEGER, " +
						"play_count INTEGER, " +
						"cailing_id VARCHAR, " +
						"cailing_valid_date VARCHAR, " +
						"has_media INTEGER, " +
						"singer_id VARCHAR, " +
						"price INTEGER);");
				Logger.d(logTag, "Create cailing_id_table");
			} catch (SQLException ex) {
				ex.printStackTrace();
				Logger.e(logTag, "Create cailing_id_table failed!");
			}
			db.close();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Counts entries in sqlite_master with this table name; any exception is ignored and
		 * leaves the result false.
		 */
		public boolean tableExists() {
			SQLiteDatabase db = null;
			boolean isExists = false;
			try {
				db = this.getReadableDatabase();
				String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" +
						TABLE_NAME + "' ";
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						isExists = true;
					}
				}

			} catch (Exception e) {
			}

			if (db != null) {
				db.close();
			}

			return isExists;
		}

		/**
		 * The rid is bound as a parameter rather than spliced into the SQL; errors are printed and
		 * the database is still closed.
		 */
		public void deleteRid(String rid) {
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				db.execSQL("delete from " + TABLE_NAME + " where rid=?", new Object[]{rid});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

		}

		/**
		 * Columns are read by position in CREATE TABLE order: 0 id, 1 rid, 2 name, 3 artist, 4
		 * duration, 5 score, 6 play_count, 7 cailing_id, 8 cailing_valid_date, 9 has_media, 10
		 * singer_id, 11 price. Rows are appended to ringList in id order.
		 */
		public void loadRings(ArrayList<RingData> ringList) {
			if (ringList == null) {
				return;
			}

			SQLiteDatabase db = this.getReadableDatabase();
			if (db == null) {
				return;
			}

			String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY id ASC";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					RingData ring = new RingData();
					ring.name = cursor.getString(2);
					ring.artist = cursor.getString(3);
					ring.baiduURL = "";
					ring.cid = cursor.getString(7);
					ring.duration = cursor.getInt(4);
					ring.hasmedia = cursor.getInt(9);
					ring.playcnt = cursor.getInt(6);
					ring.price = cursor.getInt(11);
					ring.rid = cursor.getString(1);
					ring.score = cursor.getInt(5);
					ring.singerId = cursor.getString(10);
					ring.valid = cursor.getString(8);

					ringList.add(ring);
				}
				cursor.close();
			}
			db.close();
		}

		/**
		 * String values are quoted with DatabaseUtils.sqlEscapeString, and any exception is
		 * ignored silently.
		 */
		public void insertRing(RingData ring) {
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				String sql = "insert into " + TABLE_NAME + " ("
						+ "rid" + ", "
						+ "name" + ", "
						+ "artist" + ", "
						+ "duration" + ", "
						+ "score" + ", "
						+ "play_count" + ", "
						+ "cailing_id" + ", "
						+ "cailing_valid_date" + ", "
						+ "has_media" + ", "
						+ "singer_id" + ", "
						+ "price" + ")" +
						"VALUES (" +
						DatabaseUtils.sqlEscapeString(ring.rid) + "," +
						DatabaseUtils.sqlEscapeString(ring.name) + "," +
						DatabaseUtils.sqlEscapeString(ring.artist) + "," +
						Integer.toString(ring.duration) + "," +
						Integer.toString(ring.score) + "," +
						Integer.toString(ring.playcnt) + "," +
						DatabaseUtils.sqlEscapeString(ring.cid) + "," +
						DatabaseUtils.sqlEscapeString(ring.valid) + "," +
						Integer.toString(ring.hasmedia) + "," +
						DatabaseUtils.sqlEscapeString(ring.singerId) + "," +
						Integer.toString(ring.price) + ");";

				db.execSQL(sql);
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		/**
		 * A null list returns false and an empty list returns true without opening the database;
		 * otherwise every row is inserted inside one transaction.
		 */
		public boolean insertRings(ArrayList<RingData> ringList) {
			if (ringList == null) {
				return false;
			}

			if (ringList.size() == 0) {
				return true;
			}

			boolean bSuccess = true;
			SQLiteDatabase db = this.getWritableDatabase();

			db.beginTransaction();
			try {
				for (RingData ring : ringList) {
					String sql = "insert into " + TABLE_NAME + " ("
							+ "rid" + ", "
							+ "name" + ", "
							+ "artist" + ", "
							+ "duration" + ", "
							+ "score" + ", "
							+ "play_count" + ", "
							+ "cailing_id" + ", "
							+ "cailing_valid_date" + ", "
							+ "has_media" + ", "
							+ "singer_id" + ", "
							+ "price" + ")" +
							"VALUES (" +
							DatabaseUtils.sqlEscapeString(ring.rid) + "," +
							DatabaseUtils.sqlEscapeString(ring.name) + "," +
							DatabaseUtils.sqlEscapeString(ring.artist) + "," +
							Integer.toString(ring.duration) + "," +
							Integer.toString(ring.score) + "," +
							Integer.toString(ring.playcnt) + "," +
							DatabaseUtils.sqlEscapeString(ring.cid) + "," +
							DatabaseUtils.sqlEscapeString(ring.valid) + "," +
							Integer.toString(ring.hasmedia) + "," +
							DatabaseUtils.sqlEscapeString(ring.singerId) + "," +
							Integer.toString(ring.price) + ");";

					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				bSuccess = false;
			} finally {
				// If any insert threw, setTransactionSuccessful was never reached, so
				// endTransaction rolls back every row and the method returns false.
				db.endTransaction();
				db.close();
			}
			return bSuccess;
		}
	}
}
