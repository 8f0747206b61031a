package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.ringdyd.R;
import com.soldaren.util.SystemRingtoneUtils;

/**
 * 制作完成的铃声：显示铃声名和时长，可以直接设为铃声。
 */
public class MakeRingResultDialog extends Dialog {
	private final Activity activity;
	private final MakeRingData ringData;

	public MakeRingResultDialog(Activity activity, int theme, MakeRingData ringData) {
		super(activity, theme);
		this.activity = activity;
		this.ringData = ringData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_make_ring_result);

		((TextView) findViewById(R.id.tv_ring_name)).setText(ringData.name);
		((TextView) findViewById(R.id.tv_ring_duration)).setText(
				String.format("%02d:%02d", ringData.duration / 60, ringData.duration % 60));

		findViewById(R.id.btn_set_ring).setOnClickListener(v -> {
			dismiss();
			SystemRingtoneUtils.setAsRingtone(activity, ringData, "make_ring");
		});
		findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
	}
}
