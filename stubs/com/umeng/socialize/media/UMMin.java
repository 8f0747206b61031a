// A stand-in for Umeng share (com.umeng.socialize), which no registry serves. Holds only what the
// app calls.
package com.umeng.socialize.media;

/**
 * A WeChat mini program to share: the fallback web page URL, the program's user name and the
 * page path inside it.
 */
public class UMMin {
    private final String url;
    private String title;
    private String path;
    private String userName;
    private UMImage thumb;

    public UMMin(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
