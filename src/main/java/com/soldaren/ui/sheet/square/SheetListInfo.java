package com.soldaren.ui.sheet.square;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一页铃单列表的参数：列表 id（铃单广场中为标签 id）、列表类型、每行几个、列表名称。
 */
public class SheetListInfo implements Parcelable {
	private long listId;
	private String listType = "";
	private int spanCount = 3;
	private String listName = "";

	public SheetListInfo() {
	}

	public long getListId() {
		return listId;
	}

	public void setListId(long listId) {
		this.listId = listId;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public int getSpanCount() {
		return spanCount;
	}

	public void setSpanCount(int spanCount) {
		this.spanCount = spanCount;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	protected SheetListInfo(Parcel in) {
		listId = in.readLong();
		listType = in.readString();
		spanCount = in.readInt();
		listName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(listId);
		dest.writeString(listType);
		dest.writeInt(spanCount);
		dest.writeString(listName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SheetListInfo> CREATOR = new Creator<SheetListInfo>() {
		@Override
		public SheetListInfo createFromParcel(Parcel in) {
			return new SheetListInfo(in);
		}

		@Override
		public SheetListInfo[] newArray(int size) {
			return new SheetListInfo[size];
		}
	};
}
