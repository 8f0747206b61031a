/*
 * Static helpers that send monthly-subscription queries to the CmccRingMonthMgr singleton once it
 * reports itself initialized. Before that, they answer with a placeholder result carrying resCode
 * 0 and a "loading" message. The placeholder is sent only when a month-state sync was just started
 * or the cached month state is 1. Otherwise the callback is not called at all. refreshMonthState
 * and syncMonthState decide whether to request the state for the logged-in number. They copy a 0/1
 * answer into the stored UserInfo and notify VIP observers when it changes.
 */
package com.soldaren.util.cmcc;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldaren.base.bean.UserInfo;

import app.core.base.log.Logger;
import app.listener.IndexListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

/**
 * 包月相关的公共方法(调用这里不需要考虑是否加载过能力库)
 */

public class CmccRingMonthUtil {

	private CmccRingMonthUtil() {
	}

	private static final String TAG = "RingMonthUtil";
	private static boolean sAvailable = false;

	/**
	 * 请求包月状态
	 */
	public static void queryMonthState(final CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.MonthStateResult> monthStateResultCallback) {
		// isMonthStateAvailable() is not a pure check: it may itself send a month-state request.
		// Because of the short-circuit, getMonthStatus() is read only when no request was started.
		if (isCmccInited()) {
			CmccRingMonthMgr.getInstance().queryMonthState(monthStateResultCallback);
		} else if (isMonthStateAvailable() || getMonthStatus() == 1) {
			if (monthStateResultCallback != null) {
				// The raw cast on the callback lets a result declared as BaseMonthResult be
				// delivered to a callback typed for MonthStateResult.
				CmccRingMonthMgr.BaseMonthResult baseMonthResult = new CmccRingMonthMgr.MonthStateResult();
				baseMonthResult.setResCode(0);
				baseMonthResult.setResMsg("功能加载中，请稍后再试");
				((CmccRingMonthMgr.MonthResultCallback) monthStateResultCallback).onResult(baseMonthResult);
			}
		}
	}

	/**
	 * 请求试听连接
	 */
	public static void queryAuditionLink(final CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.GetAuditionLinkResult> monthResultCallback,
										 String cid) {
		if (isCmccInited()) {
			CmccRingMonthMgr.getInstance().queryAuditionLink(monthResultCallback, cid);
		} else if (isMonthStateAvailable() || getMonthStatus() == 1) {
			if (monthResultCallback != null) {
				CmccRingMonthMgr.GetAuditionLinkResult getDownLinkResult = new CmccRingMonthMgr.GetAuditionLinkResult();
				getDownLinkResult.setResCode(0);
				getDownLinkResult.setResMsg("功能加载中，请稍后再试");
				getDownLinkResult.setRingId(cid);
				monthResultCallback.onResult(getDownLinkResult);
			}
		}
	}

	/**
	 * 请求下载链接
	 */
	public static void queryDownLink(final CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.GetDownLinkResult> monthResultCallback, String cid) {
		if (isCmccInited()) {
			CmccRingMonthMgr.getInstance().queryDownLink(monthResultCallback, cid);
		} else if (isMonthStateAvailable() || getMonthStatus() == 1) {
			if (monthResultCallback != null) {
				CmccRingMonthMgr.GetDownLinkResult getDownLinkResult = new CmccRingMonthMgr.GetDownLinkResult();
				getDownLinkResult.setResCode(0);
				getDownLinkResult.setResMsg("功能加载中，请稍后再试");
				getDownLinkResult.setRingId(cid);
				monthResultCallback.onResult(getDownLinkResult);
			}
		}
	}

	public static void queryRingMonth(CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.MonthStateResult> monthResultCallback) {
		if (isCmccInited()) {
			CmccRingMonthMgr.getInstance().queryRingMonth(monthResultCallback);
		} else if (isMonthStateAvailable() || getMonthStatus() == 1) {
			if (monthResultCallback != null) {
				CmccRingMonthMgr.BaseMonthResult baseMonthResult = new CmccRingMonthMgr.MonthStateResult();
				baseMonthResult.setResCode(0);
				baseMonthResult.setResMsg("功能加载中，请稍后再试");
				((CmccRingMonthMgr.MonthResultCallback) monthResultCallback).onResult(baseMonthResult);
			}
		}
	}

	public static void queryMonthStateOrDefault(final CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.MonthStateResult> monthResultCallback) {
		if (isCmccInited()) {
			CmccRingMonthMgr.getInstance().queryMonthStateOrDefault(monthResultCallback);
		} else if (isMonthStateAvailable() || getMonthStatus() == 1) {
			if (monthResultCallback != null) {
				CmccRingMonthMgr.MonthStateResult baseMonthResult = new CmccRingMonthMgr.MonthStateResult();
				baseMonthResult.setResCode(0);
				baseMonthResult.setResMsg("功能加载中，请稍后再试");
				// The placeholder state -1 is neither 0 nor 1, so refreshMonthState would never
				// copy it into UserInfo.
				baseMonthResult.setMonthState(-1);
				monthResultCallback.onResult(baseMonthResult);
			}
		}
	}

