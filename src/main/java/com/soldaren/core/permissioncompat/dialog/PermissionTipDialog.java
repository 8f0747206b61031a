package com.soldaren.core.permissioncompat.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.core.permissioncompat.PermissionHelper;

/**
 * 在这个系统上读不到某个权限（自启动、后台弹出界面、锁屏显示）是否已开启时，从设置页回来后提示用户自己确认。
 * 点“我知道了”或返回都算取消，调用方在取消时重新检查。
 */
public class PermissionTipDialog extends AlertDialog {

	public PermissionTipDialog(Context context, int type) {
		super(context);
		String name = PermissionHelper.getDescription(type);
		setTitle("请确认已开启「" + name + "」权限");
		setMessage("本机无法自动检测「" + name + "」权限是否已开启，请在刚才的设置页面中确认已经打开。");
		setButton(BUTTON_POSITIVE, "我知道了", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
	}
}
