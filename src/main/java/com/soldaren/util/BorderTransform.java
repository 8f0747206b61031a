package com.soldaren.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆形图片外加一圈边框，如白边头像
 */
public class BorderTransform implements BitmapDisplayer {
	private final float borderWidth;
	private final int borderColor;

	public BorderTransform(float borderWidth, int borderColor) {
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// 图片缩进边框宽度，边框画在外圈
		Bitmap output = CircleCropTransform.circleCrop(bitmap, (int) borderWidth);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(borderColor);
		float center = output.getWidth() / 2f;
		canvas.drawCircle(center, center, center - borderWidth / 2f, paint);
		imageAware.setImageBitmap(output);
	}
}
