/*
 * Static helpers that parse strings to numbers with a default value, encode and decode Base64,
 * format timestamps, shorten large counts and URL-encode strings. The parse methods return the
 * default for empty or malformed input, and the formatting helpers return "" for unusable input,
 * so callers get no exceptions from those cases.
 */
package com.soldaren.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

/**
 * 数据类型变换的工具类
 */
public class ValueUtils {
	/**
	 * double转换函数，在str为空或者是格式有问题时返回默认值
	 */
	public static double parseDouble(String str, double def) {
		// Empty input returns the default without trying to parse; malformed input prints a stack
		// trace and also returns the default.
		if (StringUtils.isEmpty(str)) {
			return def;
		}

		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return def;
		}
	}

	/**
	 * float转换函数，在str为空或者是格式有问题时返回默认值
	 */
	public static float parseFloat(String str, float def) {
		if (StringUtils.isEmpty(str)) {
			return def;
		}

		try {
			return Float.parseFloat(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return def;
		}
	}

	/**
	 * int转换函数，在str为空或者是格式有问题时返回默认值
	 */
	public static int parseInt(String str, int def) {
		if (StringUtils.isEmpty(str)) {
			return def;
		}

		try {
			// Integer.parseInt does not trim or accept decimals: "12" gives 12, while " 12" or
			// "1.5" give def.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return def;
		}
	}

	/**
	 * long转换函数，在str为空或者是格式有问题时返回默认值
	 */
	public static long parseLong(String str, long def) {
		if (StringUtils.isEmpty(str)) {
			return def;
		}

		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return def;
		}
	}

	/**
	 * base64 解密（Android自带解密）
	 */
	public static String base64Decode(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		} else {
			// Bytes come from the platform default charset; empty input returns "" without
			// decoding.
			return new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
		}
	}

	/**
	 * base64 加密（Android自带加密）
	 */
	public static String base64Encode(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		} else {
			// Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
			return new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
		}
	}

	/**
	 * 把timeMills生成对应格式的字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(long timeMills, String format) {
		// A non-positive timestamp or an empty pattern gives "".
		if (timeMills <= 0 || TextUtils.isEmpty(format)) {
			return "";
		} else {
			try {
				// An invalid pattern throws here; it is caught, and "" is returned.
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				return sdf.format(timeMills);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	/**
	 * 将数字转换为字符串，如果超过万则用w表示
	 *
	 * @param num 数字
	 * @return 对应显示的字符串
	 */
	public static String formatCount(int num) {
		String countStr;
		// Only values above 10000 are shortened, using integer division: 25000 gives "2w" and
		// 19999 gives "1w", while 10000 stays "10000".
		if (num > 10000) {
			countStr = "" + num / 10000;
			countStr += "w";
		} else {
			countStr = "" + num;
		}
		return countStr;
	}

	public static String urlEncode(String url) {
		try {
			// UTF-8 is a charset every Java platform must support, so the "" fallback is not
			// expected in practice.
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
