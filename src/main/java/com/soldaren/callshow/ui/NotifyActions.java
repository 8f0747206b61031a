package com.soldaren.callshow.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.soldaren.callshow.CallShowContract;
import com.soldaren.ringtone.activity.WelcomeActivity;

/**
 * The buttons of the post-call notice: dial back, message, call log, change the call show video,
 * add or edit the contact.
 */
final class NotifyActions {
	private static final String TAG = "NotifyActions";

	private NotifyActions() {
	}

	static void dial(Context context, String number) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	static void message(Context context, String number) {
		start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
	}

	static void callLog(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(CallLog.Calls.CONTENT_TYPE);
		start(context, intent);
	}

	static void changeVideo(Context context) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.putExtra(CallShowContract.EXTRA_CHANGE_CONTENT, true);
		start(context, intent);
	}

	static void editContact(Context context, String number, long contactId) {
		Intent intent = new Intent(Intent.ACTION_EDIT,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		start(context, intent);
	}

	static void addContact(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no app for " + intent);
		}
	}
}
