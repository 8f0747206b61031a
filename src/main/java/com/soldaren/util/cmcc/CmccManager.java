package com.soldaren.util.cmcc;

import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.cailing.CailingSetSuccessDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.StringCallback;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans.BaseResult;
import com.soldaren.util.telecom.ResultBeans.BooleanPairResult;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;
import carrier.cmcc.CrbtService;

/**
 * 中国移动彩铃相关能力的入口。登录、查询和设置彩铃走移动的彩铃服务(这里是 stubs/carrier/cmcc
 * 的 CrbtService)：短信验证码登录拿到令牌，按号码查会员和彩铃状态，会员才能设置彩铃。
 */
public class CmccManager {
	private static final String TAG = "CmccManager";
	private static final String RES_OK = "000000";
	private static final String RES_FAIL = "-1";
	private static final String MSG_FAIL = "中国移动彩铃服务未能受理，请稍后再试";

	private String token;

	private static final CmccManager INSTANCE = new CmccManager();

	private CmccManager() {
	}

	public static CmccManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 主界面创建时调用：建立 ChinaMobileUtils，并让包月能力开始受理查询
	 */
	public static void init(Context context) {
		ChinaMobileUtils.getInstance(context);
		CmccRingMonthMgr.getInstance().init();
	}

	/**
	 * 咪咕 SDK 是否可用
	 */
	public boolean isSdkReady() {
		return true;
	}

	/**
	 * 是否有移动的登录令牌
	 */
	public boolean hasToken() {
		return token != null;
	}

	public boolean isTokenValid() {
		return CrbtService.phoneOf(token) != null;
	}

	/**
	 * 在移动登录的手机号，未登录为 null
	 */
	String getLoginPhone() {
		return CrbtService.phoneOf(token);
	}

	/**
	 * 用户是否已授权本应用使用移动账号
	 */
	public boolean isCmccAuthorized() {
		return isTokenValid();
	}

	/**
	 * 是否有已在移动登录的手机号
	 */
	public boolean isPhoneBound() {
		return isTokenValid();
	}

	/**
	 * 移动包月会员，按缓存的包月状态
	 */
	public boolean isVip() {
		return CmccRingMonthMgr.getInstance().getMonthState() == 1;
	}

	/**
	 * 给 phone 发登录验证码
	 */
	public void sendSmsCode(String phone, OnResultListener listener) {
		report(listener, CrbtService.sendCode(phone));
	}

	/**
	 * 用验证码登录移动账号，成功时为 true
	 */
	public boolean loginWithCode(String phone, String code) {
		String t = CrbtService.login(phone, code);
		Logger.i(TAG, "loginWithCode: " + (t != null));
		if (t != null) {
			token = t;
		}
		return t != null;
	}

	/**
	 * 查询 phone 的会员和彩铃状态；成功时结果为 BooleanPairResult(第一项会员，第二项彩铃)
	 */
	public void checkUserState(OnResultListener listener, String phone, boolean force) {
		BooleanPairResult result = new BooleanPairResult();
		result.resCode = RES_OK;
		result.firstResult = new BaseResult(CrbtService.isMember(phone) ? RES_OK : RES_FAIL, "");
		result.secondResult = new BaseResult(CrbtService.isCrbtOpen(phone) ? RES_OK : RES_FAIL, "");
		if (listener != null) {
			listener.postResult(result);
		}
	}

	public void checkUserInfo(OnResultListener listener, String phone, boolean force) {
		checkUserState(listener, phone, force);
	}

	public void checkVip(OnResultListener listener, String phone, boolean force) {
		checkUserState(listener, phone, force);
	}

	/**
	 * 用 phone 订购彩铃 ring；from 是铃声所在的列表
	 */
	public void orderRing(Context context, String phone, RingData ring, String from) {
		setCailing(context, ring, from);
	}

	public void orderWithPhone(Context context, String phone, RingData ring, String from) {
		orderRing(context, phone, ring, from);
	}

	public void openCailingByPhone(Context context, String phone, RingData ring, String from) {
		orderRing(context, phone, ring, from);
	}

	/**
	 * 把 ring 设为已登录用户的彩铃；from 是铃声所在的列表
	 */
	public void setCailing(final Context context, final RingData ring, final String from) {
		if (!isTokenValid()) {
			// 先用短信验证码登录移动账号，登录后再设置
			String phone = ModuleManager.getUserInfoManager().getUserInfo().getPhoneNum();
			new InputPhoneNumDialog(context, ring, phone, CommonUtils.Carrier.cm, new StringCallback() {
				@Override
				public void accept(String arg) {
					setCailing(context, ring, from);
				}
			}).show();
			return;
		}
		String phone = CrbtService.phoneOf(token);
		if (!CrbtService.isMember(phone)) {
			// 不是包月会员：打开会员页，不设置
			CmccVipActivity.start(context, false, 0, "setring");
			return;
		}
		if (CrbtService.setRing(token, ring.cid)) {
			Logger.i(TAG, "setCailing: " + ring.cid + " from " + from);
			new CailingSetSuccessDialog(context, ring.name, null).show();
		} else {
			ToastUtils.show(MSG_FAIL);
		}
	}

	public void setCmccCailing(Context context, RingData ring, String from) {
		setCailing(context, ring, from);
	}

	private void report(OnResultListener listener, boolean ok) {
		if (listener != null) {
			listener.postResult(new BaseResult(ok ? RES_OK : RES_FAIL, ok ? "" : MSG_FAIL));
		}
	}
}
