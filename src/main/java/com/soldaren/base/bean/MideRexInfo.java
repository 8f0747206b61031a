package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个铃单。带 roomId 的铃单是一起听房间（电台）。
 */
public class MideRexInfo implements Parcelable {
	private long sheetId;
	private String roomId = "";
	private String sheetTitle = "";
	private String sheetDesc = "";
	private String coverImg = "";
	// 房间背景图
	private String bgImg = "";
	private List<Long> tags = new ArrayList<>();
	private int favCount;
	private int ringCount;
	private int playCount;
	// 房间在线人数
	private int online;
	private boolean ownerOnline;
	// 房间的播放顺序
	private int orderMode;
	// 1、2 为排行榜
	private int type;
	private boolean isPrivate;
	private long createTime;
	private String authorId = "";
	private String authorName = "";
	private String authorImg = "";

	public MideRexInfo() {
	}

	public MideRexInfo(String authorId, String title, boolean isPrivate) {
		this.authorId = authorId;
		this.sheetTitle = title;
		this.isPrivate = isPrivate;
	}

	/**
	 * 把全部字段复制到 dest。
	 */
	public void copyTo(MideRexInfo dest) {
		dest.sheetId = sheetId;
		dest.roomId = roomId;
		dest.sheetTitle = sheetTitle;
		dest.sheetDesc = sheetDesc;
		dest.coverImg = coverImg;
		dest.bgImg = bgImg;
		dest.tags = new ArrayList<>(tags);
		dest.favCount = favCount;
		dest.ringCount = ringCount;
		dest.playCount = playCount;
		dest.online = online;
		dest.ownerOnline = ownerOnline;
		dest.orderMode = orderMode;
		dest.type = type;
		dest.isPrivate = isPrivate;
		dest.createTime = createTime;
		dest.authorId = authorId;
		dest.authorName = authorName;
		dest.authorImg = authorImg;
	}

	public long getSheetId() {
		return sheetId;
	}

	public void setSheetId(long sheetId) {
		this.sheetId = sheetId;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getSheetTitle() {
		return sheetTitle;
	}

	public void setSheetTitle(String sheetTitle) {
		this.sheetTitle = sheetTitle;
	}

	public String getSheetDesc() {
		return sheetDesc;
	}

	public void setSheetDesc(String sheetDesc) {
		this.sheetDesc = sheetDesc;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public List<Long> getTags() {
		return tags;
	}

	public void setTags(List<Long> tags) {
		this.tags = tags == null ? new ArrayList<Long>() : new ArrayList<>(tags);
	}

	public int getFavCount() {
		return favCount;
	}

	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}

	public int getRingCount() {
		return ringCount;
	}

	public void setRingCount(int ringCount) {
		this.ringCount = ringCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public boolean isOwnerOnline() {
		return ownerOnline;
	}

	public void setOwnerOnline(boolean ownerOnline) {
		this.ownerOnline = ownerOnline;
	}

	public void setOrderMode(int orderMode) {
		this.orderMode = orderMode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorImg() {
		return authorImg;
	}

	public void setAuthorImg(String authorImg) {
		this.authorImg = authorImg;
	}

	protected MideRexInfo(Parcel in) {
		sheetId = in.readLong();
		roomId = in.readString();
		sheetTitle = in.readString();
		sheetDesc = in.readString();
		coverImg = in.readString();
		bgImg = in.readString();
		long[] tagArray = in.createLongArray();
		tags = new ArrayList<>();
		if (tagArray != null) {
			for (long tag : tagArray) {
				tags.add(tag);
			}
		}
		favCount = in.readInt();
		ringCount = in.readInt();
		playCount = in.readInt();
		online = in.readInt();
		ownerOnline = in.readInt() != 0;
		orderMode = in.readInt();
		type = in.readInt();
		isPrivate = in.readInt() != 0;
		createTime = in.readLong();
		authorId = in.readString();
		authorName = in.readString();
		authorImg = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(sheetId);
		dest.writeString(roomId);
		dest.writeString(sheetTitle);
		dest.writeString(sheetDesc);
		dest.writeString(coverImg);
		dest.writeString(bgImg);
		long[] tagArray = new long[tags.size()];
		for (int i = 0; i < tagArray.length; i++) {
			tagArray[i] = tags.get(i);
		}
		dest.writeLongArray(tagArray);
		dest.writeInt(favCount);
		dest.writeInt(ringCount);
		dest.writeInt(playCount);
		dest.writeInt(online);
		dest.writeInt(ownerOnline ? 1 : 0);
		dest.writeInt(orderMode);
		dest.writeInt(type);
		dest.writeInt(isPrivate ? 1 : 0);
		dest.writeLong(createTime);
		dest.writeString(authorId);
		dest.writeString(authorName);
		dest.writeString(authorImg);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MideRexInfo> CREATOR = new Creator<MideRexInfo>() {
		@Override
		public MideRexInfo createFromParcel(Parcel in) {
			return new MideRexInfo(in);
		}

		@Override
		public MideRexInfo[] newArray(int size) {
			return new MideRexInfo[size];
		}
	};
}