	/**
	 * Cached state held by the manager; syncMonthState treats 1 and 2 as settled and skips the
	 * request for them.
	 */
	private static int getMonthStatus() {
		return CmccRingMonthMgr.getInstance().getMonthState();
	}

	@Nullable
	public static String getLoginPhoneNum() {
		UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
		return null != userInfo ? userInfo.getPhoneNum() : null;
	}

	public static boolean isMonthStateAvailable() {
		// Unforced refresh; true only when a new month-state request was actually sent.
		return refreshMonthState(false);
	}

	/**
	 * 判断是否需要同步会员包月状态
	 */
	public static boolean refreshMonthState(boolean force) {
		// Returns whether a request was sent. The anonymous callback runs later and acts only on
		// resCode 1.
		return syncMonthState(force, new CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.MonthStateResult>() {
			@Override
			public void onResult(@Nullable CmccRingMonthMgr.MonthStateResult obj) {
				Logger.d(TAG, "onRingMonthCallback : ");
				if (obj != null && obj.getResCode() == 1) {
					Logger.d(TAG, "onRingMonthCallback : " + obj.getMonthState());

					UserInfo currentUserInfo = ModuleManager.getUserInfoManager().getUserInfo();
					if (currentUserInfo != null) {
						int ringMonthFromUserInfo = currentUserInfo.getRingMonth();
						int monthState = ringMonthFromUserInfo;
						int resultMonthState = obj.getMonthState();

						// 只采用 0/1 的查询结果，其余情况保留本地值
						if (resultMonthState == 1 || resultMonthState == 0) {
							monthState = resultMonthState;
						}
						// UserInfo is saved and OBSERVER_VIP listeners get onIndexChanged(1) only
						// when the value really changes, e.g. stored 0 and answer 1.
						if (ringMonthFromUserInfo != monthState) {
							currentUserInfo.setRingMonth(monthState);
							ModuleManager.getUserInfoManager().setUserInfo(currentUserInfo);
							ObserverCenter
									.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
									new ObserverCenter.ObserverCallback<IndexListener>() {
										@Override
										public void call() {
											observer.onIndexChanged(1);
										}
									});
						}
					}
				}
			}
		});
	}

	/**
	 * 查询会员包月
	 */
	public static boolean syncMonthState(boolean force, final CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.MonthStateResult> monthStateResultCallback) {
		// Three cases, all gated by canSyncMonthState. If the logged-in number differs from the
		// last synced number, it requests and returns true. If forced with the same number, it
		// requests but still returns false. Otherwise it requests and returns true only when the
		// cached state is neither 1 nor 2.
		if (canSyncMonthState()) {
			String loginPhoneNum = getLoginPhoneNum();
			String syncMonthNum = CmccRingMonthMgr.getInstance().getSyncedPhoneNum();
			if (loginPhoneNum != null && !(loginPhoneNum.equals(syncMonthNum))) {
				requestMonthState(monthStateResultCallback, loginPhoneNum);
				return true;
			} else if (force) {
				requestMonthState(monthStateResultCallback, loginPhoneNum);
			} else {
				int monthStatus = getMonthStatus();
				if (monthStatus != 2 && monthStatus != 1) {
					requestMonthState(monthStateResultCallback, loginPhoneNum);
					return true;
				}
			}
		}
		return false;
	}

	private static void requestMonthState(CmccRingMonthMgr.MonthResultCallback<CmccRingMonthMgr.MonthStateResult> monthStateResultCallback, String loginPhoneNum) {
		// Every request goes through the manager with the fixed tag "ringDD_ar" and the caller's
		// callback.
		CmccRingMonthMgr.getInstance().requestMonthState(monthStateResultCallback, loginPhoneNum, "ringDD_ar");
	}

	/**
	 * 检测是否要同步包月状态
	 */
	public static boolean canSyncMonthState() {
		String loginPhoneNum = getLoginPhoneNum();
		// A non-empty number means getUserInfo() returned a user, which the getLoginType() call
		// below relies on. The check order is: non-empty number, then login type 1, then
		// CmccRingMonthMgr.isCmccNumber.
		if (TextUtils.isEmpty(loginPhoneNum)) {
			return false;
		}
		// Login type 1 is a phone login.
		if (ModuleManager.getUserInfoManager().getUserInfo().getLoginType() != 1) {
			return false;
		}
		return CmccRingMonthMgr.isCmccNumber(loginPhoneNum);
	}

	public static boolean isUserLoggedIn() {
		return ModuleManager.getUserInfoManager().isLoggedIn();
	}

	/**
	 * 包月能力是否初始化完成
	 */
	public static boolean isCmccInited() {
		// Gate used by every query helper to choose between the real manager call and the
		// placeholder answer.
		return CmccRingMonthMgr.getInstance().isInited();
	}

}
