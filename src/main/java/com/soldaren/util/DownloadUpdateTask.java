/*
 * Downloads an APK update in the background with resume support, shows progress in a notification,
 * and launches the installer when the download finishes. doInBackground first runs
 * prepareDownload, which restores the saved total and current sizes from preferences keyed by the
 * file name. It then calls HttpClient2.downloadResumable with this task as the listener. The
 * listener callbacks store the total (onSeek), record progress (onPositionChanged) and mark
 * completion (onStart), and each routes a percentage through publishProgress to the notification.
 * onPostExecute then shows a failure notification or installs the cached file.
 */
package com.soldaren.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import app.core.base.log.Logger;
import app.listener.PlayerControlListener;

import java.io.File;

public class DownloadUpdateTask extends AsyncTask<Void,Integer,Boolean> implements
		PlayerControlListener
{
	private static final String TAG = DownloadUpdateTask.class.getSimpleName();
	private String downloadUrl= null;
	private Context context = null;
	/**
	 * Static, so every instance shares it; the constructor clears it, and while it is set both
	 * notification paths return early.
	 */
	public static boolean cancelled = false;
	private boolean needDownload = false;

	private String cacheName = null;
	private String cachePath = null;
	/**
	 * Last published percentage; onPositionChanged skips work while the percentage is unchanged.
	 */
	private int lastProgress;

    private final int PROGRESS_NOTIFY_ID = 1922;
    private final int FAIL_NOTIFY_ID = 1923;
    private final int SUCCESS_NOTIFY_ID = 1924;
    private NotificationManager notificationManager = null;

    private Notification failNotification = null;
    private Notification completeNotification = null;
    private Notification progressNotification = null;

	/**
	 *  总长度
	 */
	public long totalSize = -1;

	/**
	 * 当前已经下载的长度
	 */
	public long currentSize = 0;
	
	public DownloadUpdateTask(Context context, String url)
	{
		Logger.info(TAG, "UpdateTask start!");

		this.context = context;
		cancelled = false;

		downloadUrl = url;

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Takes the cache name from the URL's last path segment in lower case, so ".../Ring.APK"
	 * becomes "ring.apk", and returns false for anything else. A saved current size above the
	 * total resets both sizes. A cache file that is missing or unwritable, or whose length differs
	 * from the saved current size, restarts the download at 0. A matching file of full length
	 * clears needDownload.
	 */
	private boolean prepareDownload()//in run thread
	{
		cacheName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		cacheName = cacheName.toLowerCase();
		Logger.info(TAG, "mCacheName = " + cacheName);

		if (!cacheName.endsWith(".apk"))
		{
			return false;
		} // 只下载apk
		cachePath = BaseCache.getCacheDir() + cacheName;
		Logger.info(TAG, "download soft: cachePath = " + cachePath);
		// 读取已经下载的信息
		totalSize = PrefsUtils.getLongPref(context, cacheName + ":total", -1);
		currentSize = PrefsUtils.getLongPref(context, cacheName + ":current", 0);
		Logger.info(TAG, "download soft: totalLength = " + totalSize
				+ "; currentLength = " + currentSize);

		needDownload = true;
		if (totalSize > 0 && currentSize >= 0)
		{
			if (currentSize > totalSize) // 总大小为正数，但是已下载大小大于总大小
			{
				currentSize = 0;
				totalSize = -1;
			}
			else
			{
				File fCache = new File(cachePath);
				if (fCache.exists() && fCache.canWrite() && fCache.isFile()
						&& fCache.length() == currentSize)
				{
					if (currentSize == totalSize) // 已经下载过完整的，不需要重新下载
						needDownload = false;
				}
				else
					// 已下载的文件已经被删除，则从零开始下载
					currentSize = 0;
			}
		}

		return true;
	}
	/**
	 * Rebuilds the custom-layout notification on each call and replaces the one under
	 * PROGRESS_NOTIFY_ID; onProgressUpdate later reuses this object to move only the bar.
	 */
	private void showProgressNotification(int nDownProgress)
	{
		if(cancelled)
			return;

		Intent intent = new Intent(context, RingToneMelnodexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		progressNotification = new Notification(R.drawable.icon_download,
				"悦音盒子", System.currentTimeMillis());
		Logger.info(TAG, "package name: "+ context.getPackageName());
		progressNotification.contentIntent = PendingIntent.getActivity(context,
				0, intent, 0);
		progressNotification.contentView = new RemoteViews(context
				.getPackageName(), R.layout.download_notif);
		progressNotification.contentView.setProgressBar(R.id.down_progress_bar,
				100, nDownProgress, false);
		progressNotification.contentView.setTextViewText(R.id.down_tv,
				"正在下载悦音盒子...");
		notificationManager.notify(PROGRESS_NOTIFY_ID, progressNotification);
	}

	@Override
	protected void onPreExecute()
	{
		showProgressNotification(0);
	}
	/**
	 * Treats msec as the total length and always saves it; a total that differs from the restored
	 * one discards the resume offset.
	 */
	@Override
	public void onSeek(long msec)
	{
		Logger.info(TAG, "onDownloadStart, totalsize:"+msec);
		PrefsUtils.putLongPref(context, cacheName + ":total", msec);
		if(totalSize != msec){
			totalSize = msec;
			currentSize = 0;
		}
	}
	@Override
	protected Boolean doInBackground(Void... arg0)
	{
		if (!prepareDownload())
			return false;

		// A complete cached file was found, so progress jumps to 100 and the task succeeds without
		// a request.
		if (!needDownload)
		{
			publishProgress(new Integer[]
            { 100, 100 }); // 设置已经下载完成
			return true;
		}

		return HttpClient2.downloadResumable(downloadUrl, cachePath,currentSize,this);
	}

	/**
	 * Saving current equal to total lets the next prepareDownload see the finished file and skip
	 * downloading.
	 */
	@Override
	public void onStart()
	{
		Logger.info(TAG, "onDownloadFinish");
		PrefsUtils.putLongPref(context, cacheName + ":current", totalSize);
		publishProgress(new Integer[]{ 100, 100 }); // 设置已经下载完成
	}

	/**
	 * Only progress[1] is used, as the percentage on a bar whose maximum is fixed at 100. Nothing
	 * is shown until onPreExecute has built the notification.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		Logger.info(TAG, "onProgressUpdate: progress = " + progress[1]);
		if (progressNotification != null)
		{
			progressNotification.contentView.setProgressBar(
					R.id.down_progress_bar, 100, progress[1], false);
			notificationManager.notify(PROGRESS_NOTIFY_ID,
					progressNotification);
		}
	}
	@Override
	protected void onPostExecute(Boolean result)
	{
		if(cancelled)
			return;

		notificationManager.cancel(PROGRESS_NOTIFY_ID);
		if (!result)
		{
			Intent intent = new Intent(context, RingToneMelnodexActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("update_fail", "yes");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context);
			mBuilder.setSmallIcon(R.drawable.melnodex_icon)
					.setTicker("下载失败")
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle("悦音盒子")
					.setContentText("悦音盒子下载失败，请稍后再试")
					.setContentIntent(contentIntent);
			
			failNotification = mBuilder.build();
			
			notificationManager.notify(FAIL_NOTIFY_ID, failNotification);
		}
		else
		{   // 启动安装界面
			CommonUtils.installApk(cachePath);
		}
	}
	/**
	 * Example: position 512000 of totalSize 2048000 gives 25. Later positions that still give 25
	 * save and publish nothing, so the preferences and the notification change once per percent.
	 */
	@Override
	public void onPositionChanged(long position) {

		currentSize = position;
		int percent = (int) (100.0f *position / totalSize);
		if(percent == lastProgress)
			return;

		lastProgress = percent;
		Logger.info(TAG, "onDownloadProgtess, downSize = " + position
				+ ", totalSize = " + totalSize+", progress = "+lastProgress);

		PrefsUtils.putLongPref(context, cacheName+":current", position);

		publishProgress(new Integer[]
		                            { 100,
				lastProgress});
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onErrorCode(int error)
	{
	}
}
