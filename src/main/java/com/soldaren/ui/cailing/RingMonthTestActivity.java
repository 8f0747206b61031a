package com.soldaren.ui.cailing;

import com.soldaren.util.cmcc.CmccRingMonthMgr;

/**
 * 移动彩铃包月接口测试页(搜索 *#06#testcmring 打开)。
 */
public class RingMonthTestActivity extends CarrierTestActivity {
	@Override
	protected String getInputHint() {
		return "手机号或彩铃 cid";
	}

	@Override
	protected void addActions() {
		CmccRingMonthMgr mgr = CmccRingMonthMgr.getInstance();
		addAction("包月状态", () -> mgr.queryMonthState(r -> print("queryMonthState: " + describe(r))));
		addAction("同步号码包月状态", () -> mgr.requestMonthState(
				r -> print("requestMonthState: " + describe(r)), getInput(), "test"));
		addAction("试听地址", () -> mgr.queryAuditionLink(
				r -> print("queryAuditionLink: " + describe(r)), getInput()));
		addAction("下载地址", () -> mgr.queryDownLink(
				r -> print("queryDownLink: " + describe(r)
						+ (r != null ? ", link:" + r.getDownloadLink() : "")), getInput()));
	}

	private static String describe(CmccRingMonthMgr.BaseMonthResult result) {
		if (result == null) {
			return "null";
		}
		String text = "code:" + result.getResCode() + ", msg:" + result.getResMsg();
		if (result instanceof CmccRingMonthMgr.MonthStateResult) {
			text += ", monthState:" + ((CmccRingMonthMgr.MonthStateResult) result).getMonthState();
		}
		return text;
	}
}
