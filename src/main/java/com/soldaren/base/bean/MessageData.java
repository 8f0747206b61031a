package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 关注动态中的一条消息，由gson填充（缓存也用gson写回）。
 */
public class MessageData implements Parcelable {
	// "ring" 或 "comment"
	public String feedtype;
	public String rid;
	public String name;
	public String artist;
	public String comment;
	public String cid;
	public String uid;
	// 被回复的用户
	public String ruid;
	public String date;

	public MessageData() {
	}

	protected MessageData(Parcel in) {
		feedtype = in.readString();
		rid = in.readString();
		name = in.readString();
		artist = in.readString();
		comment = in.readString();
		cid = in.readString();
		uid = in.readString();
		ruid = in.readString();
		date = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(feedtype);
		dest.writeString(rid);
		dest.writeString(name);
		dest.writeString(artist);
		dest.writeString(comment);
		dest.writeString(cid);
		dest.writeString(uid);
		dest.writeString(ruid);
		dest.writeString(date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
		@Override
		public MessageData createFromParcel(Parcel in) {
			return new MessageData(in);
		}

		@Override
		public MessageData[] newArray(int size) {
			return new MessageData[size];
		}
	};
}
