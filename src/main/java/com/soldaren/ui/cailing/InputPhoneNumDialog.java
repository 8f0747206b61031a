/*
 * Collects a phone number and an SMS verification code, then confirms the number through the
 * carrier detected from it and hands the number back to the caller. The re-get button validates
 * the number and starts a 60-second countdown that disables the button. It then calls sendSmsCode,
 * which also overwrites operator, and operator picks the confirmation path when the positive
 * button is pressed. On success each path delivers the number to the StringCallback through
 * handler, saves it under "pref_phone_num", sends a success stat log tagged by getStatTag and
 * dismisses. While the dialog is started, PlayerService playback is locked.
 */
package com.soldaren.ui.cailing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CommonUtils.Carrier;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.cmcc.CmccManager;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.unicom.ChinaUnicomUtils;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;
import app.core.base.log.Logger;

public class InputPhoneNumDialog extends ForceDarkDialog implements View.OnClickListener {
	private static final String TAG = "InputPhoneNumDialog";
	/**
	 * Starts as the number passed in, which onCreate puts in the phone field; every button handler
	 * reloads it from the field before using it.
	 */
	private String phoneNum;
	private String inputCode;
	private RingData ringData;
	private EditText phoneEditText;
	private EditText randomKeyEditText;
	private Button reGetButton;

	private Context context;
	private StringCallback callback;     // 回调
	private Handler handler;
	private CodeCountDownTimer countDownTimer;
	private ProgressDialog progressDialog = null;
	/**
	 * Six-digit code generated locally for China Telecom numbers in sendSmsCode; the positive
	 * button compares the typed code against it, and while it is still empty no code is accepted.
	 */
	private String randomKey = "";

