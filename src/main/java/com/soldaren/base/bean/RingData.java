package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条铃声（或视频）。字符串字段默认为 ""，调用方直接用 equals("") 判断是否为空。
 * 音频地址可以是相对地址，播放时拼上列表的 baseUrl。
 */
public class RingData implements Parcelable, Cloneable {
	// 基本信息
	public String rid = "";
	public String name = "";
	public String longName = "";
	public String artist = "";
	public String uid = "";
	public String ddid = "";
	public String singerId = "";
	public String userHead = "";
	public String date = "";
	public String trend = "";
	public String sheetIds = "";
	public String nameAlpha = "";
	public String info = "";
	public String cate = "";
	public String newOrHot = "";

	// 计数与标记
	public int duration;
	public int score;
	public int playcnt;
	public int price;
	public int isNew;
	public int isHot;
	public int hasshow;
	public int commentNum;
	public int share;
	public int charge;
	public int verify;
	public int downQuality;
	public int lyric;

	// 移动彩铃
	public String cid = "";
	public String valid = "";
	public int hasmedia;
	// 电信彩铃
	public String ctcid = "";
	public String ctvalid = "";
	public int cthasmedia;
	public int ctprice;
	public int ctVip;
	public String ctWavUrl = "";
	// 联通彩铃
	public String cucid = "";
	public String cusid = "";
	public String cuurl = "";
	public String cuvalid = "";
	public int cuvip;
	public String cuftp = "";

	// 媒体地址
	public String baiduURL = "";
	public String localPath = "";
	public String vkey = "";
	public String vurl = "";
	public String vmd5 = "";
	public String coverUrl = "";
	public String coverUrlOri = "";
	public String ringCover = "";
	public String cdnvthumb = "";
	public double aspect;

	// 电台节目的开始时间(ms)
	public long liveStartTime;

	private String baseUrl = "";
	private int highAACBitrate;
	private String highAACURL = "";
	private int lowAACBitrate;
	private String lowAACURL = "";
	private int mp3Bitrate;
	private String mp3URL = "";
	private List<Long> tags = new ArrayList<>();

	public RingData() {
	}

