package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.soldaren.util.widget.MessageDialog;

/**
 * 申请权限前的说明对话框。用户点“去授权”后回调 onConfirm，由调用方发起权限请求。
 */
public class PermissionDialog extends MessageDialog {

	public interface OnRationaleConfirmListener {
		void onConfirm();
	}

	public PermissionDialog(@NonNull Context context, final OnRationaleConfirmListener listener) {
		super(context);
		setButton(DialogInterface.BUTTON_POSITIVE, "去授权", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", null);
	}

	/**
	 * @param permissionName 权限名称，如“相机”
	 * @param details        为什么需要这个权限
	 */
	public PermissionDialog setContent(String permissionName, String details) {
		setTitle("需要" + permissionName + "权限");
		setMessage(details);
		return this;
	}
}
