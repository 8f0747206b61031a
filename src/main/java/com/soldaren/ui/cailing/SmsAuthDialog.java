/*
 * Shows a phone number and SMS code login dialog whose title, hint, field hint and icon are chosen
 * from the carrier passed in. The number field is prefilled from CommonUtils.getPhoneNumber, or
 * failing that from the "pref_phone_num" preference. The get-code button validates the number,
 * shows a progress dialog for China Mobile and China Telecom, and calls that carrier's request
 * method. The login button validates the number and a six-digit code, saves the number to the same
 * preference, then follows the carrier branch. Progress and toast helpers post their work to the
 * caller's Handler, so the view work runs on that handler's thread whichever thread calls them.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CommonUtils.Carrier;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.widget.ToastUtils;
import app.core.base.log.Logger;

/**
 *  短信验证码登录对话框
 */
public class SmsAuthDialog extends Dialog {
    private static final String TAG = "SmsAuthDialog";
    private Context context;
    private String titleText;
    private ImageButton closeButton, getCodeButton;
    private Button loginButton;
    private TextView titleView, hintView;
    private EditText phoneEditText, codeEditText;
    /**
     * Supplied by the caller; every progress and toast update is posted to it and runs on its
     * looper thread.
     */
    private Handler handler;
    private ProgressDialog progressDialog = null;
    private ImageView typeIcon;

    /**
     * Fixed at construction; it selects the title, hint, icon and the request and login paths the
     * buttons take.
     */
    private Carrier operator;
    /**
     * Requests a China Telecom code; both outcomes show a toast and dismiss the progress dialog
     * that the get-code button opened before calling here.
     */
    private void requestSmsCode(String phoneNumber) {
        ChinaTelecomUtils.getInstance().sendRandom(phoneNumber, new OnResultListener() {
            @Override
            public void onFailure(ResultBeans.BaseResult result) {
                super.onFailure(result);
                ToastUtils.showToast("获取短信验证码失败，请重试");
                dismissProgress();
            }

            @Override
            public void onSuccess(ResultBeans.BaseResult result) {
                super.onSuccess(result);
                ToastUtils.showToast("验证码短信已发出，请注意查收");
                dismissProgress();
            }
        });
    }

    private void requestCmccSms(String phone) {
    }
    /**
     * Posted rather than run directly, so the null check and reset happen on the handler's thread,
     * in order with posts from showProgress.
     */
    void dismissProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Creates a dialog only when none is held; it is not cancelable, so it stays until
     * dismissProgress runs.
     */
    void showProgress(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        });
    }

    void showToast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public SmsAuthDialog(Context context, int themeResId, Handler handler, Carrier operator) {
        super(context, themeResId);
        this.context = context;
        this.handler = handler;
        this.operator = operator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        setContentView(R.layout.dialog_sms_auth);

        // The hint stays empty for China Unicom, which sets only the title; China Telecom reuses
        // the China Mobile hint string.
        String hint = "";
        if (operator == Carrier.cm) {
            titleText = context.getResources().getString(R.string.cmcc_sms_auth_dialog_title);
            hint = context.getResources().getString(R.string.cmcc_auth_hint);
        } else if (operator == Carrier.ct) {
            titleText = context.getResources().getString(R.string.ctcc_sms_auth_dialog_title);
            hint = context.getResources().getString(R.string.cmcc_auth_hint);
        } else if (operator == Carrier.cu) {
            titleText = context.getResources().getString(R.string.cucc_sms_auth_dialog_title);
        }
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(titleText);
        hintView = (TextView) findViewById(R.id.verify_ins);
        hintView.setText(hint);
        typeIcon = (ImageView) findViewById(R.id.type_icon);

        phoneEditText = (EditText) findViewById(R.id.et_phone_no);

        // The detected number takes priority; the saved one, written by this dialog's login button
        // and by InputPhoneNumDialog under the same key, is the fallback, and with neither the
        // field stays empty.
        String phoneNum = CommonUtils.getPhoneNumber();
        String savedPhoneNum = PrefsUtils.getStringPref(getContext(), "pref_phone_num");
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEditText.setText(phoneNum);
        } else if (!TextUtils.isEmpty(savedPhoneNum)) {
            phoneEditText.setText(savedPhoneNum);
        }

        // Only cm and ct set an icon; cu sets only the field hint, and any other value changes
        // nothing.
        switch (operator) {
            case cm:
                phoneEditText.setHint(R.string.cmcc_num);
                typeIcon.setImageResource(R.drawable.icon_cmcc);
                break;
            case cu:
                phoneEditText.setHint(R.string.cucc_num);
                break;
            case ct:
                phoneEditText.setHint(R.string.ctcc_num);
                typeIcon.setImageResource(R.drawable.icon_ctcc);
                break;

        }
        codeEditText = (EditText) findViewById(R.id.et_phone_code);
        // 设置按钮监听
        // close按钮
        closeButton = (ImageButton) findViewById(R.id.btn_phone_login_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmsAuthDialog.this.dismiss();
            }
        });
        // 确认登录按钮
        loginButton = (Button) findViewById(R.id.btn_phone_no_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = phoneEditText.getText().toString();
                String code = codeEditText.getText().toString();
                // Checks run in order and only the first failure is marked; for example an invalid
                // number with a 4-digit code marks only the phone field. A code must be exactly 6
                // characters long.
                if (phoneNum == null || !CommonUtils.isValidPhoneNumber(phoneNum)) {
                    phoneEditText.setError("请输入正确的手机号");
                } else if (code == null || code.length() != 6) {
                    codeEditText.setError("请输入正确的验证码");
                } else {
                    // The number is saved before the carrier branch runs, so it is kept even if
                    // login later fails.
                    PrefsUtils.putStringPref(getContext(),"pref_phone_num", phoneNum);
                    if (operator == Carrier.cm) {
                        showProgress("请稍候...");
                        loginCmcc(phoneNum, code);
                    } else if (operator == Carrier.ct) {
                        Toast.makeText(getContext(), "注意：验证码十分钟内有效,过期会重新获取！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // 获取验证码按钮
        getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = phoneEditText.getText().toString();
                if (phoneNum == null || !CommonUtils.isValidPhoneNumber(phoneEditText.getText().toString())) {
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                } else {
                    // Only cm and ct get a progress dialog, the same two carriers for which a
                    // request method is called; for ct the listener in requestSmsCode dismisses
                    // it.
                    if (operator == Carrier.cm || operator == Carrier.ct) showProgress("请稍候...");
                    if (operator == Carrier.cm) {
                        requestCmccSms(phoneNum);
                    } else if (operator == Carrier.ct) {
                        requestSmsCode(phoneNum);
                    }
                }
            }
        });
    }

    private void loginCmcc(String phoneNum, String code) {
    }

}
