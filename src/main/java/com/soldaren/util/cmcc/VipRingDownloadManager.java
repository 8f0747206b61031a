/*
 * Downloads high-quality ("VIP") ring files through a singleton. A request optionally asks for
 * storage permission, then fetches a download link through CmccRingMonthUtil.queryDownLink. On
 * success it starts a FileDownloader task whose listener reports to the caller's DownloadCallback,
 * or shows toasts and updates the download list when there is no callback. Two maps keyed by
 * RingData hold the pending callback and the running task per ring, and a flag lets only one link
 * query run at a time.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;
import app.favorite.DownloadRingList;

import java.util.HashMap;

/**
 * 管理Vip铃声的下载。
 */

public class VipRingDownloadManager {

	private static final String TAG = "VipRingDownloadManager";
	/**
	 * Covers only the link query. It is cleared in the query callback, not when the file finishes,
	 * so a new ring's link can be requested while another file is still downloading.
	 */
	private boolean isDownloading;
	/**
	 * One callback per ring: a second request for the same ring replaces the stored one, and the
	 * replacement receives the running task's result.
	 */
	private HashMap<RingData, DownloadCallback> downloadCallbacks = new HashMap<>();
	private HashMap<RingData, BaseDownloadTask> downloadTasks = new HashMap<>();

	private VipRingDownloadManager() {
	}

	public static VipRingDownloadManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private void requestDownloadLink(@NonNull final RingData ring, final String path, final boolean downToList,
									 final DownloadCallback cb) {
		if (isDownloading) {
			ToastUtils.show("有铃声正在下载，请稍后重试");
			return;
		}
		isDownloading = true;
		// Stored before the query, because the result callback looks the callback up by ring
		// rather than capturing cb.
		downloadCallbacks.put(ring, cb);
		CmccRingMonthUtil.queryDownLink(new CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.GetDownLinkResult>() {
			@Override
			public void onResult(@Nullable CmccRingMonthMgr.GetDownLinkResult obj) {
				// Only resCode 1 with a non-empty link counts as success, so the placeholder
				// answer (resCode 0) ends in the failure branch below.
				isDownloading = false;
				if (obj != null && obj.getResCode() == 1) {
					String downloadLink = obj.getDownloadLink();
					if (!TextUtils.isEmpty(downloadLink)) {
						DownloadCallback vipRingDownloadCallback = downloadCallbacks.get(ring);
						if (null != vipRingDownloadCallback) {
							vipRingDownloadCallback.onDownloadLink(downloadLink);
						}
						startDownload(ring, path, downloadLink, downToList);
						return;
					}
				}
				// On failure, the caller's callback gets onError and is dropped. Without a
				// callback, only a toast is shown.
				DownloadCallback vipRingDownloadCallback = downloadCallbacks.get(ring);
				if (vipRingDownloadCallback != null) {
					vipRingDownloadCallback.onError("获取下载链接失败");
					downloadCallbacks.remove(ring);
				} else {
					ToastUtils.show("获取下载链接失败");
				}

			}
		}, ring.cid);
	}

