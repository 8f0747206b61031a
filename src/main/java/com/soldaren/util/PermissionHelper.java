package com.soldaren.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.EmptyListener;

/**
 * 存储权限申请：先说明用途，再向系统申请；被永久拒绝时引导到应用设置页，
 * 从设置页返回后由 onActivityResult 调用 isStorageResult / checkPermissionResult 判断结果。
 */
@SuppressWarnings("deprecation")
public class PermissionHelper {
	private static final String FRAGMENT_TAG = "PermissionHelper";
	private static final int REQUEST_CODE_PERMISSION = 0x5701;
	// 从设置页返回时 onActivityResult 收到的请求码
	private static final int REQUEST_CODE_SETTING = 0x5702;
	private static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * 申请结果回调。说明文字与拒绝提示各有几种写法，覆盖其中一个即可
	 */
	public abstract static class PermissionCallback {
		public abstract void onGranted();

		public void onDenied() {
		}

		// 申请前向用户说明用途；为空时直接申请
		public String getRationale() {
			return getRationaleMessage();
		}

		public String getRationaleMessage() {
			return getRequestTip();
		}

		public String getRequestTip() {
			return null;
		}

		// 被拒绝后的提示
		public String getDeniedTip() {
			return getDeniedMessage();
		}

		public String getDeniedMessage() {
			return null;
		}
	}

	public static void requestStoragePermission(Context context, final PermissionCallback callback) {
		if (hasStoragePermission(context)) {
			callback.onGranted();
			return;
		}
		final Activity activity = findActivity(context);
		if (activity == null || activity.isFinishing()) {
			// 没有界面无法向系统申请
			showTip(context, callback.getDeniedTip());
			callback.onDenied();
			return;
		}
		String rationale = callback.getRationale();
		if (TextUtils.isEmpty(rationale)) {
			startRequest(activity, callback);
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("权限申请")
				.setMessage(rationale)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startRequest(activity, callback);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onRequestDenied(activity, callback, false);
					}
				})
				.show();
	}

	public static void request(Context context, PermissionCallback callback) {
		requestStoragePermission(context, callback);
	}

	public static void requestPermission(Context context, PermissionCallback callback) {
		requestStoragePermission(context, callback);
	}

	public static void requestStorage(Context context, PermissionCallback callback) {
		requestStoragePermission(context, callback);
	}

	/**
	 * onActivityResult 中调用：是从本类打开的设置页返回，且已经有了存储权限
	 */
	public static boolean isStorageResult(Activity activity, int requestCode) {
		return requestCode == REQUEST_CODE_SETTING && hasStoragePermission(activity);
	}

	public static boolean checkPermissionResult(Activity activity, int requestCode) {
		return isStorageResult(activity, requestCode);
	}

	/**
	 * 刚获得存储权限时调用：通知 OBSERVER_PERMISSION 的监听者，之前读不了文件的列表现在可以读了
	 */
	public static void onStorageGranted() {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PERMISSION,
				new ObserverCenter.ObserverCallback<EmptyListener>() {
					@Override
					public void call() {
						observer.onGetStoragePermission();
					}
				});
	}

	public static void onStoragePermissionGranted() {
		onStorageGranted();
	}

	private static boolean hasStoragePermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : STORAGE_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private static void startRequest(Activity activity, PermissionCallback callback) {
		RequestFragment fragment = new RequestFragment();
		fragment.callback = callback;
		activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
	}

	/**
	 * permanently 为 true 表示系统不会再弹申请框，只能到设置页开启
	 */
	private static void onRequestDenied(final Activity activity, PermissionCallback callback, boolean permanently) {
		String tip = callback.getDeniedTip();
		if (permanently && !activity.isFinishing()) {
			new AlertDialog.Builder(activity)
					.setTitle("权限申请")
					.setMessage(TextUtils.isEmpty(tip) ? "需要开启存储权限，请在设置中开启" : tip)
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", activity.getPackageName(), null));
							activity.startActivityForResult(intent, REQUEST_CODE_SETTING);
						}
					})
					.setNegativeButton("取消", null)
					.show();
		} else {
			showTip(activity, tip);
		}
		callback.onDenied();
	}

	private static void showTip(Context context, String tip) {
		if (!TextUtils.isEmpty(tip)) {
			Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 无界面的 Fragment，负责向系统申请并接收结果
	 */
	public static class RequestFragment extends Fragment {
		PermissionCallback callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (callback == null) {
				// 重建后的实例没有回调，直接移除
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(STORAGE_PERMISSIONS, REQUEST_CODE_PERMISSION);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != REQUEST_CODE_PERMISSION) {
				return;
			}
			Activity activity = getActivity();
			PermissionCallback cb = callback;
			callback = null;
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (cb == null || activity == null) {
				return;
			}
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
			if (granted) {
				onStorageGranted();
				cb.onGranted();
			} else {
				boolean permanently = !activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				onRequestDenied(activity, cb, permanently);
			}
		}
	}
}
