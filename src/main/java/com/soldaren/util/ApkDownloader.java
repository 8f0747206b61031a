package com.soldaren.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.core.base.log.Logger;

/**
 * 用系统下载管理下载安装包，通知栏显示进度；下载完成后可直接打开安装界面
 */
public class ApkDownloader {
	private static final String TAG = "ApkDownloader";
	private static final String APK_MIME = "application/vnd.android.package-archive";

	private static ApkDownloader instance;

	/**
	 * immediatelly：立即开始，移动网络下也下载
	 */
	public enum Priority {
		immediatelly
	}

	private final Context context;
	private final DownloadManager downloadManager;
	// 下载id -> 完成后是否打开安装
	private final Map<Long, Boolean> downloads = new HashMap<>();

	private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			Boolean install;
			synchronized (downloads) {
				install = downloads.remove(id);
			}
			if (install == null) {
				return;
			}
			if (install && isSuccessful(id)) {
				install(id);
			}
		}
	};

	private ApkDownloader(Context context) {
		this.context = context.getApplicationContext();
		this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// 完成广播由系统的下载服务发出
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			this.context.registerReceiver(completeReceiver, filter);
		}
	}

	public static synchronized ApkDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ApkDownloader(context);
		}
		return instance;
	}

	public void startDownload(String url, String name) {
		download(url, name, Priority.immediatelly, true);
	}

	/**
	 * @param install 下载完成后打开安装界面
	 */
	public void download(String url, String name, Priority priority, boolean install) {
		if (TextUtils.isEmpty(url) || downloadManager == null) {
			return;
		}
		String title = TextUtils.isEmpty(name) ? FileUtils2.getFileName(url) : name;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setMimeType(APK_MIME);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
				title.replaceAll("[\\\\/:*?\"<>|]", "_") + "_" + System.currentTimeMillis() + ".apk");
		if (priority == Priority.immediatelly) {
			request.setAllowedOverMetered(true);
			request.setAllowedOverRoaming(true);
		}
		try {
			long id = downloadManager.enqueue(request);
			synchronized (downloads) {
				downloads.put(id, install);
			}
			Logger.d(TAG, "download apk: " + url + ", id:" + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isSuccessful(long id) {
		Cursor cursor = null;
		try {
			cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
			if (cursor != null && cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				return status == DownloadManager.STATUS_SUCCESSFUL;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	private void install(long id) {
		Uri uri = downloadManager.getUriForDownloadedFile(id);
		if (uri == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, APK_MIME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
