package com.soldaren.ui.video.local;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video from MediaStore: its id, file path, thumbnail path, duration in ms and frame size.
 */
public class LocalVideoBean implements Parcelable {
	private int id;
	private String path;
	private String thumbPath;
	private int duration;
	private int width;
	private int height;

	public LocalVideoBean() {
	}

	protected LocalVideoBean(Parcel in) {
		id = in.readInt();
		path = in.readString();
		thumbPath = in.readString();
		duration = in.readInt();
		width = in.readInt();
		height = in.readInt();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return "LocalVideoBean{id=" + id + ", path='" + path + "', thumbPath='" + thumbPath
				+ "', duration=" + duration + ", width=" + width + ", height=" + height + "}";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(path);
		dest.writeString(thumbPath);
		dest.writeInt(duration);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LocalVideoBean> CREATOR = new Creator<LocalVideoBean>() {
		@Override
		public LocalVideoBean createFromParcel(Parcel in) {
			return new LocalVideoBean(in);
		}

		@Override
		public LocalVideoBean[] newArray(int size) {
			return new LocalVideoBean[size];
		}
	};
}
