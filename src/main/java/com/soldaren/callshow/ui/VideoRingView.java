package com.soldaren.callshow.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.soldaren.util.widget.CustomTextureView;

/**
 * Plays a muted, looping video as the overlay content on a texture surface. setUiConfig stores the
 * video path and sizes the view to its aspect ratio. When the surface becomes available, a player
 * is created if needed and bound to it, and the video is prepared asynchronously and started once
 * prepared. When the surface is destroyed, the player and surface are released so the next surface
 * starts from scratch.
 */
public class VideoRingView extends AbstractContentView implements TextureView.SurfaceTextureListener {
	private CustomTextureView textureView;
	private MediaPlayer mediaPlayer;
	private String videoPath;
	private Surface surfaceObj;

	public VideoRingView(@NonNull Context context) {
		super(context);
	}

	@Override
	@NonNull
	protected View createContentView(@NonNull Context context) {
		textureView = new CustomTextureView(getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		textureView.setLayoutParams(layoutParams);
		textureView.setSurfaceTextureListener(this);
		return textureView;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		setMediaSurface(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The player is stopped and released, so the next surface creates a new one.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (surfaceObj != null) {
			surfaceObj.release();
			surfaceObj = null;
		}
		// Returning true tells TextureView that this listener has finished with the SurfaceTexture
		// and it can release it.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void setUiConfig(String parameter) {
		videoPath = parameter;
		float ratio = CallShowUtils.getVideoAspectRatio(videoPath);
		textureView.setAspect(ratio);
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		float volumeLevel = 0.0f;
		// Volume 0 on both channels keeps the video silent.
		mediaPlayer.setVolume(volumeLevel, volumeLevel);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				VideoRingView.this.mediaPlayer.start();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// Returning false leaves errors unhandled. MediaPlayer then falls through to its
				// completion listener, and none is set here.
				return false;
			}
		});
	}

	private void setMediaSurface(SurfaceTexture surface) {
		if (mediaPlayer == null) {
			initMediaPlayer();
		}

		surfaceObj = new Surface(surface);
		mediaPlayer.setSurface(surfaceObj);
		startPlayback();
	}

	private void startPlayback() {
		// reset returns the player to idle so setDataSource is allowed. With an empty path it
		// simply stays idle and nothing plays.
		mediaPlayer.reset();
		try {
			if (!TextUtils.isEmpty(videoPath)) {
				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
