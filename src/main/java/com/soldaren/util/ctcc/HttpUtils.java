/*
 * Sends telecom ring-back API calls through a vendor proxy and returns the response body as a
 * string. httpGet and httpPost build a proxy URL from a base, the encoded command name with its
 * suffix, a mode flag and the encoded parameter string. The base is the remote config value
 * "ctcc_cailing_host" if it is non-empty, else the channel config's baseUrl. Both then attach auth
 * headers through addAuthHeaders, read the body as UTF-8, and return null on a non-200 status or
 * an I/O error. uploadFile first fetches a signature from the proxy, then posts the video as
 * multipart with OkHttp; all calls block the calling thread.
 */
package com.soldaren.util.ctcc;

import android.support.annotation.NonNull;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ValueUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.core.base.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;

/**
 * Http访问方法封装类
 */
public class HttpUtils {
	private static final String LOG_TAG = "HttpUtils";

	/**
	 * params may be null; the URL then carries no parameter values, and the signature covers only
	 * the IDs and the timestamp.
	 */
	public static String httpGet(List<NameValuePair> params, String methodName, String fileSuffix, @NonNull CtccChannelConfig channelConfig) {
		Logger.info(LOG_TAG, "httpGetTool:methodName:" + methodName);
		if (params != null) {
			for (NameValuePair param : params) {
				Logger.debug(LOG_TAG, "name:" + param.getName() + " , value:" + param.getValue());
			}
		}
		// A new client is made per call and shut down in the finally block, so no connections are
		// reused between calls.
		HttpClient httpclient = new DefaultHttpClient();

		/*生成get URL*/
		StringBuilder strUrl = new StringBuilder();
		// 远程配置电信cailing请求网址
		String remoteHostName = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "ctcc_cailing_host");
		// The remote value replaces the whole base, including any "video=1&" the video config
		// adds.
		if (StringUtils.isEmpty(remoteHostName)) {
			remoteHostName = channelConfig.baseUrl;
		}

		// E.g. command "/x" with suffix ".json" gives base + "cmd=" + encode("/x.json") +
		// "&mode=get&param=" + encode(query).
		strUrl.append(remoteHostName)
		      .append("cmd=")
		      .append(StringUtils.encode(methodName + fileSuffix))
		      .append("&mode=get");
		StringBuilder strBuf = new StringBuilder();
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				try {
					// E.g. params a=1 and b="x y" build "a=1&b=x+y&" here, and the trailing "&" is
					// cut below; a null value makes URLEncoder throw.
					strBuf.append(params.get(i).getName()).append("=").append(URLEncoder.encode(params.get(i).getValue(), "utf-8")).append("&");
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (strBuf.toString().endsWith("&")) {
				strBuf.deleteCharAt(strBuf.lastIndexOf("&"));
			}
		}
		strUrl.append("&param=").append(StringUtils.encode(strBuf.toString()));
		HttpGet httpGet = new HttpGet(strUrl.toString());
		Logger.debug(LOG_TAG, "url=" + strUrl.toString());

		// header添加app的签名
		addAuthHeaders(httpGet, params, channelConfig);

