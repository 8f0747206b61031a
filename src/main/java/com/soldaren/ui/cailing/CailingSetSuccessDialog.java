/*
 * Shows a themed confirmation that a ringback tone was set, naming it when a name is given, and
 * reports closing through a caller-supplied callback. Both buttons go through cancel(), so the one
 * cancel listener registered in onCreate is where the callback fires.
 */
package com.soldaren.ui.cailing;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;

/**
 * 彩铃设置成功对话框，提示用户已成功设置
 */

public class CailingSetSuccessDialog extends ForceDarkDialog {
	private String successName;
	private OnDismissListener dismissListener;

	public CailingSetSuccessDialog(@NonNull Context context, String name, OnDismissListener listener) {
		super(context, R.style.melnodex_dialog_theme);
		dismissListener = listener;
		successName = name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cailing_set_success);
		TextView text = (TextView) findViewById(R.id.set_cailing_name);
		// With a null name the message line is hidden rather than showing an empty quoted name.
		if (successName != null) {
			text.setText(String.format("“%s”已设置为默认彩铃", successName));
		} else {
			text.setVisibility(View.GONE);
		}

		findViewById(R.id.set_cailing_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		findViewById(R.id.set_cailing_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		// Fires only when the dialog is cancelled, from either button or any other cancel; a plain
		// dismiss() call skips the callback.
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
