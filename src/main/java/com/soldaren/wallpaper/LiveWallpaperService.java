package com.soldaren.wallpaper;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.soldaren.util.FileUtils2;
import com.soldaren.wallpaper.settings.WallpaperSettings;

import app.core.base.log.Logger;

/**
 * Live wallpaper that loops the video stored under "wp_data" (WallpaperSettings). It plays while
 * the wallpaper is visible, follows the mute and video-mode settings, and reloads when the path
 * changes.
 */
public class LiveWallpaperService extends WallpaperService {
    private static final String TAG = "LiveWallpaperService";

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private MediaPlayer player;
        private SurfaceHolder surfaceHolder;
        private String playingPath;
        private boolean visible;
        private boolean prepared;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            WallpaperSettings.getPreferences(LiveWallpaperService.this)
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            WallpaperSettings.getPreferences(LiveWallpaperService.this)
                    .unregisterOnSharedPreferenceChangeListener(this);
            releasePlayer();
            super.onDestroy();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceHolder = holder;
            startPlayer();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            releasePlayer();
            surfaceHolder = null;
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (player == null || !prepared) {
                return;
            }
            if (visible) {
                player.start();
            } else if (player.isPlaying()) {
                player.pause();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (WallpaperSettings.KEY_DATA.equals(key)) {
                // A new video restarts the player; the same path keeps playing.
                String path = WallpaperSettings.getWallpaperPath(LiveWallpaperService.this);
                if (!TextUtils.equals(path, playingPath)) {
                    releasePlayer();
                    startPlayer();
                }
            } else if (WallpaperSettings.KEY_MUTE.equals(key)) {
                applyVolume();
            } else if (WallpaperSettings.KEY_VIDEO_MODE.equals(key)) {
                applyScalingMode();
            }
        }

        private void startPlayer() {
            if (surfaceHolder == null || player != null) {
                return;
            }
            String path = WallpaperSettings.getWallpaperPath(LiveWallpaperService.this);
            if (TextUtils.isEmpty(path) || !FileUtils2.exists(path)) {
                Logger.w(TAG, "no wallpaper video: " + path);
                return;
            }
            playingPath = path;
            player = new MediaPlayer();
            try {
                player.setSurface(surfaceHolder.getSurface());
                player.setDataSource(path);
                player.setLooping(true);
                applyVolume();
                player.setOnPreparedListener(mp -> {
                    prepared = true;
                    applyScalingMode();
                    if (visible) {
                        mp.start();
                    }
                });
                player.setOnErrorListener((mp, what, extra) -> {
                    Logger.w(TAG, "play error what - " + what + ", extra - " + extra);
                    releasePlayer();
                    return true;
                });
                player.prepareAsync();
            } catch (Exception e) {
                Logger.e(e);
                releasePlayer();
            }
        }

        private void applyVolume() {
            if (player != null) {
                float volume = WallpaperSettings.isMuted(LiveWallpaperService.this) ? 0f : 1f;
                player.setVolume(volume, volume);
            }
        }

        /**
         * "auto" shows the whole frame, "full" fills the screen and crops the overflow.
         */
        private void applyScalingMode() {
            if (player == null) {
                return;
            }
            try {
                boolean auto = WallpaperSettings.MODE_AUTO.equals(
                        WallpaperSettings.getVideoMode(LiveWallpaperService.this));
                player.setVideoScalingMode(auto
                        ? MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                        : MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            } catch (IllegalStateException e) {
                Logger.e(e);
            }
        }

        private void releasePlayer() {
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
            prepared = false;
            playingPath = null;
        }
    }
}
