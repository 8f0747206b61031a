package com.soldaren.util.cmcc;

import android.support.annotation.Nullable;

import com.soldaren.util.CommonUtils;

import app.core.base.log.Logger;

/**
 * 中国移动(咪咕)彩铃包月能力的封装。咪咕的 SDK 不在本工程里，移动的服务连不上：
 * 每个查询都回调一个失败结果(resCode 为 RES_UNREACHABLE)，由调用方按失败处理。
 * resCode 1 是成功，0 是 CmccRingMonthUtil 在初始化前给出的"加载中"。
 */
public class CmccRingMonthMgr {
	private static final String TAG = "CmccRingMonthMgr";
	private static final int RES_UNREACHABLE = -1;
	private static final String MSG_UNREACHABLE = "暂时无法连接中国移动彩铃服务，请稍后再试";

	private boolean inited;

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
	 * 缓存的包月状态。移动的服务取不到状态，所以总是 0(未包月)
	 */
	public int getMonthState() {
		return 0;
	}

	/**
	 * 最近一次同步过包月状态的号码；没有同步成功过，所以为 null
	 */
	@Nullable
	public String getSyncedPhoneNum() {
		return null;
	}

	public void queryMonthState(MonthResultCallback<MonthStateResult> callback) {
		answerUnreachable(callback, new MonthStateResult(), "queryMonthState");
	}

	public void queryRingMonth(MonthResultCallback<MonthStateResult> callback) {
		answerUnreachable(callback, new MonthStateResult(), "queryRingMonth");
	}

	/**
	 * 查询失败时结果里带缓存的包月状态
	 */
	public void queryMonthStateOrDefault(MonthResultCallback<MonthStateResult> callback) {
		MonthStateResult result = new MonthStateResult();
		result.setMonthState(getMonthState());
		answerUnreachable(callback, result, "queryMonthStateOrDefault");
	}

	/**
	 * 同步 phone 的包月状态，src 是请求来源
	 */
	public void requestMonthState(MonthResultCallback<MonthStateResult> callback, String phone, String src) {
		answerUnreachable(callback, new MonthStateResult(), "requestMonthState, src:" + src);
	}

	public void queryAuditionLink(MonthResultCallback<GetAuditionLinkResult> callback, String cid) {
		GetAuditionLinkResult result = new GetAuditionLinkResult();
		result.setRingId(cid);
		answerUnreachable(callback, result, "queryAuditionLink, cid:" + cid);
	}

	public void queryDownLink(MonthResultCallback<GetDownLinkResult> callback, String cid) {
		GetDownLinkResult result = new GetDownLinkResult();
		result.setRingId(cid);
		answerUnreachable(callback, result, "queryDownLink, cid:" + cid);
	}

	private static <T extends BaseMonthResult> void answerUnreachable(MonthResultCallback<T> callback, T result, String what) {
		Logger.w(TAG, what + ": China Mobile ring service unreachable");
		result.setResCode(RES_UNREACHABLE);
		result.setResMsg(MSG_UNREACHABLE);
		callback.onResult(result);
	}
}
