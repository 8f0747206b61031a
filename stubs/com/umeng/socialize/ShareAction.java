// A stand-in for Umeng share (com.umeng.socialize), which no registry serves. Holds only what the
// app calls. There is no share service here: share() and open() report the error
// "share service unavailable" to the callback, so nothing is ever sent.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * One share: what to send, where to and who hears the result.
 */
public class ShareAction {
    static final String UNAVAILABLE = "share service unavailable";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMusic music) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        return this;
    }

    /**
     * The platforms the board of open() offers.
     */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        return this;
    }

    /**
     * Sends to the platform set with setPlatform.
     */
    public void share() {
        reportUnavailable();
    }

    /**
     * Shows the service's own share board.
     */
    public void open() {
        reportUnavailable();
    }

    private void reportUnavailable() {
        if (callback != null) {
            callback.onError(platform, new Throwable(UNAVAILABLE));
        }
    }
}
