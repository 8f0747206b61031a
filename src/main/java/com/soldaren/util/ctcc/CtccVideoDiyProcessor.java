/*
 * Runs the telecom video ring-back DIY flow for the logged-in user. It checks that the bound
 * number is a telecom one, then queries the package list. On success it downloads the clip,
 * uploads it and applies it as a DIY video ring-back; on failure it queries account info and shows
 * a result dialog. Each step starts from the previous step's callback, so the chain runs in order.
 * One loading dialog is shared across the steps, retitled as they go and dismissed when a branch
 * ends, and the context is held weakly.
 */
package com.soldaren.util.ctcc;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.util.ChatCountdownTimer;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.lang.ref.WeakReference;

/**
 * 视频DIY
 */

public class CtccVideoDiyProcessor {
	private static final String LOG_TAG = "CtccVideoDiyProcessor";
	private BaseDownloadTask downloadTask;
	private LoadingDialog loadingDialog;
	/**
	 * Weak so that a pending network or download callback does not keep the Activity alive; it may
	 * be null by the time a callback runs.
	 */
	private final WeakReference<Context> contextRef;

	public CtccVideoDiyProcessor(@NonNull Context context) {
		contextRef = new WeakReference<>(context);
	}

	public void checkMonthlyAndSet(@NonNull RingData ringData) {
		UserInfo loginUserInfo = ModuleManager.getUserInfoManager().getUserInfo();
		// With no logged-in user it returns silently, without a toast or loading dialog.
		if (loginUserInfo == null) {
			return;
		}

		String phoneNum = loginUserInfo.getPhoneNum();
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtils.show("请先绑定手机号码");
			return;
		}

		if (CommonUtils.getCarrierFromPhone(phoneNum) != CommonUtils.Carrier.ct) {
			ToastUtils.show("目前仅支持电信用户");
			return;
		}

