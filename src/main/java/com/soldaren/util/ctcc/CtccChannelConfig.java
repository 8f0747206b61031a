/*
 * Holds the per-product settings the request helpers read: a base proxy URL, a device ID, a
 * channel ID and a product code. The private constructor means instances come only from the three
 * factories. The factories differ in product code and, for video, also in IDs and URL. The
 * package-private fields are read directly by HttpUtils when it builds URLs and auth headers.
 */
package com.soldaren.util.ctcc;

/**
 * 电信彩铃配置信息
 */
public class CtccChannelConfig {
	public static final String DEVICE_ID_VIDEO = "YOUR_CTCC_VIDEO_DEVICE_ID";	// 电信彩铃视频DIY
	public static final String DEVICE_ID_DEFAULT = "YOUR_CTCC_DEVICE_ID";
	public static final String CHANNEL_ID_VIDEO = "YOUR_CTCC_VIDEO_CHANNEL_ID";
	public static final String CHANNEL_ID_DEFAULT = "YOUR_CTCC_CHANNEL_ID";
	private static final String HOST_NAME = "api.118100.cn";
	public static final String BASE_URL = "http://mm.vendor.example/ct/ct_v1.php?";
	public static final String SIGNATURE_METHOD = "HmacSHA1";
	public static final String JSON_SUFFIX = ".json";
	public static final String XML_SUFFIX = ".xml";
	public static final String PRODUCT_ID_A = "90213828";
	public static final String PRODUCT_CODE_A = "135000000000000214309";   // 第一个产品码
	public static final String PRODUCT_ID_B = "90213829";
	public static final String PRODUCT_CODE_B = "135999999999999000019"; // 第二个产品码
	public static final String PRODUCT_CODE_C = "135999999999999000046"; // 第三个产品码，视频彩铃
	/**
	 * Prefix onto which HttpUtils appends "cmd=..." directly, so it must end in "?" or "&";
	 * BASE_URL ends in "?".
	 */
	String baseUrl;

	/**
	 * The setting ringdd.server.host (a system property) points the vendor proxy's address at
	 * another host, e.g. a server on this machine.
	 */
	private static String baseUrl() {
		String host = System.getProperty("ringdd.server.host");
		// Without the property the constant is returned unchanged; with it, only the host text is
		// swapped, and the path and trailing "?" are kept.
		return host == null ? BASE_URL : BASE_URL.replace("mm.vendor.example", host);
	}
	String deviceId;
	String channelId;
	String productId;

	private CtccChannelConfig() {
	}

	/**
	 * 使用A产品码，做默认资费计费
	 */
	public static CtccChannelConfig createDefault() {
		CtccChannelConfig ctccChannelConfig = new CtccChannelConfig();
		ctccChannelConfig.baseUrl = baseUrl();
		ctccChannelConfig.channelId = CHANNEL_ID_DEFAULT;
		ctccChannelConfig.deviceId = DEVICE_ID_DEFAULT;
		ctccChannelConfig.productId = PRODUCT_CODE_A;

		return ctccChannelConfig;
	}

	/**
	 * 使用B产品码，做备用资费计费
	 */
	public static CtccChannelConfig createSecondary() {
		CtccChannelConfig ctccChannelConfig = new CtccChannelConfig();
		ctccChannelConfig.baseUrl = baseUrl();
		ctccChannelConfig.channelId = CHANNEL_ID_DEFAULT;
		ctccChannelConfig.deviceId = DEVICE_ID_DEFAULT;
		ctccChannelConfig.productId = PRODUCT_CODE_B;

		return ctccChannelConfig;
	}

	/**
	 * 使用C产品码，做视频彩铃计费
	 */
	public static CtccChannelConfig createVideo() {
		CtccChannelConfig ctccChannelConfig = new CtccChannelConfig();
		// Adds a leading query parameter, so a request URL becomes the base + "video=1&cmd=...".
		ctccChannelConfig.baseUrl = baseUrl() + "video=1&";
		ctccChannelConfig.channelId = CHANNEL_ID_VIDEO;
		ctccChannelConfig.deviceId = DEVICE_ID_VIDEO;
		ctccChannelConfig.productId = PRODUCT_CODE_C;

		return ctccChannelConfig;
	}
}
