package com.soldaren.util;

/**
 * 与安装渠道有关的开关
 */
public class ChannelUtils {
	// 这些应用商店要求信息流广告提供关闭按钮
	private static final String[] AD_CLOSABLE_CHANNELS = {"huawei", "honor", "xiaomi", "oppo", "vivo"};

	public static boolean isAdClosable() {
		String channel = CommonUtils.getChannelInfo().toLowerCase();
		for (String store : AD_CLOSABLE_CHANNELS) {
			if (channel.contains(store)) {
				return true;
			}
		}
		return false;
	}
}
