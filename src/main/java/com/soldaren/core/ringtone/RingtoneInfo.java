/*
 * Holds the metadata of one sound: title, local path, artist, album, size and duration. Two
 * package-private constructors fill different subsets and leave the remaining fields at null or 0.
 */
package com.soldaren.core.ringtone;

public class RingtoneInfo {
    private String title;
    private String path;
    private String album;
    private String artist;
    private long size;
    /**
     * Duration has a getter but no setter, so it can only be set through the four-argument
     * constructor.
     */
    private long duration;
    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    /**
     * 时长，毫秒
     */
    public long getDuration() {
        return duration;
    }


    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * All fields stay null or 0 until the setters are called.
     */
    RingtoneInfo() {
    }

    /**
     * Fills album and size but leaves duration at 0.
     */
    RingtoneInfo(String title, String path, String artist, String album, long size) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.artist = artist;
        this.album = album;
    }

    /**
     * The values of a MediaStore audio row; album and size stay unset.
     */
    RingtoneInfo(String title, String path, String artist, long duration) {
        this.title = title;
        this.path = path;
        this.artist = artist;
        this.duration = duration;
    }
}