	/**
	 * A null or empty path, or a list download, uses the app download directory. Otherwise path is
	 * prefixed directly, so it must end with a separator. The file name is buildFileName(name,
	 * artist) plus "." and the link's extension.
	 */
	private void startDownload(final RingData ring, String path, final String downloadLink, boolean downToList) {
		String suffix = FileUtils2.getFileExtension(downloadLink);
		String filePath;
		if (TextUtils.isEmpty(path) || downToList) {
			filePath = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + CommonUtils.buildFileName(ring.name, ring.artist) + "." + suffix;
		} else {
			filePath = path + CommonUtils.buildFileName(ring.name, ring.artist) + "." + suffix;
		}
		Logger.d(TAG, "realDownloadRing : " + filePath);

		// 该铃声已在下载中则直接返回
		BaseDownloadTask baseDownloadTask = downloadTasks.get(ring);
		if (null != baseDownloadTask) {
			// The callback stored for this ring, possibly just replaced, is served by the task
			// already running.
			return;
		}

		// A one-element array lets the listener created below read an entry found later in this
		// method.
		final RingData[] ringData = new RingData[]{null};
		if (downToList) {
			DownloadRingList downloadRingList = (DownloadRingList) ModuleManager.getUserListManager().getListById("download_ring_list");
			// 如果没有下载彩铃列表，则直接开始下载
			if (null != downloadRingList) {
				RingData originalRingData = downloadRingList.findByRid(ring.rid);
				if (null != originalRingData) {
					// 如果已经下载过高品质的彩铃，那就不用在下载了
					if (originalRingData.downQuality != 0) {
						DownloadCallback vipRingDownloadCallback = downloadCallbacks.get(ring);
						if (vipRingDownloadCallback != null) {
							vipRingDownloadCallback.onDownloadComplete(ring);
							downloadCallbacks.remove(ring);
						} else {
							ToastUtils.show("高品质铃声下载成功");
						}
						return;
					} else {
						ringData[0] = originalRingData;
					}
				}
			}
			// 如果已经下载过普通品质的铃声，则需要改名，防止旧铃声被覆盖
			if (FileUtils2.isFileExist(filePath)) {
				// For example, an existing "name-artist.mp3" becomes "name-artist_<rid>.mp3",
				// which keeps the older normal-quality file.
				filePath = DirManager.getDirPath(DirManager.DOWNLOAD_DIR_ID) + CommonUtils.buildFileName(ring.name, ring.artist) + "_" + ring.rid + "." + suffix;
			}
		}
		final String finalPath = filePath;

		// setPath(filePath, false) treats the path as a file rather than a directory. The listener
		// gets up to 300 progress callbacks, with speed updated at most every 400 ms.
		baseDownloadTask = FileDownloader.getImpl()
				.create(downloadLink)
				.setPath(filePath, false)
				.setCallbackProgressTimes(300)
				.setMinIntervalUpdateSpeed(400)
				.setListener(new FileDownloadSampleListener() {
					// Shared by error, paused and warn, so a pause or warning ends the request
					// like a failure: the task entry and callback are removed.
					private void doTaskFailure() {
						downloadTasks.remove(ring);
						DownloadCallback vipRingDownloadCallback = downloadCallbacks.get(ring);
						if (vipRingDownloadCallback != null) {
							vipRingDownloadCallback.onError("高品质铃声下载失败");
							downloadCallbacks.remove(ring);
						} else {
							ToastUtils.show("高品质铃声下载失败");
						}
					}

					@Override
					protected void completed(BaseDownloadTask task) {
						super.completed(task);
						downloadTasks.remove(ring);
						DownloadCallback cb = downloadCallbacks.get(ring);
						// Marks the shared RingData object as high quality before branching, so
						// the list check above skips it next time.
						ring.downQuality = 1;
						// With a callback, only localPath is set before it is notified. Toasts,
						// preferences and list updates happen only in the no-callback branch.
						if (cb != null) {
							ring.localPath = finalPath;
							cb.onDownloadComplete(ring);
							downloadCallbacks.remove(ring);
						} else {
							// The first completion without a callback also sets
							// "download_vip_ring_only" to 1. The longer toast therefore appears
							// once, and later completions show the short one.
							int value = PrefsUtils.getIntPref(RingDDApp.getAppContext(), "vip_ring_first_down_complete", 0);
							if (value == 0) {
								PrefsUtils.putIntPref(RingDDApp.getAppContext(), "download_vip_ring_only", 1);
								PrefsUtils.putIntPref(RingDDApp.getAppContext(), "vip_ring_first_down_complete", 1);
								ToastUtils.show("高品质铃声下载成功，你可以在设置中更改下载选项");
							} else {
								ToastUtils.show("高品质铃声下载成功");
							}
							if (downToList) {
								// Replaces the older normal-quality list entry: its entry is
								// removed and its file deleted, then the new ring is added and
								// scanned into the media store.
								if (null != ringData[0]) {
									ModuleManager.getUserListManager().removeRingFromList(ringData[0],
											"download_ring_list");
									FileUtils2.deleteFile(ringData[0].localPath);
								}
								ring.localPath = finalPath;
								ModuleManager.getUserListManager().addRingToList(ring, "download_ring_list");
								CommonUtils.scanMediaFile(ring.localPath);
							}
						}
					}

					@Override
					protected void error(BaseDownloadTask task, Throwable e) {
						super.error(task, e);
						Logger.d(TAG, "error: " + e.getMessage());
						doTaskFailure();
					}

					@Override
					protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						super.paused(task, soFarBytes, totalBytes);
						doTaskFailure();
					}

					@Override
					protected void warn(BaseDownloadTask task) {
						super.warn(task);
						doTaskFailure();
					}
				});
		// Registered before start, so a repeated call for the same ring returns early instead of
		// creating a second task.
		downloadTasks.put(ring, baseDownloadTask);
		baseDownloadTask.start();
	}

	/**
	 * Passes a null path, so startDownload always uses the app download directory.
	 */
	public void downloadRing(@NonNull Context context, @NonNull final RingData data,
								  final boolean downOny, boolean needPerm, final DownloadCallback cb) {
		downloadRingWithPermission(context, null, data, downOny, needPerm, cb);
	}

	/**
	 * needPerm 为 true 时先申请存储权限
	 */
	public void downloadRingWithPermission(@NonNull Context context,
											final String path,
											@NonNull final RingData ring,
											final boolean downToList,
											boolean needPerm,
											final DownloadCallback cb) {
		// onDenied does nothing, so a denied permission leaves cb uncalled and no link query is
		// sent.
		if (needPerm) {
			PermissionHelper.requestStoragePermission(context, new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					requestDownloadLink(ring, path, downToList, cb);
				}

				@Override
				public void onDenied() {

				}

				@Override
				public String getRationaleMessage() {
					return "下载铃声需要使用存储权限，请您授予该权限";
				}

				@Override
				public String getDeniedMessage() {
					return "下载失败，下载铃声需要 [存储] 权限";
				}
			});
		} else {
			requestDownloadLink(ring, path, downToList, cb);
		}
	}

	/**
	 * Receives onDownloadLink first, then either onDownloadComplete or onError, after which the
	 * manager forgets the callback.
	 */
	public interface DownloadCallback {
		/**
		 *获取到下载链接
		 */
		void onDownloadLink(String downloadLink);

		/**
		 *下载完成
		 */
		void onDownloadComplete(RingData ring);

		/**
		 *下载Vip铃声失败
		 */
		void onError(String msg);
	}

	private static class SingletonHolder {
		/**
		 * Built when SingletonHolder is first loaded, i.e. on the first getInstance call.
		 */
		private static volatile VipRingDownloadManager INSTANCE = new VipRingDownloadManager();
	}
}