	/**
	 * 数字形式的rid，不是数字时为 0。
	 */
	public int getRid() {
		try {
			return Integer.parseInt(rid);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getBaseUrl() {
		return baseUrl;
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

	public String getHighAACURL() {
		return highAACURL;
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

	public String getLowAACURL() {
		return lowAACURL;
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

	public String getMp3URL() {
		return mp3URL;
	}

	public void setMp3URL(String url) {
		mp3URL = url == null ? "" : url;
	}

	public boolean hasAACUrl() {
		return highAACURL.length() > 0 || lowAACURL.length() > 0;
	}

	public boolean hasMP3Url() {
		return mp3URL.length() > 0;
	}

	/**
	 * 高码率aac的完整播放地址，没有高码率时用低码率。
	 */
	public String getPlayHighAACUrl() {
		return fullUrl(highAACURL.length() > 0 ? highAACURL : lowAACURL);
	}

	public String getPlayMp3Url() {
		return fullUrl(mp3URL);
	}

	public String getVideoUrl() {
		return vurl;
	}

	/**
	 * 播放用的视频地址：有cdn地址时用cdn地址。
	 */
	public String getVideoThumblUrl() {
		return cdnvthumb.length() > 0 ? cdnvthumb : vurl;
	}

	public String getVideoCoverUrl() {
		return coverUrl;
	}

	/**
	 * 原图封面，没有时用普通封面。
	 */
	public String getVideoCoverUrlOri() {
		return coverUrlOri.length() > 0 ? coverUrlOri : coverUrl;
	}

	public double getAspect() {
		return aspect;
	}

	public boolean canShare() {
		return share == 1;
	}

	public List<Long> getTags() {
		return tags;
	}

	/**
	 * 标签id以"|"连接，如 "3|15"。
	 */
	public String getTagsString() {
		StringBuilder builder = new StringBuilder();
		for (Long tag : tags) {
			if (builder.length() > 0) {
				builder.append("|");
			}
			builder.append(tag);
		}
		return builder.toString();
	}

	/**
	 * 解析 "3|15" 形式的标签串，非数字的项跳过。
	 */
	public void setTagsString(String str) {
		tags = new ArrayList<>();
		if (str == null) {
			return;
		}
		for (String item : str.split("\\|")) {
			try {
				tags.add(Long.parseLong(item.trim()));
			} catch (NumberFormatException e) {
				// 跳过无效的标签
			}
		}
	}

	public RingData copy() {
		try {
			RingData data = (RingData) clone();
			data.tags = new ArrayList<>(tags);
			return data;
		} catch (CloneNotSupportedException e) {
			return null;
		}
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rid);
		dest.writeString(name);
		dest.writeString(longName);
		dest.writeString(artist);
		dest.writeString(uid);
		dest.writeString(ddid);
		dest.writeString(singerId);
		dest.writeString(userHead);
		dest.writeString(date);
		dest.writeString(trend);
		dest.writeString(sheetIds);
		dest.writeString(nameAlpha);
		dest.writeString(info);
		dest.writeString(cate);
		dest.writeString(newOrHot);
		dest.writeInt(duration);
		dest.writeInt(score);
		dest.writeInt(playcnt);
		dest.writeInt(price);
		dest.writeInt(isNew);
		dest.writeInt(isHot);
		dest.writeInt(hasshow);
		dest.writeInt(commentNum);
		dest.writeInt(share);
		dest.writeInt(charge);
		dest.writeInt(verify);
		dest.writeInt(downQuality);
		dest.writeInt(lyric);
		dest.writeString(cid);
		dest.writeString(valid);
		dest.writeInt(hasmedia);
		dest.writeString(ctcid);
		dest.writeString(ctvalid);
		dest.writeInt(cthasmedia);
		dest.writeInt(ctprice);
		dest.writeInt(ctVip);
		dest.writeString(ctWavUrl);
		dest.writeString(cucid);
		dest.writeString(cusid);
		dest.writeString(cuurl);
		dest.writeString(cuvalid);
		dest.writeInt(cuvip);
		dest.writeString(cuftp);
		dest.writeString(baiduURL);
		dest.writeString(localPath);
		dest.writeString(vkey);
		dest.writeString(vurl);
		dest.writeString(vmd5);
		dest.writeString(coverUrl);
		dest.writeString(coverUrlOri);
		dest.writeString(ringCover);
		dest.writeString(cdnvthumb);
		dest.writeDouble(aspect);
		dest.writeLong(liveStartTime);
		dest.writeString(baseUrl);
		dest.writeInt(highAACBitrate);
		dest.writeString(highAACURL);
		dest.writeInt(lowAACBitrate);
		dest.writeString(lowAACURL);
		dest.writeInt(mp3Bitrate);
		dest.writeString(mp3URL);
		dest.writeString(getTagsString());
	}

	protected RingData(Parcel in) {
		rid = in.readString();
		name = in.readString();
		longName = in.readString();
		artist = in.readString();
		uid = in.readString();
		ddid = in.readString();
		singerId = in.readString();
		userHead = in.readString();
		date = in.readString();
		trend = in.readString();
		sheetIds = in.readString();
		nameAlpha = in.readString();
		info = in.readString();
		cate = in.readString();
		newOrHot = in.readString();
		duration = in.readInt();
		score = in.readInt();
		playcnt = in.readInt();
		price = in.readInt();
		isNew = in.readInt();
		isHot = in.readInt();
		hasshow = in.readInt();
		commentNum = in.readInt();
		share = in.readInt();
		charge = in.readInt();
		verify = in.readInt();
		downQuality = in.readInt();
		lyric = in.readInt();
		cid = in.readString();
		valid = in.readString();
		hasmedia = in.readInt();
		ctcid = in.readString();
		ctvalid = in.readString();
		cthasmedia = in.readInt();
		ctprice = in.readInt();
		ctVip = in.readInt();
		ctWavUrl = in.readString();
		cucid = in.readString();
		cusid = in.readString();
		cuurl = in.readString();
		cuvalid = in.readString();
		cuvip = in.readInt();
		cuftp = in.readString();
		baiduURL = in.readString();
		localPath = in.readString();
		vkey = in.readString();
		vurl = in.readString();
		vmd5 = in.readString();
		coverUrl = in.readString();
		coverUrlOri = in.readString();
		ringCover = in.readString();
		cdnvthumb = in.readString();
		aspect = in.readDouble();
		liveStartTime = in.readLong();
		baseUrl = in.readString();
		highAACBitrate = in.readInt();
		highAACURL = in.readString();
		lowAACBitrate = in.readInt();
		lowAACURL = in.readString();
		mp3Bitrate = in.readInt();
		mp3URL = in.readString();
		setTagsString(in.readString());
	}

	public static final Creator<RingData> CREATOR = new Creator<RingData>() {
		@Override
		public RingData createFromParcel(Parcel in) {
			return new RingData(in);
		}

		@Override
		public RingData[] newArray(int size) {
			return new RingData[size];
		}
	};
}
