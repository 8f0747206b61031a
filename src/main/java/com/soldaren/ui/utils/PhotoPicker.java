/*
 * Lets the user take a photo or pick one from the gallery, crops it and saves the result as a
 * JPEG. show offers the two sources in a dialog, and each path checks its permission first.
 * External activities start from the fragment when one was given, otherwise from the context,
 * which must then be an Activity. The host must forward onActivityResult here. A camera or gallery
 * result is sent to CropImageActivity, and the crop result is decoded and written to the cache
 * directory before ImageSavedListener receives the path. Crop size, file prefix and the camera
 * file name are kept in fields between these calls.
 */
package com.soldaren.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.CropImageActivity;
import com.soldaren.ui.video.vivo.VivoPermissionHelper;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 调用拍照或者相册选择一张图片.
 */
public class PhotoPicker {
	/**
	 * Request code used when opening the permission settings screen. When that screen returns,
	 * onActivityResult starts the camera if CAMERA is now granted, whatever the result code.
	 */
	private final int cameraRequestCode = 10;// 相机权限请求码
	public interface ImageSavedListener {
		void onImageSaved(String path);
	}
	
	/**
	 * Gallery and camera results both come back under this code, so that branch must tell a picked
	 * URI apart from a camera shot.
	 */
	private static final int PICK_REQUEST_CODE = 2;
	private static final int CROP_REQUEST_CODE = 3;
	private String fileNamePrefix;
	private MessageDialog dialog;
	private Context context;
	
	private Fragment fragment;
	
	/**
	 * The context is read from the fragment at construction, so the fragment must already be
	 * attached. Activity results are then routed through the fragment.
	 */
	public PhotoPicker(Fragment fragment) {
		this(fragment.getContext());
		this.fragment = fragment;
	}
	
	// 裁剪图片的长宽
	private int cropWidth;
	private int cropHeight;
	private ImageSavedListener imageSavedListener;
	/**
	 * Set by startCamera and never cleared, so a later pick result with null data reads the file
	 * named by the last camera start.
	 */
	private String capturedFileName = null;// 拍照的文件名
	
	
	/**
	 * 申请拍照权限
	 */
	private void requestCameraPermission(@NonNull Context context) {
		// If the camera is already allowed, it opens at once. Otherwise a PermissionDialog
		// explains why it is needed, and its callback starts the runtime request.
		if (AndPermission.hasPermissions(context, Manifest.permission.CAMERA))
			startCamera();
		else
			new PermissionDialog(context, () -> retryCameraPermission(context)).setContent("相机", "拍摄头像需要使用相机权限，请您授予该权限").show();
	}
	
	/**
	 * 从相册选择图片
	 */
	private void requestAlbumPermission(@NonNull Context context) {
		PermissionHelper.requestStoragePermission(context, new PermissionHelper.PermissionCallback() {
			@Override
			public String getDeniedMessage() {
				return null;
			}
			
			@Override
			public void onGranted() {
				// Asks the gallery for an image from external storage. The chosen URI comes back
				// in the PICK_REQUEST_CODE result.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Check if package exists
				if (RingDDApp.getInstance().getApplicationContext().getPackageManager().resolveActivity(intent,
						PackageManager.MATCH_DEFAULT_ONLY) == null) {
					ToastUtils.show("请先安装相册");
				} else {
					if (fragment != null) {
						fragment.startActivityForResult(intent, PICK_REQUEST_CODE);
					} else {
						((Activity) (PhotoPicker.this.context)).startActivityForResult(intent, PICK_REQUEST_CODE);
					}
				}
			}
			
			@Override
			public void onDenied() {
			
			}
			
			@Override
			public String getRationale() {
				return "从相册选取图片需要使用(存储)权限，请您授予该权限";
			}
		});
	}
	
