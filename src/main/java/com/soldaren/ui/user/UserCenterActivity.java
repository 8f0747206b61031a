package com.soldaren.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.cailing.OpenMemberDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.cmcc.CmccVipActivity;
import com.soldaren.util.widget.ToastUtils;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.IndexListener;
import app.module.ModuleManager;

/**
 * 会员中心：显示当前用户的手机号和VIP状态，未开通时按手机号的运营商开通VIP。
 */
public class UserCenterActivity extends SwipeBackActivity {
	private TextView phoneText;
	private TextView vipStateText;
	private View openVipButton;

	private IndexListener vipObserver = new IndexListener() {
		@Override
		public void onIndexChanged(int vipType) {
			updateViews();
		}
	};

	private void updateViews() {
		UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
		String phone = info.getPhoneNum();
		phoneText.setText(TextUtils.isEmpty(phone) ? "未绑定手机号" : phone);
		vipStateText.setText(info.isVip() ? "已开通VIP会员" : "尚未开通VIP会员");
		openVipButton.setVisibility(info.isVip() ? View.GONE : View.VISIBLE);
	}

	private void onOpenVipClick(View v) {
		String phone = ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show("请先绑定手机号");
			return;
		}
		CommonUtils.Carrier carrier = CommonUtils.getCarrierFromPhone(phone);
		if (carrier == CommonUtils.Carrier.cm) {
			CmccVipActivity.start(this, false, 0, "user_center");
		} else if (carrier == CommonUtils.Carrier.ct || carrier == CommonUtils.Carrier.cu) {
			new OpenMemberDialog(this, R.style.MelnoDexDialog, carrier, state -> updateViews()).show();
		} else {
			ToastUtils.show("暂不支持该手机号开通会员");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);

		findViewById(R.id.back).setOnClickListener(v -> finish());
		((TextView) findViewById(R.id.tv_user_name)).setText(ModuleManager.getUserInfoManager().getUserInfo().getUserName());
		phoneText = findViewById(R.id.tv_phone);
		vipStateText = findViewById(R.id.tv_vip_state);
		openVipButton = findViewById(R.id.btn_open_vip);
		openVipButton.setOnClickListener(v -> onOpenVipClick(v));
		updateViews();

		ObserverCenter.getInstance().register(ObserverType.OBSERVER_VIP, vipObserver);
	}

	@Override
	protected void onDestroy() {
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_VIP, vipObserver);
		super.onDestroy();
	}
}
