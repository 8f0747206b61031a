/*
 * Performs blocking HTTP requests and returns the response body or a success flag instead of
 * throwing on protocol and I/O errors. The GET helpers and the form POST each build a new Apache
 * DefaultHttpClient with connect and socket timeouts and execute one request. They shut that
 * client's connection manager down in a finally block, so calls share no client state. Both GET
 * variants copy the whole body into memory; the gzip one also asks for gzip and decompresses when
 * the server labels the body gzip. The JSON POST uses HttpURLConnection instead, can pass the JSON
 * text through HttpClient2.encryptParam, and returns the response text or an empty string.
 */
package com.soldaren.util;

import app.core.base.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * httpclient 请求封装类
 *
 */
public class HttpUtils {
    /**
     * Used only as the log tag in this class's Logger calls, never to build or check URLs.
     */
    private static final String HTTP_SCHEME = "http";

    /**
     * Uses 20000 ms, that is 20 seconds, for both the connect timeout and the socket read timeout.
     */
    public static byte[] httpGet(String uri) {
        return httpGetWithTimeout(uri, 20000, 20000);
    }

	/**HTTP GET 取数据转化为 bytes[]
	 * @param uri 下载url
	 * @param connTimeout 连接超时
	 * @param sockeTimeout 读取超时
	 * @return 填充的buf
	 */
	public static byte[] httpGetWithTimeout(String uri, int connTimeout, int sockeTimeout) {

        String content;
		// These are declared outside the try so the finally block can close whatever was opened
		// before a failure; each stays null until its step runs.
		InputStream in = null;
		BufferedInputStream buffer_in = null;
        ByteArrayOutputStream out = null;
        HttpClient httpclient = null;

        try {
            // Each call creates its own client, and the finally block shuts down that client's
            // connection manager on every outcome.
            httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            // Timeouts are in milliseconds: the first limits how long establishing the connection
            // may take, the second limits each wait for data, not the whole download.
            HttpConnectionParams.setConnectionTimeout(params, connTimeout);
            HttpConnectionParams.setSoTimeout(params, sockeTimeout);
            HttpGet httpGet = new HttpGet(uri);
            HttpResponse httpResponse = httpclient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Logger.debug(HTTP_SCHEME, "httpGet: http client status = " + statusCode);

            // Any status outside 200 to 299 yields null, so to the caller a 404 looks the same as
            // a network error.
            if (statusCode < 200 || statusCode >= 300) {
                Logger.debug(HTTP_SCHEME, "httpGet: Request failed, status code:" + statusCode);
                return null;
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            // A 2xx response can still carry no entity; the caller then also gets null.
            if (httpEntity == null) {
                Logger.debug(HTTP_SCHEME, "httpGet: Fail to getEntity");
                return null;
            }

            in = httpEntity.getContent();
            if (in == null) {
            	return null;
            }

            // 转buffer, 一次读2048
            byte[] tempbuffer = new byte[1024 * 2];
            int runLen = 0;
            // Each read returns up to 2048 bytes, and -1 at end of stream ends the loop. A
            // 5000-byte body might arrive as 2048, 2048 and 904 bytes, all kept in memory.
            buffer_in = new BufferedInputStream(in);
            out = new ByteArrayOutputStream();
            while ((runLen = buffer_in.read(tempbuffer)) > 0) {
                out.write(tempbuffer, 0, runLen);
            }

            // The whole body is logged, decoded with the platform default charset; this affects
            // only the log text, not the returned bytes.
            Logger.debug(HTTP_SCHEME, "httpGet: content = " + out.toString());

            if (out.toByteArray() != null) {
                return out.toByteArray();
            } else {
                content = "ok";
            }

            return content.getBytes();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logger.error(HTTP_SCHEME, "httpGet: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(HTTP_SCHEME, "httpGet: IOException catched!");
        } finally {
            // Each close has its own try so that one failing close does not skip the remaining
            // closes or the client shutdown.
            if (buffer_in != null) {
                try {
                    buffer_in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return null;
	}

    /**
     * Applies the same 20-second defaults as httpGet to the gzip-aware variant.
     */
    public static byte[] httpGetGzip(String uri) {
        return httpGetGzipWithTimeout(uri, 20000, 20000);
    }

    /**HTTP GET 取数据/接收GZIP数据/转化为 bytes[]
     * @param uri 下载url
     * @param connTimeout 连接超时
     * @param sockeTimeout 读取超时
     * @return 填充的buf
     */
    public static byte[] httpGetGzipWithTimeout(String uri, int connTimeout, int sockeTimeout) {

        InputStream in = null;
        InputStream buffer_in = null;
        boolean isGzip = false;
        ByteArrayOutputStream out = null;
        HttpClient httpclient = null;

        try {
            httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, connTimeout);
            HttpConnectionParams.setSoTimeout(params, sockeTimeout);
            HttpGet httpGet = new HttpGet(uri);
            // The server may ignore this request header, so the Content-Encoding of the response
            // decides below how the body is read.
            httpGet.addHeader("Accept-Encoding", "gzip");
            HttpResponse httpResponse = httpclient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Logger.debug(HTTP_SCHEME, "httpGetGZIP: http client status = " + statusCode);

            if (statusCode < 200 || statusCode >= 300) {
                Logger.debug(HTTP_SCHEME, "httpGetGZIP: Request failed, status code:" + statusCode);
                return null;
            }

            // Only the first Content-Encoding header is checked. With no header the body is read
            // as plain bytes. Any value other than gzip (case-insensitive) is logged, but the body
            // is still read as plain bytes, not rejected.
            Header header = httpResponse.getFirstHeader("Content-Encoding");
            if (header != null) {
                if (header.getValue().equalsIgnoreCase("gzip")) {
                    isGzip = true;
                } else {
                    Logger.debug(HTTP_SCHEME, "httpGetGZIP: Request failed, response encoding is " + header.getValue());
                }
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity == null) {
                Logger.debug(HTTP_SCHEME, "httpGetGZIP: Fail to getEntity");
                return null;
            }

            in = httpEntity.getContent();
            if (in == null) {
                return null;
            }

            // 转buffer, 一次读2048
            byte[] tempbuffer = new byte[1024 * 2];
            int runLen;
            // GZIPInputStream reads the gzip header while being constructed, so a body labelled
            // gzip that is not gzip throws IOException here and the method returns null.
            if (isGzip) {
                buffer_in = new GZIPInputStream(in);
            } else {
                buffer_in = new BufferedInputStream(in);
            }
            out = new ByteArrayOutputStream();
            // In the gzip case the loop collects decompressed bytes, so the caller never sees the
            // compressed form.
            while ((runLen = buffer_in.read(tempbuffer)) > 0) {
                out.write(tempbuffer, 0, runLen);
            }

            if (out.toByteArray() != null) {
                return out.toByteArray();
            } else {
                String content_str = "ok";
                return content_str.getBytes();
            }

        } catch (ClientProtocolException e) {
            // Unlike httpGet, this method also passes the exception to Logger.printException
            // before it returns null.
            Logger.printException(e);
            e.printStackTrace();
            Logger.error(HTTP_SCHEME, "httpGetGZIP: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.printException(e);
            Logger.error(HTTP_SCHEME, "httpGetGZIP: IOException catched!");
        } finally {
            if (buffer_in != null) {
                try {
                    buffer_in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    /**
     * Uses the 20-second defaults and reports only success or failure; the response body is not
     * returned.
     */
    public static boolean httpPost(String uri, List<NameValuePair> postParams) {
        return httpPostWithTimeout(uri, postParams, 20000, 20000);
    }

    /**HTTP POST
     * @param url 请求url
     * @param postParams POST表单数据
     * @param connTimeout 连接超时
     * @param sockeTimeout 读取超时
     * @return 请求是否成功
     */
    public static boolean httpPostWithTimeout(String url, List<NameValuePair> postParams, int connTimeout, int sockeTimeout) {
        HttpClient httpclient = null;
        try {
            httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, connTimeout);
            HttpConnectionParams.setSoTimeout(params, sockeTimeout);
            HttpPost post = new HttpPost(url);

            // The pairs are form-encoded in UTF-8; for example, a value "a b" is sent as a+b.
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(postParams, "UTF-8");
            post.setEntity(ent);

            HttpResponse httpResponse = httpclient.execute(post);

            int status = httpResponse.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; 201 or 204 return false.
            if(status != 200){
                Logger.error(HTTP_SCHEME, "httpPost: Request failed, status code:" + status);
                return false;
            }

            HttpEntity entity = httpResponse.getEntity();
            // The body is read fully into a string only to log it. A missing body is logged as an
            // error, but the method still returns true.
            if(entity != null) {
                Logger.debug(HTTP_SCHEME, "post response entity:" + EntityUtils.toString(entity));
            } else {
                Logger.error(HTTP_SCHEME, "entity is null");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logger.error(HTTP_SCHEME, "httpPost: ClientProtocolException catched!");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(HTTP_SCHEME, "httpPost: IOException catched!");
            return false;
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return true;
    }

    /**
     * 以JSON形式POST数据
     * @param API_URL 请求url
     * @param jsonObj 要发送的json
     * @param bNeedEncrypt 是否加密发送内容
     * @return 服务器返回内容，失败时为空串
     */
    public static String httpPostJson(final String API_URL, final JSONObject jsonObj, boolean bNeedEncrypt) {
        String result = "";
        HttpURLConnection conn = null;
        OutputStream os = null;
        BufferedReader reader = null;

        try {
            // Any exception in this try, such as a malformed URL, a refused connection or a
            // 4xx/5xx status from getInputStream, is caught below and leaves result as the empty
            // string.
            conn = (HttpURLConnection) new URL(API_URL).openConnection();
            // 想往服务点发的内容
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // 建立与服务器的链接，ConnectException在此函数抛出
            conn.connect();

            // 获得输出流
            os = conn.getOutputStream();
            // POST 请求
            String outputStr = jsonObj.toString();
            Logger.debug(HTTP_SCHEME, "httpPostJson: json str before encode = " + outputStr);

            // When encryption is requested, the string written becomes whatever
            // HttpClient2.encryptParam returns, still sent with the application/json content type.
            if (bNeedEncrypt) {
                outputStr = HttpClient2.encryptParam(outputStr);
                Logger.debug(HTTP_SCHEME, "httpPostJson: json str after encode = " + outputStr);
            }

            // getBytes uses the platform default charset, while the response is decoded as UTF-8
            // below.
            os.write(outputStr.getBytes());
            os.flush();
            // 逐行读取服务器返回内容
            reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "UTF-8"));
            String readerLine;
            StringBuffer resultBuffer = new StringBuffer("");
            // readLine removes line terminators, so a reply of a, newline, b comes back as ab.
            while ((readerLine = reader.readLine()) != null) {
                resultBuffer.append(readerLine);
            }

            // The status code is read only after the body and is only logged, never checked.
            Logger.debug(HTTP_SCHEME, "response code:" + conn.getResponseCode());
            Logger.debug(HTTP_SCHEME, "response msg:" + conn.getResponseMessage());
            Logger.debug(HTTP_SCHEME, "post response:" + resultBuffer);

            result = resultBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting comes first, then the reader and output stream are closed, each in its
            // own try so one failure does not skip the other.
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Ignores all three arguments and always returns true.
     */
    public static boolean accept(String url, String key, int value) {
        return true;
    }
}
