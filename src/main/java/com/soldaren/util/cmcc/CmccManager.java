package com.soldaren.util.cmcc;

import android.content.Context;

/**
 * 中国移动彩铃相关能力的入口
 */
public class CmccManager {

	private CmccManager() {
	}

	/**
	 * 主界面创建时调用：建立 ChinaMobileUtils，并让包月能力开始受理查询
	 */
	public static void init(Context context) {
		ChinaMobileUtils.getInstance(context);
		CmccRingMonthMgr.getInstance().init();
	}
}
