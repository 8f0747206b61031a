package com.soldaren.ui.cailing;

import com.soldaren.util.ctcc.ChinaTelecomUtils;

/**
 * 电信彩铃接口测试页(搜索 *#06#testctcc 打开)。
 */
public class TestCtcc extends CarrierTestActivity {
	@Override
	protected String getInputHint() {
		return "电信手机号";
	}

	@Override
	protected void addActions() {
		ChinaTelecomUtils ct = ChinaTelecomUtils.getInstance();
		addAction("彩铃开通状态", () -> ct.checkOpen(getInput(), printer("checkOpen")));
		addAction("VIP状态", () -> ct.queryVipState(getInput(), false, "", printer("queryVipState")));
		addAction("默认彩铃", () -> ct.queryDefaultRing(getInput(), printer("queryDefaultRing")));
		addAction("铃音盒", () -> ct.queryRingBox(getInput(), printer("queryRingBox")));
		addAction("账户信息", () -> ct.queryAccountInfo(getInput(), printer("queryAccountInfo")));
	}
}
