/*
 * Loads a cover image on a worker thread, extracts a colour palette from it and hands the colours
 * back through a single listener. loadPalette schedules buildPalette, which fetches the bitmap
 * through ImageLoader, runs Palette generation and posts a PaletteResult via ObserverCenter. The
 * listener is read only at that posting point, so setting or clearing it between the call and
 * delivery decides who receives the result. The Context is held weakly so a pending load does not
 * keep it alive.
 */
package com.soldaren.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.ringdyd.R;
import com.soldaren.util.ThreadUtils;

import app.core.module.observer.ObserverCenter;

import java.lang.ref.WeakReference;

class CoverPaletteLoader {
	private final WeakReference<Context> contextRef;
	private PaletteCallback listener;
	private int defaultColor;

	CoverPaletteLoader(Context context) {
		contextRef = new WeakReference<>(context);
		defaultColor = ContextCompat.getColor(context, R.color.duo_player_background_theme_color_default);
	}

	/**
	 * Silently drops the request if the Context has been collected; the strong local reference
	 * then keeps it alive for the queued task.
	 */
	public void loadPalette(String url, int width, int height, int cornerRadius) {
		Context context = contextRef.get();
		if (context == null) {
			return;
		}

		ThreadUtils.execute(() -> buildPalette(url, context, width, height, cornerRadius));
	}

	public void clearListener() {
		listener = null;
	}

	public CoverPaletteLoader setDefaultColor(@ColorInt int defaultColor) {
		this.defaultColor = defaultColor;
		return this;
	}

	public void setListener(PaletteCallback listener) {
		this.listener = listener;
	}

	private void buildPalette(String url, Context context, int width, int height, int cornerRadius) {
		// The fallback colour is copied here, so a later setDefaultColor does not change results
		// already being built. If the bitmap is null or Palette throws, palette stays null and
		// every colour getter returns this fallback.
		PaletteResult result = new PaletteResult(defaultColor);
		result.source = url;

		Bitmap bitmap = ImageLoader.loadUrlBitmap(context, url, width, height, cornerRadius);
		result.bitmap = bitmap;
		if (bitmap != null) {
			try {
				result.palette = Palette.from(bitmap).generate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPaletteReady(result);
				}
			}
		});
	}

	public static class PaletteResult {
		private String source;
		private Bitmap bitmap;
		private Palette palette;
		private int defaultColor;

		private PaletteResult(int defaultColor) {
			this.defaultColor = defaultColor;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		/**
		 * Each colour getter falls back to defaultColor both when no palette was built and when
		 * the palette lacks that swatch.
		 */
		public int getDarkMutedColor() {
			return palette != null ? palette.getDarkMutedColor(defaultColor) : defaultColor;
		}

		public int getDarkVibrantColor() {
			return palette != null ? palette.getDarkVibrantColor(defaultColor) : defaultColor;
		}

		public int getLightMutedColor() {
			return palette != null ? palette.getLightMutedColor(defaultColor) : defaultColor;
		}

		public int getLightVibrantColor() {
			return palette != null ? palette.getLightVibrantColor(defaultColor) : defaultColor;
		}

		public int getMutedColor() {
			return palette != null ? palette.getMutedColor(defaultColor) : defaultColor;
		}

		public String getSource() {
			return source;
		}

		public int getVibrantColor() {
			return palette != null ? palette.getVibrantColor(defaultColor) : defaultColor;
		}
	}

	public interface PaletteCallback {
		void onPaletteReady(@NonNull PaletteResult result);
	}
}
