/*
 * Holds a tab's title, numeric id and type string so they can travel in a Parcel. writeToParcel
 * writes title, id and type in that order, and the Parcel constructor reads them back in the same
 * order, so the two must stay matched. CREATOR rebuilds instances through that constructor.
 */
package com.soldaren.ui.sheet.addring;

import android.os.Parcel;
import android.os.Parcelable;

class AddTab implements Parcelable {
	/**
	 * Ids for the upload and favorite tabs.
	 */
	public static final int ADD_TAB_ID_UPLOAD = 1;
	public static final int ADD_TAB_ID_FAVORITE = 2;

	private String title;
	private int id;
	private String type;

	AddTab(String title, int id, String type) {
		this.title = title;
		this.id = id;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeInt(this.id);
		dest.writeString(this.type);
	}
	
	protected AddTab(Parcel in) {
		this.title = in.readString();
		this.id = in.readInt();
		this.type = in.readString();
	}
	
	public static final Parcelable.Creator<AddTab> CREATOR = new Parcelable.Creator<AddTab> () {
		@Override
		public AddTab createFromParcel(Parcel source) {
			return new AddTab(source);
		}
		
		@Override
		public AddTab[] newArray(int size) {
			return new AddTab[size];
		}
	};
}