	private void saveBitmap(Bitmap bmp) {
		
		// Example: the prefix "head" gives head_ plus a 14-digit yyyyMMddHHmmss stamp plus .jpg in
		// the cache dir. Two saves with the same prefix in the same second share one path.
		String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		String filePath =
				DirManager.getDirPath(DirManager.CACHE_DIR_ID) + this.fileNamePrefix + "_" + date + ".jpg";
		
		// Written as JPEG at quality 90. The listener is told only about a successful write; a
		// failed write just shows a toast.
		if (CommonUtils.saveBitmap(bmp, Bitmap.CompressFormat.JPEG, 90, filePath)) {
			if (imageSavedListener != null) {
				imageSavedListener.onImageSaved(filePath);
			}
		} else {
			ToastUtils.show("保存图片出错");
		}
		
	}
	
	/** 剪切图片 */
	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent(this.context, CropImageActivity.class);
		intent.setDataAndType(uri, "image/*");
		// crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", outputX);
		// Aspect and output take the same numbers, so the crop frame keeps the output ratio. For
		// example, 810 by 810 gives a square.
		intent.putExtra("aspectY", outputY);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// return-data is false and save_path names a .png in the temp dir. The crop-result branch
		// decodes the file path from the returned URI first and uses the "data" extra only as a
		// fallback.
		intent.putExtra("return-data", false);
		intent.putExtra("save_path",
				DirManager.getDirPath(DirManager.TEMP_DIR_ID) + this.fileNamePrefix + "_" + System.currentTimeMillis() + ".png");
		if(fragment != null){
			fragment.startActivityForResult(intent, requestCode);
			
		}else {
			((Activity) this.context).startActivityForResult(intent, requestCode);
		}
	}
	
	public PhotoPicker(Context context) {
		this.context = context;
	}
	
	private WindowManager getWindowManager() {
		if (context == null) {
			return null;
		}
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	private void updateCropSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		if (getWindowManager() != null) {
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		// Without a WindowManager the metrics stay zero, and so does the crop size. Example: a
		// 1080-pixel-wide screen gives 1080 * 3 / 4 = 810 for both sides, a square frame.
		int width = metrics.widthPixels;
		cropWidth = width * 3 / 4;// 裁剪框宽度
		cropHeight = width * 3 / 4;
	}

	/**
	 * 设置照片裁剪尺寸。
	 */
	public void setCropSize(int w, int h) {
		// Values of 0 or below are replaced from the screen width when a pick result arrives.
		cropWidth = w;
		cropHeight = h;
	}
	
	/**
	 * 设置照片保存后的回调
	 */
	public PhotoPicker setImageSavedListener(ImageSavedListener listener) {
		this.imageSavedListener = listener;
		return this;
	}
	
	/**
	 * @param fileNamePrefix 保存的文件名前缀。保存的文件名为 PREFIX_日期+时间.jpg
	 */
	public PhotoPicker show(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
		// The prefix is stored even when no dialog can be shown. A context that is not an
		// Activity, or one that is finishing, returns without showing anything.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return this;
		}
		View contentView = LayoutInflater.from(this.context).inflate(R.layout.choise_choose_pic, null, false);
		contentView.findViewById(R.id.camera).setOnClickListener(
				this::onCameraClick);
		contentView.findViewById(R.id.album).setOnClickListener(
				this::onAlbumClick);
		
		dialog = new MessageDialog.DialogBuilder(this.context).setView(contentView).create();
		dialog.show();
		
		return this;
	}

	private void retryCameraPermission(Context context) {
		checkCameraPermission(context);
	}

	private void onCameraClick(View view) {
		// The chooser dialog is dismissed right after the request starts, whatever the permission
		// outcome.
		requestCameraPermission(context);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void onAlbumClick(View view) {
		requestAlbumPermission(context);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void onPermissionDialogOk(Context context, DialogInterface dialogInterface, int which) {
		dialogInterface.cancel();
		// If the user chose never to be asked again, the system settings page opens under
		// cameraRequestCode. Otherwise the runtime request is simply repeated.
		if (AndPermission.hasAlwaysDeniedPermission(context, Manifest.permission.CAMERA)) {
			if (fragment != null) {
				VivoPermissionHelper.openPermissionSettings(fragment, cameraRequestCode);

			} else {
				VivoPermissionHelper.openPermissionSettings((Activity) context, cameraRequestCode);

			}
		} else {
			checkCameraPermission(context);
		}

	}

	private void onCameraPermissionGranted(List permissions) {
		startCamera();

	}

	private void showPermissionRationale(Context context, List permissions) {
		new AlertDialog.Builder(context)
				.setMessage("拍摄头像需要开启 [相机权限]")
				.setPositiveButton("去授权", (dialogInterface, which) -> onPermissionDialogOk(context, dialogInterface, which))
				.setNegativeButton("取消", (dialogInterface, which) -> dialogInterface.cancel())
				.create()
				.show();

	}
	
	private void startCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is fixed before the camera check. The camera writes the shot into the temp dir
		// under that name through EXTRA_OUTPUT.
		capturedFileName = System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				CommonUtils.getFileUri(new File(DirManager.getDirPath(DirManager.TEMP_DIR_ID), this.capturedFileName)));
		if (RingDDApp.getInstance().getApplicationContext().getPackageManager().resolveActivity(cameraIntent,
				PackageManager.MATCH_DEFAULT_ONLY) == null) {
			ToastUtils.show("请先安装相机");
			return;
		}

		if (fragment != null) {
			// Uses PICK_REQUEST_CODE, so the camera result takes the gallery branch and goes
			// straight to cropping.
			fragment.startActivityForResult(cameraIntent, PICK_REQUEST_CODE);

		} else {
			((Activity) context).startActivityForResult(cameraIntent, PICK_REQUEST_CODE);

		}
	}
	
	/**
	 * 检查相机权限，然后打开相机
	 */
	private void checkCameraPermission(@NonNull Context context) {
		// A grant starts the camera. A denial shows a dialog whose positive button leads to
		// onPermissionDialogOk, which may call this method again.
		AndPermission.with(context).runtime().permission(Manifest.permission.CAMERA).onGranted(
				permissions -> onCameraPermissionGranted(permissions))
				.onDenied(permissions -> showPermissionRationale(context, permissions)).start();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked regardless of resultCode. Code 10 then matches no case in the switch below.
		if (requestCode == cameraRequestCode&& AndPermission.hasPermissions(context, Manifest.permission.CAMERA)) {
			startCamera();
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PICK_REQUEST_CODE:
					Uri uri = null;
					// The album returns the chosen URI in data. A null data, or data without a URI,
					// means a camera shot, which is read from the saved file. If no shot was
					// started and data is null, nothing happens.
					if (data != null) {
						uri = data.getData();
					} else if (capturedFileName == null) {
						return;
					}
					if (uri == null && capturedFileName != null) {
						uri = Uri.fromFile(new File(DirManager.getDirPath(DirManager.TEMP_DIR_ID), capturedFileName));
					}
					// A size set through setCropSize is kept. Only an unset or non-positive size
					// falls back to three quarters of the screen width.
					if (cropWidth <= 0 || cropHeight <= 0) {
						updateCropSize();
					}
					if (uri == null) {
						ToastUtils.show("相机未提供图片,换个相机试试");
					} else
						cropImage(uri, cropWidth, cropHeight, CROP_REQUEST_CODE);
					break;
				
				case CROP_REQUEST_CODE:
					Bitmap bitmap = null;
					// Tries the file behind the returned URI first, then a bitmap in the "data"
					// extra. If neither gives a bitmap, nothing is saved and no callback runs.
					Uri photoUri = data.getData();
					if (photoUri != null) {
						bitmap = BitmapFactory.decodeFile(photoUri.getPath());
					}
					if (bitmap == null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							bitmap = (Bitmap) bundle.get("data");
						}
					}
					if (bitmap != null) {
						saveBitmap(bitmap);
					}
					break;
				
				default:
					break;
			}
		}
	}
}
