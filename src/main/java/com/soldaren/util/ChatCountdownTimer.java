package com.soldaren.util;

import android.content.Context;

import com.soldaren.util.widget.MessageDialog;

/**
 * 开通视频彩铃包月的结果对话框
 */
public class ChatCountdownTimer {
	private final Context context;
	private final boolean orderSuccess;

	public ChatCountdownTimer(Context context, boolean orderSuccess) {
		this.context = context;
		this.orderSuccess = orderSuccess;
	}

	public void show() {
		new MessageDialog.DialogBuilder(context)
				.setTitle("视频彩铃")
				.setMessage(orderSuccess ? "视频彩铃功能已开通，可以设置视频彩铃了" : "视频彩铃功能尚未开通，开通后才能设置视频彩铃")
				.setPositiveButton("确定", null)
				.create()
				.show();
	}
}
