package com.soldaren.ui.sheet.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建铃单：弹出输入铃单名称的对话框，确认后向服务器创建铃单，成功后加入"我的铃单"。
 * 整个过程通过 SheetCreateListener 通知调用者。
 */
public class SheetCreator {
	private static final String TAG = "SheetCreator";
	private static final int MAX_TITLE_LENGTH = 20;

	private SheetCreateListener listener;
	private MessageDialog dialog;

	public interface SheetCreateListener {
		/**
		 * 用户确认了名称，开始向服务器请求
		 */
		void onStart();

		void onSuccess(@NonNull MideRexInfo sheetInfo);

		void onError(String msg);

		/**
		 * 用户取消了创建
		 */
		void onCancel();
	}

	public SheetCreator setListener(SheetCreateListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 显示输入名称的对话框
	 */
	public void show(@NonNull Activity activity) {
		if (activity.isFinishing()) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		final View content = LayoutInflater.from(activity).inflate(R.layout.dialog_create_sheet, null);
		final EditText titleInput = content.findViewById(R.id.sheetTitleInput);
		final CheckBox privateCheck = content.findViewById(R.id.sheetPrivateCheck);
		titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TITLE_LENGTH)});

		dialog = new MessageDialog.DialogBuilder(activity)
				.setTitle("新建铃单")
				.setView(content)
				.setPositiveButton("创建", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String title = titleInput.getText().toString().trim();
						if (TextUtils.isEmpty(title)) {
							ToastUtils.show("请输入铃单名称");
							if (listener != null) {
								listener.onCancel();
							}
							return;
						}
						createSheet(title, privateCheck.isChecked());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				})
				.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 关闭对话框并丢弃监听者，之后到达的结果不再通知
	 */
	public void release() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		listener = null;
	}

	private void createSheet(final String title, final boolean isPrivate) {
		if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
			if (listener != null) {
				listener.onError("请先登录");
			}
			return;
		}
		if (listener != null) {
			listener.onStart();
		}

		final String uid = ModuleManager.getUserInfoManager().getUid();
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("title", title);
			json.put("isPrivate", isPrivate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.log(TAG, "createMideRex: request body = " + json);
		HttpClient2.postAsyncInternal(HttpClient2.CREATE_RING_SHEET, "", json, new HttpClient2.StringResultCallback() {
			@Override
			public void onSuccess(String data) {
				Logger.log(TAG, "createMideRex: response = " + data);
				try {
					JSONObject res = new JSONObject(data);
					if (res.optInt("resCode", -1) == 0) {
						MideRexInfo sheetInfo = new MideRexInfo(uid, title, isPrivate);
						sheetInfo.setSheetId(res.getLong("sheetId"));
						sheetInfo.setCreateTime(System.currentTimeMillis());
						ModuleManager.getMideRexListManager().addMySheet(sheetInfo);
						if (listener != null) {
							listener.onSuccess(sheetInfo);
						}
						return;
					}
					notifyError(TextUtils.isEmpty(res.optString("resMsg")) ? "铃单创建失败" : res.optString("resMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
					notifyError("铃单创建失败");
				}
			}

			@Override
			public void onFailure(String errCode, String errMsg) {
				notifyError("铃单创建失败");
			}
		}, true);
	}

	private void notifyError(String msg) {
		if (listener != null) {
			listener.onError(msg);
		}
	}
}
