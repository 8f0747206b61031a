package com.soldaren.ui.cailing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.CommonUtils;

/**
 * 输入手机号的对话框。号码格式正确时交给调用方(绑定、彩铃开通等)并关闭。
 */
public class BindPhoneDialog extends ForceDarkDialog implements View.OnClickListener {

	public interface OnPhoneInputListener {
		void onPhoneInput(String phone);
	}

	private final String phoneNum;
	private final OnPhoneInputListener listener;
	private EditText phoneInput;

	/**
	 * @param phoneNum 预先填入的号码，可为空
	 */
	public BindPhoneDialog(Context context, String phoneNum, OnPhoneInputListener listener) {
		super(context, R.style.melnodex_dialog_theme);
		this.phoneNum = phoneNum;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bind_phone);
		setCanceledOnTouchOutside(false);
		phoneInput = findViewById(R.id.et_bind_phone);
		if (phoneNum != null) {
			phoneInput.setText(phoneNum);
			phoneInput.setSelection(phoneNum.length());
		}
		findViewById(R.id.bind_phone_ok).setOnClickListener(this);
		findViewById(R.id.bind_phone_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bind_phone_ok) {
			String phone = phoneInput.getText().toString().trim();
			if (!CommonUtils.isValidPhoneNumber(phone)) {
				phoneInput.setError("请输入正确的手机号");
				return;
			}
			dismiss();
			if (listener != null) {
				listener.onPhoneInput(phone);
			}
		} else {
			cancel();
		}
	}
}
