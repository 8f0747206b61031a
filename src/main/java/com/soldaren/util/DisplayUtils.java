package com.soldaren.util;

import android.content.Context;

/**
 * 显示相关尺寸
 */
public class DisplayUtils {

	public static int getStatusBarHeight(Context context) {
		return CommonUtils.getStatusBarHeight(context);
	}
}
