/*
 * Maps integer directory and file IDs to absolute path strings. The paths are built on three
 * storage bases: the external storage root, the app's external cache dir and the app's external
 * files dir; the lib ID instead uses the internal files dir. Each base is resolved lazily while
 * external storage is mounted, then kept in a public static field for the rest of the process.
 * getDirPath creates the directory it names and memoizes the path per ID, while getFilePath only
 * builds and memoizes file paths. ensureDirectories creates the cache, log and recordings
 * directories in one call and reports whether all three exist.
 */
package com.soldaren.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.soldaren.ringtone.RingDDApp;

import app.core.base.log.Logger;

import java.io.File;

public class DirManager {
	private static final String LOG_TAG = "DirManager";
	/**
	 * getExternalRootDir sets this, only while it is null, to the external storage directory plus
	 * a trailing "/", and never clears it.
	 */
	public static String storageRootDir; // for store /mnt/sdcard/xxx

	// 目录路径ID
	public static final int ROOT_DIR_ID = 0; // 外部存储根目录
	public static final int SOFT_DIR_ID = 1; // 软件主目录
	public static final int CACHE_DIR_ID = 2;
	public static final int RECORDINGS_DIR_ID = 3; // 录音目录,会自动生成
	public static final int LOG_DIR_ID = 4;
	public static final int LIB_DIR_ID = 5;
	public static final int TEMP_DIR_ID = 6; // temp目录，保存临时文件
	public static final int SPLASH_PIC_DIR_ID = 7; // 启动画面目录
	public static final int APP_DIR_ID = 8; // 外部存储根目录下的软件目录
	public static final int DOWNLOAD_DIR_ID = 9;
	public static final int GAME_ACTIVE_DIR_ID = 10;
	public static final int VIDEO_CACHE_DIR_ID = 11;
	public static final int SHOW_DIR_ID = 12;
	public static final int THUMB_VIDEO_DIR_ID = 13;		// 视频封面缓存
	public static final int NEWSLIB_DIR_ID = 14;
	public static final int RING_RECORDINGS_DIR_ID = 15;
	public static final int RINGTONE_DIR_ID = 16;
	public static final int VIDEO_DOWNLOAD_DIR_ID = 17;
	public static final int WALLPAPER_DIR_ID = 18;

	/**
	 * getSoftDir sets this to the app's external cache dir plus "/" once that dir exists. It stays
	 * null while storage is unmounted or creation fails, so later calls retry.
	 */
	public static String softDir;
	/**
	 * getFilesDirPath sets this to the app's external files dir plus "/". It follows the same
	 * set-once, retry-while-null rule as softDir.
	 */
	public static String filesDir;

	// 文件路径ID
	public final static int CONFIG_FILE_ID = 0; // the config file
	public final static int ADCONFIG_FILE_ID = 1; // the ad config file
	public final static int MAKERINGXML_FILE_ID = 2;
	public final static int USERRINGXML_FILE_ID = 3;
	public final static int COLLECTRINGXML_FILE_ID = 4;
	public final static int DOWNLOADRINGXML_FILE_ID = 5;
	public final static int PLAYHISTORYXML_FILE_ID = 6;

	public final static int MAKE_VIDEO_XML_ID = 7; // 视频制作记录

	/**
	 * Both caches are indexed directly by ID, so IDs must lie in 0..49. A null slot means the path
	 * is not resolved yet.
	 */
	private final static int MAX_SLOTS = 50;
	private static String[] cachedDirPaths = new String[MAX_SLOTS];
	private static String[] cachedFilePaths = new String[MAX_SLOTS];

	// 创建缓存、日志和录音目录
	public static boolean ensureDirectories() {
		// 软件主目录
		if (null == softDir) {
			getSoftDir();
		}

		// Each directory counts as ready if it already exists or mkdirs creates it. One failure
		// makes the result false, but the remaining directories are still tried. If the soft dir
		// can't be resolved, getDirPath returns "", and new File("") is neither a directory nor
		// creatable, so the result is false.
		boolean isSoftDirGenSucc = true;
		// 缓存目录
		File file = new File(getDirPath(CACHE_DIR_ID));
		// makes working dir in sdcard

		if (!file.isDirectory() && !file.mkdirs()) {
			isSoftDirGenSucc = false;
		}

		// 日志目录
		file = new File(getDirPath(LOG_DIR_ID));
		// makes working dir in sdcard
		if (!file.isDirectory() && !file.mkdirs()) {
			isSoftDirGenSucc = false;
		}

		// 录音目录
		file = new File(getDirPath(RECORDINGS_DIR_ID));
		// makes working dir in sdcard
		if (!file.isDirectory() && !file.mkdirs()) {
			isSoftDirGenSucc = false;
		}

		return isSoftDirGenSucc;
	}

