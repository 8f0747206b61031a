package com.soldaren.util;

import android.app.Activity;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.util.cmcc.CmccRingMonthUtil;

import app.module.ModuleManager;

/**
 * 会员状态：彩铃会员、移动包月会员、视频彩铃会员
 */
public class VipUtils {

	private VipUtils() {
	}

	/**
	 * 已登录且开通了任一种会员
	 */
	public static boolean isVipActive() {
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		return userInfo != null && userInfo.isLogin()
				&& (userInfo.isVip() || userInfo.isRingMonthVip() || userInfo.isVideoVip());
	}

	/**
	 * 主界面启动时检测会员状态：已登录时同步移动包月状态，状态变化时更新用户信息并通知 OBSERVER_VIP
	 */
	public static void checkStatus(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (ModuleManager.getUserInfoManager().isLoggedIn()) {
			CmccRingMonthUtil.refreshMonthState(false);
		}
	}
}