	/**
	 * Starts as the constructor's carrier but is replaced by the carrier detected in sendSmsCode,
	 * so the positive button follows the last number a code was requested for, or the constructor
	 * value if none was requested.
	 */
	private Carrier operator = Carrier.none;
	public InputPhoneNumDialog(Context context, RingData ringData, String phoneNum, Carrier operator, StringCallback callback) {
		super(context, R.style.MelnoDexDialog);
		this.context = context;
		this.callback = callback;
		// 60 s in total with a tick each second, so the re-get button stays unclickable for about
		// a minute after each press.
		countDownTimer = new CodeCountDownTimer(60000, 1000);
		this.phoneNum = phoneNum;
		this.operator = operator;
		this.ringData = ringData;
		// A Handler made with the no-argument constructor binds to the looper of the thread
		// running this constructor, so the callback runs there on a later pass of the message
		// loop, not inside the click or network callback that sends the message.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				InputPhoneNumDialog.this.callback.accept((String) msg.obj);
			}};
	}

	/**
	 * Maps the current operator to the tag used by every HttpClient2 stat log from this dialog;
	 * with Carrier.none the tag is the literal text "null".
	 */
	private String getStatTag() {
		String tag = "null";//输入手机号码的统计tag
        if (operator.equals(Carrier.cm)) {
            tag = "cm:cm_input_phone";
        } else if (operator.equals(Carrier.cu)) {
            tag = "cu:cu_input_phone";
        } else if (operator.equals(Carrier.ct)) {
            tag = "ct:ct_input_phone";
        }
        return tag;
	}

	private void dismissProgress() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Creates and shows a progress dialog only when none is held, so a second call while one is
	 * showing keeps the first message; dismissProgress clears the field so the next call creates a
	 * new one.
	 */
	private void showProgress(String message) {
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * Reads and validates the number again, sets operator from it, then asks the matching carrier
	 * to send a code; each carrier's result only shows a toast, so after a failure the user has to
	 * press re-get again.
	 */
	private void sendSmsCode() {
	    phoneNum = phoneEditText.getText().toString();
		if (!CommonUtils.isValidPhoneNumber(phoneNum)) {
			ToastUtils.showToast("请输入正确的手机号");
			return;
		}

		operator = CommonUtils.getCarrierFromPhone(phoneNum);
		if (operator == Carrier.none) {
			ToastUtils.showToast("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
			Logger.error(TAG, "unknown phone type :" + phoneNum );
			return;
		}

        // For China Telecom the code is made here and sent by template, so the later check is a
        // local string comparison rather than a server call.
        if (operator.equals(Carrier.ct)) {
			randomKey = CommonUtils.randomDigits(6);
			Logger.info(TAG, "random key generated");
			ChinaTelecomUtils.getInstance().sendSmsTemplate(phoneNum, randomKey, new OnResultListener() {
			    @Override
				public void onFailure(ResultBeans.BaseResult result) {
					super.onFailure(result);
					Logger.info(TAG,"onfailure  " + result.toString());
					ToastUtils.showToast("发送验证码失败，请重试发送");
				}

				@Override
				public void onSuccess(ResultBeans.BaseResult result) {
					super.onSuccess(result);
					Logger.info(TAG,"onSuccess   " + result.toString());
					ToastUtils.showToast("已成功发送验证码，请注意查收");
				}
			});
        } else if (operator.equals(Carrier.cu)) {
			ChinaUnicomUtils.getInstance().sendLoginCode(phoneNum, new OnResultListener() {
			    @Override
				public void onFailure(ResultBeans.BaseResult result) {
					super.onFailure(result);
					Logger.info(TAG,"onfailure  " + result.toString());
					ToastUtils.showToast("发送验证码失败，请重试发送");
				}

				@Override
				public void onSuccess(ResultBeans.BaseResult result) {
					super.onSuccess(result);
					Logger.info(TAG,"onSuccess   " + result.toString());
					ToastUtils.showToast("已成功发送验证码，请注意查收");
				}
			});
        } else if (operator.equals(Carrier.cm)) {
			CmccManager.getInstance().sendSmsCode(phoneNum, new OnResultListener() {
			    @Override
				public void onFailure(ResultBeans.BaseResult result) {
					super.onFailure(result);
					Logger.info(TAG,"onfailure  " + result.toString());
					ToastUtils.showToast("发送验证码失败，请重试发送");
				}

				@Override
				public void onSuccess(ResultBeans.BaseResult result) {
					super.onSuccess(result);
					Logger.info(TAG,"onSuccess   " + result.toString());
					ToastUtils.showToast("已成功发送验证码，请注意查收");
				}
			});
        }   else {
        	Logger.error(TAG, "unsupport phone type");
		}

	}

	/**
	 * Dispatches the three buttons; the re-get and positive branches both reload and validate the
	 * typed number first and return early with a toast when it is invalid.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.reget_sms_code:
				phoneNum = phoneEditText.getText().toString();
				if (!CommonUtils.isValidPhoneNumber(phoneNum)) {
					ToastUtils.showToast("请输入正确的手机号");
					return;
				}
				// Moves focus to the code field so the code can be typed as soon as it arrives;
				// the countdown starts before the request is made.
				randomKeyEditText.requestFocus();
				// 重新获取验证
				countDownTimer.start();
				sendSmsCode();
				break;
			case R.id.positiveButton:
				phoneNum = phoneEditText.getText().toString();
				if (!CommonUtils.isValidPhoneNumber(phoneNum)) {
					ToastUtils.showToast("请输入正确的手机号");
					return;
				}
				inputCode = randomKeyEditText.getText().toString();
				// Which confirmation path runs depends on operator as last set, not on the number
				// just re-read from the field.
				if (operator.equals(Carrier.ct)) {
					// Rejects an empty input, a key that was never generated, or any mismatch; for
					// example key 123456 with input 12345 fails.
					if (TextUtils.isEmpty(inputCode) || TextUtils.isEmpty(randomKey) || !inputCode.equals(randomKey)) {
						ToastUtils.showToast("请输入正确的验证码");
						return;
					}
					// The callback is delivered through handler before the number is saved and
					// logged; dismiss then fires the dismiss listener, which cancels the
					// countdown.
					Message msg = handler.obtainMessage();
					msg.obj = phoneNum;
					handler.sendMessage(msg);
					PrefsUtils.putStringPref(RingDDApp.getAppContext(), "pref_phone_num",
							phoneNum);
					HttpClient2.sendLogAsync(getStatTag(), "success", "&phone=" + phoneNum);
					dismiss();
				} else if (operator.equals(Carrier.cu)) {
					if (TextUtils.isEmpty(inputCode)) {
						ToastUtils.showToast("请输入正确的验证码");
						return;
					}

					Logger.info(TAG, "已获得手机号，验证码登陆");
					// China Unicom login is asynchronous, so the progress dialog stays up until
					// one of the listener methods dismisses it.
					showProgress("请稍候...");
					ChinaUnicomUtils.getInstance().loginByVerifyCode(phoneNum, inputCode,
							new OnResultListener() {
								@Override
								public void onFailure(ResultBeans.BaseResult result) {
									super.onFailure(result);
									dismissProgress();
		                            new MessageDialog.DialogBuilder(
		                                    context)
		                                    .setMessage(
		                                            "输入验证码不对，请重试！")
		                                    .setPositiveButton(
		                                            "确定",
		                                            null)
		                                    .create().show();
									Logger.error(TAG, "获取token失败");
								}

								@Override
								public void onSuccess(ResultBeans.BaseResult result) {
									super.onSuccess(result);
									dismissProgress();
									// A null result counts as a wrong code and shows the same
									// message as onFailure.
									if (result != null) {
										Logger.info(TAG, "code login success");
										ChinaUnicomUtils.getInstance().setPhoneNumber(phoneNum);

										Message msg = handler.obtainMessage();
										msg.obj = phoneNum;
										handler.sendMessage(msg);
										PrefsUtils.putStringPref(RingDDApp.getAppContext(), "pref_phone_num",
												phoneNum);
										HttpClient2.sendLogAsync(getStatTag(), "success", "&phone=" + phoneNum);
										InputPhoneNumDialog.this.dismiss();
									} else {
		                                new MessageDialog.DialogBuilder(
		                                        context)
		                                        .setMessage(
		                                                "输入验证码不对，请重试！")
		                                        .setPositiveButton(
		                                                "确定",
		                                                null)
		                                        .create().show();
									}
								}
							});
				} else if (operator.equals(Carrier.cm)) {
					showProgress("请稍候...");
					// loginWithCode returns its result directly, so the progress dialog is
					// dismissed on both branches right after the call returns.
					if (CmccManager.getInstance().loginWithCode(phoneNum, inputCode)) {
						dismissProgress();

						Message msg = handler.obtainMessage();
						msg.obj = phoneNum;
						handler.sendMessage(msg);
						PrefsUtils.putStringPref(RingDDApp.getAppContext(), "pref_phone_num",
								phoneNum);
						HttpClient2.sendLogAsync(getStatTag(), "success", "&phone=" + phoneNum);
						dismiss();
					} else {
						dismissProgress();

						new MessageDialog.DialogBuilder(context).setMessage("输入验证码不对" +
								"，请重试！").setPositiveButton("确定", null).create().show();
					}
				} else {
					// Reached when operator is still Carrier.none.
					ToastUtils.showToast("不支持的运营商类型");
				}

				break;
				
			case R.id.negativeButton:
				// Logged as "close", distinct from "close_back", which the cancel listener sends
				// when the dialog is cancelled.
				HttpClient2.sendLogAsync(getStatTag(), "close", "");
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_cailing_with_phone_num);
		// Touches outside do not close the dialog, so it closes only through the buttons or a
		// cancel such as the back key.
		setCanceledOnTouchOutside(false);
		phoneEditText = (EditText) findViewById(R.id.et_phone_no);
		randomKeyEditText = (EditText) findViewById(R.id.et_random_key);
		reGetButton = (Button) findViewById(R.id.reget_sms_code);
		reGetButton.setOnClickListener(this);
		findViewById(R.id.positiveButton).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);

		TextView inputPhoneNo = (TextView) findViewById(R.id.tv_input_phone_no);
		TextView autoPay = (TextView) findViewById(R.id.autoPay);
		if (ringData == null) {
			inputPhoneNo.setVisibility(View.GONE);
		} else {
			inputPhoneNo.setVisibility(View.VISIBLE);
			String name = ringData.name;
			// Names longer than 20 characters are cut; a 25-character name shows its first 20
			// characters followed by "...".
			if (name.length() > 20) {
				name = name.substring(0, 20) + "...";
			}
			inputPhoneNo.setText("确定将 \u201C" + name + "\u201D 设置为最新彩铃吗？");
		}
		phoneEditText.setText(phoneNum);
		TextView tips1 = (TextView) findViewById(R.id.tip1);
		TextView tips2 = (TextView) findViewById(R.id.tip2);
		String part1 = getContext().getString(R.string.set_cailing_dialog_tip1);
		String part2 = getContext().getString(R.string.set_cailing_dialog_tip2);
		// The span lengths match the searched texts: "6元/月" is 4 characters and "5-6元/月" is 6,
		// which sets each span's end offset.
		int start1 = part1.indexOf("6元/月");
		int start2 = part2.indexOf("5-6元/月");
		SpannableStringBuilder builder1 = new SpannableStringBuilder(part1);
		builder1.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), start1, start1 + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder builder2 = new SpannableStringBuilder(part2);
		builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), start2, start2 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tips1.setText(builder1);
		tips2.setText(builder2);
		// Cancelling the countdown on dismiss stops further ticks from writing to reGetButton
		// after the dialog is gone.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HttpClient2.sendLogAsync(getStatTag(), "close_back", "");
			}
		});
		CommonUtils.setupAutoPayTips(getContext(), autoPay);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 对话框展示后，设置正在播放不可用
		PlayerService.setPlayLocked(true);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// 对话框关闭后，设置正在播放可用
		PlayerService.setPlayLocked(false);
	}

	/**
	 * Drives reGetButton: each tick makes it unclickable and shows the whole seconds left, and
	 * onFinish makes it clickable again with its retry label.
	 */
	private class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			reGetButton.setClickable(true);
			reGetButton.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			reGetButton.setClickable(false);
			// Integer division truncates, so 59,999 ms left shows as "59秒".
			reGetButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
