package com.soldaren.util.unicom;

import com.soldaren.util.ctcc.ByteEncoder;

import app.core.base.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * 联通彩铃开放平台的请求：地址为 http://host/platform + path，每个请求带签名头。
 * 网络出错时抛出 IOException，服务器返回非200时返回 null。
 */
class HttpClient2 {
    private static final String TAG = "CuHttpClient";
    private static final int TIMEOUT = 10 * 1000;

    /**
     * GET，参数放在地址的查询串里
     */
    static String get(List<NameValuePair> params, String path) throws IOException {
        String query = buildQuery(params);
        String url = buildUrl(path, query);
        return request("GET", url, params, null, null);
    }

    /**
     * POST，参数作为表单内容发送
     */
    static String post(List<NameValuePair> params, String path) throws IOException {
        String form = buildQuery(params);
        return request("POST", buildUrl(path, ""), params, form, "application/x-www-form-urlencoded; charset=UTF-8");
    }

    /**
     * POST，参数放在地址的查询串里，json 作为请求体
     */
    static String postJson(List<NameValuePair> params, String json, String path) throws IOException {
        String url = buildUrl(path, buildQuery(params));
        return request("POST", url, params, json, "application/json; charset=UTF-8");
    }

    private static String buildUrl(String path, String query) {
        ChinaUnicomUtils config = ChinaUnicomUtils.getInstance();
        String url = "http://" + config.host + "/" + config.platform + path;
        return query.isEmpty() ? url : url + "?" + query;
    }

    private static String buildQuery(List<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair param : params) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * 签名：MD5(channelId + timestamp + 按名字排序的 name=value 用&连接 + 请求体 + appSecret)
     */
    private static String sign(String timestamp, List<NameValuePair> params, String body) {
        ChinaUnicomUtils config = ChinaUnicomUtils.getInstance();
        List<NameValuePair> sorted = new ArrayList<>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        sb.append(config.channelId).append(timestamp);
        for (int i = 0; i < sorted.size(); i++) {
            if (i > 0) {
                sb.append("&");
            }
            NameValuePair param = sorted.get(i);
            sb.append(param.getName()).append("=").append(param.getValue());
        }
        if (body != null) {
            sb.append(body);
        }
        sb.append(config.appSecret);
        return ByteEncoder.md5(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String request(String method, String url, List<NameValuePair> params, String body, String contentType) throws IOException {
        Logger.info(TAG, method + " " + url);
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("channelId", ChinaUnicomUtils.getInstance().channelId);
            conn.setRequestProperty("timestamp", timestamp);
            conn.setRequestProperty("signature", sign(timestamp, params, body));
            if (body != null) {
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, "http code " + code + " : " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    result.write(buffer, 0, len);
                }
                String response = result.toString("UTF-8");
                Logger.debug(TAG, "response: " + response);
                return response;
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
