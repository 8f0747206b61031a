package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务器返回的用户资料(getuserinfo)。
 */
public class UserData implements Parcelable {
	public String uid = "";
	public String ddid = "";
	public String userName = "";
	public String headUrl = "";
	// 个人主页背景图
	public String bgurl = "";
	public String phone = "";
	public String sex = "";
	public String intro = "";
	// 个性签名
	public String mood = "";
	public String area = "";
	public String birth = "";
	public String horoscope = "";
	// 粉丝数与关注数
	public int followerNum;
	public int followingNum;
	// 关注的用户uid，以"|"分隔
	public String followings = "";
	// 对方关注了我 / 我关注了对方
	public boolean followed;
	public boolean following;
	// 1 已被屏蔽
	public int illegal;
	// 1 可以上传视频
	public int uploadEnable;
	// 用户的一起听房间
	public String roomId = "";
	public String radioCover = "";
	// 认证状态，按位
	public int verify;
	public int level;
	public boolean isSuperUser;

	public UserData() {
	}

	protected UserData(Parcel in) {
		uid = in.readString();
		ddid = in.readString();
		userName = in.readString();
		headUrl = in.readString();
		bgurl = in.readString();
		phone = in.readString();
		sex = in.readString();
		intro = in.readString();
		mood = in.readString();
		area = in.readString();
		birth = in.readString();
		horoscope = in.readString();
		followerNum = in.readInt();
		followingNum = in.readInt();
		followings = in.readString();
		followed = in.readInt() != 0;
		following = in.readInt() != 0;
		illegal = in.readInt();
		uploadEnable = in.readInt();
		roomId = in.readString();
		radioCover = in.readString();
		verify = in.readInt();
		level = in.readInt();
		isSuperUser = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(ddid);
		dest.writeString(userName);
		dest.writeString(headUrl);
		dest.writeString(bgurl);
		dest.writeString(phone);
		dest.writeString(sex);
		dest.writeString(intro);
		dest.writeString(mood);
		dest.writeString(area);
		dest.writeString(birth);
		dest.writeString(horoscope);
		dest.writeInt(followerNum);
		dest.writeInt(followingNum);
		dest.writeString(followings);
		dest.writeInt(followed ? 1 : 0);
		dest.writeInt(following ? 1 : 0);
		dest.writeInt(illegal);
		dest.writeInt(uploadEnable);
		dest.writeString(roomId);
		dest.writeString(radioCover);
		dest.writeInt(verify);
		dest.writeInt(level);
		dest.writeInt(isSuperUser ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<UserData> CREATOR = new Creator<UserData>() {
		@Override
		public UserData createFromParcel(Parcel in) {
			return new UserData(in);
		}

		@Override
		public UserData[] newArray(int size) {
			return new UserData[size];
		}
	};
}
