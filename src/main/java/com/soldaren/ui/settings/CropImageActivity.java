package com.soldaren.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪图片。与系统裁剪的 intent 参数相同：data 是图片，aspectX/aspectY 是裁剪框比例，
 * outputX/outputY 是输出尺寸，save_path 是保存位置(.png 存 PNG，否则按 outputFormat，默认 JPEG)。
 * 裁剪成功时返回 RESULT_OK，data 为保存文件的 Uri。
 */
public class CropImageActivity extends Activity {
	private static final String TAG = "CropImageActivity";

	private CropView cropView;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		cropView = findViewById(R.id.crop_view);

		Intent intent = getIntent();
		bitmap = loadBitmap(intent.getData());
		if (bitmap == null) {
			ToastUtils.show("无法读取图片");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = intent.getIntExtra("aspectX", 1);
		int aspectY = intent.getIntExtra("aspectY", 1);
		cropView.setImage(bitmap, aspectX > 0 ? aspectX : 1, aspectY > 0 ? aspectY : 1);

		findViewById(R.id.crop_cancel).setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
		findViewById(R.id.crop_ok).setOnClickListener(v -> saveCrop());
	}

	/**
	 * 按屏幕大小缩小读取，避免大图占满内存。
	 */
	private Bitmap loadBitmap(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (Exception e) {
			Logger.e(TAG, "load image failed: " + e.getMessage());
			return null;
		}
	}

	private void saveCrop() {
		Intent intent = getIntent();
		String savePath = intent.getStringExtra("save_path");
		if (savePath == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Rect src = cropView.getCropRectInImage();
		int outX = intent.getIntExtra("outputX", src.width());
		int outY = intent.getIntExtra("outputY", src.height());
		if (outX <= 0 || outY <= 0) {
			outX = src.width();
			outY = src.height();
		}
		Bitmap out = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bitmap, src, new Rect(0, 0, outX, outY), new Paint(Paint.FILTER_BITMAP_FLAG));

		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		if (savePath.toLowerCase().endsWith(".png")) {
			format = Bitmap.CompressFormat.PNG;
		} else if (Bitmap.CompressFormat.PNG.toString().equals(intent.getStringExtra("outputFormat"))) {
			format = Bitmap.CompressFormat.PNG;
		}
		File file = new File(savePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			out.compress(format, 90, fos);
		} catch (Exception e) {
			Logger.e(TAG, "save crop failed: " + e.getMessage());
			ToastUtils.show("保存图片出错");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		finish();
	}

	/**
	 * 居中显示图片，上面是固定比例的裁剪框：单指拖动，双指缩放。
	 */
	public static class CropView extends View {
		private Bitmap image;
		private int aspectX = 1;
		private int aspectY = 1;
		private final RectF imageRect = new RectF();
		private final RectF cropRect = new RectF();
		private final Paint maskPaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final ScaleGestureDetector scaleDetector;
		private float lastX;
		private float lastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			maskPaint.setColor(Color.argb(160, 0, 0, 0));
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					scaleCrop(detector.getScaleFactor());
					return true;
				}
			});
		}

		void setImage(Bitmap image, int aspectX, int aspectY) {
			this.image = image;
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			layoutRects();
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			layoutRects();
		}

		private void layoutRects() {
			if (image == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
			float w = image.getWidth() * scale;
			float h = image.getHeight() * scale;
			imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);

			// 初始裁剪框占图片较短方向的 80%
			float cropW = imageRect.width() * 0.8f;
			float cropH = cropW * aspectY / aspectX;
			if (cropH > imageRect.height() * 0.8f) {
				cropH = imageRect.height() * 0.8f;
				cropW = cropH * aspectX / aspectY;
			}
			cropRect.set(imageRect.centerX() - cropW / 2, imageRect.centerY() - cropH / 2,
					imageRect.centerX() + cropW / 2, imageRect.centerY() + cropH / 2);
		}

		private void scaleCrop(float factor) {
			float w = cropRect.width() * factor;
			float h = cropRect.height() * factor;
			float minW = 48 * getResources().getDisplayMetrics().density;
			if (w < minW || w > imageRect.width() || h > imageRect.height()) {
				return;
			}
			float cx = cropRect.centerX();
			float cy = cropRect.centerY();
			cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
			keepInside();
			invalidate();
		}

		private void keepInside() {
			float dx = 0;
			float dy = 0;
			if (cropRect.left < imageRect.left) {
				dx = imageRect.left - cropRect.left;
			} else if (cropRect.right > imageRect.right) {
				dx = imageRect.right - cropRect.right;
			}
			if (cropRect.top < imageRect.top) {
				dy = imageRect.top - cropRect.top;
			} else if (cropRect.bottom > imageRect.bottom) {
				dy = imageRect.bottom - cropRect.bottom;
			}
			cropRect.offset(dx, dy);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
						cropRect.offset(event.getX() - lastX, event.getY() - lastY);
						keepInside();
						invalidate();
					}
					lastX = event.getX();
					lastY = event.getY();
					break;
				default:
					break;
			}
			return true;
		}

		/**
		 * 裁剪框对应的图片像素区域
		 */
		Rect getCropRectInImage() {
			float scale = image.getWidth() / imageRect.width();
			Rect rect = new Rect(
					Math.round((cropRect.left - imageRect.left) * scale),
					Math.round((cropRect.top - imageRect.top) * scale),
					Math.round((cropRect.right - imageRect.left) * scale),
					Math.round((cropRect.bottom - imageRect.top) * scale));
			rect.intersect(0, 0, image.getWidth(), image.getHeight());
			return rect;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (image == null) {
				return;
			}
			canvas.drawBitmap(image, null, imageRect, bitmapPaint);
			// 裁剪框外变暗
			canvas.drawRect(0, 0, getWidth(), cropRect.top, maskPaint);
			canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), maskPaint);
			canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
			canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, maskPaint);
			canvas.drawRect(cropRect, framePaint);
		}
	}
}
