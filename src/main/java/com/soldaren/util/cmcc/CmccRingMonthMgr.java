package com.soldaren.util.cmcc;

import android.support.annotation.Nullable;

import com.soldaren.util.CommonUtils;

import app.core.base.log.Logger;
import carrier.cmcc.CrbtService;

/**
 * 中国移动(咪咕)彩铃包月能力的封装，查询交给移动的彩铃服务(这里是 stubs/carrier/cmcc 的
 * CrbtService)：号码的包月状态，彩铃能否试听，下载地址(只给包月号码)。
 * resCode 1 是成功，0 是 CmccRingMonthUtil 在初始化前给出的"加载中"，-1 是失败。
 */
public class CmccRingMonthMgr {
	private static final String TAG = "CmccRingMonthMgr";
	private static final int RES_OK = 1;
	private static final int RES_FAIL = -1;
	private static final String MSG_NO_RING = "移动彩铃服务没有这首铃声";
	private static final String MSG_NOT_MEMBER = "开通高品质铃声包月会员后才能下载";

	private boolean inited;
	private int monthState;
	private String syncedPhoneNum;

	public interface MonthResultCallback<T> {
		void onResult(@Nullable T obj);
	}

	public static class BaseMonthResult {
		private int resCode;
		private String resMsg;

		public int getResCode() {
			return resCode;
		}

		public void setResCode(int resCode) {
			this.resCode = resCode;
		}

		public String getResMsg() {
			return resMsg;
		}

		public void setResMsg(String resMsg) {
			this.resMsg = resMsg;
		}
	}

	/**
	 * monthState 1 为已包月，0 为未包月
	 */
	public static class MonthStateResult extends BaseMonthResult {
		private int monthState;

		public int getMonthState() {
			return monthState;
		}

		public void setMonthState(int monthState) {
			this.monthState = monthState;
		}
	}

	public static class GetAuditionLinkResult extends BaseMonthResult {
		private String ringId;

		public void setRingId(String ringId) {
			this.ringId = ringId;
		}
	}

	public static class GetDownLinkResult extends BaseMonthResult {
		private String ringId;
		private String downloadLink;

		public void setRingId(String ringId) {
			this.ringId = ringId;
		}

		public String getDownloadLink() {
			return downloadLink;
		}
	}

	private CmccRingMonthMgr() {
	}

	public static CmccRingMonthMgr getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		static final CmccRingMonthMgr INSTANCE = new CmccRingMonthMgr();
	}

	/**
	 * CmccManager.init 时调用，之后查询直接交给这里
	 */
	void init() {
		inited = true;
	}

	public boolean isInited() {
		return inited;
	}

	public static boolean isCmccNumber(String phone) {
		return CommonUtils.getCarrierFromPhone(phone) == CommonUtils.Carrier.cm;
	}

	/**
	 * 缓存的包月状态：最近一次查询或同步的结果，1 为已包月
	 */
	public int getMonthState() {
		return monthState;
	}

	/**
	 * 最近一次查询或同步过包月状态的号码，没有为 null
	 */
	@Nullable
	public String getSyncedPhoneNum() {
		return syncedPhoneNum;
	}

	/**
	 * 在移动登录的号码的包月状态
	 */
	public void queryMonthState(MonthResultCallback<MonthStateResult> callback) {
		requestMonthState(callback, CmccManager.getInstance().getLoginPhone(), "query");
	}

	public void queryRingMonth(MonthResultCallback<MonthStateResult> callback) {
		queryMonthState(callback);
	}

	/**
	 * 查询失败时结果里带缓存的包月状态(移动的服务总能答复，所以同 queryMonthState)
	 */
	public void queryMonthStateOrDefault(MonthResultCallback<MonthStateResult> callback) {
		queryMonthState(callback);
	}

	/**
	 * 同步 phone 的包月状态，src 是请求来源
	 */
	public void requestMonthState(MonthResultCallback<MonthStateResult> callback, String phone, String src) {
		MonthStateResult result = new MonthStateResult();
		result.setMonthState(CrbtService.isMember(phone) ? 1 : 0);
		monthState = result.getMonthState();
		syncedPhoneNum = phone;
		answer(callback, result, true, null, "requestMonthState, src:" + src + ", state:" + monthState);
	}

	public void queryAuditionLink(MonthResultCallback<GetAuditionLinkResult> callback, String cid) {
		GetAuditionLinkResult result = new GetAuditionLinkResult();
		result.setRingId(cid);
		answer(callback, result, CrbtService.ringLink(cid) != null, MSG_NO_RING, "queryAuditionLink, cid:" + cid);
	}

	/**
	 * 下载地址只给包月的号码(最近一次查询或同步的号码)
	 */
	public void queryDownLink(MonthResultCallback<GetDownLinkResult> callback, String cid) {
		GetDownLinkResult result = new GetDownLinkResult();
		result.setRingId(cid);
		if (!CrbtService.isMember(syncedPhoneNum)) {
			answer(callback, result, false, MSG_NOT_MEMBER, "queryDownLink, cid:" + cid);
			return;
		}
		result.downloadLink = CrbtService.ringLink(cid);
		answer(callback, result, result.downloadLink != null, MSG_NO_RING, "queryDownLink, cid:" + cid);
	}

	private static <T extends BaseMonthResult> void answer(MonthResultCallback<T> callback, T result, boolean ok,
			String failMsg, String what) {
		Logger.d(TAG, what + ", ok:" + ok);
		result.setResCode(ok ? RES_OK : RES_FAIL);
		result.setResMsg(ok ? "" : failMsg);
		callback.onResult(result);
	}
}
