package com.soldaren.util;

import java.nio.charset.Charset;

/**
 * 取字符的拼音首字母，用于按字母分组
 */
public class AlphaUtils {
	// GB2312 一级汉字按拼音排序，以下是各首字母的起始区位码（没有 I、U、V）
	private static final int[] GB_CODES = {
			45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
			50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
	private static final char[] LETTERS = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};
	private static final Charset GB2312 = lookupCharset();

	/**
	 * 英文字母返回大写字母，常用汉字返回拼音首字母，其他字符原样返回
	 */
	public static String toAlpha(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		if (GB2312 != null && c >= 0x4e00 && c <= 0x9fa5) {
			byte[] bytes = String.valueOf(c).getBytes(GB2312);
			if (bytes.length == 2) {
				int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
				for (int i = 0; i < LETTERS.length; i++) {
					if (code >= GB_CODES[i] && code < GB_CODES[i + 1]) {
						return String.valueOf(LETTERS[i]);
					}
				}
			}
		}
		return String.valueOf(c);
	}

	private static Charset lookupCharset() {
		try {
			return Charset.forName("GB2312");
		} catch (Exception e) {
			return null;
		}
	}
}
