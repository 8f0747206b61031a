package com.soldaren.util.cmcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.DuoAppBar;

import app.core.base.log.Logger;

/**
 * 中国移动高品质铃声包月会员页：向移动查询包月状态并显示结果
 */
public class CmccVipActivity extends Activity {
	private static final String TAG = "CmccVipActivity";
	private static final String EXTRA_FLAG = "flag";
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_SRC = "src";

	private TextView stateView;

	/**
	 * flag 和 type 原样带给页面，src 是打开页面的入口(如 "setring"、"download")；三者都记在日志里
	 */
	public static void start(Context context, boolean flag, int type, String src) {
		Intent intent = new Intent(context, CmccVipActivity.class);
		intent.putExtra(EXTRA_FLAG, flag);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_SRC, src);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_activity_vip);
		DuoAppBar appBar = findViewById(R.id.cmcc_vip_app_bar);
		appBar.setOnBackClickListener(new DuoAppBar.OnBackClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});
		stateView = findViewById(R.id.cmcc_vip_state);

		Intent intent = getIntent();
		Logger.d(TAG, "open, src:" + intent.getStringExtra(EXTRA_SRC) + ", flag:" + intent.getBooleanExtra(EXTRA_FLAG, false)
				+ ", type:" + intent.getIntExtra(EXTRA_TYPE, 0));

		CmccRingMonthUtil.queryMonthState(new CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.MonthStateResult>() {
			@Override
			public void onResult(@Nullable CmccRingMonthMgr.MonthStateResult result) {
				if (isFinishing() || result == null) {
					return;
				}
				if (result.getResCode() == 1) {
					stateView.setText(result.getMonthState() == 1 ? R.string.cmcc_vip_opened : R.string.cmcc_vip_not_opened);
				} else {
					stateView.setText(result.getResMsg());
				}
			}
		});
	}
}
