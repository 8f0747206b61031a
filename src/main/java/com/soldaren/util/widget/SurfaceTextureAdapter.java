package com.soldaren.util.widget;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A SurfaceTextureListener with empty methods, for listeners that need only some of them. A
 * destroyed texture is released (onSurfaceTextureDestroyed returns true).
 */
public abstract class SurfaceTextureAdapter implements TextureView.SurfaceTextureListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
