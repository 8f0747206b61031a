package com.soldaren.ui.cailing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.cmcc.CmccVipActivity;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.unicom.ChinaUnicomUtils;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

/**
 * 彩铃 VIP 会员的订购对话框。电信用短信验证码订购(彩铃未开通时一并开通彩铃)，联通用已登录的号码订购，
 * 移动转到移动的会员页。订购结果交给 VipResultListener。
 */
public class VipCallbackHolder extends ForceDarkDialog implements View.OnClickListener {
	private static final String TAG = "VipCallbackHolder";

	public interface VipResultListener {
		void onResult(boolean success);
	}

	private final Context context;
	private final CommonUtils.Carrier carrier;
	private final RingData ringData;
	private final String from;
	private final boolean fromAd;
	private final boolean withCailing;
	private final VipResultListener listener;

	private EditText phoneInput;
	private EditText codeInput;
	private ProgressDialog progressDialog;

	/**
	 * @param ringData    要设为彩铃的铃声，可为空
	 * @param from        入口，记入订购日志
	 * @param fromAd      从去广告入口打开：说明文字讲会员免广告，而不是设置彩铃
	 * @param withCailing 彩铃基础功能还没开通：一并开通，并提示费用
	 */
	public VipCallbackHolder(Context context, CommonUtils.Carrier carrier, RingData ringData, String from,
							 boolean fromAd, boolean withCailing, VipResultListener listener) {
		super(context, R.style.melnodex_dialog_theme);
		this.context = context;
		this.carrier = carrier;
		this.ringData = ringData;
		this.from = from;
		this.fromAd = fromAd;
		this.withCailing = withCailing;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vip_order);
		setCanceledOnTouchOutside(false);

		TextView desc = findViewById(R.id.vip_order_desc);
		TextView costRemind = findViewById(R.id.vip_order_cost);
		phoneInput = findViewById(R.id.vip_order_phone);
		codeInput = findViewById(R.id.vip_order_code);
		View codeLayout = findViewById(R.id.vip_order_code_layout);

		StringBuilder text = new StringBuilder();
		if (fromAd) {
			text.append("开通彩铃VIP会员，即可去除应用内广告。");
		} else if (ringData != null) {
			text.append("开通彩铃VIP会员，即可免费将《").append(ringData.name).append("》设为彩铃，会员期间海量彩铃免费换。");
		} else {
			text.append("开通彩铃VIP会员，会员期间海量彩铃免费换。");
		}
		desc.setText(text);
		costRemind.setVisibility(withCailing ? View.VISIBLE : View.GONE);

		String phone = ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum();
		if (!TextUtils.isEmpty(phone)) {
			phoneInput.setText(phone);
		}
		// 只有电信需要短信验证码
		codeLayout.setVisibility(carrier == CommonUtils.Carrier.ct ? View.VISIBLE : View.GONE);
		phoneInput.setEnabled(carrier == CommonUtils.Carrier.ct || TextUtils.isEmpty(phone));

		findViewById(R.id.vip_order_get_code).setOnClickListener(this);
		findViewById(R.id.vip_order_ok).setOnClickListener(this);
		findViewById(R.id.vip_order_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.vip_order_close) {
			cancel();
		} else if (id == R.id.vip_order_get_code) {
			String phone = phoneInput.getText().toString().trim();
			if (!CommonUtils.isValidPhoneNumber(phone)) {
				phoneInput.setError("请输入正确的手机号");
				return;
			}
			ChinaTelecomUtils.getInstance().sendRandom(phone, new OnResultListener() {
				@Override
				public void onSuccess(ResultBeans.BaseResult result) {
					ToastUtils.showToast("验证码短信已发出，请注意查收");
				}

				@Override
				public void onFailure(ResultBeans.BaseResult result) {
					ToastUtils.showToast("获取短信验证码失败，请重试");
				}
			});
		} else if (id == R.id.vip_order_ok) {
			submit();
		}
	}

	private void submit() {
		String phone = phoneInput.getText().toString().trim();
		if (carrier != CommonUtils.Carrier.cm && !CommonUtils.isValidPhoneNumber(phone)) {
			phoneInput.setError("请输入正确的手机号");
			return;
		}
		String log = "&from=" + from + "&phone=" + phone
				+ (ringData != null ? "&rid=" + ringData.rid : "");
		switch (carrier) {
			case ct: {
				String code = codeInput.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					codeInput.setError("请输入验证码");
					return;
				}
				showProgress();
				if (withCailing) {
					ChinaTelecomUtils.getInstance().openCailingVipEmp(phone, code, log, new OrderListener(false));
				} else {
					ChinaTelecomUtils.getInstance().subscribeByEmp(phone, code, log, new OrderListener(false));
				}
				break;
			}
			case cu:
				showProgress();
				ChinaUnicomUtils.getInstance().setPhoneNumber(phone);
				if (ServerConfig.getInstance().getBoolean("cucc_second_confirm")) {
					ChinaUnicomUtils.getInstance().subscribeVipWithConfirm(log, new OrderListener(true));
				} else {
					ChinaUnicomUtils.getInstance().subscribeVipProduct(log, new OrderListener(false));
				}
				break;
			case cm:
				CmccVipActivity.start(context, false, 0, from);
				dismiss();
				break;
			default:
				ToastUtils.showToast("不支持的运营商类型");
				break;
		}
	}

	/**
	 * 订购结果。secondConfirm 时成功只表示订单已建立，要在联通的确认页完成订购。
	 */
	private class OrderListener extends OnResultListener {
		private final boolean secondConfirm;

		OrderListener(boolean secondConfirm) {
			this.secondConfirm = secondConfirm;
		}

		@Override
		public void onSuccess(ResultBeans.BaseResult result) {
			dismissProgress();
			Logger.d(TAG, "vip order success: " + result);
			if (secondConfirm && result instanceof ResultBeans.SubscribeResult) {
				ResultBeans.SubscribeResult subscribe = (ResultBeans.SubscribeResult) result;
				Intent intent = new Intent(context, CommonWebActivity.class);
				intent.putExtra("url", subscribe.confirmUrl);
				intent.putExtra("order_id", subscribe.orderId);
				intent.putExtra("log_params", "&from=" + from);
				intent.putExtra("order_type", 1);
				context.startActivity(intent);
			}
			dismiss();
			if (listener != null) {
				listener.onResult(true);
			}
		}

		@Override
		public void onFailure(ResultBeans.BaseResult result) {
			dismissProgress();
			Logger.d(TAG, "vip order failed: " + result);
			new MessageDialog.DialogBuilder(context)
					.setTitle("开通会员")
					.setMessage(TextUtils.isEmpty(result.getResMsg()) ? "开通失败，请稍后再试" : result.getResMsg())
					.setPositiveButton("确定", null)
					.create()
					.show();
			dismiss();
			if (listener != null) {
				listener.onResult(false);
			}
		}
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
