package com.soldaren.util;

import app.core.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 把用户制作的铃声和封面上传到百度对象存储（BOS，旧称 BCS）。对象放在 BUCKET 下按类型分的目录里，
 * 地址为 http://&lt;bcs_domain_name&gt;/BUCKET/&lt;目录&gt;/&lt;文件名&gt;，与 HttpClient2.reportUploadSuccess 报给服务器的地址一致。
 * 请求按 BOS 的 bce-auth-v1 签名。
 */
public class BcsUploader {
	private static final String TAG = "BcsUploader";

	public static final String ACCESS_KEY = "YOUR_BOS_ACCESS_KEY";
	public static final String SECRET_KEY = "YOUR_BOS_SECRET_KEY";
	private static final String BUCKET = "melnodex-ring-user-upload";
	/** 签名的有效期（秒） */
	private static final int EXPIRATION_SECONDS = 1800;

	public enum UploadType {
		recordRing("record-ring"),
		editRing("edit-ring"),
		ringCover("ring-cover"),
		sheetCover("sheet-cover"),
		userHead("user-head"),
		userBkg("user-bkg");

		private final String dir;

		UploadType(String dir) {
			this.dir = dir;
		}
	}

	/**
	 * 上传一个本地文件，阻塞到上传结束，不能在主线程调用。
	 *
	 * @param filePath 本地文件
	 * @param name     存储中的文件名
	 * @return 服务器返回 200 时为 true
	 */
	public static boolean upload(String filePath, String name, UploadType type) {
		File file = new File(filePath);
		if (!file.isFile()) {
			Logger.e(TAG, "upload, no file:" + filePath);
			return false;
		}
		String host = getDomain();
		String path = "/" + BUCKET + "/" + type.dir + "/" + name;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL("http://" + host + uriEncode(path, false));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setFixedLengthStreamingMode(file.length());
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Authorization", sign("PUT", host, path, file.length()));

			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();

			int code = conn.getResponseCode();
			Logger.d(TAG, "upload " + path + ", response:" + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Logger.e(e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 上传后的文件地址
	 */
	public static String getUploadedUrl(String name, UploadType type) {
		return "http://" + getDomain() + "/" + BUCKET + "/" + type.dir + "/" + name;
	}

	private static String getDomain() {
		String domain = ServerConfig.getInstance().getString(ServerConfig.BCS_DOMAIN_NAME);
		return StringUtils.isEmpty(domain) ? ServerConfig.DEFAULT_BCS_DOMAIN_NAME : domain;
	}

	/**
	 * bce-auth-v1 签名，签名头为 content-length 和 host
	 */
	private static String sign(String method, String host, String path, long contentLength) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String authPrefix = "bce-auth-v1/" + ACCESS_KEY + "/" + format.format(new Date()) + "/" + EXPIRATION_SECONDS;
		String signingKey = hmacSha256Hex(SECRET_KEY, authPrefix);
		String signedHeaders = "content-length;host";
		String canonicalRequest = method + "\n"
				+ uriEncode(path, false) + "\n"
				+ "\n"
				+ "content-length:" + contentLength + "\n"
				+ "host:" + uriEncode(host, true);
		String signature = hmacSha256Hex(signingKey, canonicalRequest);
		return authPrefix + "/" + signedHeaders + "/" + signature;
	}

	private static String hmacSha256Hex(String key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] bytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * RFC 3986 编码：只保留字母、数字和 -._~，encodeSlash 为 false 时也保留 /
	 */
	private static String uriEncode(String value, boolean encodeSlash) {
		StringBuilder sb = new StringBuilder();
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '.' || c == '_' || c == '~' || (c == '/' && !encodeSlash)) {
				sb.append(c);
			} else {
				sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		return sb.toString();
	}
}
