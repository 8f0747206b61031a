package com.soldaren.util;

import android.graphics.drawable.Drawable;

/**
 * 歌名后的“热”图标，与 IconImageSpan 相同
 */
public class HotIconSpan extends IconImageSpan {

	public HotIconSpan(Drawable drawable) {
		super(drawable);
	}
}
