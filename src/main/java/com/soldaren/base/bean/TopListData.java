package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页的一个榜单(tab)。type 决定显示方式。
 */
public class TopListData implements Parcelable {
	public static final String list_type = "list";
	public static final String collect_type = "collect";
	public static final String artist_type = "artist";
	public static final String html_type = "html";
	public static final String taglist_type = "taglist";
	public static final String concern_type = "concern";
	public static final String video_type = "video";
	public static final String chat_type = "chat";

	public int id;
	public String name;
	public String type;
	public String url;
	// 1 固定榜单
	public int fixed;
	// 铃单id，-1 表示没有
	public long sheetListId = -1;
	public long sheetListIdv2 = -1;
	public long sheetListIdv3 = -1;

	public TopListData() {
	}

	/**
	 * 带铃单id(v1或v2)的列表榜单，在列表上方显示铃单。
	 */
	public static boolean isSheetHeadList(TopListData data) {
		return data != null && list_type.equals(data.type)
				&& (data.sheetListId != -1 || data.sheetListIdv2 != -1);
	}

	protected TopListData(Parcel in) {
		id = in.readInt();
		name = in.readString();
		type = in.readString();
		url = in.readString();
		fixed = in.readInt();
		sheetListId = in.readLong();
		sheetListIdv2 = in.readLong();
		sheetListIdv3 = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(url);
		dest.writeInt(fixed);
		dest.writeLong(sheetListId);
		dest.writeLong(sheetListIdv2);
		dest.writeLong(sheetListIdv3);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TopListData> CREATOR = new Creator<TopListData>() {
		@Override
		public TopListData createFromParcel(Parcel in) {
			return new TopListData(in);
		}

		@Override
		public TopListData[] newArray(int size) {
			return new TopListData[size];
		}
	};
}
