package com.soldaren.util.cmcc;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * 中国移动彩铃工具，由 CmccManager.init 建立
 */
public class ChinaMobileUtils {
	private static ChinaMobileUtils sInstance;

	private ChinaMobileUtils() {
	}

	/**
	 * 传入 context 时在第一次调用建立实例；传 null 只取已有实例，CmccManager.init 之前为 null
	 */
	@Nullable
	public static synchronized ChinaMobileUtils getInstance(@Nullable Context context) {
		if (sInstance == null && context != null) {
			sInstance = new ChinaMobileUtils();
		}
		return sInstance;
	}

	/**
	 * 运营商铃音库里的铃声没有自己的 rid，用彩铃 id 生成一个：负数，不会和服务器的 rid(正数)
	 * 重复；同一个彩铃 id 总得到同一个 rid(播放缓存按 rid 查找)。
	 */
	public String getRidFromCid(String cid) {
		return String.valueOf(-1 - (cid.hashCode() & 0x7fffffff));
	}
}
