/*
 * Shows a promotional dialog like FreeAdDialog but laid out as steps, with a title that the server
 * config can override and a highlighted phrase in step two. Cancel and OK set confirmed and then
 * cancel the dialog. The cancel listener set in onCreate turns that flag into a call to onConfirm
 * or onCancel on FreeAdStepListener.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;

public class FreeAdStepDialog extends ForceDarkDialog implements View.OnClickListener {
	private FreeAdStepListener listener;
	/**
	 * Written only by onClick and read once, when the dialog is cancelled.
	 */
	private boolean confirmed = false;

	public FreeAdStepDialog(@NonNull Context context, @NonNull FreeAdStepListener listener) {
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
		// Going through cancel() is what triggers the OnCancelListener; the back key reaches it
		// too, with confirmed still false.
		cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_free_ad_step);

		// dialog title
		TextView tvTitle = (TextView) findViewById(R.id.free_ad_title);
		String title = ServerConfig.getInstance().getString("child_app_freead_dialg_title");
		// An empty or missing server value leaves the title text defined in the layout.
		if (!StringUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}

		// tx for step1
		TextView tvStep1 = (TextView) findViewById(R.id.free_ad_step1);
		tvStep1.setText("下载安装童趣乐园");

		// tx for step2
		TextView tvStep2 = (TextView) findViewById(R.id.free_ad_step2);
		SpannableString ss = buildHighlightedText();
		tvStep2.setText(ss);

		// free ad des title
		((TextView) findViewById(R.id.free_ad_app_title)).setText("童趣乐园-示例工作室出品");
		((TextView) findViewById(R.id.free_ad_app_des)).setText("百万儿歌动画亲子游戏早教启蒙大全!");

		findViewById(R.id.free_ad_cancel).setOnClickListener(this);
		findViewById(R.id.free_ad_ok).setOnClickListener(this);

		// Blocks outside taps, so the result always comes from a button or the back key.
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

	// highlights the text from index 11 to the end
	private SpannableString buildHighlightedText() {
		// The string is 17 characters long, so the span from 11 to ss.length() covers indices 11
		// to 16, the last six characters.
		SpannableString ss = new SpannableString("重新启动悦音盒子,可享免广告1个月");
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7c2f")), 11, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public interface FreeAdStepListener {
		void onConfirm();

		void onCancel();
	}
}
