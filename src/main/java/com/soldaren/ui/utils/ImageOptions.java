package com.soldaren.ui.utils;

import android.graphics.Color;

import com.soldaren.ringdyd.R;
import com.soldaren.util.BorderTransform;
import com.soldaren.util.CircleCropTransform;

import e.l.a.b.c_2;
import e.l.a.b.j.g_2;
import e.l.a.b.l.b_2;

/**
 * Universal Imageloader 的图片配置，使用单例模式，避免每次都创建新的对象。
 */
public class ImageOptions {

	/**
	 * Each getter owns exactly one field, and the field names do not match the getter names.
	 * Reusing a field in another getter would return the wrong options.
	 */
	private c_2 userHeadOptions, artistHeadOptions, categoryOptions, collectHeadOptions,
			plainOptions, melnodexOptions, artistOptions, cateOptions, pureBlackOptions, whiteOptions, blackOptions, fansHeadOptions;

	/**
	 * Created eagerly. The private constructor keeps this the only instance.
	 */
	private static ImageOptions sInstance = new ImageOptions();

	private ImageOptions() {
	}

	public static ImageOptions getInstance() {
		return sInstance;
	}

	/**
	 * Built on first call, then the same object is returned. This is not synchronized, so
	 * concurrent first calls may each build one, configured the same way.
	 */
	public c_2 getArtistOptions() {
		if (this.artistHeadOptions == null) {
			this.artistHeadOptions = (new c_2.b_2())
					.P(R.drawable.icon_artist_default)
			.L(R.drawable.icon_artist_default)
			.N(R.drawable.icon_artist_default)
					.w(true).y(true).u();
		}
		return artistHeadOptions;
	}

	/**
	 * Stored in categoryOptions. cateOptions belongs to getLoadingOptions.
	 */
	public c_2 getCateOptions() {
		if (this.categoryOptions == null) {
			this.categoryOptions = (new c_2.b_2())
					.P(R.drawable.cate_2_normal)
					.L(R.drawable.cate_2_normal)
					.N(R.drawable.cate_2_normal)
					.w(true).y(true).u();
		}
		return categoryOptions;
	}

	public c_2 getCollectOptions() {
		if (this.collectHeadOptions == null) {
			this.collectHeadOptions = (new c_2.b_2())
					.P(R.drawable.icon_collect_default)
					.L(R.drawable.icon_collect_default)
					.N(R.drawable.icon_collect_default)
					.w(true).y(true).u();
		}
		return collectHeadOptions;
	}

	public c_2 getWhiteOptions() {
		if (this.whiteOptions == null) {
			this.whiteOptions = (new c_2.b_2())
					.w(true)
					.P(R.color.white)
					.G(g_2.EXACTLY_STRETCHED).u();
		}
		return whiteOptions;
	}

	public c_2 getFansHeadOptions() {
		if (this.fansHeadOptions == null) {
			this.fansHeadOptions = (new c_2.b_2())
					.P(R.drawable.icon_fans_def_head)
					.L(R.drawable.icon_fans_def_head)
					.N(R.drawable.icon_fans_def_head)
					.w(true).G(g_2.EXACTLY_STRETCHED).D(new CircleCropTransform(0)).y(true).u();
		}
		return fansHeadOptions;
	}

	/**
	 * Stored in artistOptions, not artistHeadOptions.
	 */
	public c_2 getRoundCornerOptions() {
		if (this.artistOptions == null) {
			this.artistOptions = (new c_2.b_2())
					.w(true)
					.P(R.color.white)
					.G(g_2.EXACTLY_STRETCHED)
					.D(new e.l.a.b.l.c_2(5))
					.u();
		}
		return artistOptions;
	}

	public c_2 getPlainOptions() {
		if (this.plainOptions == null) {
			this.plainOptions = (new c_2.b_2())
					.w(true)
					.y(true).u();
		}
		return plainOptions;
	}

	public c_2 getMelnodexOptions() {
		if (this.melnodexOptions == null) {
			this.melnodexOptions = (new c_2.b_2())
					.P(R.drawable.icon_melnodex_default)
					.L(R.drawable.icon_melnodex_default)
					.N(R.drawable.icon_melnodex_default)
					.w(true).y(true).u();
		}
		return melnodexOptions;
	}

	/**
	 * Stored in cateOptions, not categoryOptions.
	 */
	public c_2 getLoadingOptions() {
		if (this.cateOptions == null) {
			this.cateOptions = (new c_2.b_2())
					.P(R.drawable.skin_loading)
					.L(R.drawable.skin_loading)
					.N(R.drawable.skin_loading)
					.w(true).y(true).u();
		}
		return cateOptions;
	}

	/**
	 * Stored in blackOptions. getBlackOptions uses pureBlackOptions.
	 */
	public c_2 getFadeInOptions() {
		if (this.blackOptions == null) {
			this.blackOptions = (new c_2.b_2())
					.w(true).G(g_2.EXACTLY_STRETCHED).D(new b_2(1500)).y(true).u();
		}
		return blackOptions;
	}

	/**
	 * Adds a white border transform with width 4.0F on top of the user_head placeholders.
	 */
	public c_2 getUserHeadOptions() {
		if (this.userHeadOptions == null) {
			this.userHeadOptions = (new c_2.b_2())
					.P(R.drawable.user_head)
					.L(R.drawable.user_head)
					.N(R.drawable.user_head)
					.w(true).G(g_2.EXACTLY_STRETCHED).D(new BorderTransform(4.0F,
							Color.parseColor("#FFFFFF"))).y(true).u();
		}
		return userHeadOptions;
	}

	public c_2 getBlackOptions() {
		if (this.pureBlackOptions == null) {
			this.pureBlackOptions = (new c_2.b_2())
					.w(true)
					.P(R.color.pure_black).G(g_2.EXACTLY_STRETCHED).u();
		}
		return pureBlackOptions;
	}


}
