/*
 * Lets the user open the ringback-tone service for one carrier chosen at construction. onCreate
 * fills the layout for that carrier and pre-fills the phone field, and onClick sends the open
 * button to the telecom or unicom submit path. Both submit paths show the shared progress dialog
 * and call the carrier utility asynchronously. In the callback they hide the progress, show a
 * result message, report an OpenState to the listener and dismiss this dialog. The telecom path
 * expects an SMS code, requested first through the get-code button, while the unicom path takes
 * the phone number from the stored user info instead of the input field.
 */
package com.soldaren.ui.cailing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.UserInfo;
import app.module.ModuleManager;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans.BaseResult;
import com.soldaren.util.unicom.ChinaUnicomUtils;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;

public class OpenMemberDialog extends ForceDarkDialog implements View.OnClickListener {

	private Context context;
	/**
	 * The one progress dialog shared by all requests; it is null whenever none is showing.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Carrier chosen by the caller; it decides the layout in onCreate and which submit path the
	 * open button takes.
	 */
	private CommonUtils.Carrier openType;

	private RelativeLayout authLayout;
	private TextView descText;
	private ImageButton closeButton;
	private Button openButton;
	private ImageView memberIcon;

	private EditText codeInput;
	private EditText phoneInput;
	private ImageButton getCodeButton;
	private TextView titleText;

	/**
	 * May be null; every callback checks it before reporting a state.
	 */
	private OpenStateListener listener;

	public interface OpenStateListener {
        enum OpenState {
            open,	//开通
            waiting,    //开通处理中
            close   //未开通
        }

        void onStateChanged(OpenState state);
    }
	public OpenMemberDialog(Context context, int theme, CommonUtils.Carrier type,
							OpenStateListener listener) {
		super(context, theme);
		this.context = context;
		openType = type;
		this.listener = listener;
	}

	/**
	 * Asks the telecom service to send a verification SMS to phoneNum. Either outcome only toasts
	 * and hides the progress, leaving this dialog open so the user can type the code.
	 */
	private void requestSmsCode(String phoneNum) {
		showProgress("请稍候...");
		ChinaTelecomUtils.getInstance().sendRandomKey(phoneNum, new OnResultListener() {
			@Override
			public void onFailure(BaseResult result) {
				super.onFailure(result);
				ToastUtils.showToast("获取短信验证码失败，请重试");
				dismissProgress();
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				ToastUtils.showToast("验证码短信已发出，请注意查收");
				dismissProgress();
			}
		});
	}


    //中国电信开通彩铃业务
	private void submitCtccOpen() {
		final String phone = phoneInput.getText().toString();
		String authCode = codeInput.getText().toString();


		// Only the phone number is validated; the auth code goes to the service exactly as typed,
		// even when empty.
		if (!CommonUtils.isValidPhoneNumber(phone)) {
			phoneInput.setError("请输入正确的手机号");
			return;
		}

		showProgress("请稍候...");
		ChinaTelecomUtils.getInstance().openCailing(phone, authCode, new OnResultListener() {
			@Override
			public void onFailure(BaseResult result) {
				super.onFailure(result);

				dismissProgress();

				// These four result codes count as accepted but still pending, so the listener
				// gets waiting; 0501 maps to open, and any other code shows the service message
				// and maps to close.
				if (result.getResCode().equals("0002") ||
						result.getResCode().equals("9028") ||
						result.getResCode().equals("0764") ||
                        result.getResCode().equals("02000000")) {
					new MessageDialog.DialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage("开通彩铃基础业务已成功受理，正在为您开通，稍候会短信通知结果")
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (listener != null) {
					    listener.onStateChanged(OpenStateListener.OpenState.waiting);
                    }
				} else if (result.getResCode().equals("0501")) {
					new MessageDialog.DialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage("该手机号的彩铃业务已经是开通状态")
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (listener != null) {
					    listener.onStateChanged(OpenStateListener.OpenState.open);
                    }
				} else {
					new MessageDialog.DialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage(result.getResMsg())
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (listener != null) {
					    listener.onStateChanged(OpenStateListener.OpenState.close);
                    }
				}
				// Every failure branch ends by closing this dialog, so only the message dialog
				// stays on screen.
				dismiss();
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				dismissProgress();
				// On success the listener is told open directly, with no pending state.
				new MessageDialog.DialogBuilder(context)
						.setTitle("开通彩铃")
						.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
						.setPositiveButton("确认", null)
						.create()
						.show();
				if (listener != null) {
				    listener.onStateChanged(OpenStateListener.OpenState.open);
                }
				dismiss();
			}
		});
	}

