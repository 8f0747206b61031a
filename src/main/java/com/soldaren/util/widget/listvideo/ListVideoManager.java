/*
 * Keeps one process-wide video view and moves it between list item containers, tracking which
 * listener currently owns it. attachTo creates the view on first use, moves it into the given
 * container and rebinds the cover only for a new rid. detach, resume and pause touch the view only
 * when called by the current owner while the view has a parent. resume and pause always pass the
 * play state to the caller's listener first, even when they then leave the view alone.
 */
package com.soldaren.util.widget.listvideo;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.widget.CustomTextureView;

public class ListVideoManager {
    private static final String TAG = "ListVideoManager";
    private ListVideoView videoView;
    private ListVideoListener listener;
    private ViewGroup.LayoutParams layoutParams;
    private RingData ringData;

    public static ListVideoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void attachTo(@NonNull ViewGroup rootView,
            @NonNull RingData ringData,
            @NonNull ListVideoListener listener) {
        this.listener = listener;
        // The view is built once with the application context, so it holds no activity context
        // while it is reused across containers.
        if (videoView == null) {
            videoView = new ListVideoView(RingDDApp.getAppContext());
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The started flag is set before any attach, so an inactive listener's container gets the
        // view without its texture surface.
        videoView.setStarted(this.listener.isActive());
        ViewParent parent = videoView.getParent();
        // The view is already in this container, so only the texture is re-added if possible and
        // the rebind is skipped, keeping the current cover.
        if (parent == rootView) {
            videoView.attachTexture();
            return;
        }
        // This clears every child of the old container, not just the video view, so that container
        // must hold nothing else worth keeping.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }
        rootView.addView(videoView, layoutParams);
        // Rebinds on the first attach or when rid changes or is unknown, so re-attaching the same
        // item keeps its cover.
        if (this.ringData == null || this.ringData.rid == null || !this.ringData.rid.equals(ringData.rid)) {
            this.ringData = ringData;
            videoView.bind(ringData);
        }
    }

    public void setListener(ListVideoListener videoListener) {
        listener = videoListener;
    }

    /**
     * Returns null until the first attachTo has created the view.
     */
    public CustomTextureView getTextureView() {
        if (videoView != null) {
            return videoView.getTextureView();
        }

        return null;
    }

    public void getVisibleRect(Rect visibleRect) {
        if (videoView != null) {
            videoView.getGlobalVisibleRect(visibleRect);
        }
    }

    /**
     * Whether the active list holds this ring's video, i.e. its listener may play it now.
     */
    public boolean containsVideo(@NonNull RingData ringData) {
        if (listener == null) {
            return false;
        }
        if (!listener.isActive()) {
            return false;
        }
        return listener.canPlay(ringData);
    }

    public void detach(ListVideoListener videoListener) {
        if (videoView == null) {
            return;
        }
        if (videoView.getParent() == null) {
            return;
        }
        // Only the listener that last attached or was set may detach, so a stale item's detach
        // call leaves the view with its new owner.
        if (videoListener != listener) {
            return;
        }
        listener = null;
        videoView.stop();
        ViewParent parent = videoView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(videoView);
        }
    }

    public void resume(ListVideoListener videoListener) {
        // setPlaying runs before the guards, so the caller records the state even when it does not
        // own the view.
        videoListener.setPlaying(true);
        if (videoView == null) {
            return;
        }
        if (videoView.getParent() == null) {
            return;
        }
        if (videoListener != listener) {
            return;
        }
        videoView.start();
    }

    public void pause(ListVideoListener videoListener) {
        videoListener.setPlaying(false);
        if (videoView == null) {
            return;
        }
        if (videoView.getParent() == null) {
            return;
        }
        if (videoListener != listener) {
            return;
        }
        videoView.stop();
    }

    public void update(boolean playing, ListVideoListener videoListener) {
        if (playing) {
            resume(videoListener);
        } else {
            pause(videoListener);
        }
    }

    //======================================== 单例 ========================================

    private ListVideoManager() {
    }

    /**
     * The holder class is initialised on the first getInstance call, so creation is lazy and JVM
     * class initialisation makes it happen once.
     */
    private static class InstanceHolder {
        private static ListVideoManager INSTANCE = new ListVideoManager();
    }
}
