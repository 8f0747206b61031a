/*
 * Mutable bundle of what one ringtone task needs: where the audio comes from (URL, mirror URLs,
 * local path or media URI), its metadata, SIM and ringtone type, the Context and the listener that
 * gets the outcome. RingtoneTask writes the resolved path and URI back into it while it runs, so
 * the object changes during the task.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

/**
 * 一个 RingtoneRequest 对应一个RingtoneTask
 */

class RingtoneRequest {

    /**
     * Read only when no URI is set and no file exists at path; an empty value then makes the task
     * fail.
     */
    private String url;                              // url of ringtone
    /**
     * When empty and a download is needed, RingtoneTask derives a path under the external cache
     * dir; on API 30 and later registration rewrites it to the public Music-directory path.
     */
    private String path;                             // local path of ringtone(target path when downloading)
    private String title;                            // title of ringtone
    private String artist;                           // artist of ringtone
    private long duration;                           // duration of ringtone
    private String mimeType;                         // mime type of audio file
    /**
     * Stays 0 until setSimId is called.
     */
    private int simId = 0;                           // sim id
    private Uri uri;                                 // uri of ringtone
    /**
     * Starts at 1; RingtoneTask copies it into its result so the listener's onComplete receives
     * it.
     */
    private int ringtoneType = 1;                    // type of ringtone
    private RingtoneSetListener callback;               // ringtone callback
    private Context context;                         // context
    /**
     * Stored only; RingtoneTask never reads it and toString leaves it out.
     */
    private String[] mirrorUrls;

    /**
     * Each request starts with a ToastRingtoneListener built from the same Context, so an outcome
     * is reported even if setCallback is never called; setting null silences it, since
     * onPostExecute returns early on a null callback.
     */
    RingtoneRequest(Context context) {
        this.context = context;
        this.callback = new ToastRingtoneListener(context);
    }

    String getArtist() {
        return artist;
    }

    RingtoneSetListener getCallback() {
        return callback;
    }

    String[] getMirrorUrls() {
        return mirrorUrls;
    }

    public Context getContext() {
        return context;
    }

    long getDuration() {
        return duration;
    }

    String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public int getRingtoneType() {
        return ringtoneType;
    }

    int getSimId() {
        return simId;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    String getUrl() {
        return url;
    }

    void setArtist(String artist) {
        this.artist = artist;
    }

    void setCallback(RingtoneSetListener callback) {
        this.callback = callback;
    }

    /**
     * Keeps the varargs array itself, so an array passed in directly stays shared with the caller;
     * a call with no arguments stores an empty array, not null.
     */
    void setMirrorUrls(String... urls) {
        this.mirrorUrls = urls;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    void setPath(String path) {
        this.path = path;
    }

    public void setRingtoneType(int ringtoneType) {
        this.ringtoneType = ringtoneType;
    }

    void setSimId(int simId) {
        this.simId = simId;
    }

    /**
     * Leaves out context, ringtoneType and mirrorUrls.
     */
    @Override
    public String toString() {
        return "RingtoneRequest{" +
                "url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", duration=" + duration +
                ", mimeType='" + mimeType + '\'' +
                ", simId=" + simId +
                ", uri=" + uri +
                ", callback=" + callback +
                '}';
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    void setUrl(String url) {
        this.url = url;
    }
}
