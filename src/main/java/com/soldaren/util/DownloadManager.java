/*
 * Keeps a SQLite table of cached ring files, one row per ring id (rid) holding sizes, bitrate,
 * format, URL and local path, and runs a background DownloadThread per rid to fetch the audio over
 * HTTP into that path. getSong is the central entry: it reads the row, flags other cancellable
 * downloads as cancelled, repairs or replaces the row when the format or file disagrees, and
 * starts a thread unless the file is complete. downloadSong also copies finished files into the
 * download directory and adds them to the download list, parking rings in pendingRings until
 * updateSongInfo sees CODE_FINISH. Most table access is serialized on the TAG string; the thread
 * map is locked on itself. Construction creates the table and, if a legacy table is found, starts
 * a thread that renames cached files and drops it.
 */
package com.soldaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldaren.base.bean.RingAntiStealData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.unicom.ChinaUnicomUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.yanzhenjie.permission.runtime.Permission;

import app.core.base.log.LogConfig;
import app.core.base.log.Logger;
import app.listener.CacheListener;
import app.listener.RefreshListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class DownloadManager extends SQLiteOpenHelper {

	/**
	 * Status codes are zero or positive and error codes negative; notifyListeners relies on this,
	 * treating any msg below zero as a failure.
	 */
	static private int CODE_CANCEL = 0;
	static private int CODE_START = CODE_CANCEL + 1;
	static private int CODE_PROGRESS = CODE_CANCEL + 2;
	static private int CODE_FINISH = CODE_CANCEL + 3;

	/**
	 * Each error code is CODE_CANCEL minus a step, so ERR_NO_NETWORK is -1 and ERR_NO_SPACE is
	 * -16; these values travel to listeners through onCacheProgress.
	 */
	static private int ERR_NO_NETWORK    = CODE_CANCEL - 1;
	static private int ERR_URL_FAILED    = CODE_CANCEL - 2;
	static private int ERR_UNUSED_R = CODE_CANCEL - 3;
	static private int ERR_BAD_LINK      = CODE_CANCEL - 4;
	static private int ERR_PARSE         = CODE_CANCEL - 5;
	static private int ERR_UNKNOWN_HOST  = CODE_CANCEL - 6;
	static private int ERR_INDEX         = CODE_CANCEL - 7;
	static private int ERR_MALFORMED     = CODE_CANCEL - 8;
	static private int ERR_IO            = CODE_CANCEL - 9;
	static private int ERR_STATUS        = CODE_CANCEL - 10;
	static private int ERR_NPE			 = CODE_CANCEL - 11;
	static private int ERR_UNUSED_A = CODE_CANCEL - 12;
	static private int ERR_UNUSED_B = CODE_CANCEL - 13;
	static private int ERR_FILE_CREATE  = CODE_CANCEL - 14;
	static private int ERR_UNUSED_D = CODE_CANCEL - 15;
	static private int ERR_NO_SPACE = CODE_CANCEL - 16;
	static private int ERR_UNUSED_F = CODE_CANCEL - 17;
	static private int ERR_UNUSED_G = CODE_CANCEL - 18;
	
	private final static String TAG = "DownloadManager";

	// Singleton object
	private static  DownloadManager instance = null;

	/**
	 * OLD_TABLE and OLD_TABLE_2 are read only as migration sources, by onUpgrade and by
	 * OldTableMigrateThread; RESOURCE_TABLE is the live table.
	 */
	private static final String OLD_TABLE = "ringtoneduoduo_downloadtable";
	private static final String OLD_TABLE_2 = "ringtoneduoduo_downloadtable_2";
	private static final String RESOURCE_TABLE = "ringtoneduoduo_resourcetable_3";

	/**
	 * Static and shared: getSong stores the most recently requested rid here so that
	 * cleanupStaleRecords never deletes it.
	 */
	private static int lastRid = 0;

	public final static String DB_NAME = "melnodex.ringtone.database";
	/**
	 * onUpgrade copies rows from the table of version 1 or version 2 into RESOURCE_TABLE when the
	 * stored database is older than this.
	 */
	public final static int DB_VERSION = 3;

	/**
	 * Used by cleanupStaleRecords to spare the ring now playing and by getAntiStealingLink to fill
	 * the from parameter; release sets it back to null.
	 */
	private PlayerService playerService = null;
	private OldTableMigrateThread migrateThread = null;
	/**
	 * Each notifyListeners call copies this list under its own lock and then calls the copy, so
	 * listeners may be added or cleared while a download reports.
	 */
	private ArrayList<CacheListener> cacheListeners = new ArrayList<CacheListener>();
	// 等待下载完成后拷贝到铃声目录的铃声
	private HashMap<String, RingData> pendingRings = new HashMap<String, RingData>();
	/**
	 * Only an initial capacity hint for the map below; it does not limit how many downloads can
	 * run.
	 */
	private int downloadThreadCapacity = 10;
	/**
	 * Maps each rid to its newest DownloadThread. A new thread for the same rid replaces the entry
	 * and waits for the old one to die, and removeThread drops an entry only if it still points to
	 * the calling thread.
	 */
	private HashMap<Integer, DownloadThread> downloadThreads = new HashMap<Integer, DownloadThread>(downloadThreadCapacity);
	private Context appContext;

	/**
	 * Builds a cache path, inserts one row with every text value escaped, and returns a
	 * RingCacheData that mirrors the row, or null when the database cannot be opened or the insert
	 * fails. Rows for a rid are not kept unique here; queryRingCache treats more than one row for
	 * a rid as an error and deletes them all.
	 */
	public RingCacheData addDownloadInfo(int rid, String name,String artist,String album,int usedSize,int fileSize,int bitrate, String format, String url) {
		// TAG is one static string, so this lock is shared by every method that takes it,
		// including the migration thread.
		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				CommonUtils.reportError("addDownloadInfo returns null because mDB is null!");
				return null;
			}
			// The path is chosen inside the same lock as the insert, so no other locked insert can
			// take the same path between the availability check and this row.
			String path = createRingPath(db, name, artist, rid, format);
			String sql = "insert into "+RESOURCE_TABLE+
					" (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)"+
					"VALUES ("+rid+","+DatabaseUtils.sqlEscapeString(name)+","+DatabaseUtils.sqlEscapeString(artist)+","+DatabaseUtils.sqlEscapeString(album)+","+
					Integer.toString(usedSize)+","+Integer.toString(fileSize)+","
					+ bitrate + "," + DatabaseUtils.sqlEscapeString(String.valueOf(format)) + "," + DatabaseUtils.sqlEscapeString(url) + "," +
					DatabaseUtils.sqlEscapeString(path) + ");";
			Logger.info(TAG, "SQLITE: "+sql);
			try {
				db.execSQL(sql);
				Logger.info(TAG, "Success: Add new ring to the table.");
			} catch (SQLException e) {
				e.printStackTrace();
				String errInfo = "addDownloadInfo returns null because fail to insert into resource table!\n"
						+ LogConfig.stackTraceOf(e);
				CommonUtils.reportError(errInfo);
				Logger.warn(TAG, "Database: insert into table FAILED!");
				return null;
			}
			RingCacheData cacheData = new RingCacheData(name, artist, rid, usedSize, fileSize, bitrate,
					format, url);
			cacheData.setPath(path);
			return cacheData;
		}
	}

	public void downloadList(List<RingData> rings) {
		Logger.info(TAG, "download song list, size:" + rings.size());
	}

	/**
	 * Passes a null context, so the stored application context is used.
	 */
	public boolean downloadSong(RingData ringData) {
		return downloadSong(null, ringData);
	}

	/**
	 * Falls back to the application context and returns false when there is none. Without storage
	 * permission it requests it and returns false at once; copyOrDownload runs later, only if the
	 * user grants it, and a denial does nothing further.
	 */
	public boolean downloadSong(@Nullable Context context, final RingData data) {
		Logger.debug(TAG, "download song, name:" + data.name);
		if (context == null) {
			context = appContext;
		}

		if (context == null) {
			return false;
		}

		if (!com.yanzhenjie.permission.AndPermission.hasPermissions(context, Permission.Group.STORAGE)) {
			PermissionHelper.request(context, new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					copyOrDownload(data);
				}

				@Override
				public String getRationale() {
					return "下载铃声需要使用存储权限，请您授予该权限";
				}

				@Override
				public void onDenied() {

				}

				@Override
				public String getDeniedTip() {
					return "下载失败，下载铃声需要 [存储] 权限";
				}
			});
			return false;
		} else {
			return copyOrDownload(data);
		}

	}

	/**
	 * Handles three cases. If the ring's own localPath exists, it is copied into the download
	 * directory. If no row exists, the ring is marked pending and a download starts. If a row
	 * exists, a complete file is copied, a complete row with a missing file is downloaded again,
	 * and an incomplete row either joins a running thread or starts one. Copies return the copy
	 * result; every queued case returns true.
	 */
	private boolean copyOrDownload(RingData ringData) {
		if (FileUtils2.exists(ringData.localPath)) {
			Logger.info(TAG, "文件存在, 拷贝到指定目录");
			String src = ringData.localPath;
			String dest = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + FileUtils2.getFileName(src);
			Logger.info(TAG, "src:" + src);
			Logger.info(TAG, "dest:" + dest);

			// When the copy already exists, the list entry is still added and the media scan still
			// runs, so the list and the media store stay in step with the file.
			if (FileUtils2.exists(dest)) {
				Logger.info(TAG, "dest 已存在，无需拷贝");
				ModuleManager.getUserListManager().addRingToList(ringData, "download_ring_list");
				CommonUtils.scanMediaFile(dest);
				return true;
			}

			File destFile = new File(dest);
			File srcFile = new File(src);
			// The ring is added to the download list before the copy, so it is listed even when
			// copyFile returns false.
			ModuleManager.getUserListManager().addRingToList(ringData, "download_ring_list");
			boolean bRes = FileUtils2.copyFile(srcFile, destFile);
			Logger.info(TAG, "拷贝文件, bRes:" + bRes);

			if (bRes) {
				CommonUtils.scanMediaFile(dest);
			}
			return bRes;
		}

		RingCacheData cacheData = queryRingCache(ringData.getRid());
		if (cacheData == null) {
			Logger.warn(TAG, "searchSongById return null");
			Logger.info(TAG, "数据库中无记录，重新下载");
			synchronized (TAG) {
				// The pending entry is made before getSong starts a thread, so a download that
				// ends quickly still finds the ring when updateSongInfo handles CODE_FINISH.
				pendingRings.put(ringData.rid, ringData);
			}
			RingCacheData song = getSong(ringData, "mp3");
			// A song found whole in the cache has no download to finish it, so it is handed on as one.
			if ((song != null) && (song.downSize >= song.totalSize) && (song.totalSize >= 0)
					&& FileUtils2.exists(song.getSongPath())) {
				// updateSongInfo does the copy into the download directory, adds the list entry
				// and removes the pending entry, the same as for a thread that finishes.
				updateSongInfo(song, CODE_FINISH);
			}
		} else {
			int downSize = cacheData.downSize;
			int totalSize = cacheData.totalSize;
			// A totalSize of -1 means the length is unknown, so it never counts as finished: with
			// downSize 0 and totalSize -1 the first test passes but the second fails.
			if ((downSize >= totalSize) && (totalSize >= 0)) {
				//下载完成，拷贝文件到指定目录
				String path = cacheData.getSongPath();
				if (FileUtils2.exists(path)) {
					Logger.info(TAG, "download has finished, 拷贝到指定目录");
					String src = path;
					String dest = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + FileUtils2.getFileName(src);
					Logger.info(TAG, "src:" + src);
					Logger.info(TAG, "dest:" + dest);

					if (FileUtils2.exists(dest)) {
						Logger.info(TAG, "dest 已存在，无需拷贝");
						ModuleManager.getUserListManager().addRingToList(ringData, "download_ring_list");
						CommonUtils.scanMediaFile(dest);
						return true;
					}

					File destFile = new File(dest);
					File srcFile = new File(src);
					ModuleManager.getUserListManager().addRingToList(ringData, "download_ring_list");
					boolean bRes = FileUtils2.copyFile(srcFile, destFile);
					if (bRes) {
						CommonUtils.scanMediaFile(dest);
					}

					Logger.info(TAG, "拷贝文件, bRes:" + bRes);
					
					return bRes;
				} else {
					//数据库中的文件其实不存在
					Logger.info(TAG, "数据库查询显示下载完成，但是文件不存在，重新下载");
					getSong(ringData, "mp3");
					synchronized (TAG) {
						pendingRings.put(ringData.rid, ringData);
					}
				}
			}else {
				Logger.info(TAG, "download not finish");
				//正在下载中
				//将ring放到下载信息里面
				int rid = ringData.getRid();
				boolean running = false;
				// The TAG lock is taken inside the downloadThreads lock here; keeping this order
				// everywhere avoids threads blocking each other.
				synchronized(downloadThreads) {
					Iterator<Map.Entry<Integer, DownloadThread>> iter = downloadThreads.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, DownloadThread> entry = iter.next();
						if (entry.getKey() == rid) {
							running = true;
							// getSong flags only threads whose isCancellable is true, so this
							// keeps a later request for another ring from stopping the download
							// the user asked to save.
							entry.getValue().setCancellable(false); //不允许取消下载
							Logger.info(TAG, "将铃声添加到等待下载列表");
							synchronized (TAG) {
								pendingRings.put(ringData.rid, ringData);
							}
						}
					}
				}
				if (!running) {
					synchronized (TAG) {
						pendingRings.put(ringData.rid, ringData);
					}
					getSong(ringData, "mp3");
				}
			}
		}

		return true;
	}

	/**
	 * Returns true when there is nothing to check or no row already uses the path. It returns
	 * false when a row has the path or the query throws, and callers then add a "_rid" suffix to
	 * the name.
	 */
	private boolean isPathAvailable(SQLiteDatabase db, String path) {
		if (db == null || path == null || path.length() == 0) {
			return true;
		}

		synchronized (TAG) {
			Cursor c = null;
			try {
				Logger.info(TAG, "查询数据库中是否存在同名缓存路径");
				String sql = "select * from " + RESOURCE_TABLE + " where path="+ DatabaseUtils.sqlEscapeString(path) +
						" order by rid;";
				Logger.info(TAG, sql);
				c = db.rawQuery(sql, null);

				if ((c == null) || (c.getCount() == 0)) {
					Logger.info(TAG, "pathAvailable: path not found in database, path is available");
					return true;
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.warn(TAG, "pathAvailable: SQLiteException, happens");
			} finally {
				if (c != null) {
					c.close();
				}
			}
			Logger.warn(TAG, "pathAvailable: not available, exception happens or path has been used");
			return false; // 如果出现异常，归为有问题的路径，要重新生成新名字
		}
	}

	/**
	 * 生成缓存路径，尽量不改变原有文件名
	 * @param db 数据库
	 * @param name 铃声名称
	 * @param artist 铃声艺术家
	 * @param rid 铃声ID
	 * @param fmt 铃声格式
	 * @return 铃声缓存路径
	 */
	private String createRingPath(SQLiteDatabase db, String name, String artist, int rid,
								  String fmt) {
		Logger.info(TAG, "createRingPath， 生成缓存文件路径");
		if ((fmt == null) || (fmt.length() == 0)) {
			fmt = "mp3";
		}

		// With no name and no artist the rid alone forms the name, for example rid 123 gives the
		// cache dir plus "123.mp3", and the table is not checked.
		if (((name == null) || (name.length() == 0)) && ((artist == null) || (artist.length() == 0))) {
			// 文件名为空
			return BaseCache.getCacheDir() + rid + "." + fmt;
		}

		String fileName = CommonUtils.buildFileName(name, artist);
		String path = BaseCache.getCacheDir() + fileName + "." + fmt;
		// The plain name built from name and artist is kept whenever no row already uses it, so
		// repeat requests for the same ring reuse a readable file name.
		if (isPathAvailable(db, path)) {
			return path;
		}

		String id = "_" + rid;
		// The suffix length is subtracted from 250 first: for rid 4567 the suffix "_4567" has 5
		// characters, so the name is cut to a limit of 245 before "_4567" and the extension are
		// added.
		String truncName = CommonUtils.truncateUtf8(fileName, (250 - id.length())); //截短文件名，为"_rid"留出位置
		fileName = truncName + "_" + rid;
		path = BaseCache.getCacheDir() + fileName + "." + fmt;
		return path;
	}

	/**
	 * Follows the same naming rules as createRingPath but opens the writable database itself under
	 * TAG. When the database cannot be opened, the rid-suffixed name is returned.
	 */
	private String createRingPathSafe(String name, String artist, int rid,
								      String fmt) {
		Logger.info(TAG, "createRingPath， 生成缓存文件路径");
		if ((fmt == null) || (fmt.length() == 0)) {
			fmt = "mp3";
		}

		if (((name == null) || (name.length() == 0)) && ((artist == null) || (artist.length() == 0))) {
			// 文件名为空
			return BaseCache.getCacheDir() + rid + "." + fmt;
		}

		String fileName = CommonUtils.buildFileName(name, artist);
		String path = BaseCache.getCacheDir() + fileName + "." + fmt;

		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();

			if (db != null && isPathAvailable(db, path)) {
				return path;
			}
		}

		String id = "_" + rid;
		String truncName = CommonUtils.truncateUtf8(fileName, (250 - id.length())); //截短文件名，为"_rid"留出位置
		fileName = truncName + "_" + rid;
		path = BaseCache.getCacheDir() + fileName + "." + fmt;
		return path;
	}

	/**
	 * 删除id对应的下载信息
	 * @param rid 资源ID
	 */
	public void deleteRecord(int rid) {
		// Removes every row for the rid, so duplicate rows go as well; SQL errors are logged and
		// swallowed.
		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) return;
			String sql = "delete from "+RESOURCE_TABLE+" where rid='"+rid+"'";
			try {
				db.execSQL(sql);
				Logger.info(TAG, "Success: delete ring downloadinfo from the table. rid:" + rid);
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.warn(TAG, "Database: exec \"" + sql + "\" FAILED!");
			}
		}
	}

	/**
	 * The first call builds the single instance with DB_NAME and DB_VERSION; a context passed on
	 * any later call is ignored.
	 */
	public static DownloadManager getInstance(Context context) {
		Logger.info(TAG,"enter DownloadManger.getInstance.");
		synchronized(TAG) {
			if (instance == null) {
				instance = new DownloadManager(context, DB_NAME, null, DB_VERSION);
			} else {
				Logger.info(TAG, "mThis = " + instance.toString());
			}
			return instance;
		}
	}

	/**
	 * Returns the cache record for the ring, starting a download when the file is not complete, or
	 * returns null when a new row cannot be inserted. Before that it records the rid in lastRid
	 * and flags other cancellable downloads as cancelled. It reuses or repairs an existing row
	 * when it can, registers an existing file of the wanted or the other audio format when no row
	 * exists, and otherwise inserts a placeholder row.
	 */
	public RingCacheData getSong(RingData ringData, String fmtWanted) {
		Logger.debug(TAG, "getsong, rid:" + ringData.getRid() + ", fmtWanted:" + fmtWanted + ", name:" + ringData.name);

		int ringID = ringData.getRid();

		// 先从数据库中查找缓存记录
		RingCacheData song = queryRingCache(ringID);

		lastRid = ringID;
		// 查看下载列表，取消当前正在下载的铃声
		synchronized(downloadThreads){
			Iterator<Map.Entry<Integer, DownloadThread>> iter = downloadThreads.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, DownloadThread> entry = iter.next();
				if (entry.getKey() == ringID) {
					if (!entry.getValue().isCancelled()) {
						if (null != song && song.format.equalsIgnoreCase(fmtWanted)) {
							Logger.info(TAG, "getSong, song is in downloading and NOT CANCEL!, return current");
							copyRingInfo(ringData, song); // 补充song中暂时缺失的信息
							return song; // 如果请求的是正在下载的歌曲，则不取消下载线程，直接返回
						} else {
							if (null != song) {
								Logger.info(TAG, "getSong, song is in downloading, but down format is:" + song.format + ", fmtWanted is:" + fmtWanted + ", so cancel down thread");
							} else {
								Logger.info(TAG, "getSong, song from db is null, cancel down thread");
							}
						}
					}
				}

				// Cancellation only sets a flag, which DownloadThread checks before the source
				// lookup, after connecting and after each buffer it writes.
				DownloadThread t = entry.getValue();
				if (t.isCancellable()) {
					t.setCancelled(true);
				}
			}
		} // synchronized(downloadThreads) ends

		// 检查song记录情况，如果song不为空，填充song中缺失的信息
		if (null != song) {
			// 如果成功查询到数据库中的记录，先判断下载格式是否与要求的格式一致
			if ((null != song.format) && !song.format.equalsIgnoreCase(fmtWanted)) {
				Logger.info(TAG, "数据库中保存资源与请求资源格式不一致");
				int downSize = song.downSize;
				int totalSize = song.totalSize;

				// 如果下载已经完成,无论下载的是什么格式文件，直接返回使用
				if ((downSize == totalSize) && (totalSize > 0)) {
					Logger.info(TAG, "本地数据库已经记录存在下载完成的媒体文件，直接使用，"
							+ " format:" + song.format + ", fmtWanted:" + fmtWanted);
				} else {
					Logger.info(TAG, "数据库中记录的格式与要求的格式不一致，并且没有下载完成，从数据库删除这个资源记录，"
							+ " format:" + song.format + ", fmtWanted:" + fmtWanted);
					deleteRecord(ringID);
					song = null;
				}
			}
		} // if (null != song) ends

		// A row counts as usable only with a format and a nonzero bitrate. A placeholder inserted
		// with bitrate 0 therefore goes to the else branch and is reset there.
		if ((null != song) && !TextUtils.isEmpty(song.format) && (0 != song.bitrate)) {// 本地存在记录
			// 补充song中缺失的信息
			copyRingInfo(ringData, song);

			// 检查数据库中记录的本地文件是否真实存在
			File file = new File(song.getSongPath());
			// When the recorded file is gone, the row is reset to the placeholder state of
			// downSize 0 and totalSize -1 in the wanted format. The old path is kept only if it
			// already ends with that format.
			if (!file.exists()) {
				Logger.info(TAG, "本地文件被删除了，更新数据库，重新下载, fmt:" + fmtWanted);
				song.downSize = 0;
				song.totalSize = -1;
				song.format = fmtWanted;
				song.bitrate = 0;
				song.url = "";

				String songPath = song.getSongPath();
				if (StringUtils.isEmpty(songPath) || !songPath.endsWith(fmtWanted)) {
					songPath = createRingPathSafe(ringData.name, ringData.artist, ringData.getRid(), fmtWanted) ;
				}

				song.setPath(songPath);
				this.updateSongInfoWhenFmtChanged(song);
			}

			int downSize = song.downSize;
			int totalSize = song.totalSize;

			// 如果下载已经完成,直接返回使用
			if ((downSize >= totalSize) && (totalSize >= 0)) {
				Logger.info(TAG, "已下载完成，使用本地缓存文件");
			} else {
				DownloadThread thread = new DownloadThread(song);
				thread.start();
			}
			return song;
		} else {
			// For the case without a usable row the other format is tried from the same base name:
			// a wanted path ending ".mp3" gives an alternative ending ".aac", and the reverse.
			String path = createRingPathSafe(ringData.name, ringData.artist, ringData.getRid(), fmtWanted);
			String altPath = null;
			String altFormat = null;
			if (fmtWanted.equalsIgnoreCase("mp3")) {
				altFormat = "aac";
				altPath = FileUtils2.getPathWithoutExt(path) + ".aac";
			} else {
				altFormat = "mp3";
				altPath = FileUtils2.getPathWithoutExt(path) + ".mp3";
			}

			// 如果song为空，表明本地不存在记录, 但
			// 有可能有要求格式的下载文件，需要修复数据库记录增加
			// 有可能没有要求格式下载文件，但是存在替代格式的文件
			if (null == song) {
				// 确认想要的格式文件是否存在
				if (FileUtils2.exists(path)) {
					long fileSize = FileUtils2.getFileSize(path);
					FileUtils2.AudioInfo audioInfo = FileUtils2.getAudioInfo(path);

					int bitrate = 96 * 1000; // 默认码率 96k
					if (null != audioInfo && (0 < audioInfo.bitrate)) {
						bitrate = audioInfo.bitrate; // 采用读出的码率信息
					}

					song = addDownloadInfo(ringID, ringData.name, ringData.artist, "",
							(int)fileSize, (int)fileSize, bitrate, fmtWanted, "");

					if (null != song) {
						Logger.info(TAG, "本地文件存在，不需下载，直接返回本地信息, format:" + fmtWanted);
						return song;
					}
				} else if (FileUtils2.exists(altPath)) {
					long fileSize = FileUtils2.getFileSize(altPath);
					FileUtils2.AudioInfo audioInfo = FileUtils2.getAudioInfo(altPath);

					int bitrate = 96 * 1000; // 默认码率 96k
					if (null != audioInfo && (0 < audioInfo.bitrate)) {
						bitrate = audioInfo.bitrate; // 采用读出的码率信息
					}

					song = addDownloadInfo(ringID, ringData.name, ringData.artist, "",
							(int)fileSize, (int)fileSize, bitrate, altFormat, "");

					if (null != song) {
						Logger.info(TAG, "本地文件存在，不需下载，直接返回本地信息, format:" + altFormat);
						return song;
					}
				} else {
					// No file exists, so a placeholder row of 0 bytes, unknown size -1 and bitrate
					// 0 is inserted, and the thread started below fills in the real values.
					song = addDownloadInfo(ringID, ringData.name, ringData.artist, "", 0, -1, 0, fmtWanted, "");
					if (null == song) return null;
				}
			} else {
				// A row with an empty format or a zero bitrate is reset in place to the wanted
				// format and new path, and its table row is rewritten, path included.
				song.format = fmtWanted;
				song.totalSize = -1;
				song.downSize = 0;
				song.bitrate = 0;
				song.url = "";
				song.setPath(path);
				// 更新记录
				updateSongInfoWhenFmtChanged(song);
			}

			// 补充song中缺失的信息
			copyRingInfo(ringData, song);
			// Carrier ids and URL variants are copied in before the thread starts, because
			// DownloadThread chooses its source from them.
			DownloadThread thread = new DownloadThread(song);
			thread.start();
			return song;
		}
	}

	/**
	 * 用ring data补充song中缺失数据
	 * @param ringData 源ringdata
	 * @param song 需要更新的song
	 */
	private void copyRingInfo(RingData ringData, RingCacheData song) {
		// Copies the carrier ids and URL and bitrate variants, which the table does not store,
		// from the requested ring onto the cache record.
		song.cid = ringData.cid;
		song.hasmedia = ringData.hasmedia;
		song.ctcid = ringData.ctcid;
		song.cthasmedia = ringData.cthasmedia;
		song.cucid = ringData.cucid;
		song.cuurl = ringData.cuurl;

		song.setBaseUrl(ringData.getBaseUrl());
		song.setLowAACBitrate(ringData.getLowAACBitrate());
		song.setLowAACURL(ringData.getLowAACURL());
		song.setHighAACBitrate(ringData.getHighAACBitrate());
		song.setHighAACURL(ringData.getHighAACURL());
		song.setMp3URL(ringData.getMp3URL());
		song.setMp3Bitrate(ringData.getMp3Bitrate());
	}

	/**
	 * Returns null for rid 0, for no row, for more than one row (deleting them), and for a row
	 * whose path extension disagrees with its format or URL (deleting it and sending an analytics
	 * event). It also returns null on SQLite errors. Column indexes follow the createTable layout:
	 * 1 rid, 2 name, 3 artist, 5 down_size, 6 total_size, 7 bitrate, 8 format, 9 url, 10 path.
	 */
	public RingCacheData queryRingCache(int rid) {
		if (rid == 0) return null;
		
		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) return null;
			Cursor c = null;
			try {
				Logger.info(TAG, "根据Rid，查询数据库记录");
				String sql = "select * from "+RESOURCE_TABLE+" where rid="+rid+" order by rid;";
				Logger.info(TAG, sql);
				c = db.rawQuery(sql, null);

				if ((c == null) || (c.getCount() == 0)) {
					Logger.warn(TAG, "return null, searchSongById: c == null || c.getCount() == 0");
					return null;
				}

				// deleteRecord takes TAG again while this method already holds it; Java monitors
				// are reentrant, so this does not block.
				if (c.getCount() != 1) {
					// 从数据库中删除这些记录
					deleteRecord(rid);
					Logger.warn(TAG, "return null, searchSongById: c.getCount() != 1");
					return null;
				}
				
				while (c.moveToNext ()) {
					int storedRid = c.getInt(1);
					int downSize = c.getInt(5);
					int totalSize = c.getInt(6);
					int bitrate = c.getInt(7);
					String format = c.getString(8); 
					String name = c.getString(2);
					String artist = c.getString(3);
					String url = c.getString(9);
					String path = c.getString(10);
					Logger.info(TAG, "searchSongById: rid=" + storedRid + ", down_size=" + downSize + ", total_size=" + totalSize +
							", bitrate=" + bitrate + ", format=" + format + ", url=" + url + ", path = " +  path);
					
					// The format is compared first, then the URL only when the format passes. Path
					// "a.aac" with format "mp3" fails the first test; with an empty format, a URL
					// ending ".mp3" fails the second.
					if (!StringUtils.isEmpty(path)) {
						String pathFormat = FileUtils2.getExtension(path);
						Logger.info(TAG, "searchSongById" + ", pathFormat:" + pathFormat + ", format:" + format);
						if (!StringUtils.isEmpty(pathFormat)) {
							boolean isFormatError = false;
							HashMap<String,String> map = new HashMap<String, String>();
							if (!StringUtils.isEmpty(format) && !pathFormat.equals(format)) {
								isFormatError = true; // 数据库中记录的格式与缓存文件的格式不致
								map.put("type", "format fuck path");
							} else if (!StringUtils.isEmpty(url) && !url.endsWith(pathFormat)) {
								isFormatError = true; // 记录的url格式与缓存文件的格式不致
								map.put("type", "url fuck path");
							}

							if (isFormatError) {
								// 从数据库中删除这些记录
								Logger.warn(TAG,"数据库中存储的格式与存储路径不一致，清掉该条记录，"
										+ "重新下载, return null");
								deleteRecord(rid);
								
								MobclickAgent.onEvent(RingDDApp.getAppContext(), "dbinfo_error", map);
								return null;
							}
						}
					}

					RingCacheData song = new RingCacheData(name, artist, storedRid, downSize, totalSize, bitrate, format, url);
					song.setPath(path);
					return song;
				}//while
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.warn(TAG, "searchSongById: database query failed!");
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		Logger.warn(TAG, "searchSongById: return null");
		return null;
	}

	/**
	 * A null listener is ignored; the same listener can be added more than once and is then called
	 * once per entry.
	 */
	public void addCacheListener(CacheListener listener) {
		if (listener != null) {
			synchronized (cacheListeners) {
				cacheListeners.add(listener);
			}
		}
	}

	public void setPlayerService(PlayerService service) {
		this.playerService = service;
	}

	/**
	 * Deletes every row and its cached file, except the ring now playing, the rid last requested
	 * through getSong and rings in the favorite list. Rows are collected first and deleted only
	 * after the cursor has been read to the end.
	 */
	public void cleanupStaleRecords() {
		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) return;
			Cursor c = null;
			try {
				String sql = "select * from "+RESOURCE_TABLE+";";
				Logger.info(TAG, sql);
				c = db.rawQuery(sql, null);

				if ((c == null) || (c.getCount() == 0)) {
					Logger.warn(TAG, "searchSongById: c == null || c.getCount() == 0");
					return;
				}

				ArrayList<RingCacheData> deleteList = new ArrayList<RingCacheData>();

				while (c.moveToNext ()) {
					int rid = c.getInt(1);
					int downSize = c.getInt(5);
					int totalSize = c.getInt(6);
					String format = c.getString(8);
					String name = c.getString(2);
					String artist = c.getString(3);
					String path = c.getString(10);
					Logger.info(TAG, "searchSongById: i1=" + rid + ",i2=" + downSize + ",i3=" + totalSize);
					//跳过正在播放、最近请求以及已经收藏的记录
					PlayerService service = playerService;
					if ((service != null && service.getCurrentRid() == rid) || rid == lastRid
							|| ModuleManager.getUserListManager().containsInList(rid+"", "favorite_ring_list")) {
						continue;
					}

					RingCacheData song = new RingCacheData(name, artist, rid, downSize, totalSize, 0, format, "");
					song.setPath(path);
					deleteList.add(song);

				}//while
				
				for (int i=0; i<deleteList.size(); i++) {
					RingCacheData song = deleteList.get(i);
					deleteRecord(song.rid);
					FileDeleter.delete(song.getSongPath());
				}
				
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.warn(TAG, "searchSongById: database query failed!");
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * Called from the constructor. The first getWritableDatabase opens the file, which runs
	 * onUpgrade when the stored version is older, so the table may already exist here.
	 */
	private void createTable() {
		Logger.info(TAG, "DownloadManager CreateTable begins.");
		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				Logger.info(TAG, "DownloadManager CreateTable 1");
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS "+RESOURCE_TABLE+" ("+
							"id INTEGER PRIMARY KEY AUTOINCREMENT, "+
							"rid INTEGER, "+
							"name VARCHAR, "+
							"artist VARCHAR, "+
							"album VARCHAR, "+
							"down_size INTEGER, "+
							"total_size INTEGER, "+
							"bitrate INTEGER, "+
							"format VARCHAR, "+
							"url VARCHAR, "+
							"path VARCHAR);");
					Logger.info(TAG, "Create ringtoneduoduo_resourcetable_3");
				} catch (SQLException e) {
					e.printStackTrace();
					Logger.warn(TAG, "Create ringtoneduoduo_resourcetable_3 failed!");
				}
			}
		}
		Logger.info(TAG, "DownloadManager CreateTable ends.");
	}

	/**
	 * Writes only down_size for the rid and returns false when the database cannot be opened or
	 * the update throws.
	 */
	public boolean updateDownloadProgress(int downSize, int rid) {
		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) return false;
			try {
				String sql = "UPDATE "+RESOURCE_TABLE+" SET down_size="+downSize+" WHERE rid="+rid;
				Logger.info(TAG, sql);
				db.execSQL(sql);
				Logger.info(TAG, "Success:updateDownloadProgress.");
				return true;
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.warn(TAG, "FAIL:updateDownloadProgress.");
				return false;
			}
		}
	}

	/**
	 * With CODE_FINISH for a ring waiting in pendingRings, the finished file is copied to the
	 * download directory, the ring is added to the download list and the pending entry is removed.
	 * Then sizes, bitrate, format and URL are written to the row; the path column is left alone.
	 */
	public boolean updateSongInfo(RingCacheData songData, int msg){
		if (songData.rid == 0) return false;
		
		if (msg == CODE_FINISH && pendingRings.containsKey("" + songData.rid)) { //该铃声在等待下载队列中
			String src = songData.getSongPath();
			String dest = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + FileUtils2.getFileName(src);
			Logger.info(TAG, "src:" + src);
			Logger.info(TAG, "dest:" + dest);

			// The copy result is only logged; the list entry is added and the pending entry
			// removed whether the copy works or not.
			if (FileUtils2.exists(dest)) {
				Logger.info(TAG, "下载完成通知， dest 已存在，无需拷贝");
			} else {
				File destFile = new File(dest);
				File srcFile = new File(src);
				boolean bRes = FileUtils2.copyFile(srcFile, destFile);
				Logger.info(TAG, "下载完成通知，拷贝文件, bRes:" + bRes);
			}
			synchronized (TAG) {
				ModuleManager.getUserListManager().addRingToList(pendingRings.get(""+songData.rid), "download_ring_list");
				pendingRings.remove(""+songData.rid);
			}
		}

		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) return false;
			try {
				String sql = "UPDATE "+RESOURCE_TABLE+" "+
						"SET down_size="+songData.downSize+",total_size="+songData.totalSize+","+
						"bitrate="+songData.bitrate+",format="+DatabaseUtils.sqlEscapeString(String.valueOf(songData.format))+","+
						"url="+DatabaseUtils.sqlEscapeString(songData.url)+" "+
						"WHERE rid=" + songData.rid;
				Logger.info(TAG, sql);
				db.execSQL(sql);
				Logger.info(TAG, "Success:updateSongInfo. msg:"+ msg);
				return true;
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.warn(TAG, "FAIL:updateSongInfo. msg:"+ msg);
				return false;
			}
		}
	}

	/**
	 * Like updateSongInfo but also writes the path column, which getSong needs after resetting a
	 * row to a new format and file name.
	 */
	public boolean updateSongInfoWhenFmtChanged(RingCacheData songData){
		if (songData.rid == 0) return false;

		synchronized (TAG) {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) return false;
			try {
				String sql = "UPDATE "+RESOURCE_TABLE+" "+
						"SET down_size="+songData.downSize+",total_size="+songData.totalSize+","+
						"bitrate="+songData.bitrate+",format="+DatabaseUtils.sqlEscapeString(String.valueOf(songData.format))+","+
						"url="+DatabaseUtils.sqlEscapeString(songData.url)+","+
						"path="+DatabaseUtils.sqlEscapeString(songData.getSongPath()) + " " +
						"WHERE rid=" + songData.rid;
				Logger.info(TAG, sql);
				db.execSQL(sql);
				Logger.info(TAG, "Success:updateSongInfoWhenFmtChanged.");
				return true;
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.warn(TAG, "FAIL:updateSongInfoWhenFmtChanged.");
				return false;
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.info(TAG, "database upgrade begins!");
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS "+RESOURCE_TABLE+" ("+
					"id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"rid INTEGER, "+
					"name VARCHAR, "+
					"artist VARCHAR, "+
					"album VARCHAR, "+
					"down_size INTEGER, "+
					"total_size INTEGER, "+
					"bitrate INTEGER, "+
					"format VARCHAR, "+
					"url VARCHAR, "+
					"path VARCHAR);");
			Logger.info(TAG, "onUpgrade: Create ringtoneduoduo_resourcetable_3");
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.warn(TAG, "Create database failed!");
			return;
		}

		if (oldVersion == 1) {
			try {
				String sql = "select * from "+OLD_TABLE+";";
				Logger.info(TAG, sql);
				Cursor c = db.rawQuery(sql, null);
				if (c == null) {
					Logger.warn(TAG, "onUpgrade: c == null");
					return;
				}
				while (c.moveToNext()) {
					int rid = c.getInt(1);
					String name = c.getString(2);
					String artist = c.getString(3);
					String album = c.getString(4);
					int downSize = c.getInt(5);
					int totalSize = c.getInt(6);
					String path = RingCacheData.oldGetSongPath(rid, null);
					// 只迁移已下载完成的记录
					if (downSize != totalSize) {
						continue;
					}
					sql = "insert into "+RESOURCE_TABLE+
							" (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)"+
							"VALUES ("+rid+","+DatabaseUtils.sqlEscapeString(name)+","+
							DatabaseUtils.sqlEscapeString(artist)+","+
							DatabaseUtils.sqlEscapeString(album)+","+Integer.toString(downSize)+","+
							Integer.toString(totalSize)+",128000,'mp3',''," + DatabaseUtils.sqlEscapeString(path) + ");";
					Logger.info(TAG, "SQLITE: "+sql);
					try {
						db.execSQL(sql);
						Logger.info(TAG, "onUpgrade: Success: Add new ring to the table.");
					} catch (SQLException e) {
						e.printStackTrace();
						Logger.warn(TAG, "onUpgrade: Database: insert into table FAILED!");
					}
				}
				c.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.warn(TAG, "onUpgrade: database operation failed!");
			}
		} else if (oldVersion == 2) {
			try {
				String sql = "select * from "+OLD_TABLE_2+";";
				Logger.info(TAG, sql);
				Cursor c = db.rawQuery(sql, null);
				if (c == null) {
					Logger.warn(TAG, "onUpgrade: c == null");
					return;
				}
				while (c.moveToNext()) {
					int rid = c.getInt(1);
					String name = c.getString(2);
					String artist = c.getString(3);
					String album = c.getString(4);
					int downSize = c.getInt(5);
					int totalSize = c.getInt(6);
					int bitrate = c.getInt(7);
					String format = c.getString(8);
					String url = c.getString(9);
					String path = RingCacheData.oldGetSongPath(rid, format);
					sql = "insert into "+RESOURCE_TABLE+
							" (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)"+
							"VALUES ("+rid+","+DatabaseUtils.sqlEscapeString(name)+","+
							DatabaseUtils.sqlEscapeString(artist)+","+DatabaseUtils.sqlEscapeString(album)+","+
							downSize+","+totalSize+","+bitrate+","+DatabaseUtils.sqlEscapeString(format)+","+
							DatabaseUtils.sqlEscapeString(url)+","+DatabaseUtils.sqlEscapeString(path)+");";
					Logger.info(TAG, "SQLITE: "+sql);
					try {
						db.execSQL(sql);
						Logger.info(TAG, "onUpgrade: Success: Add new ring to the table.");
					} catch (SQLException e) {
						e.printStackTrace();
						Logger.warn(TAG, "onUpgrade: Database: insert into table FAILED!");
					}
				}
				c.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.warn(TAG, "onUpgrade: database operation failed!");
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表在 createTable 中创建
	}

	/**
	 * Stores the context, creates the table, then looks up OLD_TABLE and, only if it is absent,
	 * OLD_TABLE_2 in sqlite_master, so at most one legacy table is migrated per start. The probe
	 * database is closed afterwards; later getWritableDatabase calls reopen it through the helper.
	 */
	private DownloadManager(final Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		appContext = context;
		Logger.info(TAG,"DownloadManager constructor begins.");
		createTable();

		String oldTableName = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery(
					"select DISTINCT tbl_name from sqlite_master where tbl_name = '"+OLD_TABLE+"'",
					null);
			if (null != cursor && cursor.getCount() > 0) {
				oldTableName = OLD_TABLE;
			} else {
				if (null != cursor) {
					cursor.close();
				}
				cursor = db.rawQuery(
						"select DISTINCT tbl_name from sqlite_master where tbl_name = '"+OLD_TABLE_2+"'",
						null);
				if (null != cursor && cursor.getCount() > 0) {
					oldTableName = OLD_TABLE_2;
				}
			}

			if ( null != cursor) {
				cursor.close();
			}
			db.close();
		}

		if (null != oldTableName) {
			Logger.info(TAG, "DownloadManager: rename thread start!");
			migrateThread = new OldTableMigrateThread(oldTableName);
			migrateThread.start();
		}

		Logger.info(TAG,"DownloadManager constructor ends.");
	}

	/**
	 * For each rid in the legacy table: if it is the chosen phone, alarm or notification ring,
	 * only the legacy row is removed. If the live table has no row for it, the same happens.
	 * Otherwise the cached file is renamed to the createRingPath name, unless a contact ringtone
	 * points at it, and the path is updated. The legacy table is dropped once it is empty.
	 */
	class OldTableMigrateThread extends Thread {
		private SQLiteDatabase db;
		private HashSet<String> contactRingPaths; // 联系人铃声中包含的铃声路径
		/**
		 * Starts true so stopAndWait returns at once when run never got past its database check;
		 * run sets it false only after that check.
		 */
		public boolean finished = true;
		public boolean stopRequested = false;

		private String tableName;

		public OldTableMigrateThread(String tableName) {
			this.tableName = tableName;
		}

		/**
		 * Gathers the file paths of custom ringtones set on phone contacts, leaving out null
		 * values, URIs the ringtone manager cannot load, the system ringtone setting URI and the
		 * current default ringtone. A null default ringtone excludes every contact. Any exception
		 * ends the scan with the paths found so far.
		 */
		private void collectContactRingPaths() {
			Logger.info(TAG, "getAllContactRingID");

			contactRingPaths = new HashSet<String>();

			Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_RINGTONE);
			String[] projection1 = new String[] {
					"contact_id",
					"display_name",
					"custom_ringtone",
					"sort_key"
			};
			ContentResolver resolver = appContext.getContentResolver();
			if (resolver == null) {
				return;
			}

			try {
				Cursor cursor = resolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection1,
						null, null, "sort_key COLLATE LOCALIZED asc");

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String ringtone = cursor.getString(2);

						if (null != ringtone && null != RingtoneManager.getRingtone(appContext, Uri.parse(ringtone))
								&& !ringtone.equals( "content://settings/system/ringtone")
								&& null != defaultRingtoneUri && !ringtone.equals(defaultRingtoneUri.toString())) {
							String[] projection2 = { "_data" };
							Cursor c = resolver.query(Uri.parse(ringtone), projection2, null, null, null);
							String path = null;
							if (c != null) {
								int column_index = c.getColumnIndexOrThrow("_data");
								c.moveToFirst();
								path = c.getString(column_index);
								c.close();
							}
							if (null != path) {
								contactRingPaths.add(path);
							}
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				// 读取联系人失败时忽略
			}
		}

		/**
		 * Sets stopRequested and polls every 100 ms until run sets finished; run checks the flag
		 * between cursor rows and between rids.
		 */
		public void stopAndWait() {
			while (!finished) {
				stopRequested = true;
				try {
					Thread.sleep(100);
				} catch (Exception e) {

				}
			}
		}

		@Override
		public void run() {
			db = DownloadManager.this.getWritableDatabase();
			if (db == null || tableName == null) return;
			finished = false;
			collectContactRingPaths();
			String sql = "select * from "+tableName;
			Cursor cursor = null;
			// All rids are read first and the cursor closed, so the renames and deletes below do
			// not run while that cursor is open.
			ArrayList<Integer> rids = new ArrayList<Integer>();
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor == null) {
					finished = true;
					return;
				}
				if (cursor.getCount() == 0) {
					cursor.close();
					finished = true;
					return;
				}

				while (cursor.moveToNext ()) {
					if (stopRequested) {
						finished = true;
						return;
					}
					int rid = cursor.getInt(1);
					rids.add(rid);
				}
				cursor.close();
			} catch (SQLException e) {
				finished = true;
				return;
			}

			Iterator<Integer> it = rids.iterator();
			while (it.hasNext()) {
				if (stopRequested) {
					finished = true;
					return;
				}
				int rid = it.next();
				String phone_select = PrefsUtils.getStringPrefOrDefault(appContext, "user_ring_phone_select", "");
				String alarm_select = PrefsUtils.getStringPrefOrDefault(appContext, "user_ring_alarm_select", "");
				String notification_select = PrefsUtils.getStringPrefOrDefault(appContext, "user_ring_notification_select", "");
				// The preferences hold the rid as text; a match means the file is in use as a
				// system sound, so its path is left as it is and only the legacy row goes.
				if (alarm_select.equals(""+rid) || phone_select.equals(""+rid) || notification_select.equals(""+rid)) {
					try {
						sql = "delete from " + tableName + " where rid='" + rid + "'";
						db.execSQL(sql);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					continue;
				}

				// Holding TAG keeps the live-table lookup, the path check in createRingPath and
				// the path update from interleaving with other locked table writes.
				synchronized (TAG) {
					try {
						sql = "select * from " + RESOURCE_TABLE + " where rid=" + rid + " order by rid;";
						cursor = db.rawQuery(sql, null);
					} catch (SQLiteException e) {
						e.printStackTrace();
						cursor = null;
					}

					if ((cursor == null) || (cursor.getCount() == 0)) {
						if (cursor != null) {
							cursor.close();
						}
						try {
							sql = "delete from " + tableName + " where rid='" + rid + "'";
							db.execSQL(sql);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						continue;
					}

					while (cursor.moveToNext()) {
						String format = cursor.getString(8);
						String name = cursor.getString(2);
						String artist = cursor.getString(3);
						String path = cursor.getString(10);
						//contact ring use old path to be consistent with contacts
						if (contactRingPaths.contains(path)) {
							break;
						}

						// The row is updated only when the rename succeeds; on failure the row
						// keeps the old path, and the legacy row is deleted below either way.
						String newPath = DownloadManager.this.createRingPath(db, name, artist, rid, format);
						if (FileUtils2.rename(path, newPath)) {
							try {
								sql = "UPDATE " + RESOURCE_TABLE + " " +
										"SET path=" + DatabaseUtils.sqlEscapeString(newPath) + " " +
										"WHERE rid=" + rid;
								db.execSQL(sql);
							} catch (SQLiteException e) {
								e.printStackTrace();
							}
						}
					}
					cursor.close();
				}
				// Every rid that reaches this point loses its legacy row, so the table shrinks
				// toward the empty state that lets it be dropped.
				try {
					sql = "delete from " + tableName + " where rid='" + rid + "'";
					db.execSQL(sql);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			try {
				// The table is dropped only when no rows remain; a stop request leaves rows
				// behind, and the next start of the manager finds the table and migrates again.
				long count = DatabaseUtils.queryNumEntries(db, tableName);
				if (count == 0) {
					sql = "DROP TABLE " + tableName + ";";
					db.execSQL(sql);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			finished = true;
		}
	}

	/**
	 * Clears only the player service and the listeners; running downloads and the database are
	 * left as they are.
	 */
	public void release() {
		this.playerService = null;
		if (cacheListeners != null) {
			synchronized (cacheListeners) {
				cacheListeners.clear();
			}
		}
	}

	/**
	 * Runs one download for one RingCacheData. It registers in downloadThreads and waits out any
	 * older thread for the same rid, then picks a source URL by carrier id or through
	 * resolveTarget. It connects with a byte Range starting at downSize, writes into the cached
	 * file from that offset, and reports each stage through notifyListeners, which also writes the
	 * row.
	 */
	class DownloadThread extends  Thread {

		/**
		 * Carries one of the outer status or error codes from a failed step to run, which passes
		 * it on to the listeners.
		 */
		private class DownloadException extends Exception {
			int code;

			public DownloadException(int code) {
				super();
				this.code = code;
			}
		}

		/**
		 * verified is true when the URL came from the ring's own data rather than the anti-steal
		 * service; after a failed connect, only a verified target leads to a fresh anti-steal
		 * lookup.
		 */
		private class ConnectionTarget {
			String url;
			String format;
			int bitrate;
			boolean verified;

			public ConnectionTarget(String url, String format, int bitrate, boolean verified) {
				this.url = url;
				this.format = format;
				this.bitrate = bitrate;
				this.verified = verified;
			}
		}

		/**
		 * Stands in for a missing or non-positive Content-Length; wherever it is seen, totalSize
		 * is stored as -1 and the file is not pre-sized.
		 */
		private static final int UNKNOWN_LENGTH = 1000000000;

		private final String LOG_TAG = "DownloadThread";

		private RingCacheData cacheData = null;
		/**
		 * Set from getSong and checked before the source lookup, after connecting, inside
		 * getAntiStealingLink and after each buffer written.
		 */
		private boolean cancelled = false;
		private boolean cancellable = true;

		/**
		 * Result labels passed to logRingDown; each becomes the res value of the download
		 * analytics event.
		 */
		private String RES_SUCCESS = "success";
		private String RES_NO_NETWORK = "no_network";
		private String RES_GET_URL_FAILED = "get_url_failed";
		private String RES_BUILD_CONNECTION_FAILED = "build_connection_failed";
		private String RES_FILE_NOT_FOUND = "ringdown_fail_file_not_found";
		private String RES_IO_EXCEPTION = "ringdown_fail_io_exception";
		private String RES_NO_SPACE = "ringdown_fail_disk_io_no_space";

		public DownloadThread(RingCacheData cacheData){
			super();
			this.cacheData = cacheData;
		}

		public void setCancellable(boolean cancellable){
			this.cancellable = cancellable;
		}

		public boolean isCancelled(){
			return cancelled;
		}

		public boolean isCancellable() {
			return cancellable;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		@Override
		public void run() {
			int download_size = 0;
			String strFormat = null;
			String url = null;
			int bitrate;
			int start_pos;
			int length = -1;
			int songid;
			boolean isCmCailing = false;
			boolean isCtCailing = false;
			ConnectionTarget connTarget = null;
			ArrayList<CacheListener> listeners;
			RandomAccessFile raf = null;
			HttpURLConnection con = null;
			InputStream is = null;
			Thread preThread = null;

			Logger.info(LOG_TAG, "begin running.");

			songid = cacheData.rid;
			// Example: thread B for rid 5 replaces thread A in the map; when A later calls
			// removeThread it sees B there and leaves the entry in place.
			synchronized(downloadThreads) {
				if (downloadThreads.containsKey(songid)) {
					preThread = downloadThreads.get(songid);
				}
				downloadThreads.put(songid, this);
			}

			Logger.info(LOG_TAG, "run: 1");
			// 等待同一铃声的上一个下载线程结束
			if (preThread != null) {
				// Polls every 200 ms until the previous thread for this rid has ended, so two
				// threads never write the same file at once.
				while (preThread.isAlive()) {
					try {
						Thread.sleep(200);
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Logger.info(LOG_TAG, "run: 2");

			// The stored downSize is the resume offset; the Range header uses the same value.
			start_pos = cacheData.downSize;
			listeners = DownloadManager.this.cacheListeners;
			bitrate = cacheData.bitrate;
			String ring_name = cacheData.name;
			String ring_artist = cacheData.artist;

			if ( cancelled ) {
				Logger.info(LOG_TAG, "downloadSong("+songid+"): Cancel 1.");
				notifyListeners(listeners,cacheData,CODE_CANCEL);
				removeThread();
				return;
			}

			// The cached network state is refreshed once before giving up, so a stale "offline"
			// value does not fail the download.
			if (!NetworkStateUtil.isNetworkAvailable()) {
				Logger.debug(LOG_TAG, "downloadSong(" + songid + "): network is unavailable. reget " +
						"network status");
				NetworkStateUtil.refreshNetworkState(RingDDApp.getAppContext());
				if (!NetworkStateUtil.isNetworkAvailable()) {
					Logger.warn(LOG_TAG, "downloadSong("+songid+"): network is unavailable.");
					notifyListeners(listeners, cacheData, ERR_NO_NETWORK);
					removeThread();
					logRingDown(RES_NO_NETWORK, "");
					return;
				}
			}

			// Source order: mobile carrier when hasmedia is 0 and cid is set, then telecom when no
			// AAC or MP3 URL exists, then unicom when neither an AAC URL nor cuurl exists, and
			// otherwise the app's own resource through resolveTarget. Each equals call needs the
			// id field to be non-null.
			if (cacheData.hasmedia == 0 && !cacheData.cid.equals("")) {
				//需要缓存移动彩铃，并且有cid，包括了没有媒体库的情况
				//使用CM获取铃声
				url = null;
				strFormat = "mp3";
				bitrate = 128*1000;
				Logger.info(LOG_TAG, "缓冲移动彩铃资源， url:" + url);
				url = HttpClient2.getCmCailingUrl(cacheData.cid, false, "ring");
				if (StringUtils.isEmpty(url)) {
					url = null;
				}
				isCmCailing = true;
			} else if (!cacheData.hasAACUrl() && !cacheData.hasMP3Url() && !cacheData.ctcid.equals("")) {
				//电信彩铃资源，并且没有mp3媒体库的情况
				Logger.info(LOG_TAG, "缓冲电信彩铃资源");

				// IDs with this prefix are looked up by status with the user's phone number and
				// saved as wav. Others go through the crbt detail, whose resource id gives the ring
				// detail, where a detail bitrate of 128 becomes 128000.
				if (cacheData.ctcid.startsWith("81007")) { // 电信diy彩铃
					UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
					String phoneNum = userInfo.getPhoneNum();
					ResultBeans.MultiFieldResult result =
							ChinaTelecomUtils.getInstance().queryRingStatus(cacheData.ctcid, phoneNum);
					if (null != result) {
						url = result.audioUrl;
						strFormat = "wav";
					} else {
						url = null;
						strFormat = null;
					}
					Logger.info(LOG_TAG, "电信diy彩铃资源, format:wav, url:" + url);
				} else {
					ResultBeans.MideRexResult openResult = ChinaTelecomUtils.getInstance().getCrbtDetail(cacheData.ctcid);
					if (null != openResult && openResult.isSuccess()) {
						ResultBeans.MideRexResult result = ChinaTelecomUtils.getInstance()
								.getRingDetail(openResult.resourceId);
						if (null != result && result.isSuccess()
								&& null != result.items && result.items.size() > 0) {
							url = result.items.get(0).fileAddress;
							bitrate = result.items.get(0).bitRate * 1000;
							strFormat = result.items.get(0).format;
						} else {
							url = null;
							strFormat = null;
						}
					} else {
						url = null;
						strFormat = null;
					}
					Logger.info(LOG_TAG, "电信自有彩铃资源, format:" + strFormat + ",url:" + url);
					isCtCailing = true;
				}
			} else if (!cacheData.cucid.equals("") && !cacheData.hasAACUrl() && cacheData.cuurl.equals("")) {
				//联通彩铃资源，并且没有媒体库的情况
				Logger.info(LOG_TAG, "缓冲联通彩铃资源");
				// Unicom rings try the anti-steal data first; if that is null, the ring is looked
				// up by id and saved as wav.
				RingAntiStealData cailing = HttpClient2.getCuCailingData(cacheData.cucid, false);
				if (null != cailing) {
					url = cailing.getUrl();
					bitrate = cailing.getBitrate();
					strFormat = cailing.getFormat();
					Logger.info(LOG_TAG, "联通彩铃，"+" format:" + strFormat + ", url:"+url);
				} else {
					ResultBeans.RingDetailResult cuRingInfo =
							ChinaUnicomUtils.getInstance().queryRingByIdSync(cacheData.cucid);
					if (null != cuRingInfo) {
						url = cuRingInfo.ring.url;
						strFormat = "wav";
					} else {
						url = null;
						strFormat = null;
					}
					Logger.info(LOG_TAG, "联通彩铃，"+" format:wav, url:"+url);
				}
			} else {
				// 缓冲多多资源
				Logger.info(LOG_TAG, "缓冲多多资源");
				try {
					connTarget = resolveTarget(false);
				} catch (DownloadException de) {
					notifyListeners(listeners, cacheData, de.code);
					removeThread();
					logRingDown(RES_GET_URL_FAILED, "");
					return;
				}

				url = connTarget.url;
				bitrate = connTarget.bitrate;
				strFormat = connTarget.format;
			}

			Logger.info(LOG_TAG, "downloadSong(" + songid + "): start_pos = " + start_pos);

			// A first connect failure is not final: con stays null and one more attempt follows
			// with a refreshed address where one can be had.
			try {
				con = buildConnection(url);
			} catch (DownloadException de) {
				//建立连接失败了，稍后重新获取地址再试一次
				Logger.info(LOG_TAG, "buildConnection failed 1");
				logRingDown(RES_BUILD_CONNECTION_FAILED, url);
				con = null;
			}

			if (cancelled) {
				Logger.info(LOG_TAG, "downloadSong("+songid+"): Cancel 2.");
				notifyListeners(listeners,cacheData,CODE_CANCEL);
				removeThread();
				return;
			}

			// Retry rules: a verified target asks the anti-steal service again with reason
			// failconnect. With no target, mobile and telecom rings fetch a fresh carrier URL and
			// unicom keeps its URL. An anti-steal target reuses the same URL. A second failure
			// ends the thread.
			if (null == con) {
				if (connTarget != null && connTarget.verified) {
					try {
						connTarget = resolveTarget(true);
						url = connTarget.url;
						bitrate = connTarget.bitrate;
						strFormat = connTarget.format;
					} catch (DownloadException de) {
						notifyListeners(listeners, cacheData, de.code);
						removeThread();
						logRingDown(RES_GET_URL_FAILED, "");
						return;
					}
				} else if (connTarget == null) {
					// 彩铃资源重新获取地址
					if (isCmCailing) {
						String newurl = HttpClient2.getCmCailingUrl(cacheData.cid, true, "ring");
						if (!StringUtils.isEmpty(newurl)) {
							url = newurl;
						}
					} else if (isCtCailing) {
						RingAntiStealData ctData = HttpClient2.getCtCailingData(cacheData.ctcid, true);
						if (ctData != null) {
							url = ctData.getUrl();
							bitrate = ctData.getBitrate();
							strFormat = ctData.getFormat();
						}
					}
				}

				try {
					con = buildConnection(url);
				} catch (DownloadException de) {
					Logger.info(LOG_TAG, "buildConnection failed 2");
					logRingDown(RES_BUILD_CONNECTION_FAILED, url);
					notifyListeners(listeners, cacheData, de.code);
					removeThread();
					return;
				}

				if ( cancelled ) {
					Logger.info(LOG_TAG, "downloadSong("+songid+"): Cancel 2.");
					notifyListeners(listeners,cacheData,CODE_CANCEL);
					removeThread();
					return;
				}

			} //if (null == con) ends

			Logger.info(LOG_TAG, "downloadSong("+songid+"): connect finished!");

			// The source that worked is stored on the record, and the CODE_START notification
			// below writes it to the table.
			cacheData.url = url;
			cacheData.bitrate = bitrate;
			cacheData.format = strFormat;

			try {
				length = con.getContentLength();//取到文件的大小，Bytes
				Logger.info(LOG_TAG, "downloadSong("+songid+"): getContentLength = "+length);
				// A 200 reply instead of 206 means the server sent the whole file, so writing
				// restarts at 0. Example: 40000 of 100000 bytes stored and a 200 reply of length
				// 100000 gives total 100000 from offset 0; a 206 reply of length 60000 gives 40000
				// + 60000 = 100000.
				if ((start_pos > 0) && (con.getResponseCode() == HttpURLConnection.HTTP_OK)) {
					start_pos = 0;
				}
				if ( length <= 0 ) {
					length = UNKNOWN_LENGTH;
				}
				cacheData.downSize = start_pos;
				cacheData.totalSize = (length==UNKNOWN_LENGTH)?-1:length+start_pos;
				notifyListeners(listeners,cacheData,CODE_START);
				Logger.info(LOG_TAG, "downloadSong("+songid+"): filesize = "+((length==UNKNOWN_LENGTH)?-1:length + start_pos));

				String contentEncoding = con.getContentEncoding();
				Logger.info(LOG_TAG, "Conent-Encoding:" + contentEncoding);
				// Identity encoding is requested in buildConnection, but a reply that still says
				// gzip is unpacked here.
				if (!StringUtils.isEmpty(contentEncoding) && contentEncoding.toLowerCase().contains("gzip")) {
					is = new GZIPInputStream(con.getInputStream()); //该输入流是经过gzip解压缩的
				} else {
					is = con.getInputStream();
				}

				Logger.info(LOG_TAG, "save file path:" + cacheData.getSongPath());
				try {
					// A failed open is retried once after ensureDirectories; if the directories
					// cannot be made, the original IOException is rethrown, and if the second open
					// also fails, app observers are told to refresh.
					raf = new RandomAccessFile(cacheData.getSongPath(), "rw");
				} catch(IOException e) {
					e.printStackTrace();
					Logger.warn(LOG_TAG, "IOException, check melnodex DIR and retry");
					if (!DirManager.ensureDirectories()) {
						throw e;
					}

					try {
						raf = new RandomAccessFile(cacheData.getSongPath(), "rw");
					} catch (IOException ex) {
						ex.printStackTrace();
						Logger.info(LOG_TAG, "inform sd card error!");
						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_APP, new ObserverCenter.ObserverCallback<RefreshListener>() {
							@Override
							public void call() {
								observer.onRefreshStart();
							}
						});
					}
				}
				// With a known length the file is sized to the full total up front, so a resumed
				// file keeps its first start_pos bytes and the rest is overwritten.
				if ( length != UNKNOWN_LENGTH ) {
					raf.setLength( length + start_pos );
				}
				raf.seek(start_pos);

				byte[] buffer = new byte[1024];//缓存
				download_size = 0;
				int bytesRead;
				// Each 1024-byte read is written and reported as CODE_PROGRESS. On cancel the
				// position reached is sent as CODE_CANCEL, which, because cancelled is true,
				// writes it to the row so a later download resumes there.
				while(( bytesRead = is.read( buffer, 0, 1024 )) > 0)	{
					raf.write( buffer, 0 , bytesRead );
					download_size += bytesRead; //下载文件大小
					if ( cancelled ) {
						Logger.info(LOG_TAG, "downloadSong("+songid+"): Cancel 2.");
						cacheData.downSize = download_size + start_pos;
						cacheData.totalSize = (length==UNKNOWN_LENGTH)?-1:start_pos+length;
						notifyListeners(listeners,cacheData,CODE_CANCEL);
						raf.close();
						con.disconnect();
						removeThread();
						return;
					}
					cacheData.downSize = download_size + start_pos;
					cacheData.totalSize = (length==UNKNOWN_LENGTH)?-1:start_pos+length;
					notifyListeners(listeners,cacheData,CODE_PROGRESS);
				}//while

				Logger.info(LOG_TAG, "downloadSong("+songid+"): out of read loop.");

				cacheData.downSize = download_size + start_pos;
				// With an unknown length the total is set to the bytes received, so the finished
				// row passes the downSize >= totalSize test.
				cacheData.totalSize = (length==UNKNOWN_LENGTH)?cacheData.downSize:start_pos+length;
				notifyListeners(listeners,cacheData,CODE_FINISH);
				raf.close();
				con.disconnect();
				// 下载完成，记录下载日志
				logRingDown(RES_SUCCESS, url);

				Logger.info(LOG_TAG, "downloadSong("+songid+"): download thread end!");
			}
			catch (FileNotFoundException e) {
				Logger.error(e);
				Logger.info(LOG_TAG,"downloadSong(\" + songid + \"): create file exception");
				cacheData.downSize = download_size + start_pos;
				cacheData.totalSize = (length==UNKNOWN_LENGTH)?-1:start_pos+length;
				notifyListeners(listeners,cacheData,ERR_FILE_CREATE);
				logRingDown(RES_FILE_NOT_FOUND, url);
				removeThread();
				return;
			} catch (IOException e) {
				Logger.error(e);
				Logger.info(LOG_TAG, "downloadSong("+songid+"): notify listener that disk failed!");
				// For other I/O errors the partial file is deleted, and a message containing "No
				// space left on device" selects ERR_NO_SPACE instead of ERR_FILE_CREATE.
				boolean bRes = FileUtils2.deleteFile(cacheData.getSongPath());
				Logger.info(LOG_TAG, "IOException, 删除本地文件, bRes:" + bRes);
				String msg = e.getLocalizedMessage();
				cacheData.downSize = download_size + start_pos;
				cacheData.totalSize = (length==UNKNOWN_LENGTH)?-1:start_pos+length;
				notifyListeners(listeners,cacheData,(null == msg || !msg.contains("No space left on device"))?ERR_FILE_CREATE:ERR_NO_SPACE);

				if (null == msg || !msg.contains("No space left on device")) {
					logRingDown(RES_IO_EXCEPTION, url);
				} else {
					logRingDown(RES_NO_SPACE, url);
				}
				e.printStackTrace();
				removeThread();
				return;
			} catch (Exception e) {
				Logger.error(e);
				Logger.info(LOG_TAG, "downloadSong("+songid+"): notify failed, exception");
				String msg = e.getLocalizedMessage();
				cacheData.downSize = download_size + start_pos;
				cacheData.totalSize = (length==UNKNOWN_LENGTH)?-1:start_pos+length;
				notifyListeners(listeners,cacheData,(null == msg || !msg.contains("No space left on device"))?ERR_FILE_CREATE:ERR_NO_SPACE);
				e.printStackTrace();
				if (null == msg || !msg.contains("No space left on device")) {
					logRingDown(RES_IO_EXCEPTION, url);
				} else {
					logRingDown(RES_NO_SPACE, url);
				}
				removeThread();
				return;
			} finally {
				// Runs after the explicit closes of the success and cancel paths too; a second
				// close that throws is ignored.
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (con != null) {
					con.disconnect();
				}
			}
			removeThread();
		}//run

		/**
		 * 从下载线程表中移除当前线程
		 */
		private void removeThread() {
			// Removes the entry only while it still maps to this thread, so a newer thread for the
			// same rid stays registered.
			synchronized(downloadThreads) {
				if (downloadThreads.get(cacheData.rid) == this)
					downloadThreads.remove(cacheData.rid);
			}
		}

		/**
		 * 获取当前铃声缓存的反盗链
		 * @return 反盗链信息
		 */
		private ConnectionTarget getAntiStealingLink(String reason) throws DownloadException{
			String paraString;
			String strFormat;
			int bitrate;
			String url;
			int songid = cacheData.rid;
			bitrate = cacheData.bitrate;

			StringBuilder requestBuilder = new StringBuilder();
			requestBuilder.append("&rid=");
			requestBuilder.append(songid);
			requestBuilder.append("&network=");
			requestBuilder.append(NetworkStateUtil.getNetworkType());
			requestBuilder.append("&fmt=");
			requestBuilder.append(cacheData.format);
			requestBuilder.append("&br=");
			// A bitrate of 0 is sent as an empty value rather than "0".
			requestBuilder.append((0 == bitrate) ? "" : bitrate);
			requestBuilder.append("&from=");
			requestBuilder.append(DownloadManager.this.playerService != null ? DownloadManager.this.playerService.getPlayFrom() : "");
			requestBuilder.append("&reason=");
			requestBuilder.append(reason);
			requestBuilder.append("&cdn=");
			requestBuilder.append(DnsDetector.getInstance().getCdnHost());

			paraString = requestBuilder.toString();
			String response = HttpClient2.getAntiStealUrl(paraString);
			if (StringUtils.isEmpty(response)) {
				Logger.warn(LOG_TAG,"getAntiStealingLink: ("+songid+"): fail to get ring URL 1.");
				throw new DownloadException(ERR_URL_FAILED);
			}
			// The cancel check comes after the network call, so a cancel made during the request
			// ends the thread with CODE_CANCEL instead of a connection.
			if (cancelled) {
				Logger.info(LOG_TAG, "getAntiStealingLink: ("+songid+"): Cancel 1.");
				throw new DownloadException(CODE_CANCEL);
			}

			Logger.info(LOG_TAG,"getAntiStealingLink: ("+songid+") return res:"+response);

			String[] values = response.split("\t", 0);
			if (values.length != 3) {
				Logger.warn(LOG_TAG, "getAntiStealingLink: ("+songid+"): fail to get ring URL 3. ");
				CommonUtils.reportError("get AntiStealingLink failure!\nparaString = "+paraString+"\nreturn content = "+response);
				throw new DownloadException(ERR_BAD_LINK);
			} else {
				Logger.info(LOG_TAG,"getAntiStealingLink: ("+songid+"): bitrate ="+values[0]);
				Logger.info(LOG_TAG,"getAntiStealingLink: ("+songid+"): format ="+values[1]);
				Logger.info(LOG_TAG,"getAntiStealingLink: ("+songid+"): url ="+values[2]);
			}
			bitrate = ValueUtils.parseInt(values[0], 0);
			if (bitrate == 0) {
				Logger.warn(LOG_TAG,"getAntiStealingLink("+songid+"): fail to get ring URL 4. ");
				CommonUtils.reportError("parse Error! NumberformatException."+response);
				throw new DownloadException(ERR_PARSE);
			}

			strFormat = values[1].toLowerCase();
			if (cacheData.format.compareToIgnoreCase(strFormat) != 0) {
				Logger.warn(LOG_TAG,"getAntiStealingLink: ("+songid+"), mData.format:"+cacheData.format);
				CommonUtils.reportError("format error! \n paraString = "+paraString+"\nreturn content = "+response);
				throw new DownloadException(ERR_PARSE);
			}

			url = values[2];
			return new ConnectionTarget(url, strFormat, bitrate, false);
		}

		/**
		 * With failconnect set it goes straight to the anti-steal service. Otherwise an empty,
		 * null or mp3 format uses the stored MP3 URL, then cuurl as 128000 mp3, then the service
		 * with reason wantmp3. For aac, a mobile network takes the low-bitrate URL and any other
		 * network the high one. Missing URLs and other formats fall through to the service with
		 * reason nolink.
		 */
		private ConnectionTarget resolveTarget(boolean failconnect) throws DownloadException {
			if (failconnect) { // 重新获取反盗链地址
				return getAntiStealingLink("failconnect");
			}

			if (null == cacheData.format || cacheData.format.equalsIgnoreCase("mp3") ||
					cacheData.format.length() == 0) { // format为空需要兼容老数据
				if (cacheData.hasMP3Url()) { // 如果本地记录了mp3地址，直接使用
					return new ConnectionTarget(cacheData.getPlayMp3Url(), "mp3",
							cacheData.getMp3Bitrate(), true);
				} else if (!cacheData.cuurl.equals("")) {
					return new ConnectionTarget(cacheData.cuurl, "mp3", 128 * 1000, true);
				} else { //其他情况需要服务器接口支持，去获取反盗链
					return getAntiStealingLink("wantmp3");
				}
			} else if (cacheData.format.equalsIgnoreCase("aac")) { // 如果想要缓冲aac资源
				if (NetworkStateUtil.isMobileNetwork()) { // 取低码率的地址
					if (cacheData.hasLowAACUrl()) {
						return new ConnectionTarget(cacheData.getPlayLowAACURL(), "aac",
								cacheData.getLowAACBitrate(), true);
					}
				} else { // 取高码率的地址
					if (cacheData.hasHighAACUrl()) {
						return new ConnectionTarget(cacheData.getPlayHighAACURL(), "aac",
								cacheData.getHighAACBitrate(), true);
					}
				}
			}

			return getAntiStealingLink("nolink");
		}

		@Override
		public void start() {
			super.start();
		}

		/**
		 * 建立网络连接，得到HttpURLConnection对象
		 * @param url 下载地址
		 * @return HttpURLConnection对象
		 */
		private HttpURLConnection buildConnection(String url) throws DownloadException {
			// Opens the connection with a timeout from online config key connect_time_out,
			// defaulting to 8 seconds, and a Range from the current downSize. Each exception type
			// maps to its own error code, and an analytics event is sent only for URLs containing
			// both host markers checked in needReport. A 2xx status or a negative one, which
			// HttpURLConnection returns when the reply is not valid HTTP, is accepted.
			int responseCode = -1;
			HttpURLConnection con = null;
			int start_pos = cacheData.downSize;
			Logger.info(LOG_TAG, "buildConnection, url = "+url);

			String code = "";
			boolean needReport = (!StringUtils.isEmpty(url) && url.contains("soldaren") && url.contains("cdnring"));
			HashMap<String,String> map = new HashMap<String, String>();
			try {
				con = (HttpURLConnection)new URL(url).openConnection();

				//设置连接超时时间，默认8秒
				con.setConnectTimeout(ValueUtils.parseInt(OnlineConfigAgent.getInstance().getConfigParams(appContext, "connect_time_out"), 8)*1000);

				con.setRequestProperty("Accept-Encoding", "identity");

				con.setRequestProperty("RANGE", "bytes=" + start_pos + "-");

				con.connect();

				responseCode = con.getResponseCode();

			} catch (UnknownHostException e){
				Logger.info(LOG_TAG, "downloadSong("+cacheData.rid+"): UnknownHostException!");
				String msg = LogConfig.stackTraceOf(e);
				logConnectionError(url,"",code,-1,msg);
				if (needReport) {
					map.put("res", "UnknownHostException");
					MobclickAgent.onEvent(RingDDApp.getAppContext(), cdnEventKey(url), map);
				}
				throw new DownloadException(ERR_UNKNOWN_HOST);
			} catch (IndexOutOfBoundsException e){
				Logger.info(LOG_TAG, "downloadSong("+cacheData.rid+"): IndexOutOfBoundsException!");
				String msg = LogConfig.stackTraceOf(e);
				logConnectionError(url,"",code,-1,msg);
				if (needReport) {
					map.put("res", "IndexOutOfBoundsException");
					MobclickAgent.onEvent(RingDDApp.getAppContext(), cdnEventKey(url), map);
				}
				throw new DownloadException(ERR_INDEX);
			} catch (MalformedURLException e) {
				Logger.info(LOG_TAG, "downloadSong("+cacheData.rid+"): MalformedURLException!");
				String msg = LogConfig.stackTraceOf(e);
				logConnectionError(url,"",code,-1,msg);
				if (needReport) {
					map.put("res", "MalformedURLException");
					MobclickAgent.onEvent(RingDDApp.getAppContext(), cdnEventKey(url), map);
				}
				throw new DownloadException(ERR_MALFORMED);
			} catch(IOException e){
				Logger.info(LOG_TAG, "downloadSong("+cacheData.rid+"): IOException!" + LogConfig.stackTraceOf(e));
				String msg = LogConfig.stackTraceOf(e);
				logConnectionError(url,"",code,-1,msg);
				if (needReport) {
					map.put("res", "IOException");
					MobclickAgent.onEvent(RingDDApp.getAppContext(), cdnEventKey(url), map);
				}
				throw new DownloadException(ERR_IO);
			}catch(NullPointerException e){
				Logger.info(LOG_TAG, "downloadSong("+cacheData.rid+"): Null Pointer Exception!");
				String msg = LogConfig.stackTraceOf(e);
				logConnectionError(url,"",code,-1,msg);
				if (needReport) {
					map.put("res", "NullPointerException");
					MobclickAgent.onEvent(RingDDApp.getAppContext(), cdnEventKey(url), map);
				}
				throw new DownloadException(ERR_NPE);
			}

			Logger.info(LOG_TAG, "downloadSong("+cacheData.rid+"): http status code = "+responseCode+" ,url = "+url);
			// Example: 206 for a resumed range and 200 for a whole file both pass; 404 throws
			// ERR_STATUS.
			if ((responseCode>=200 && responseCode<300)||(responseCode<0)) {
				if (needReport) {
					map.put("res", "success");
					MobclickAgent.onEvent(RingDDApp.getAppContext(), cdnEventKey(url), map);
				}
				//http请求成功
			} else {
				//http请求不成功
				Logger.info(LOG_TAG,"downloadSong("+cacheData.rid+"): http status code error!");
				logConnectionError(url,"","",responseCode,"status code error!");
				if (needReport) {
					map.put("res", "StatusCodeError");
					map.put("code", ""+responseCode);
					MobclickAgent.onEvent(RingDDApp.getAppContext(), cdnEventKey(url), map);
				}
				throw new DownloadException(ERR_STATUS);
			}
			return con;
		}

		private String cdnEventKey(String url) {
			return "cdn_build_connection_" + extractCdnHost(url);
		}

		/**
		 * 通知监听者缓存状态发生变化
		 * @param listeners 监听者列表
		 * @param song 缓存数据
		 * @param msg 通知消息
		 */
		private void notifyListeners(ArrayList<CacheListener> listeners, RingCacheData song, int msg) {
			// Listener callbacks are reached as follows: negative codes go to onCacheProgress with
			// the code, CODE_CANCEL to onCacheAdded, CODE_PROGRESS to onCacheUpdated, CODE_FINISH
			// to onCacheFailed and CODE_START to onCacheRemoved, none of them once cancelled.
			// CODE_START and CODE_FINISH always write the row, and a cancelled thread's
			// CODE_CANCEL writes it when any size is above zero.
			if (listeners == null) return;
			synchronized (listeners) {
				listeners = new ArrayList<CacheListener>(listeners);
			}

			Iterator<CacheListener> iter;
			if (msg < 0) {
				if (!this.cancelled) {
					iter = listeners.iterator();
					while (iter.hasNext()) {
						(iter.next()).onCacheProgress(song, msg);
					}
				}
			} else if (msg == DownloadManager.CODE_CANCEL) {
				if (!this.cancelled) {
					iter = listeners.iterator();
					while (iter.hasNext()) {
						(iter.next()).onCacheAdded(song);
					}
				} else if (song.totalSize > 0 || song.downSize > 0) {
					Logger.info(LOG_TAG,"inform download cancel, rid:"+song.rid);
					DownloadManager.this.updateSongInfo(song, msg);
				}
			} else if (msg == DownloadManager.CODE_PROGRESS) {
				if (!this.cancelled) {
					iter = listeners.iterator();
					while(iter.hasNext()) {
						(iter.next()).onCacheUpdated(song);
					}
				}
			} else if (msg == DownloadManager.CODE_FINISH) {
				Logger.info(LOG_TAG, "inform download finish, rid:" + song.rid);
				DownloadManager.this.updateSongInfo(song, msg);
				if (!this.cancelled) {
					iter = listeners.iterator();
					while (iter.hasNext()) {
						(iter.next()).onCacheFailed(song);
					}
				}
			} else if (msg == DownloadManager.CODE_START) {
				Logger.info(LOG_TAG, "inform download start, rid:" + song.rid);
				DownloadManager.this.updateSongInfo(song, msg);
				if (!cancelled) {
					iter = listeners.iterator();
					while (iter.hasNext()) {
						(iter.next()).onCacheRemoved(song);
					}
				}
			}
		}

		private String extractCdnHost(String url) {
			if (StringUtils.isEmpty(url)) {
				return "";
			}
			try {
				return url.substring(url.indexOf("//")+2, url.indexOf("."));
			} catch (Exception e) {
				return DnsDetector.getInstance().getCdnHost().split(".")[0];
			}
		}

		/**
		 * 统计下载记录
		 * @param res 下载结果
		 * @param url 下载地址
		 */
		private void logRingDown(String res, String url) {
			// Only URLs containing both host markers are counted; the CDN name is taken from the
			// URL the same way as in extractCdnHost, or "error" when that fails, and the event key
			// is "ring_down_" plus that name.
			if (StringUtils.isEmpty(url)) {
				return;
			}

			if (url.contains("soldaren") && url.contains("cdnring")) { // 对多多自己的资源下载进行统计
				String cdn;
				if (StringUtils.isEmpty(url)) {
					cdn = DnsDetector.getInstance().getCdnHost().split(".")[0];
				} else {
					cdn = "error";
					try {
						cdn = url.substring(url.indexOf("//")+2, url.indexOf("."));
					} catch (Exception e) {
					}
				}

				HashMap<String,String> map = new HashMap<String, String>();
				map.put("res", res);
				Logger.info(LOG_TAG, "logRingDown, key:ring_down_" + cdn + ", res:" + res);
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "ring_down_" + cdn, map);
			}
		}

		/**
		 * 统计连接错误
		 */
		private void logConnectionError(String url1, String url2, String cdn, int code, String msg) {
			// Sends one fixed analytics event; the URL, CDN, code and message arguments are not
			// included in it.
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "CONNECTION_ERROR");
		}
	}
}
