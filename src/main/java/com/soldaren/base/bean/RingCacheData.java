package com.soldaren.base.bean;

import com.soldaren.util.BaseCache;

/**
 * 一首铃声在本地缓存中的下载记录：已下载大小、总大小、码率、格式、下载地址和文件路径。
 * 下载时需要的彩铃id与音频地址从 RingData 复制过来。
 */
public class RingCacheData {
	public String name = "";
	public String artist = "";
	public int rid;
	public int downSize;
	// 文件总大小，-1 未知
	public int totalSize;
	public int bitrate;
	public String format = "";
	public String url = "";

	public String cid = "";
	public int hasmedia;
	public String ctcid = "";
	public int cthasmedia;
	public String cucid = "";
	public String cuurl = "";

	private String path;
	private String baseUrl = "";
	private int highAACBitrate;
	private String highAACURL = "";
	private int lowAACBitrate;
	private String lowAACURL = "";
	private int mp3Bitrate;
	private String mp3URL = "";

	public RingCacheData(String name, String artist, int rid, int downSize, int totalSize, int bitrate,
						 String format, String url) {
		this.name = name;
		this.artist = artist;
		this.rid = rid;
		this.downSize = downSize;
		this.totalSize = totalSize;
		this.bitrate = bitrate;
		this.format = format;
		this.url = url;
	}

	public String getSongPath() {
		return path;
	}

	/**
	 * 旧版本的缓存文件按 rid 命名：缓存目录/rid.格式，没有格式时为 mp3
	 */
	public static String oldGetSongPath(int rid, String format) {
		String fmt = (format == null || format.length() == 0) ? "mp3" : format;
		return BaseCache.getCacheDir() + rid + "." + fmt;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl == null ? "" : baseUrl;
	}

	public int getHighAACBitrate() {
		return highAACBitrate;
	}

	public void setHighAACBitrate(int bitrate) {
		highAACBitrate = bitrate;
	}

	public void setHighAACURL(String url) {
		highAACURL = url == null ? "" : url;
	}

	public int getLowAACBitrate() {
		return lowAACBitrate;
	}

	public void setLowAACBitrate(int bitrate) {
		lowAACBitrate = bitrate;
	}

	public void setLowAACURL(String url) {
		lowAACURL = url == null ? "" : url;
	}

	public int getMp3Bitrate() {
		return mp3Bitrate;
	}

	public void setMp3Bitrate(int bitrate) {
		mp3Bitrate = bitrate;
	}

	public void setMp3URL(String url) {
		mp3URL = url == null ? "" : url;
	}

	public boolean hasHighAACUrl() {
		return highAACURL.length() > 0;
	}

	public boolean hasLowAACUrl() {
		return lowAACURL.length() > 0;
	}

	public boolean hasAACUrl() {
		return hasHighAACUrl() || hasLowAACUrl();
	}

	public boolean hasMP3Url() {
		return mp3URL.length() > 0;
	}

	public String getPlayHighAACURL() {
		return fullUrl(highAACURL);
	}

	public String getPlayLowAACURL() {
		return fullUrl(lowAACURL);
	}

	public String getPlayMp3Url() {
		return fullUrl(mp3URL);
	}

	// 相对地址拼上baseUrl
	private String fullUrl(String url) {
		if (url.length() == 0 || url.startsWith("http://") || url.startsWith("https://") || baseUrl.length() == 0) {
			return url;
		}
		if (baseUrl.endsWith("/") && url.startsWith("/")) {
			return baseUrl + url.substring(1);
		}
		if (!baseUrl.endsWith("/") && !url.startsWith("/")) {
			return baseUrl + "/" + url;
		}
		return baseUrl + url;
	}
}