	/**
	 * 获取目录的路径
	 *
	 * @param dirID -
	 *            refers to the declared const
	 * @return 路径
	 */
	public static String getDirPath(int dirID) {
		// The slot is read before any range check, so a dirID outside 0..49 throws
		// ArrayIndexOutOfBoundsException. A cached hit skips every disk check below.
		String path = cachedDirPaths[dirID];

		if (null != path) {
			return path;
		}
		// Unknown IDs fall through the switch with "", which is returned without being cached.
		path = "";

		switch (dirID) {
		case ROOT_DIR_ID:
			path = getExternalRootDir();
			break;

		case NEWSLIB_DIR_ID:
			path = getSoftDir() + "newslib/";
			break;

		case SOFT_DIR_ID:
			path = getSoftDir();
			break;

		case CACHE_DIR_ID:
			path = getSoftDir() + "cache/";
			break;

		case TEMP_DIR_ID:
			path = getSoftDir() + "temp/";
			break;

		case LOG_DIR_ID:
			path = getSoftDir() + "log/";
			break;

		case LIB_DIR_ID:
			// 保持在rom中
			{
				// Unlike every other ID, this one lives in the app's internal files dir, and
				// getDir("lib") is used when getFilesDir gives null. Either way "lib" is appended,
				// and the separator step below turns "<files>/lib" into "<files>/lib/".
				File dir = RingDDApp.getInstance().getFilesDir();
				if (null != dir) {
					path = FileUtils2.normalizePath(dir.getAbsolutePath()) + File.separator + "lib";
				} else {
					dir = RingDDApp.getInstance().getDir("lib", Context.MODE_PRIVATE);
					if (null != dir) {
						path = FileUtils2.normalizePath(dir.getAbsolutePath()) + File.separator + "lib";
					}
				}
			}
			break;

		case RECORDINGS_DIR_ID:
			path = getSoftDir() + "recordings/";
			break;

		case RING_RECORDINGS_DIR_ID:
			// These IDs sit under the shared external storage root rather than the soft dir. For
			// example, a root of /storage/emulated/0/ gives
			// /storage/emulated/0/ringapp/Ring/recordings/.
			path = getExternalRootDir() + "ringapp/Ring/recordings/";
			break;

		case DOWNLOAD_DIR_ID:
			path = getExternalRootDir() + "ringapp/Ring/download/";
			break;

		case VIDEO_CACHE_DIR_ID:
			path = getSoftDir() + "cache/video/";
			break;

		case THUMB_VIDEO_DIR_ID:
			path = getSoftDir() + "cache/thumb_video/";
			break;

		case SPLASH_PIC_DIR_ID:
			path = getSoftDir() + "splash_pic/";
			break;

		case SHOW_DIR_ID:
			// Built on the external files dir rather than the cache-based soft dir.
			path = getFilesDirPath() + "show/";
			break;

		case GAME_ACTIVE_DIR_ID:
			path = getExternalRootDir() + "RingappGame/active/";
			break;

		case APP_DIR_ID:
			path = getExternalRootDir() + "ringapp/";
			break;

		case RINGTONE_DIR_ID:
			path = getExternalRootDir() + "ringapp/Ring/ringtone/";
			break;

		case VIDEO_DOWNLOAD_DIR_ID:
			path = getFilesDirPath() + "download/video/";
			break;

		case WALLPAPER_DIR_ID:
			path = getExternalRootDir() + "ringapp/Ring/wallpaper/";
			break;

		default:
			break;
		}

		// Every base directory is absolute, so a path starting with "null" means its base is unknown.
		if (null != path && path.startsWith("null")) {
			// For example, an unresolved soft dir turns "null" + "log/" into "nulllog/". That
			// value is blanked here, so "" is returned and nothing is cached.
			path = "";
		}

		// 自动添加File.separator
		if (!TextUtils.isEmpty(path) && !path.endsWith(File.separator)) {
			// After the switch, only the lib path lacks a trailing separator, so it is the one
			// case this step changes.
			path += File.separator;
		}

		if (!TextUtils.isEmpty(path)) {
			File dirFile = new File(path);
			// A path is cached only once the directory exists and both the root and the soft dir
			// are known. If mkdirs fails or throws, the path is still returned uncached, and the
			// next call tries again.
			if (!dirFile.exists()) {
				try {
					// 创建目录
					if (dirFile.mkdirs()) {
						if (dirID < MAX_SLOTS && null != getExternalRootDir() && null != getSoftDir()) {
							cachedDirPaths[dirID] = path;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (dirID < MAX_SLOTS && null != getExternalRootDir() && null != getSoftDir()) {
					cachedDirPaths[dirID] = path;
				}
			}
			return path;
		}

		return "";
	}

	/**
	 * Works like getSoftDir but places softDir at ringapp/Ring/ inside the external cache dir.
	 * Both methods do nothing once softDir is set, so whichever runs first while it is null
	 * decides its value.
	 */
	private static String initSoftDir() {
		// 如果存储卡存在并有效，生成被软件的主目录
		if (null == softDir && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = RingDDApp.getAppContext().getExternalCacheDir();
			if (dir != null) {
				String ddDirPath = dir.toString() + "/ringapp/Ring/";
				Logger.debug(LOG_TAG, "DirManager: soft dir = " + ddDirPath);
				dir = new File(ddDirPath);

				if (!dir.isDirectory()) {
					if (dir.mkdirs()) {
						softDir = ddDirPath;
					}
				} else {
					softDir = ddDirPath;
				}
			}
		}
		return softDir;
	}

	/**
	 * Uses the same per-ID memo as getDirPath, and also indexes the array before any range check,
	 * so fileID must be in 0..49. While a base is unknown its part reads "null", for example
	 * "nullconfig.tmp"; such a path is returned but not cached.
	 */
	public static String getFilePath(int fileID) {
		String path = cachedFilePaths[fileID];

		if (null != path) {
			return path;
		}

		path = "";
		switch (fileID) {
		case CONFIG_FILE_ID:
			path = getSoftDir() + "config.tmp";
			break;
		case ADCONFIG_FILE_ID:
			path = getSoftDir() + "adconfig.tmp";
			break;
		case MAKERINGXML_FILE_ID:
			path = getExternalRootDir() + "ringapp/Ring/make_ring.xml";
			break;
		case USERRINGXML_FILE_ID:
			path = getExternalRootDir() + "ringapp/Ring/user_ring.xml";
			break;
		case COLLECTRINGXML_FILE_ID:
			path = getExternalRootDir() + "ringapp/Ring/collect_ring.xml";
			break;
		case DOWNLOADRINGXML_FILE_ID:
			path = getExternalRootDir() + "ringapp/Ring/download_ring.xml";
			break;
		case PLAYHISTORYXML_FILE_ID:
			path = getSoftDir() + "cache/play_history.xml";
			break;
		case MAKE_VIDEO_XML_ID:
			path = getFilesDirPath() + "make_video.xml";
			break;
		default:
			break;
		}
		// Unlike getDirPath, whatever was built is cached once the storage bases are known,
		// including "" for unknown IDs, and no parent directory is created.
		if (fileID < MAX_SLOTS && null != getExternalRootDir() && null != getSoftDir()
				&& null != getFilesDirPath()) {
			cachedFilePaths[fileID] = path;
		}

		return path;
	}

	/**
	 * Resolves the external files dir once. The result stays null, and is retried on every call,
	 * while storage isn't mounted, the platform returns no dir, or mkdirs fails.
	 */
	private static String getFilesDirPath() {
		if (null == filesDir && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = RingDDApp.getAppContext().getExternalFilesDir(null);
			if (dir != null) {
				String ddDirPath = dir.toString() + "/";
				Logger.debug(LOG_TAG, "DirManager: soft dir = " + ddDirPath);
				dir = new File(ddDirPath);

				if (!dir.isDirectory()) {
					if (dir.mkdirs()) {
						filesDir = ddDirPath;
					}
				} else {
					filesDir = ddDirPath;
				}
			}
		}
		return filesDir;
	}

	/**
	 * Follows the same resolve-once, retry-while-null rules as getFilesDirPath, using the app's
	 * external cache dir. Every soft-dir ID in getDirPath and getFilePath is built on this value.
	 */
	private static String getSoftDir() {
		// 如果存储卡存在并有效，生成被软件的主目录
		if (null == softDir && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = RingDDApp.getAppContext().getExternalCacheDir();
			if (dir != null) {
				String ddDirPath = dir.toString() + "/";
				Logger.debug(LOG_TAG, "DirManager: soft dir = " + ddDirPath);
				dir = new File(ddDirPath);

				if (!dir.isDirectory()) {
					if (dir.mkdirs()) {
						softDir = ddDirPath;
					}
				} else {
					softDir = ddDirPath;
				}
			}
		}
		return softDir;
	}

	/**
	 * Unlike the other bases, no directory is created. The root is stored as soon as the platform
	 * reports one while storage is mounted.
	 */
	private static String getExternalRootDir() {
		if (storageRootDir == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 外部存储卡还存在
			File dirFile = Environment.getExternalStorageDirectory();

			if (dirFile != null) {
				storageRootDir = dirFile.toString() + "/";
			}
		}

		return storageRootDir;
	}

	/**
	 * Reads the live storage state on each call rather than the stored bases, and reports false if
	 * the query throws.
	 */
	public static boolean isExternalStorageMounted() {
		boolean bret = false;

		try {
			bret = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bret;
	}
}
