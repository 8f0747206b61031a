/*
 * Serves the single callshow_config table through a ContentProvider. onCreate registers the config
 * Uri under the package-based authority and opens a writable database. Each query, insert, update
 * and delete first checks the Uri against that matcher and throws IllegalArgumentException for
 * anything else. Successful writes notify observers of the same Uri. Insert and update call
 * CallShowUtils.setOnLongerNotify(false) and setNotifyCount(0) before the Uri check, so these
 * calls run even when the Uri is rejected.
 */
package com.soldaren.callshow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.callshow.ui.CallShowUtils;

/**
 * 来电秀数据的provider
 * 实现了{@link android.content.ContentProvider#insert(Uri, ContentValues)},
 * {@link android.content.ContentProvider#update(Uri, ContentValues, String, String[])},
 * {@link android.content.ContentProvider#delete(Uri, String, String[])} 的方法
 */
public class CallShowProvider extends ContentProvider {
	public static final int MATCH_CONFIG = 1;
	private UriMatcher uriMatcher;
	private static final String TAG = "CallShowProvider";

	/**
	 * Opened once in onCreate and reused by every call; every operation targets
	 * CallShowContract.CONFIG_TABLE whatever the Uri path.
	 */
	private SQLiteDatabase database;
	private Context context;

	@Override
	public boolean onCreate() {
		context = getContext();
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(CallShowContract.getAuthority(context), CallShowContract.CONFIG_TABLE, MATCH_CONFIG);
		openDatabase();
		return false;
	}

	@Nullable
	@Override
	public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
		if (matchUri(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("unsupported Uti : " + uri);
		} else {
			// Projection, selection and sort order pass straight to SQLite; no grouping, having or
			// limit is applied.
			return database.query(CallShowContract.CONFIG_TABLE, projection, selection, selectionArgs, null, null, sortOrder, null);
		}
	}

	@Nullable
	@Override
	public String getType(@NonNull Uri uri) {
		// Returns null for an unmatched Uri instead of throwing as the other methods do.
		final int code = uriMatcher.match(uri);
		String retStr = null;
		switch (code){
			case MATCH_CONFIG:
				retStr = "config/personal";
				break;

			case UriMatcher.NO_MATCH:
				break;
		}
		return retStr;
	}

	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
		CallShowUtils.setOnLongerNotify(getContext(), false);
		CallShowUtils.setNotifyCount(getContext(), 0);
		if (matchUri(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("unsupported Uri : " + uri);
		} else {
			long id = -1;
			// A failed insert is caught and leaves id at -1, so the method returns null instead of
			// throwing; it also returns null when no Context is available.
			try {
				id = database.insert(CallShowContract.CONFIG_TABLE, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (id != -1) {
				Context context = getContext();
				if (context != null) {
					context.getContentResolver().notifyChange(uri, null);
					return uri;
				}
			}
		}
		return null;
	}

	@Override
	public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
		int affectedCount = 0;
		if (matchUri(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("unsupported Uri : " + uri);
		} else {
			// Any selection argument exactly equal to globalphone blocks the whole delete: args
			// {"globalphone"} return 0 and remove nothing. The check is case-sensitive and skips
			// null entries.
			if (selectionArgs != null) {
				for (String args : selectionArgs) {
					if (args != null && args.equals(CallShowContract.GLOBAL_PHONE_FLAG)) {
						return 0;
					}
				}
			}
			affectedCount = database.delete(CallShowContract.CONFIG_TABLE, selection, selectionArgs);
			// Observers are notified only when at least one row was removed.
			if (affectedCount > 0) {
				Context context = getContext();
				if (context != null) {
					context.getContentResolver().notifyChange(uri, null);
				}
			}
		}
		return affectedCount;
	}

	@Override
	public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
		CallShowUtils.setOnLongerNotify(getContext(), false);
		CallShowUtils.setNotifyCount(getContext(), 0);
		int affectedRows = 0;
		final int code = matchUri(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("unsupported Uri : " + uri);
		} else {
			switch (code) {
				case MATCH_CONFIG:
					affectedRows = database.update(CallShowContract.CONFIG_TABLE, values, selection, selectionArgs);
					break;

				case UriMatcher.NO_MATCH:
					break;
			}
			if (affectedRows > 0) {
				Context context = getContext();
				if (context != null) {
					context.getContentResolver().notifyChange(uri, null);
				}
			}
		}
		return affectedRows;
	}

	/**
	 * Called from onCreate, so the database is opened when the provider is created.
	 */
	private void openDatabase() {
		CallShowDbHelper helper = new CallShowDbHelper(context);
		database = helper.getWritableDatabase();
	}

	private int matchUri(@NonNull Uri uri) {
		return uriMatcher.match(uri);
	}
}
