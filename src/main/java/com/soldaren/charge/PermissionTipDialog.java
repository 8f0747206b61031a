/*
 * Dialog telling which permissions the charging video needs, with a button that opens the system
 * settings for this app. The two constructor flags pick one of three messages, and OK opens the
 * settings and closes the dialog.
 */
package com.soldaren.charge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;

public class PermissionTipDialog extends ForceDarkDialog {
	private final boolean lockScreenPermission;
	private final boolean popupPermission;

	public PermissionTipDialog(@NonNull Context context, boolean lockScreen, boolean popupWindow) {
		super(context, R.style.melnodex_dialog_theme);
		this.lockScreenPermission = lockScreen;
		this.popupPermission = popupWindow;
	}

	/**
	 * If lockScreenPermission is set, the first message is used whatever popupPermission is; the
	 * second is used only when popupPermission alone is set; with neither, the longer message gets
	 * two colored ranges.
	 */
	private SpannableStringBuilder buildMessage() {
		SpannableStringBuilder span;
        if (lockScreenPermission || popupPermission) {
			if (lockScreenPermission) {
				span = new SpannableStringBuilder("显示充电视频需要后台弹出界面权限");
				// Offsets count UTF-16 units, one per Chinese character here, so 8 to 14 colors
				// six characters; they must change with the text.
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				span = new SpannableStringBuilder("显示充电视频需要锁屏显示权限");
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			span = new SpannableStringBuilder("显示充电视频需要后台弹出界面和锁屏显示权限");
			ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#3dcc79"));
			ForegroundColorSpan span3 = new ForegroundColorSpan(Color.parseColor("#3dcc79"));
			span.setSpan(span2, 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(span3, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return span;
	}

	private void onOkClick(View view) {
		openAppSettings();
		cancel();
	}

	/**
	 * Tries this app's details page first; if that start throws, falls back to the general
	 * settings screen, and a second failure is only logged.
	 */
	private void openAppSettings() {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
			getContext().startActivity(intent);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// 打开系统设置
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				getContext().startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_charge_permission);
		TextView description = findViewById(R.id.permission_tip_description);
		description.setText(buildMessage());
		findViewById(R.id.permission_tip_ok).setOnClickListener(this::onOkClick);
		setCancelable(true);
	}
}
