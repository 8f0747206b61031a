/*
 * Screen where the user types a problem description and optional contact details and submits them
 * as feedback. Empty descriptions are rejected with a toast. A submission identical to the
 * previous one is not resent, yet the thank-you toast still appears. Finishing a slide gesture
 * closes the screen.
 */
package com.soldaren.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;

import app.core.base.log.Logger;

/**
 * 用户反馈
 */
public class UserFeedbackActivity extends SlidingActivity implements View.OnClickListener{
	private EditText feedbackEdit;
	private EditText contactEdit;
	private static final String TAG = "UserFeedbackActivity";
	/**
	 * The last sent pair is held only in memory, starts empty, and resets whenever the activity is
	 * recreated.
	 */
	private String lastFeedback = "";
	private String lastContact = "";

	@Override
	public void onSlideStart() {
	}

	@Override
	public void onSlideFinish() {
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back) {
			finish();
			return;
		}
		if (view.getId() == com.soldaren.ringdyd.R.id.btn_submit_advice) {
			String feedback = feedbackEdit.getText().toString();
			String contact = contactEdit.getText().toString();
			if (StringUtils.isEmpty(feedback)) {
				ToastUtils.show("请输入问题描述");
				return;
			}
			// A duplicate is skipped only when both fields match the previous submission.
			if (lastFeedback.equals(feedback) && lastContact.equals(contact)) {
				Logger.debug(TAG, "反馈内容相同，不用重复提交");
			}else {
				// The pair is recorded before sending, so it counts as sent whatever the outcome.
				lastContact = contact;
				lastFeedback = feedback;
				CommonUtils.sendDefaultFeedback(feedback, contact);
				Logger.debug(TAG, "提交至服务器");
			}
			// TODO 检查是否提交成功，若失败，则告诉用户重新提交
			ToastUtils.show("反馈提交成功，多谢！");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.soldaren.ringdyd.R.layout.user_feedback_activity);

		feedbackEdit = findViewById(com.soldaren.ringdyd.R.id.user_feedback_edit);
		contactEdit = findViewById(com.soldaren.ringdyd.R.id.contact_info_edit);
		findViewById(com.soldaren.ringdyd.R.id.btn_submit_advice).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}
}
