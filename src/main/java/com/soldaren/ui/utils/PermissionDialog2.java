package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.util.widget.MessageDialog;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.Arrays;
import java.util.List;

/**
 * 列出尚未授予的权限，用户确认后由调用方请求这些权限。
 */
public class PermissionDialog2 extends MessageDialog {

	public interface PermissionDialogCallback {
		void onConfirm();

		void onCancel();
	}

	public PermissionDialog2(@NonNull Activity activity, final PermissionDialogCallback callback,
							 String[] permissions) {
		super(activity);
		List<String> names = Permission.transformText(activity, Arrays.asList(permissions));
		setTitle("权限申请");
		setMessage("为了正常使用该功能，需要您授予以下权限：\n" + TextUtils.join("、", names));
		setButton(DialogInterface.BUTTON_POSITIVE, "去授权", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onConfirm();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onCancel();
			}
		});
	}
}
