// A stand-in for Umeng share (com.umeng.socialize), which no registry serves. Holds only what the
// app calls. There is no share service here: share() hands the share on to Android's share intent
// (ACTION_SEND through the system chooser, with the title, description and link as text) and
// reports it to the callback as started and done; open() stands for the service's board, which is
// the chooser here, so it goes on with the first platform of the display list.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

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
    private String text;
    private String title;
    private String description;
    private String link;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;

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
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMusic music) {
        return media(music.getTitle(), music.getDescription(), music.getmTargetUrl());
    }

    public ShareAction withMedia(UMWeb web) {
        return media(web.getTitle(), web.getDescription(), web.toUrl());
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        return media(min.getTitle(), null, min.toUrl());
    }

    private ShareAction media(String title, String description, String link) {
        this.title = title;
        this.description = description;
        this.link = link;
        return this;
    }

    /**
     * The platforms the board of open() offers.
     */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    /**
     * Hands the share on to the system's share chooser.
     */
    public void share() {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{title, description != null ? description : text, link}) {
            if (part != null && !part.isEmpty()) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body.toString());
        if (callback != null) {
            callback.onStart(platform);
        }
        activity.startActivity(Intent.createChooser(send, title));
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    /**
     * Stands for the service's own share board: the chooser that share() opens is the board here.
     */
    public void open() {
        if (boardListener != null && displayList.length > 0) {
            boardListener.onclick(displayList[0].toSnsPlatform(), displayList[0]);
        }
    }
}
