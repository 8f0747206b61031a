/*
 * Shows a fixed-text promotional dialog with cancel and OK buttons and reports the user's choice
 * through FreeAdListener. Both buttons record the choice in confirmed and then cancel the dialog.
 * The cancel listener set in onCreate reads that flag and calls exactly one of onConfirm or
 * onCancel.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

public class FreeAdDialog extends ForceDarkDialog implements View.OnClickListener {
	private FreeAdListener listener;
	/**
	 * Stays false unless OK was tapped, so closing with the back key reports onCancel.
	 */
	private boolean confirmed = false;

	public FreeAdDialog(@NonNull Context context, @NonNull FreeAdListener listener) {
		super(context, R.style.MelnoDexDialog);
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.free_ad_cancel) {
			confirmed = false;
		} else if (v.getId() == R.id.free_ad_ok) {
			confirmed = true;
		}
		// Both buttons go through cancel() rather than dismiss(), so the OnCancelListener fires
		// and delivers the result.
		cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_free_ad);
		((TextView) findViewById(R.id.free_ad_app_title)).setText("童趣乐园");
		((TextView) findViewById(R.id.free_ad_app_des)).setText("百万儿歌故事动画、启蒙英语绘本、早教益智小游戏…,千万家庭早教启蒙的好选择");
		((TextView) findViewById(R.id.free_ad_des)).setText("安装即可享受【无广告一个月】");

		findViewById(R.id.free_ad_cancel).setOnClickListener(this);
		findViewById(R.id.free_ad_ok).setOnClickListener(this);

		// Outside taps are ignored, so the dialog closes only through a button or the back key.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					if (confirmed) {
						listener.onConfirm();
					} else {
						listener.onCancel();
					}
				}
			}
		});
	}

	public interface FreeAdListener {
		void onConfirm();

		void onCancel();
	}
}
