package com.soldaren.util.cmcc;

import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans.BaseResult;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;

/**
 * 中国移动彩铃相关能力的入口。登录、查询和订购要靠咪咕的 SDK，它不在本工程里，移动的服务连不上：
 * 没有登录令牌，查询都回调失败，订购和设置彩铃只提示服务暂不可用。
 */
public class CmccManager {
	private static final String TAG = "CmccManager";
	private static final String RES_UNREACHABLE = "-1";
	private static final String MSG_UNREACHABLE = "暂时无法连接中国移动彩铃服务，请稍后再试";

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
		return false;
	}

	/**
	 * 是否有移动的登录令牌
	 */
	public boolean hasToken() {
		return false;
	}

	public boolean isTokenValid() {
		return false;
	}

	/**
	 * 用户是否已授权本应用使用移动账号
	 */
	public boolean isCmccAuthorized() {
		return false;
	}

	/**
	 * 是否有已在移动登录的手机号
	 */
	public boolean isPhoneBound() {
		return false;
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
		reportUnreachable(listener);
	}

	/**
	 * 用验证码登录移动账号，成功时为 true
	 */
	public boolean loginWithCode(String phone, String code) {
		Logger.w(TAG, "loginWithCode: " + MSG_UNREACHABLE);
		return false;
	}

	/**
	 * 查询 phone 的会员和彩铃状态；成功时结果为 BooleanPairResult(第一项会员，第二项彩铃)
	 */
	public void checkUserState(OnResultListener listener, String phone, boolean force) {
		reportUnreachable(listener);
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
		ToastUtils.show(MSG_UNREACHABLE);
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
	public void setCailing(Context context, RingData ring, String from) {
		ToastUtils.show(MSG_UNREACHABLE);
	}

	public void setCmccCailing(Context context, RingData ring, String from) {
		setCailing(context, ring, from);
	}

	private void reportUnreachable(OnResultListener listener) {
		if (listener != null) {
			listener.postResult(new BaseResult(RES_UNREACHABLE, MSG_UNREACHABLE));
		}
	}
}