		try {
			HttpResponse httpResponse = httpclient.execute(httpGet);
			Logger.debug(LOG_TAG, "status code:" + httpResponse.getStatusLine().getStatusCode());
			// A non-200 status, a missing entity or a missing stream falls through to return null,
			// as do protocol and I/O errors.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					if (instream != null) {
						byte[] buffer = new byte[2048];
						BufferedInputStream bufferedInputStream = new BufferedInputStream(instream);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int len = 0;
						// Reads the whole body into memory in 2 KB chunks until the stream ends.
						while ((len = bufferedInputStream.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
						bufferedInputStream.close();
						instream.close();
						Logger.debug(LOG_TAG, "httpGet: content = " + out.toString());
						if (out.toByteArray() != null) {
							return out.toString("utf-8");
						} else {
							return "OK";
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger.error("http", "httpGet: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("http", "httpGet: IOException catched!");
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	public static String httpPost(List<NameValuePair> params, String methodName, String fileSuffix, @NonNull CtccChannelConfig channelConfig) {
		Logger.info(LOG_TAG, "httpPostTool:" + methodName);
		// params must not be null here, because it is iterated before the later null check.
		for (NameValuePair param : params) {
			Logger.debug(LOG_TAG, "name:" + param.getName() + " , value:" + param.getValue());
		}
		HttpClient httpclient = new DefaultHttpClient();
		// 远程配置电信cailing请求网址
		String remoteHostName = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "ctcc_cailing_host");
		if (StringUtils.isEmpty(remoteHostName)) {
			remoteHostName = channelConfig.baseUrl;
		}
		StringBuilder strBuf = new StringBuilder();
		NameValuePair nAuthParam = null;
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				try {
					NameValuePair nvp = params.get(i);
					String name = nvp.getName();
					// Remembers the packageId pair so it can be left out of the signature below;
					// it stays in the URL's param string.
					if ("packageId".equals(name)) {
						nAuthParam = nvp;
					}
					strBuf.append(name).append("=").append(URLEncoder.encode(nvp.getValue(), "utf-8")).append("&");
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (strBuf.toString().endsWith("&")) {
				strBuf.deleteCharAt(strBuf.lastIndexOf("&"));
			}
		}
		String strUrl = remoteHostName + "cmd=" + StringUtils.encode(methodName + fileSuffix) + "&mode=post&param="
				+ StringUtils.encode(strBuf.toString());
		HttpPost httpPost = new HttpPost(strUrl);
		Logger.debug(LOG_TAG, "url=" + strUrl);
		try {
			// The form body is built from params before packageId is removed, so the body keeps it
			// while the signature does not.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// applydiy 接口签名时不带 packageId 字段
		if ("/openapi/services/v3/diyvrbtservice/diy/applydiy".equals(methodName) && null != nAuthParam) {
			// Removes the pair from the caller's own list, so after this call the caller sees
			// params without packageId.
			params.remove(nAuthParam);
		}

		// header添加app的签名
		addAuthHeaders(httpPost, params, channelConfig);

		try {
			HttpResponse httpResponse = httpclient.execute(httpPost);
			Logger.debug(LOG_TAG, "status code:" + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					if (instream != null) {
						byte[] buffer = new byte[2048];
						BufferedInputStream bufferedInputStream = new BufferedInputStream(instream);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int len = 0;
						while ((len = bufferedInputStream.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
						bufferedInputStream.close();
						instream.close();
						Logger.debug(LOG_TAG, "httpPost: content = " + out.toString());
						if (out.toByteArray() != null) {
							return out.toString("utf-8");
						} else {
							return "OK";
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger.error("http", "httpPost: ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("http", "httpPost: IOException catched!");
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * 使用OkHttp上传视频文件
	 */
	public static String uploadFile(File videoFile, @NonNull CtccChannelConfig channelConfig) {
		// Uses 60-second connect and read timeouts, longer than OkHttp's default, because the body
		// is a video file.
		OkHttpClient client = new OkHttpClient().newBuilder()
		                                        .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
		                                        .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
		                                        .build();

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		RequestBody imgBody = RequestBody.create(MediaType.parse("video/*"), videoFile);
		String filename = videoFile.getName();
		builder.addFormDataPart("file", videoFile.getName(), imgBody);

		// This one timestamp goes into both the signed data and the auth-timestamp header, so both
		// carry the same value.
		String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		StringBuilder sb = new StringBuilder();
		sb.append(channelConfig.deviceId).append("&").append(channelConfig.channelId).append("&").append(date);
		String url = sb.toString();
		String urlSign = ValueUtils.urlEncode(url);
		Logger.debug(LOG_TAG, "httpUploadFile: before sign = " + urlSign);

		// 获得签名
		final String strUrl = CtccChannelConfig.BASE_URL + "&cmd=genSignature&data=" + urlSign;
		byte[] bytes = com.soldaren.util.HttpUtils.httpGet(strUrl);

		// 添加auth认证
		String auth_signature = bytes == null ? "" : new String(bytes);
		String sMehod = CtccChannelConfig.SIGNATURE_METHOD;
		String uploadUrl = "http://mm.vendor.example/openapi/services/v3/diyvrbtservice/upload/uploadvrbtfiles.json";

		Request request = new Request.Builder().post(builder.build())
		                                       .url(uploadUrl)
		                                       .addHeader("auth-deviceid", channelConfig.deviceId)
		                                       .addHeader("auth-channelid", channelConfig.channelId)
		                                       .addHeader("auth-timestamp", date)
		                                       .addHeader("auth-signature-method", sMehod)
		                                       .addHeader("auth-signature", auth_signature)
		                                       .build();

		try {
			Response response = client.newCall(request).execute();
			// Returns the body for any HTTP status; only a missing body or an IOException yields
			// null.
			if (response != null && response.body() != null) {
				return response.body().string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds the five auth headers. The signature value is the URL-encoded join of deviceId,
	 * channelId, the timestamp and each param value in list order, separated by "&"; e.g. device
	 * D, channel C and values 1 and 2 give urlEncode("D&C&<timestamp>&1&2").
	 */
	private static void addAuthHeaders(AbstractHttpMessage abstractHttpMessage, List<NameValuePair> params, CtccChannelConfig channelConfig) {
		abstractHttpMessage.addHeader("auth-deviceid", channelConfig.deviceId);

		abstractHttpMessage.addHeader("auth-channelid", channelConfig.channelId);

		// Formatted as yyyyMMddHHmmss in the device's default time zone.
		String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		abstractHttpMessage.addHeader("auth-timestamp", date);

		abstractHttpMessage.addHeader("auth-signature-method", "HmacSHA1");

		StringBuffer buf = new StringBuffer();
		buf.append(channelConfig.deviceId)
		   .append("&")
		   .append(channelConfig.channelId)
		   .append("&")
		   .append(date)
		   .append("&");
		if (params != null && params.size() > 0) {
			for (NameValuePair param : params) {
				buf.append(param.getValue()).append("&");
			}
		}
		// Dropping the last character removes the trailing "&"; with no params the value ends at
		// the timestamp.
		String s = ValueUtils.urlEncode(buf.substring(0, buf.length() - 1));
		Logger.debug(LOG_TAG, "auth_signature:" + s);
		abstractHttpMessage.addHeader("auth-signature", s);
	}
}