		// The dialog opened here stays up through download, upload and setting, and is dismissed
		// by whichever callback ends the chain.
		showLoading("检查用户包月状态");
		ChinaTelecomUtils.getInstance().queryPackageList(phoneNum, new OnResultListener() {
			@Override
			public void onSuccess(ResultBeans.BaseResult res) {
				super.onSuccess(res);
				// 已开通包月，直接下载铃声
				downloadVideo(ringData);
			}

			@Override
			public void onFailure(ResultBeans.BaseResult res) {
				super.onFailure(res);
				// 服务器没有返回包月信息，说明没有开通包月，引导开通包月信息
				orderVideoRingback(phoneNum);
			}
		});
	}

	private void dismissLoading() {
		// Does nothing when no dialog was created, e.g. because the context was not a live
		// Activity.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	private void showResultDialog(boolean orderSuccess) {
		Context context = contextRef.get();
		// Unlike the other dialogs, this checks only for an Activity, not whether it is finishing.
		if (context instanceof Activity) {
			new ChatCountdownTimer(context, orderSuccess).show();
		}
	}

	// 开通视频彩铃包月
	private void orderVideoRingback(String phoneNum) {
		ChinaTelecomUtils.getInstance().queryAccountInfo(phoneNum, new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult res) {
				super.onFailure(res);
				dismissLoading();
				showResultDialog(false);
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult res) {
				super.onSuccess(res);
				dismissLoading();
				// Success needs both a ProvinceStateResult and state 1; any other result type or
				// state shows the failure dialog.
				boolean orderSuccess = (res instanceof ResultBeans.ProvinceStateResult) && (((ResultBeans.ProvinceStateResult) res).state == 1);
				showResultDialog(orderSuccess);
			}
		});
	}

	// 用上传得到的文件ID设置DIY视频彩铃
	private void setDiyVideo(String orderId, @NonNull RingData ringData) {
		showLoading("视频彩铃设置中");
		Logger.debug(LOG_TAG, "setDiyVideo: " + ringData);
		String ringName = CommonUtils.filterAllowedChars(ringData.name);
		Logger.debug(LOG_TAG, "setDiyVideo, filtered ringname:" + ringName);
		if (!TextUtils.isEmpty(ringName)) {
			ringName = ringName.replace(" ", "");
		}
		// Spaces are removed before the cut, so 30 counts the remaining characters; a 45-character
		// filtered name keeps its first 30.
		ringName = ringName.length() > 30 ? ringName.substring(0, 30) : ringName;
		String artistName = CommonUtils.filterAllowedChars(ringData.artist);
		if (!TextUtils.isEmpty(artistName)) {
			artistName = artistName.replace(" ", "");
		}
		Logger.debug(LOG_TAG, "setDiyVideo, filtered artist:" + artistName);
		artistName = artistName.length() > 30 ? artistName.substring(0, 30) : artistName;
		// The phone number is read again from the user manager rather than passed down from
		// checkMonthlyAndSet.
		ChinaTelecomUtils.getInstance().applyVideoDiy(ringName, ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum(), artistName, orderId
				, new OnResultListener() {
					@Override
					public void onFailure(ResultBeans.BaseResult res) {
						super.onFailure(res);
						dismissLoading();
						ToastUtils.show("视频彩铃设置失败：" + res.resMsg);
					}

					@Override
					public void onSuccess(ResultBeans.BaseResult res) {
						super.onSuccess(res);
						dismissLoading();
						Context context = contextRef.get();
						// Falls back to a toast when the Activity is gone or finishing, so the
						// success message is still shown.
						if (context instanceof Activity && !((Activity) context).isFinishing()) {
							new ConfirmDialogBuilder(context).setMessage("视频彩铃设置成功，设置结果以短信为准。")
							                                 .setPositiveListener(dialog -> dialog.cancel())
							                                 .show();
						} else {
							ToastUtils.show("视频彩铃设置成功，设置结果以短信为准。");
						}
					}
				});

	}

	private void showLoading(String title) {
		// Only one dialog is ever created and later calls just retitle it; if the context is not a
		// live Activity, no dialog is made and the next call tries again.
		if (loadingDialog == null) {
			Context context = contextRef.get();
			if (context instanceof Activity && !((Activity) context).isFinishing()) {
				loadingDialog = new LoadingDialog(context);
				loadingDialog.setMessage(title);
			}
		} else {
			loadingDialog.setMessage(title);
		}

		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	// 下载视频资源文件，并且弹出loading
	private void downloadVideo(@NonNull RingData ringData) {
		// The cache path is the video cache dir plus the ring's rid and ".mp4", so the same rid
		// reuses an earlier download and skips straight to upload.
		final String filePath = DirManager.getDirPath(DirManager.VIDEO_CACHE_DIR_ID) + ringData.rid + ".mp4";
		if (FileUtils2.isFileExists(filePath)) {   // 如果文件已经存在，跳转到上传文件
			setVideoRingtone(filePath, ringData);
			return;
		}

		// 下载视频时，显示loading对话框
		showLoading("开始下载视频文件");

		// setPath with false treats filePath as a file, not a directory; progress is reported up
		// to 300 times.
		downloadTask = FileDownloader.getImpl()
		                             .create(ringData.getVideoUrl())
		                             .setPath(filePath, false)
		                             .setCallbackProgressTimes(300)
		                             .setMinIntervalUpdateSpeed(400)
		                             .setListener(new FileDownloadSampleListener() {
			                             @Override
			                             protected void completed(BaseDownloadTask task) {
				                             super.completed(task);
				                             setVideoRingtone(filePath, ringData);
			                             }

			                             @Override
			                             protected void error(BaseDownloadTask task, Throwable e) {
				                             super.error(task, e);
				                             ToastUtils.show("视频下载出错，请稍后重试");
				                             dismissLoading();
			                             }

			                             @Override
			                             protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				                             super.progress(task, soFarBytes, totalBytes);
				                             // E.g. 512 of 2048 bytes gives 25; at 10% or below
				                             // the starting title stays.
				                             int percent = (int) ((1.0 * soFarBytes / totalBytes) * 100);
				                             if (percent > 10) {
					                             showLoading("下载视频文件" + percent + "%");
				                             }
			                             }
		                             });
		downloadTask.start();
	}

	// 上传视频资源文件，并且更新loading显示
	private void setVideoRingtone(String filePath, @NonNull RingData ringData) {
		// 上传视频时，显示loading框
		showLoading("DIY 视频彩铃");

		ChinaTelecomUtils.getInstance().uploadVideoFiles(filePath, new OnResultListener() {
			@Override
			public void onFailure(ResultBeans.BaseResult res) {
				super.onFailure(res);
				ToastUtils.show("视频彩铃设置失败：" + res.resMsg);
				dismissLoading();
			}

			@Override
			public void onSuccess(ResultBeans.BaseResult res) {
				super.onSuccess(res);
				// 回调之后寻找回铃声的视频file ID
				if (res instanceof ResultBeans.OrderPackageResult) {
					ResultBeans.OrderPackageResult.OrderPackageInfo info = ((ResultBeans.OrderPackageResult) res).packageInfo;
					if (info != null) {
						// 最终开始设置回铃声
						setDiyVideo(info.packageCode, ringData);
						return;
					}
				}
				ToastUtils.show("视频彩铃设置失败：参数错误");
				dismissLoading();
			}
		});
	}
}
