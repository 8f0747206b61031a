/*
 * Holds the metadata of one video: media-store columns, file path, size in bytes, duration in
 * milliseconds, last-modified time and an optional thumbnail. The default constructor sets every
 * string to empty text and every number to zero, so its string getters return non-null values
 * until a setter stores null. The full constructor stores whatever it is given and leaves the
 * thumbnail null. Objects are plain mutable holders with no validation.
 */
package com.soldaren.ui.makevideo.model;

import android.graphics.Bitmap;

/**
 * 视频相关实体类
 */
public class VideoInfo {
    /**
     * MediaStore _ID for media-store entries; scanned files never set it, so they keep 0.
     */
    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    /**
     * Length in bytes; the scanner compares it with thresholds such as 100 KB (102400 bytes).
     */
    private long size;
    /**
     * Length in milliseconds; 0 means unknown, and the scanner then skips its bitrate checks.
     */
    private long duration;
    /**
     * For scanned files this holds File.lastModified in epoch milliseconds; media-store entries
     * get 0.
     */
    private long modifyTime; //最后一次修改的时间
    /**
     * Neither constructor sets it, so it stays null until setThumbnail is called; toString prints
     * it too.
     */
    private Bitmap thumbnail;

    public VideoInfo() {
        this.id = 0;
        this.title = "";
        this.album = "";
        this.artist = "";
        this.displayName = "";
        this.mimeType = "";
        this.path = "";
        this.size = 0;
        this.duration = 0;
        this.modifyTime = 0;
    }

    public VideoInfo(int id, String title, String album, String artist,
            String displayName, String mimeType, String path, long size, long duration, long modifyTime) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.modifyTime = modifyTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "Video{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", album='" + album + '\'' +
                ", artist='" + artist + '\'' +
                ", displayName='" + displayName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", modifyTime=" + modifyTime +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }

    public Bitmap  getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap  thumbnail) {
        this.thumbnail = thumbnail;
    }
}
