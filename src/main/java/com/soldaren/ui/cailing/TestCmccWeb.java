package com.soldaren.ui.cailing;

import com.soldaren.util.HttpClient2;
import com.soldaren.util.ThreadUtils;

/**
 * 移动彩铃地址测试页(搜索 *#06#testcmcc 打开)：按彩铃 cid 向服务器要试听地址。
 */
public class TestCmccWeb extends CarrierTestActivity {
	@Override
	protected String getInputHint() {
		return "移动彩铃 cid";
	}

	@Override
	protected void addActions() {
		addAction("试听地址", () -> requestUrl(false));
		addAction("试听地址(不用缓存)", () -> requestUrl(true));
	}

	private void requestUrl(final boolean noCache) {
		final String cid = getInput();
		ThreadUtils.runInBackground(() -> {
			final String url = HttpClient2.getCmCailingUrl(cid, noCache, "ring");
			runOnUiThread(() -> print("cailingurl: " + url));
		});
	}
}
