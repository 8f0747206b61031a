/*
 * A frame view that shows a ring's cover image until video rendering starts, with a texture
 * surface the shared player draws into. The texture is handed to the player once at construction.
 * It is then added to or removed from the inner container as the view starts, stops, or enters and
 * leaves a window. The started flag gates only the adding of the texture: stop removes the
 * texture, while setStarted merely decides whether the next attach adds it.
 */
package com.soldaren.util.widget.listvideo;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.SimpleVideoPlayer;
import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.CustomTextureView;
import app.core.base.log.Logger;

class ListVideoView extends FrameLayout implements IPlayer.OnRenderingStartListener {
    private static final String TAG = "ListVideoView";

    private CustomTextureView textureView;
    private VideoCoverImageView coverImage;
    private FrameLayout videoContainer;

    private FrameLayout.LayoutParams textureParams;

    private boolean started;

    ListVideoView(@NonNull Context context) {
        super(context);

        inflateViews(context);

        setupPlayer(context);

        setBackgroundColor(Color.BLACK);

        started = true;
    }

    /**
     * Adds the texture only when the container exists, this view is visible, playback is started
     * and the texture has no parent. The last check avoids adding a child that already has a
     * parent, which addView rejects.
     */
    private void attachTextureView() {
        if (videoContainer == null) {
            return;
        }
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (!started) {
            return;
        }
        if (textureView.getParent() != null) {
            return;
        }
        Logger.d(TAG, "attachTextureView: ");
        videoContainer.addView(textureView, textureParams);
    }

    private void detachTextureView() {
        if (videoContainer == null) {
            return;
        }
        Logger.d(TAG, "detachTextureView: ");
        videoContainer.removeView(textureView);
    }

    private void setupPlayer(@NonNull Context context) {
        textureView = new CustomTextureView(context);
        textureParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        textureParams.gravity = Gravity.CENTER;
        SimpleVideoPlayer.getInstance().setTextureDisplay(textureView);
        // Registers this view for the rendering-start callback, which hides the cover once frames
        // arrive.
        SimpleVideoPlayer.getInstance().setRenderingStartListener(this);
    }

    private void inflateViews(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_list_video_view, this);

        coverImage = findViewById(R.id.coverImage);
        videoContainer = findViewById(R.id.videoContain);
    }

    CustomTextureView getTextureView() {
        return textureView;
    }

    void start() {
        Logger.d(TAG, "onStart: ");
        started = true;
        attachTexture();
    }

    void stop() {
        Logger.d(TAG, "onStop: ");
        started = false;
        detachTextureView();
    }

    void bind(@NonNull RingData ringData) {
        coverImage.setAspect(ringData.aspect);
        textureView.setAspect(ringData.aspect);
        // Shows the cover again so it hides the texture until the player reports rendering start
        // for the new item.
        coverImage.setVisibility(View.VISIBLE);
        Logger.d(TAG, "reset: " + ringData.getVideoCoverUrl());
        ImageLoader.loadUrlWithErrorOptions(getContext(),
                ringData.getVideoCoverUrl(), coverImage, R.color.bkg_black);
    }

    void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachTextureView();
    }

    void attachTexture() {
        attachTextureView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window drops the texture whatever the started flag says. The texture comes
        // back on the next window attach if the view is still started and visible.
        detachTextureView();
    }

    @Override
    public void onRenderingStart() {
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }
    }
}
