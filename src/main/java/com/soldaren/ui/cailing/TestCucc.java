package com.soldaren.ui.cailing;

import com.soldaren.util.unicom.ChinaUnicomUtils;

/**
 * 联通彩铃接口测试页(搜索 *#06#testcucc 打开)。请求用输入的号码。
 */
public class TestCucc extends CarrierTestActivity {
	@Override
	protected String getInputHint() {
		return "联通手机号";
	}

	private ChinaUnicomUtils unicom() {
		ChinaUnicomUtils cu = ChinaUnicomUtils.getInstance();
		cu.setPhoneNumber(getInput());
		return cu;
	}

	@Override
	protected void addActions() {
		addAction("彩铃和VIP状态", () -> unicom().checkCailingAndVip(printer("checkCailingAndVip")));
		addAction("基础业务信息", () -> unicom().queryUserBasicInfo(printer("queryUserBasicInfo")));
		addAction("彩铃设置", () -> unicom().queryToneSet(printer("queryToneSet")));
		addAction("我的彩铃", () -> unicom().queryUserTone(printer("queryUserTone")));
		addAction("已订购产品", () -> unicom().querySubedProducts(printer("querySubedProducts")));
	}
}
