package com.soldaren.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 防止同一操作在短时间内重复执行，按 key 分别计时
 */
public class ActionThrottle {
	private static final long DEFAULT_INTERVAL = 500;
	private static final Map<String, Long> lastTimes = new HashMap<>();

	/**
	 * 距离该 key 上次放行超过 interval 毫秒时放行并记下时间
	 */
	public static synchronized boolean isAllowed(String key, long interval) {
		long now = SystemClock.elapsedRealtime();
		Long last = lastTimes.get(key);
		if (last != null && now - last < interval) {
			return false;
		}
		lastTimes.put(key, now);
		return true;
	}

	public static boolean isReady(String key) {
		return isAllowed(key, DEFAULT_INTERVAL);
	}
}
