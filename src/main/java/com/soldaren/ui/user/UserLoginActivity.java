package com.soldaren.ui.user;

import android.os.Bundle;
import android.view.View;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;

/**
 * 登录页面。"extra_phone_only" 为 true 时只提供手机号登录。
 * 本版本没有接入手机验证码和第三方账号的登录服务，点任何一种登录方式都提示登录暂不可用，用户保持未登录。
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserLoginActivity";
	public static final String EXTRA_PHONE_ONLY = "extra_phone_only";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_phone_login).setOnClickListener(this);
		findViewById(R.id.btn_wechat_login).setOnClickListener(this);
		findViewById(R.id.btn_qq_login).setOnClickListener(this);

		boolean phoneOnly = getIntent() != null && getIntent().getBooleanExtra(EXTRA_PHONE_ONLY, false);
		findViewById(R.id.other_login_layout).setVisibility(phoneOnly ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_phone_login:
			case R.id.btn_wechat_login:
			case R.id.btn_qq_login:
				Logger.w(TAG, "login service unavailable");
				ToastUtils.show("登录服务暂不可用，请稍后再试");
				break;
			default:
				break;
		}
	}
}
