package com.soldaren.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 把url转成可作文件名的缓存键
 */
public class UrlHelper {

	/**
	 * prefix_md5，md5 按 charset 编码url后计算；charset 不可用时用 UTF-8
	 */
	public static String encode(String url, String charset, String prefix) {
		if (url == null) {
			url = "";
		}
		byte[] bytes;
		try {
			bytes = url.getBytes(Charset.forName(charset));
		} catch (Exception e) {
			bytes = url.getBytes(Charset.forName("UTF-8"));
		}
		StringBuilder sb = new StringBuilder();
		if (prefix != null && prefix.length() > 0) {
			sb.append(prefix).append('_');
		}
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b));
			}
		} catch (Exception e) {
			sb.append(Integer.toHexString(url.hashCode()));
		}
		return sb.toString();
	}
}