    /**
     * 中国联通开通彩铃，使用用户信息中的手机号
     */
	private void submitCuccOpen() {
		showProgress("请稍候...");

		// Uses the phone number from the stored user info, not phoneInput, so whatever the user
		// typed is ignored on this path.
		UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
		String phone = info.getPhoneNum();

		// The number is passed as a query fragment of the form &phone=<number>.
		ChinaUnicomUtils.getInstance().openAccount("&phone=" + phone, new OnResultListener() {
			@Override
			public void onFailure(BaseResult result) {
				super.onFailure(result);
				dismissProgress();
				// Codes 000001 and 301000 are handled the same way as success, with the accepted
				// message and open; other codes show the service message and report close.
				if (result.getResCode().equals("000001") ||
						result.getResCode().equals("301000")) {
					new MessageDialog.DialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (listener != null) {
					    listener.onStateChanged(OpenStateListener.OpenState.open);
                    }
				} else {
					new MessageDialog.DialogBuilder(context)
							.setTitle("开通彩铃")
							.setMessage(result.getResMsg())
							.setPositiveButton("确认", null)
							.create()
							.show();
					if (listener != null) {
					    listener.onStateChanged(OpenStateListener.OpenState.close);
                    }
				}
				dismiss();
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				dismissProgress();
				new MessageDialog.DialogBuilder(context)
						.setTitle("开通彩铃")
						.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
						.setPositiveButton("确认", null)
						.create()
						.show();
				if (listener != null) {
				    listener.onStateChanged(OpenStateListener.OpenState.open);
                }
				dismiss();
			}
		});
	}

	private void dismissProgress(){
		// Clearing the field lets the next showProgress create a fresh dialog.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	private void showProgress(String msg) {
		// If a progress dialog is already up, the call does nothing, so the first message stays
		// and no second dialog stacks on top.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(false);
			// The user can cancel the spinner while the request keeps running; the request
			// callback still calls dismissProgress afterwards.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.open_migu_close: {
				dismiss();
				break;
			}
			case R.id.open_migu_member: {
			    // For cm the open button does nothing in this dialog.
			    if (openType == CommonUtils.Carrier.cm) {
			        // 移动在此不做处理
                } else if (openType == CommonUtils.Carrier.ct) {
					submitCtccOpen();
				} else if (openType == CommonUtils.Carrier.cu) {
					submitCuccOpen();
				}
				break;
			}
			case R.id.btn_get_code:
				String phone = phoneInput.getText().toString();
				// Invalid numbers stop here with a toast. A valid number triggers an SMS only for
				// ct; other carriers do nothing.
				if (null == phone || !CommonUtils.isValidPhoneNumber(phone)) {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
					return;
				}

				if (openType == CommonUtils.Carrier.ct) {
					requestSmsCode(phone);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_open_member);

		descText = (TextView) findViewById(R.id.cailing_des);
		closeButton = (ImageButton) findViewById(R.id.open_migu_close);
		closeButton.setOnClickListener(this);
		openButton = (Button) findViewById(R.id.open_migu_member);
		openButton.setOnClickListener(this);
		memberIcon = (ImageView) findViewById(R.id.member_icon);
		authLayout = (RelativeLayout) findViewById(R.id.random_key_auth_layout);

		titleText = (TextView) findViewById(R.id.title);
		codeInput = (EditText) findViewById(R.id.et_phone_code);
		phoneInput = (EditText) findViewById(R.id.et_phone_no);

		// Prefers the number read from the device, falls back to the registered user phone, and
		// leaves the field empty if both are empty.
		String localNumber = CommonUtils.getPhoneNumber();
		if (!TextUtils.isEmpty(localNumber)) {
			phoneInput.setText(localNumber);
		} else { //如果读取不到电话号码，需要显示用户注册时输入的手机号
			if (!TextUtils.isEmpty(ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum())) {
				phoneInput.setText(ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum());
			}
		}

        // Only ct shows the SMS-code row. cu also renames the title and, unlike the other two,
        // keeps the layout's default phone hint.
        if (openType == CommonUtils.Carrier.cm) {
            memberIcon.setImageResource(R.drawable.icon_cmcc);
            authLayout.setVisibility(View.GONE);
            descText.setText(R.string.cmcc_member_open_des);
            phoneInput.setHint(R.string.cmcc_num);
        } else if (openType == CommonUtils.Carrier.ct) {
			memberIcon.setImageResource(R.drawable.icon_ctcc);
			authLayout.setVisibility(View.VISIBLE);
			descText.setText(R.string.ctcc_member_open_des);
			phoneInput.setHint(R.string.ctcc_num);
		} else if (openType == CommonUtils.Carrier.cu) {
			titleText.setText("开通炫铃业务");
			memberIcon.setImageResource(R.drawable.icon_cucc);
			descText.setText(R.string.cucc_open_cailing_hint);
			authLayout.setVisibility(View.GONE);
		}

		// The get-code listener is attached for every carrier, but onClick acts on it only for ct.
		getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(this);

		// Touching outside closes the dialog without going through either submit path, so the
		// listener receives no state.
		setCanceledOnTouchOutside(true);
	}
}
