/*
 * Hands out shared Universal Image Loader display settings, one getter per kind of image. Each
 * getter builds its DisplayImageOptions on the first call and stores it in a field of the single
 * instance. Later calls return that same object, so callers share one configuration per kind. Most
 * kinds use one drawable for loading, for an empty URI and for failure, and cache in memory and on
 * disk. The white, black and round-corner kinds use a color placeholder while loading and set no
 * disk cache.
 */
package com.soldaren.ui.utils;

import android.graphics.Color;

import com.soldaren.ringdyd.R;
import com.soldaren.util.BorderTransform;
import com.soldaren.util.CircleCropTransform;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Universal Imageloader 的图片配置，使用单例模式，避免每次都创建新的对象。
 */
public class ImageOptions {

	/**
	 * Each field starts null and is filled by exactly one getter. Some getters fill a field of
	 * another name: getRoundCornerOptions fills artistOptions, getLoadingOptions fills
	 * cateOptions, getFadeInOptions fills blackOptions, and getBlackOptions fills
	 * pureBlackOptions.
	 */
	private DisplayImageOptions userHeadOptions, artistHeadOptions, categoryOptions, collectHeadOptions,
			plainOptions, melnodexOptions, artistOptions, cateOptions, pureBlackOptions, whiteOptions, blackOptions, fansHeadOptions;

	/**
	 * Created when the class loads, so getInstance needs no null check.
	 */
	private static ImageOptions sInstance = new ImageOptions();

	private ImageOptions() {
	}

	public static ImageOptions getInstance() {
		return sInstance;
	}

	public DisplayImageOptions getArtistOptions() {
		if (this.artistHeadOptions == null) {
			// The same drawable covers loading, an empty URI and failure, so an artist image slot
			// is not left blank in any of these cases.
			this.artistHeadOptions = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.icon_artist_default)
			.showImageForEmptyUri(R.drawable.icon_artist_default)
			.showImageOnFail(R.drawable.icon_artist_default)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return artistHeadOptions;
	}

	public DisplayImageOptions getCateOptions() {
		if (this.categoryOptions == null) {
			this.categoryOptions = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.cate_2_normal)
					.showImageForEmptyUri(R.drawable.cate_2_normal)
					.showImageOnFail(R.drawable.cate_2_normal)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return categoryOptions;
	}

	public DisplayImageOptions getCollectOptions() {
		if (this.collectHeadOptions == null) {
			this.collectHeadOptions = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.icon_collect_default)
					.showImageForEmptyUri(R.drawable.icon_collect_default)
					.showImageOnFail(R.drawable.icon_collect_default)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return collectHeadOptions;
	}

	public DisplayImageOptions getWhiteOptions() {
		if (this.whiteOptions == null) {
			// Scales the image to fill the target exactly and shows white until the bitmap
			// arrives. No disk cache is set, so only the memory cache keeps it.
			this.whiteOptions = (new DisplayImageOptions.Builder())
					.cacheInMemory(true)
					.showImageOnLoading(R.color.white)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		}
		return whiteOptions;
	}

	public DisplayImageOptions getFansHeadOptions() {
		if (this.fansHeadOptions == null) {
			// The bitmap is stretched to the view size and then drawn through CircleCropTransform,
			// built with the argument 0.
			this.fansHeadOptions = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.icon_fans_def_head)
					.showImageForEmptyUri(R.drawable.icon_fans_def_head)
					.showImageOnFail(R.drawable.icon_fans_def_head)
					.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new CircleCropTransform(0)).cacheOnDisk(true).build();
		}
		return fansHeadOptions;
	}

	public DisplayImageOptions getRoundCornerOptions() {
		if (this.artistOptions == null) {
			// Corners are rounded with radius 5 by the library's RoundedBitmapDisplayer. The
			// options are built once and then reused for every call.
			this.artistOptions = (new DisplayImageOptions.Builder())
					.cacheInMemory(true)
					.showImageOnLoading(R.color.white)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5))
					.build();
		}
		return artistOptions;
	}

	public DisplayImageOptions getPlainOptions() {
		if (this.plainOptions == null) {
			this.plainOptions = (new DisplayImageOptions.Builder())
					.cacheInMemory(true)
					.cacheOnDisk(true).build();
		}
		return plainOptions;
	}

	public DisplayImageOptions getMelnodexOptions() {
		if (this.melnodexOptions == null) {
			this.melnodexOptions = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.icon_melnodex_default)
					.showImageForEmptyUri(R.drawable.icon_melnodex_default)
					.showImageOnFail(R.drawable.icon_melnodex_default)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return melnodexOptions;
	}

	public DisplayImageOptions getLoadingOptions() {
		if (this.cateOptions == null) {
			this.cateOptions = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.skin_loading)
					.showImageForEmptyUri(R.drawable.skin_loading)
					.showImageOnFail(R.drawable.skin_loading)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return cateOptions;
	}

	public DisplayImageOptions getFadeInOptions() {
		if (this.blackOptions == null) {
			// Fades the bitmap in over 1500 ms. With no loading image set, nothing stands in
			// before the fade starts.
			this.blackOptions = (new DisplayImageOptions.Builder())
					.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new FadeInBitmapDisplayer(1500)).cacheOnDisk(true).build();
		}
		return blackOptions;
	}

	public DisplayImageOptions getUserHeadOptions() {
		if (this.userHeadOptions == null) {
			// Draws the bitmap through BorderTransform with width 4.0 and opaque white. The color
			// string is parsed only when these options are first built.
			this.userHeadOptions = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.user_head)
					.showImageForEmptyUri(R.drawable.user_head)
					.showImageOnFail(R.drawable.user_head)
					.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new BorderTransform(4.0F,
							Color.parseColor("#FFFFFF"))).cacheOnDisk(true).build();
		}
		return userHeadOptions;
	}

	public DisplayImageOptions getBlackOptions() {
		if (this.pureBlackOptions == null) {
			// Pure black placeholder while loading, memory cache only.
			this.pureBlackOptions = (new DisplayImageOptions.Builder())
					.cacheInMemory(true)
					.showImageOnLoading(R.color.pure_black).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		}
		return pureBlackOptions;
	}


}
