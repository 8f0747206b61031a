/*
 * Reads and writes the device's default ringtone, notification and alarm sounds through
 * RingtoneManager, and turns a sound URI into a RingtoneInfo by looking it up in the MediaStore
 * audio tables. The getters ask RingtoneManager for the stored URI and pass it to resolveRingtone.
 * That method matches file URIs by path against external and then internal audio rows, and queries
 * any other URI directly. The setters go through setDefaultRingtone, which reports a failure as
 * false instead of throwing. The class holds no state, so its calls need no order.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

class MediaRingtoneProvider implements SoundSetter, RingtoneGetter {
    @Override
    public RingtoneInfo getRingtone(int simId, @android.support.annotation.NonNull Context context) {
        // simId is ignored, so every slot reads the single system TYPE_RINGTONE default.
        return getActualDefaultRingtone(context, RingtoneManager.TYPE_RINGTONE);
    }

    @Override
    public RingtoneInfo getDefaultRingtone(@android.support.annotation.NonNull Context context) {
        // Returns the TYPE_ALARM default, not the ringtone default.
        return getActualDefaultRingtone(context, RingtoneManager.TYPE_ALARM);
    }

    @Override
    public RingtoneInfo getNotification(int simId, @android.support.annotation.NonNull Context context) {
        return getActualDefaultRingtone(context, RingtoneManager.TYPE_NOTIFICATION);
    }

    private RingtoneInfo getActualDefaultRingtone(@android.support.annotation.NonNull Context context, int type) {
        // getActualDefaultRingtoneUri can return null when no default is stored, and
        // resolveRingtone then returns null.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        return resolveRingtone(context, uri, type);
    }

    RingtoneInfo resolveRingtone(@android.support.annotation.NonNull Context context, Uri uri,
                                 int type) {
        // A null URI, such as an unset default, gives null without touching the content resolver.
        if (uri == null) {
            return null;
        }

        String uriString = uri.toString();

        if (uriString.startsWith("file") && uriString.length() > 8) {
            //noinspection ConstantConditions
            String path = uri.getPath();
            return queryRingtoneByPath(context, path, type);
        }

        return queryRingtoneByUri(context, uri);
    }

    @Override
    public boolean setRingtoneByName(@android.support.annotation.NonNull Context context, String name, @android.support.annotation.NonNull Uri uri) {
        // A null or empty name returns false before any update.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            // The name becomes the last path segment of the contacts content URI, and that row's
            // CUSTOM_RINGTONE is set to the sound URI as text.
            Uri updateUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, name);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            context.getContentResolver().update(updateUri, values, null, null);
            // Returns true once update runs without throwing, whatever number of rows it changed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setSoundForSlot(int simId, @android.support.annotation.NonNull Context context,
                                   @android.support.annotation.NonNull Uri uri, @android.support.annotation.NonNull String path, String title) {
        // simId, path and title are unused; this sets the single system ringtone.
        return setDefaultRingtone(context, RingtoneManager.TYPE_RINGTONE, uri);
    }

    protected boolean setDefaultRingtone(@android.support.annotation.NonNull Context context, int type, @android.support.annotation.NonNull Uri uri) {
        try {
            // Any exception from the settings write is printed and reported as false.
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setSoundForSlotUri(int simId, @android.support.annotation.NonNull Context context,
                                      @android.support.annotation.NonNull Uri uri, @android.support.annotation.NonNull String path, String title) {
        // Writes the TYPE_NOTIFICATION default, ignoring simId, path and title.
        return setDefaultRingtone(context, RingtoneManager.TYPE_NOTIFICATION, uri);
    }

    @Override
    public boolean setAlarmSound(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull Uri uri,
                                 @android.support.annotation.NonNull String path, String title) {
        // The three writes run in the order ringtone, notification, alarm and stop at the first
        // failure. Earlier writes are not undone, so a false result can leave the ringtone changed
        // but the alarm not.
        return setDefaultRingtone(context, RingtoneManager.TYPE_RINGTONE, uri) &&
                setDefaultRingtone(context, RingtoneManager.TYPE_NOTIFICATION, uri) &&
                setDefaultRingtone(context, RingtoneManager.TYPE_ALARM, uri);
    }

    @Override
    public boolean setDefaultAlarm(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull Uri uri) {
        return setDefaultRingtone(context, RingtoneManager.TYPE_ALARM, uri);
    }

    private RingtoneInfo queryRingtoneByPath(@android.support.annotation.NonNull Context context, String path, int type) {
        ContentResolver contentresolver = context.getContentResolver();

        // Each type maps to a filter that drops rows whose flag equals the bound "0". TYPE_ALL
        // accepts a row with any of the three flags set, so it needs three arguments. Any other
        // type leaves the selection empty.
        String selection = "";
        switch (type) {
            case RingtoneManager.TYPE_ALL:
                selection = "is_ringtone != ? or is_notification != ? or is_alarm != ?";
                break;
            case RingtoneManager.TYPE_RINGTONE:
                selection = "is_ringtone != ?";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                selection = "is_notification != ?";
                break;
            case RingtoneManager.TYPE_ALARM:
                selection = "is_alarm != ?";
                break;
        }
        // DATA holds the file path compared below, and the matched row with these columns is
        // handed to RingtoneFileUtils.cursorToSong.
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION
        };
        Cursor internalCursor = null;
        Cursor externalCursor = null;
        try {
            // The argument array must have one entry per placeholder: three for TYPE_ALL, one
            // otherwise.
            if (type == RingtoneManager.TYPE_ALL) {
                externalCursor = contentresolver
                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                                selection,
                                new String[]{"0", "0", "0"},
                                "_id asc");
            } else {
                externalCursor = contentresolver
                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                                selection,
                                new String[]{"0"},
                                "_id asc");
            }
            // Rows are scanned in ascending _id order and the first exact path match wins, so
            // external storage is searched before internal.
            if (externalCursor != null) {
                while (externalCursor.moveToNext()) {
                    String rowPath = externalCursor.getString(externalCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (!TextUtils.isEmpty(rowPath) && rowPath.equals(path)) {
                        // cursorToSong reads the current row before the finally block closes this
                        // cursor.
                        return RingtoneFileUtils.cursorToSong(externalCursor);
                    }
                }
            }
            if (type == RingtoneManager.TYPE_ALL) {
                internalCursor = contentresolver.query(
                        MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection,
                        selection, new String[]{"0", "0", "0"},
                        "_id asc");
            } else {
                internalCursor = contentresolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection,
                        selection, new String[]{"0"},
                        "_id asc");
            }
            if (internalCursor != null) {
                while (internalCursor.moveToNext()) {
                    String rowPath = internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (!TextUtils.isEmpty(rowPath) && rowPath.equals(path)) {
                        return RingtoneFileUtils.cursorToSong(internalCursor);
                    }
                }
            }
        } catch (Exception e) {
            // Query or read failures are printed and end in null, the same result as no match.
            e.printStackTrace();
        } finally {
            // Both cursors are closed here on every exit, including the early returns above.
            if (internalCursor != null) {
                internalCursor.close();
            }
            if (externalCursor != null) {
                externalCursor.close();
            }
        }
        return null;
    }

    private RingtoneInfo queryRingtoneByUri(@android.support.annotation.NonNull Context context, Uri uri) {
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION
        };
        ContentResolver contentresolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // There is no selection or sort, because the URI itself names the row.
            cursor = contentresolver.query(uri, projection, null, null, null);

            if (cursor == null) {
                return null;
            }

            // Only the first row is used; an empty cursor falls through to the final return of
            // null.
            if (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                return new RingtoneInfo(name, path, singer, duration);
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
}
