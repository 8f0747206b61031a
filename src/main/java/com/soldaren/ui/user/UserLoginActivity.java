package com.soldaren.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.ResultListener;
import app.module.ModuleManager;

import java.util.Map;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 登录页面。"extra_phone_only" 为 true 时只提供手机号登录。
 * 手机号登录先由短信服务发验证码、再校验验证码；微信、QQ 登录由友盟取得平台账号的资料。
 * 登录成功后保存用户信息（uid 为 "phone_号码"、"qq_平台uid"、"weixin_平台uid"，登录方式 1 手机、2 QQ、5 微信），
 * 并向 OBSERVER_USER_CENTER 发出登录通知 onResultReceived(登录方式, true, ...)，然后关闭页面。
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserLoginActivity";
	public static final String EXTRA_PHONE_ONLY = "extra_phone_only";
	private static final String COUNTRY = "86";

	private EditText phoneEdit;
	private EditText codeEdit;
	private String submittedPhone;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 短信服务的结果可能在其他线程到达，转到主线程处理。
	 */
	private final EventHandler smsHandler = new EventHandler() {
		@Override
		public void afterEvent(final int event, final int result, final Object data) {
			handler.post(() -> onSmsEvent(event, result, data));
		}
	};

	private final UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			boolean qq = platform == SHARE_MEDIA.QQ;
			String id = data.get("uid");
			if (id == null || id.length() == 0) {
				ToastUtils.show("登录失败");
				return;
			}
			String unionId = data.get("unionid");
			onLoginSuccess(qq ? 2 : 5, (qq ? "qq_" : "weixin_") + id, unionId == null ? "" : unionId,
					data.get("name"), data.get("iconurl"), "");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Logger.w(TAG, "platform login failed: " + t);
			ToastUtils.show("登录失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastUtils.show("已取消登录");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		phoneEdit = findViewById(R.id.et_login_phone);
		codeEdit = findViewById(R.id.et_login_code);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_get_code).setOnClickListener(this);
		findViewById(R.id.btn_phone_login).setOnClickListener(this);
		findViewById(R.id.btn_wechat_login).setOnClickListener(this);
		findViewById(R.id.btn_qq_login).setOnClickListener(this);

		boolean phoneOnly = getIntent() != null && getIntent().getBooleanExtra(EXTRA_PHONE_ONLY, false);
		findViewById(R.id.other_login_layout).setVisibility(phoneOnly ? View.GONE : View.VISIBLE);
		SMSSDK.registerEventHandler(smsHandler);
	}

	@Override
	protected void onDestroy() {
		SMSSDK.unregisterEventHandler(smsHandler);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_get_code: {
				String phone = checkPhone();
				if (phone != null) {
					SMSSDK.getVerificationCode(COUNTRY, phone);
				}
				break;
			}
			case R.id.btn_phone_login: {
				String phone = checkPhone();
				String code = codeEdit.getText().toString().trim();
				if (phone == null) {
					return;
				}
				if (code.length() == 0) {
					ToastUtils.show("请输入验证码");
					return;
				}
				submittedPhone = phone;
				SMSSDK.submitVerificationCode(COUNTRY, phone, code);
				break;
			}
			case R.id.btn_wechat_login:
				UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
				break;
			case R.id.btn_qq_login:
				UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
				break;
			default:
				break;
		}
	}

	/**
	 * 输入的手机号；格式不对时提示并返回 null。
	 */
	private String checkPhone() {
		String phone = phoneEdit.getText().toString().trim();
		if (!CommonUtils.isValidPhoneNumber(phone)) {
			ToastUtils.show("请输入正确的手机号");
			return null;
		}
		return phone;
	}

	private void onSmsEvent(int event, int result, Object data) {
		if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
			ToastUtils.show(result == SMSSDK.RESULT_COMPLETE ? "验证码已发送" : "验证码发送失败");
		} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
			if (result == SMSSDK.RESULT_COMPLETE) {
				String phone = submittedPhone;
				onLoginSuccess(1, "phone_" + phone, "", phone, "", phone);
			} else {
				Logger.w(TAG, "sms verify failed: " + data);
				ToastUtils.show("验证码错误");
			}
		}
	}

	private void onLoginSuccess(final int loginType, String uid, String unionId, String name, String headPic, String phone) {
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		userInfo.setUid(uid);
		userInfo.setUnionId(unionId);
		userInfo.setUserName(name == null ? "" : name);
		userInfo.setHeadPic(headPic == null ? "" : headPic);
		userInfo.setLoginType(loginType);
		userInfo.setLoginStatus(1);
		if (phone.length() > 0) {
			userInfo.setPhoneNum(phone);
		}
		ModuleManager.getUserInfoManager().setUserInfo(userInfo);
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<ResultListener>() {
			@Override
			public void call() {
				observer.onResultReceived(loginType, true, "", "");
			}
		});
		ToastUtils.show("登录成功");
		setResult(RESULT_OK);
		finish();
	}
}
