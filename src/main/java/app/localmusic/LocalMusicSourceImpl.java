/*
 * Keeps the device's local music list and the list of favorite rings present on storage, both
 * rebuilt by a scan on a worker thread. A scan reads every audio row of the external media store
 * and keeps the valid files. It then adds tagged files that the media store lacks from a fixed set
 * of folders under the storage root, sorts by name and reads the favorites. One callback posted
 * through ObserverCenter then swaps in both lists and notifies OBSERVER_SCAN_MUSIC listeners. init
 * registers a permission listener that reruns a scan blocked by missing storage permission, and
 * download-cache callbacks refresh only the favorites.
 */
package app.localmusic;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.AlphaUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ValueUtils;

import app.core.base.log.Logger;
import app.listener.CacheListener;
import app.listener.EmptyListener;
import app.listener.SearchListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.favorite.FavoriteRingList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class LocalMusicSourceImpl implements LocalMusicSource, CacheListener {
	/**
	 * A file must be strictly larger than this many bytes to count as music.
	 */
	private static final int MIN_FILE_SIZE = 128;
	
	private ArrayList<RingData> musicList;
	private ArrayList<RingData> favoriteList;
	/**
	 * Set by stopScan and checked only between media-store rows, so the folder pass, the sort and
	 * the list swap still run after a stop.
	 */
	private boolean stopRequested;
	/**
	 * Cleared when a scan begins and set only when a scan finishes its full pass, so hasScanned
	 * reads false while a rescan runs or after a failed query.
	 */
	private boolean scanned;
	private volatile boolean scanning;
	/**
	 * Set by the scan thread only after a SecurityException while the storage permission group is
	 * missing; each new scan clears it.
	 */
	private volatile boolean pendingScan; //标识是否需要在获取到存储权限后需要重新扫描
	private String logTag = "ScanMusicMgrImpl";
	/**
	 * An extension passes when it occurs inside this string, so "mp3" and "aac" are accepted and
	 * "wav" is not.
	 */
	private String audioSuffix = ".mp3.aac";
	/**
	 * Parallel to musicFolderNames: entry i of one names entry i of the other, so keep both the
	 * same length and order. Paths are relative to DirManager.getDirPath(DirManager.ROOT_DIR_ID).
	 */
	private String[] musicFolders = {
		"kgmusic/download",
		"KuwoMusic/music",
		"netease/cloudmusic/Music",
		"qqmusic/song",
		"i音乐/歌曲",
		"xiami/audios",
	};
	private String[] musicFolderNames = {
		"酷狗音乐",
		"酷我音乐",
		"网易云音乐",
		"QQ音乐",
		"VIVO音乐",
		"虾米音乐",
	};
	/**
	 * Registered in init; a permission grant starts a scan only when the last scan was blocked, so
	 * a grant with no pending scan does nothing.
	 */
	private EmptyListener permissionListener = new EmptyListener() {
		@Override
		public void onGetStoragePermission() {
			Logger.debug(logTag, "get storage permission");
			if(pendingScan){
				Logger.debug(logTag, "get storage permission， begin scan");
				startScan();
			}
		}
	};

	/**
	 * One set is reused by getMusicDirs and cleared on each call, so a set returned earlier
	 * changes when the method is called again.
	 */
	private HashSet<String> parentDirs = new HashSet<String>();
	// 不参与扫描的文件夹
	private HashSet<String> excludedDirs = new HashSet<>();

	/**
	 * Paths taken from the media store in the current scan; the folder pass uses them to skip
	 * files that are already listed.
	 */
	private HashSet<String> scannedPaths = new HashSet<>();
	/**
	 * The cache listener is added here at construction, while the permission listener waits for
	 * init.
	 */
	public LocalMusicSourceImpl() {
		musicList = new ArrayList<>();
		favoriteList = new ArrayList<>();

		excludedDirs.add(DirManager.getDirPath(DirManager.RING_RECORDINGS_DIR_ID));
		excludedDirs.add(DirManager.getDirPath(DirManager.CACHE_DIR_ID));
		excludedDirs.add(DirManager.getDirPath(DirManager.APP_DIR_ID) + "CailingDD/cache/");
		excludedDirs.add(DirManager.getDirPath(DirManager.APP_DIR_ID) + "CailingDD/recordings/");
		excludedDirs.add(DirManager.getDirPath(DirManager.APP_DIR_ID) + "Wallpaper/Ring/cache/");
		excludedDirs.add(DirManager.getDirPath(DirManager.ROOT_DIR_ID) + "CailingMelnodex/cache/");

		DownloadManager.getInstance(RingDDApp.getAppContext()).addCacheListener(this);

	}
	
	/**
	 * Accepts a path only if the file exists, has an extension, is over MIN_FILE_SIZE, is not
	 * hidden, has an audio extension and does not sit directly in an excluded directory; any
	 * exception gives false. For example, a 100-byte "song.mp3" is rejected.
	 */
	private boolean isValidMusicFile(String path){
		try{
			File file = new File(path);
			String ext = FileUtils2.getExtension(path);
			if(file.exists() && (ext != null) && (file.length() > MIN_FILE_SIZE) && (!file.isHidden()))  // 大于128字节，非隐藏文件
			{
				if (this.audioSuffix.contains(ext)) {
					// check directory
					String parentDir = FileUtils2.getParentDir(path) + "/";
					if (excludedDirs.contains(parentDir)) {
						return false;
					} else {
						return true;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Looks only at the top level of each fixed folder, without recursion, and reads tags for
	 * files missing from dbPathSet into ringList. These files skip the size, hidden and
	 * excluded-directory checks that media-store rows get. One retriever serves every file and is
	 * released at the end.
	 */
	private void scanFilesMetadata(HashSet<String> dbPathSet, ArrayList<RingData> ringList) {
		String path;
		MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
		for (int i = 0; i < musicFolders.length; i++) {
			path = DirManager.getDirPath(DirManager.ROOT_DIR_ID) + musicFolders[i];
			if (FileUtils2.exists(path)) {
				File[] files;
				try {
					files = (new File(path)).listFiles();
					if (files == null){
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

				for (File file : files) {
					if (!file.isDirectory() && audioSuffix.contains(FileUtils2.getExtension(file.getName()))) {
						try {
							// sd卡有，媒体库没有，需要去读媒体信息
							if (!dbPathSet.contains(file.getAbsolutePath())) {
								Logger.debug(logTag, "sd卡存在，媒体数据库没有， path:" + file.getAbsolutePath());
								metaRetriver.setDataSource(file.getAbsolutePath());
								RingData ring = new RingData();
								ring.name = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
								ring.artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
								// The tag holds milliseconds: "215000" becomes 215 seconds, and a
								// missing or unparsable value becomes 0.
								ring.duration = ValueUtils.parseInt(
										metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
								ring.duration /= 1000;
								ring.localPath = file.getAbsolutePath();
								if (ring.name != null && ring.name.length() > 0) {
									ring.nameAlpha = AlphaUtils.toAlpha(ring.name.charAt(0));
								}
								Logger.debug(logTag, "title:" + ring.name
											+ ",artist:" + ring.artist + ", duration:" + ring.duration);
								ringList.add(ring);
							}
						} catch (Throwable e) {
							e.printStackTrace();
							Logger.error(logTag, "read music tag fail");
						}
					}
				}
			}
		}
		try {
			metaRetriver.release();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList<MusicFolder> getFolders() {
		ArrayList<MusicFolder> musicFolderList = new ArrayList<MusicFolder>();
		String path;
		for (int i = 0; i < musicFolders.length; i++) {
			path = DirManager.getDirPath(DirManager.ROOT_DIR_ID) + musicFolders[i];
			File[] entries = FileUtils2.exists(path) ? new File(path).listFiles() : null;
			if (entries != null && entries.length > 0) {
				MusicFolder folder = new MusicFolder();
				folder.folderPath = path;
				folder.folderName = musicFolderNames[i];
				musicFolderList.add(folder);
			}
		}
		return musicFolderList;
	}

	@Override
	public ArrayList<RingData> getMusicList() {
		// Returns the live reference; a scan replaces the whole list, so a caller holding the old
		// one keeps the old contents.
		return musicList;
	}

	@Override
	public ArrayList<RingData> getFavoriteList() {
		return favoriteList;
	}

	@Override
	public ArrayList<RingData> getMusicInFolder(String folder) {
		ArrayList<RingData> list = new ArrayList<RingData>();
		for (RingData ringData : musicList) {
			if (ringData.localPath.startsWith(folder)) {
				list.add(ringData);
			}
		}
		return list;
	}

	@Override
	public boolean hasScanned() {
		return scanned;
	}

	@Override
	public synchronized void startScan() {
		// Returns at once while a scan is marked running. The flag is set before the new thread
		// is started.
		if (scanning) {
			Logger.debug(logTag, "is scaning music");
			return;
		}
		scanning = true;
		
		// Each scan runs on a fresh thread.
		ScanThread t = new ScanThread();
		t.start();
	}

	@Override
	public void stopScan() {
		this.stopRequested = true;
	}

	@Override
	public HashSet<String> getMusicDirs() {
		parentDirs.clear();
		for (RingData musicData : musicList) {
			String parentDir = FileUtils2.getParentDir(musicData.localPath);
			parentDirs.add(parentDir);
		}
		return parentDirs;
	}

	@Override
	public void init() {
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PERMISSION, permissionListener);
	}

	private class ScanThread extends Thread{
		@Override
		public void run(){
			Logger.debug(logTag, "begin scan");
			Cursor cursor;
			scanning = true;
			// Resets the run state at the start, so a stop request made before this point is
			// cleared.
			stopRequested = false;
			scanned = false;
			pendingScan = false;
			long startTime = System.currentTimeMillis();

			// Listeners get onSearchEnd when a scan begins and onSearchStart when the lists are
			// ready.
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new ObserverCenter.ObserverCallback<SearchListener>() {
				@Override
				public void call() {
					observer.onSearchEnd();
				}
			});
			
			String []cols = new String[]{
				MediaStore.Audio.AudioColumns.ARTIST,
				MediaStore.Audio.AudioColumns.TITLE,
				MediaStore.Audio.AudioColumns.DURATION,
				MediaStore.Audio.AudioColumns.MIME_TYPE,
				MediaStore.Audio.AudioColumns.IS_MUSIC,
				MediaStore.Audio.AudioColumns.IS_RINGTONE,
				MediaStore.Audio.AudioColumns.IS_ALARM,
				MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				MediaStore.Audio.AudioColumns.DATA};
			
			cursor = null;
			boolean queryFailed = false;
			try{
				// No selection and a sort by title, so every external audio row is read.
				cursor = RingDDApp.getAppContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, null, null, MediaStore.Audio.AudioColumns.TITLE);
			}catch (SecurityException e){
				e.printStackTrace();
				queryFailed = true;
				// After a SecurityException the cursor stays null; the null-query error below is
				// then skipped, so observers get one error callback for the scan.
				if (!com.yanzhenjie.permission.AndPermission.hasPermissions(RingDDApp.getAppContext(), com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)) {
					pendingScan = true;
				}
				Logger.error(logTag, "读取系统Media信息失败，没有获取权限");
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new ObserverCenter.ObserverCallback<SearchListener>() {
					@Override
					public void call() {
						observer.onSearchError("not permission to read");
					}
				});
			}catch (Exception e){
				e.printStackTrace();
				queryFailed = true;
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new ObserverCenter.ObserverCallback<SearchListener>() {
					@Override
					public void call() {
						observer.onSearchError("exception");
					}
				});
			}
			
			// A null cursor ends the scan with scanning cleared and both lists left as they were.
			if(cursor == null){
				if (!queryFailed) {
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new ObserverCenter.ObserverCallback<SearchListener>() {
						@Override
						public void call() {
							observer.onSearchError("query databae return null");
						}
					});
				}
				
				scanning = false;
			}else{
				int count;
				String artist, title, mediaType, data, isMusic, isRingtong, isAlarm, isNotification;
				int duration;
				RingData ring;
				
				count = cursor.getCount();
				// Empty media store and no entries in the app folders: both lists keep their old
				// contents, the folder pass is skipped and scanned stays false.
				if(count <= 0 && getFolders().isEmpty()){
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new ObserverCenter.ObserverCallback<SearchListener>() {
						@Override
						public void call() {
							observer.onSearchStart();
						}
					});
					cursor.close();

					scanning = false;
				}else{
					final ArrayList<RingData> listData = new ArrayList<RingData>();
					scannedPaths.clear();
					// The loop ends early when stopRequested is set, but the rows read so far are
					// still used.
					while(cursor.moveToNext() && !stopRequested){
						artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
						title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
						duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
						mediaType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));
						data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
						isMusic = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC));
						isRingtong = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE));
						isAlarm = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM));
						isNotification = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
						if (StringUtils.isEmpty(data)) {
							continue;
						}
						if (!isValidMusicFile(data)) {
							continue;
						}
						ring = new RingData();
						ring.name = title;
						ring.artist = artist;
						// Integer division drops partial seconds: 3999 ms becomes 3.
						ring.duration = duration / 1000;
						ring.localPath = data;
						if (title != null && title.length() > 0) {
							try {
								ring.nameAlpha = AlphaUtils.toAlpha(title.charAt(0));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Recording the path here is what keeps the folder pass from adding the
						// same file twice.
						scannedPaths.add(data);
						listData.add(ring);
					}
					cursor.close();

					scanFilesMetadata(scannedPaths, listData);

					// Sorting after the folder pass mixes both sources into one name order.
					Collections.sort(listData, new Comparator<RingData>() {
						@Override
						public int compare(RingData o1, RingData o2) {
							return StringUtils.compare(o1.name, o2.name);
						}
					});

					ArrayList<RingData> tempFavoriteList = new ArrayList<>();
					// If the favorite list cannot be read, the scan goes on and favorites become
					// an empty list.
					try {
						FavoriteRingList favoriteRingList = (FavoriteRingList) ModuleManager.getUserListManager().getListById("favorite_ring_list");
						tempFavoriteList = favoriteRingList.getSdcardExistRings();
					} catch (Exception e) {
						e.printStackTrace();
					}
					final ArrayList<RingData> scannedFavoriteList = tempFavoriteList;

					// Both lists are built in locals and assigned together inside the posted
					// callback, so a reader never sees a half-filled list, and listeners are
					// notified only after the swap.
					ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
						@Override
						public void run() {
							musicList = listData;
							favoriteList = scannedFavoriteList;

							ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new ObserverCenter.ObserverCallback<SearchListener>() {
								@Override
								public void call() {
									observer.onSearchStart();
								}
							});
						}
					});

					long costTime = System.currentTimeMillis() - startTime;
					Logger.info(logTag, "first scan cost time:" + costTime);

					scanning = false;
					scanned = true;
				}

			}
			
			super.run();
		}
	}

	@Override
	public void onCacheAdded(RingCacheData dbData) {
	}

	@Override
	public void onCacheRemoved(RingCacheData dbData) {
	}

	@Override
	public void onCacheFailed(final RingCacheData dbData) {
		// 下载完成的铃声在收藏列表中，刷新收藏列表状态
		FavoriteRingList favoriteRingList = (FavoriteRingList)ModuleManager.getUserListManager().getListById("favorite_ring_list");
		// Refreshes favorites when a finished download's rid is in the favorite list. Storage is
		// read in the background and the list is swapped on the main thread. A null result leaves
		// the list unchanged.
		if (favoriteRingList.containsRid(String.valueOf(dbData.rid))) {
			Logger.debug(logTag, "current down finish ring belong to favorite");
			ThreadUtils.runInBackground(
				new Runnable() {
					@Override
					public void run() {
						// Exceptions are printed and dropped, so the favorite list keeps its old
						// value.
						try {
							ArrayList<RingData> tempFavoriteList = favoriteRingList.getSdcardExistRings();
							if (tempFavoriteList != null) {
								ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
									@Override
									public void run() {
										favoriteList = tempFavoriteList;

										ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new ObserverCenter.ObserverCallback<SearchListener>() {
											@Override
											public void call() {
												observer.onSearchStart();
											}
										});
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			);
		}
	}

	@Override
	public void onCacheUpdated(RingCacheData dbData) {
	}

	@Override
	public void onCacheProgress(RingCacheData dbData, int code) {
	}

	@Override
	public void release() {
		// Undoes the registration made in init.
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PERMISSION, permissionListener);
	}
}
