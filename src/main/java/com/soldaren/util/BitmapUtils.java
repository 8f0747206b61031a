package com.soldaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.InputStream;

/**
 * 从选图返回的uri读取图片
 */
public class BitmapUtils {

	/**
	 * uri 对应的文件路径；取不到路径时返回文件名（仍带扩展名），都取不到时为 null
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		String path = null;
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// 形如 image:1234
			String[] parts = DocumentsContract.getDocumentId(uri).split(":");
			if (parts.length == 2) {
				path = queryColumn(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID + "=?", new String[]{parts[1]});
			}
		} else {
			path = queryColumn(resolver, uri, MediaStore.Images.Media.DATA, null, null);
		}
		if (path == null) {
			path = queryColumn(resolver, uri, OpenableColumns.DISPLAY_NAME, null, null);
		}
		return path;
	}

	private static String queryColumn(ContentResolver resolver, Uri uri, String column, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[]{column}, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 解码 uri 指向的图片（Android 9 起可解码 heic/heif），失败时为 null
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				return ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), uri));
			}
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
