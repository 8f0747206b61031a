package com.soldaren.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {
	private static final Collator CHINESE_COLLATOR = Collator.getInstance(Locale.CHINA);

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 为空或只有空白字符
	 */
	public static boolean isBlank(CharSequence str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 有内容，且不是服务器常给的 "null"
	 */
	public static boolean isValid(String str) {
		return !isBlank(str) && !"null".equalsIgnoreCase(str.trim());
	}

	/**
	 * UTF-8 的URL编码，null 编码为空串
	 */
	public static String urlEncode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static String encode(String str) {
		return urlEncode(str);
	}

	public static String join(Object[] items, String separator) {
		if (items == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items[i] == null ? "" : items[i]);
		}
		return sb.toString();
	}

	/**
	 * 英文字母 a-z、A-Z
	 */
	public static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/**
	 * 按中文（拼音）顺序比较，null 排在最前
	 */
	public static int compare(String s1, String s2) {
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		if (s2 == null) {
			return 1;
		}
		return CHINESE_COLLATOR.compare(s1, s2);
	}

	/**
	 * 服务器返回的文本：去掉开头的 UTF-8 BOM 和首尾空白
	 */
	public static String normalizeResponse(String response) {
		if (response == null) {
			return null;
		}
		if (response.length() > 0 && response.charAt(0) == '\uFEFF') {
			response = response.substring(1);
		}
		return response.trim();
	}

	/**
	 * 在url后补上参数分隔符：没有 ? 时补 ?，已有参数时补 &
	 */
	public static String appendQuerySeparator(String url) {
		if (url == null) {
			return "?";
		}
		if (!url.contains("?")) {
			return url + "?";
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url;
		}
		return url + "&";
	}
}
