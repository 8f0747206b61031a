/*
 * Worker-thread job for one ring upload. It starts a progress timer, gets a server rid when the
 * ring has none, and uploads the audio file named after that rid. It then uploads a cover if one
 * is set and reports the upload to the server. Each failure stops the timer through RingUploader
 * and logs an analytics event with a ret value. A "needphone" answer instead stops the timer and
 * passes control to LoginRequiredTask.
 */
package app.favorite;

import android.text.TextUtils;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.BcsUploader;
import com.soldaren.util.BcsUploader.UploadType;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.HashMap;
import java.util.Timer;

class UploadTask  implements Runnable {
	final RingUploader uploader;
	final MakeRingData ringData;
	final String extraParams;
	final boolean withCopywriting;

	UploadTask(RingUploader uploader, MakeRingData makeRingData, String extraParams, boolean withCopywriting) {
		this.uploader = uploader;
		this.ringData = makeRingData;
		this.extraParams = extraParams;
		this.withCopywriting = withCopywriting;
	}

	@Override
	public void run() {
		Logger.info("RingUploader", "准备开始上传铃声");
		uploader.progress = 0;
		// Ticks start at once and repeat every 600 ms; at one point per tick the cap of 95 is
		// reached after 95 × 600 = 57,000 ms if the upload is still running.
		uploader.progressTimer = new Timer();
		uploader.progressTimer.schedule(new ProgressTask(this),
				0, 600);

		HashMap<String, String> umengMap = new HashMap<String, String>();

		String rid = ringData.rid;
		// A ring that already has a rid keeps it and skips generation; rid must be non-null
		// because equals is called on it.
		if (ringData.rid.equals("")) {

			// 生成服务器 ID
			rid = HttpClient2.genRid(false);
			if("needphone".equals(rid)){
				uploader.progressTimer.cancel();
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_RING_UPLOAD,
						new LoginRequiredTask(this));
				return;
			}
			// An empty rid or "0" counts as a generation failure, and the upload is cancelled
			// before any file is sent.
			if (TextUtils.isEmpty(rid) || rid.equals("0")) {
				Logger.error("RingUploader", "genrid error");
				uploader.onUploadCancelled(ringData);
				umengMap.put("ret", "genrid error");
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "USER_RING_UPLOAD", umengMap);
				return;
			}
			Logger.info("RingUploader", "genrid,success. rid:" + rid);
		}

		// 上传铃声
		String ringFilePath = ringData.localPath;
		String ringExt = FileUtils2.getFileExtension(ringFilePath);
		// makeType 0 uploads as recordRing and any other value as editRing. The remote name is the
		// rid plus the local extension: rid "123" with extension "mp3" gives "123.mp3".
		UploadType type = ringData.makeType == 0 ? UploadType.recordRing : UploadType.editRing;
		Logger.info("RingUploader", "开始BCS 上传");
		if (BcsUploader.upload(ringFilePath, rid + "." + ringExt, type) == false) {
			Logger.error("RingUploader", "bcs 上传失败");
			uploader.onUploadCancelled(ringData);
			umengMap.put("ret", "bcs upload error");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "USER_RING_UPLOAD", umengMap);
			return;
		}

		//上传铃声封面
		String coverUrl = "";
		// A failed cover upload is not fatal; coverUrl stays empty and the server report still
		// runs.
		if (!StringUtils.isEmpty(ringData.coverPath)) {
			String coverPath = ringData.coverPath;
			String name = FileUtils2.getFileName(coverPath);
			UploadType coverType = UploadType.ringCover;
			if (BcsUploader.upload(coverPath, name, coverType)) {
				name = FileUtils2.getFileName(ringData.coverPath);
				coverUrl = BcsUploader.getUploadedUrl(name, coverType);
				Logger.info("RingUploader", "上传铃声封面成功， url:" + coverUrl);
			} else {
				Logger.info("RingUploader", "上传铃声封面失败");
			}
		}

		Logger.info("RingUploader", "bcs 上传成功");

		// extraParams must already be a query fragment, because more pairs are appended with "&".
		// Example: with copywriting on and no cover this adds "&copywriting=1&ringCover=" plus the
		// encoded empty URL.
		String params = extraParams;
		params += "&copywriting=";
		params += (withCopywriting ? 1 : 0);

		params += "&ringCover=" + HttpClient2.urlEncode(coverUrl);

		// 通知服务器，上传已经成功了
		if (HttpClient2.reportUploadSuccess(ringData, params, rid) == true) {
			Logger.info("RingUploader", "上传后的铃声数据通知服务器。 成功");
			uploader.onUploadSuccess(ringData, rid);
			umengMap.put("ret", "success");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "USER_RING_UPLOAD", umengMap);
		} else {
			Logger.info("RingUploader", "上传后的铃声数据通知服务器。 失败");
			uploader.onUploadCancelled(ringData);
			umengMap.put("ret", "upload inform error");
			MobclickAgent.onEvent(RingDDApp.getAppContext(), "USER_RING_UPLOAD", umengMap);
		}
	}
}
