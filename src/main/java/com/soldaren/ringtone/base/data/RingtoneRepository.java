package com.soldaren.ringtone.base.data;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Looks up the ringtone set for a phone number in the contacts (the contact's custom ringtone).
 */
public class RingtoneRepository {
	private static RingtoneRepository instance;
	private final Context context;

	private RingtoneRepository(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized RingtoneRepository getInstance(Context context) {
		if (instance == null) {
			instance = new RingtoneRepository(context);
		}
		return instance;
	}

	/**
	 * The custom ringtone of the contact with this number, or null if there is none.
	 */
	public PersonalRingInfo getPersonalRing(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] projection = {ContactsContract.PhoneLookup.CUSTOM_RINGTONE, ContactsContract.PhoneLookup.PHOTO_URI};
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
				return null;
			}
			Uri ringUri = Uri.parse(cursor.getString(0));
			Ringtone ringtone = RingtoneManager.getRingtone(context, ringUri);
			String title = ringtone != null ? ringtone.getTitle(context) : ringUri.getLastPathSegment();
			return new PersonalRingInfo(cursor.getString(1), title);
		} catch (SecurityException e) {
			// no permission to read the contacts
			return null;
		}
	}
}
