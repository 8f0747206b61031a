package com.soldaren.util;

import android.content.Context;

/**
 * 用户等级图标：等级 n 对应 drawable ic_user_level_n，没有图标时返回0
 */
public class LevelUtils {
	private static final String ICON_PREFIX = "ic_user_level_";

	public static int getLevelIcon(int level) {
		Context context = CommonUtils.appContext;
		if (level <= 0 || context == null) {
			return 0;
		}
		return context.getResources().getIdentifier(ICON_PREFIX + level, "drawable", context.getPackageName());
	}

	public static int getLevelResId(int level) {
		return getLevelIcon(level);
	}
}
