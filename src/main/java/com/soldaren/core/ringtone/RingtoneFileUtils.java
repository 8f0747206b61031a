/*
 * Static helpers for the ringtone code: file checks and sizes, filling a RingtoneRequest's missing
 * metadata from the audio file, and picking a file extension. They also list MediaStore audio
 * flagged as ringtone, notification or alarm, and copy a sound into a Settings.System entry. The
 * copy path builds a per-user settings uri from a key and opens the source through the content
 * resolver. When that is refused, it opens the source through the system ringtone player obtained
 * by reflection, then streams the bytes across. Most helpers log and swallow exceptions, returning
 * a fallback value instead of throwing.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.IRingtonePlayer;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class RingtoneFileUtils {

    /**
     * The private constructor keeps this holder of static helpers from being instantiated outside
     * the class.
     */
    private RingtoneFileUtils() {
    }

    /**
     * A null or empty path is false without touching the file system.
     */
    static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        return new File(path).exists();
    }

    /**
     * Only empty fields, or a duration of zero or less, are filled, so values already set on the
     * request win. If setDataSource throws, the request is left as it was and the retriever is
     * still released.
     */
    static void fillMetadata(RingtoneRequest request) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(request.getPath());

            if (TextUtils.isEmpty(request.getArtist())) {
                String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                request.setArtist(artist != null ? artist : "");
            }
            if (TextUtils.isEmpty(request.getTitle())) {
                String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                request.setTitle(title != null ? title : "");
            }
            if (TextUtils.isEmpty(request.getMimeType())) {
                String mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                // An empty or missing MIME type from the file falls back to audio/mp3.
                request.setMimeType(TextUtils.isEmpty(mimeType) ? "audio/mp3" : mimeType);
            }
            if (request.getDuration() <= 0) {
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration makes parseLong(null) throw NumberFormatException, so the
                // request gets 0; e.g. "185000" becomes 185000.
                long duration = 0;
                try {
                    duration = Long.parseLong(durationStr);
                } catch (NumberFormatException numberEx) {
                    numberEx.printStackTrace();
                }
                request.setDuration(duration);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (java.io.IOException ignore) {
                // nothing left to free
            }
        }
    }

    /**
     * Tries the MIME type first, then the URL, then "mp3"; e.g. audio/mpeg maps to mp3, and with
     * no MIME type a URL ending in .ogg gives ogg.
     */
    static String getFileExtension(RingtoneRequest request) {
        String extensionBySuffix = "";
        try {
            if (!TextUtils.isEmpty(request.getMimeType()))
                extensionBySuffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(request.getMimeType());

            if (TextUtils.isEmpty(extensionBySuffix))
                if (!TextUtils.isEmpty(request.getUrl()))
                    extensionBySuffix = MimeTypeMap.getFileExtensionFromUrl(request.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(extensionBySuffix)) {
            extensionBySuffix = "mp3";
        }
        return extensionBySuffix;
    }

    /**
     * Uses available() on a fresh stream as the size; any open or read failure returns 0, and the
     * stream is closed in finally.
     */
    static int getAvailableBytes(File file) {
        int size = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            size = fis.available();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * A null or empty path returns 0 without opening anything.
     */
    static int getAvailableBytesFromPath(String path) {
        if (TextUtils.isEmpty(path))
            return 0;

        File file = new File(path);
        return getAvailableBytes(file);
    }

    /**
     * Reads the cursor's current row only and does not move it; a null cursor or any exception
     * while reading columns gives null.
     */
    static RingtoneInfo cursorToSong(Cursor cursor) {
        if (cursor == null)
            return null;

        try {
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

            return new RingtoneInfo(name, path, artist, duration);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;

    }


    // 内外SD卡都支持
    static List<RingtoneInfo> querySongs(@NonNull Context context, int type, boolean isInternal) {
        List<RingtoneInfo> songList = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String queryCondition = "";

        // Each flag selection is compared against the single argument "0", so a row matches when
        // its flag holds anything other than 0; TYPE_ALL ORs the three flags and needs three
        // arguments.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                queryCondition = MediaStore.Audio.Media.IS_RINGTONE + " != ?";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                queryCondition = MediaStore.Audio.Media.IS_NOTIFICATION + " != ?";
                break;
            case RingtoneManager.TYPE_ALARM:
                queryCondition = MediaStore.Audio.Media.IS_ALARM + " != ?";
                break;
            case RingtoneManager.TYPE_ALL:
                queryCondition = MediaStore.Audio.Media.IS_RINGTONE + " != ?"
                        + " or " + MediaStore.Audio.Media.IS_NOTIFICATION + " != ?"
                        + " or " + MediaStore.Audio.Media.IS_ALARM + " != ?";
                break;
        }

        String[] selectColumn = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION};

        Cursor query = null;

        try {
            // isInternal picks the internal or external MediaStore table; rows come back in
            // ascending _ID order.
            if (type != RingtoneManager.TYPE_ALL) {
                query = resolver.query(isInternal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectColumn, queryCondition, new String[]{"0"}, MediaStore.Audio.Media._ID + " asc");
            } else {
                query = resolver.query(isInternal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectColumn, queryCondition, new String[]{"0", "0", "0"}, MediaStore.Audio.Media._ID + " asc");
            }

            // A null cursor returns null, unlike failures inside the query or loop, which are
            // logged and return the list built so far.
            if (query == null)
                return null;

            while (query.moveToNext()) {
                // Rows that fail to convert are skipped rather than ending the scan.
                RingtoneInfo ringtoneInfo = cursorToSong(query);
                if (ringtoneInfo != null)
                    songList.add(ringtoneInfo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (query != null)
                query.close();
        }
        return songList;
    }

    /**
     * Reads the calling context's user id through reflection on Context.getUserId; if the lookup
     * or call fails, the -2 default is returned, which addUserIdToUri treats as no user.
     */
    private static int getUserId(Context ctx) {
        // falls back to the current user (-2)
        int userId = -2;
        try {
            Method method = Context.class.getMethod("getUserId");
            method.setAccessible(true);
            userId = (int) method.invoke(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userId;
    }

    /**
     * Only content uris without user info get the id prefixed to the authority, and -2 leaves the
     * uri unchanged; e.g. user 10 turns the settings uri for ringtone into one whose authority is
     * 10@settings.
     */
    public static Uri addUserIdToUri(Uri uri, int userId) {
        if (uri == null)
            return null;

        if (userId != -2) {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    && TextUtils.isEmpty(uri.getUserInfo())) {
                final Uri.Builder builder = uri.buildUpon();
                builder.encodedAuthority(userId + "@" + uri.getEncodedAuthority());
                return builder.build();
            }
        }
        return uri;
    }

    /**
     * Any failure of the fallback route, the reflective lookup included, is rethrown as an
     * IOException so callers handle a single exception type.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static InputStream openRingtoneStream(Context ctx, Uri uri) throws IOException {
        ContentResolver resolver = ctx.getContentResolver();
        try {
            return resolver.openInputStream(uri);
        } catch (SecurityException | IOException ex) {
            // Fall back to the system ringtone player when the uri cannot be read directly
            try {
                AudioManager am = ctx.getSystemService(AudioManager.class);
                Method getRingtonePlayerMethod = AudioManager.class.getMethod("getRingtonePlayer");
                getRingtonePlayerMethod.setAccessible(true);
                IRingtonePlayer ringtonePlayerService = (IRingtonePlayer) getRingtonePlayerMethod.invoke(am);
                // The descriptor is wrapped so that closing the returned stream also closes it.
                return new ParcelFileDescriptor.AutoCloseInputStream(ringtonePlayerService.openRingtone(uri));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    static void copyRingtoneToSetting(@NonNull Context context, Uri srcUri, String key) {
        // The target is the Settings.System uri for key, tagged with this context's user; a null
        // uri skips the copy.
        Uri dstUri = addUserIdToUri(Settings.System.getUriFor(key), getUserId(context));
        if (dstUri != null) {
            // Both streams are closed by try-with-resources; an IOException from opening either
            // one or from the copy is logged and the method returns without rethrowing.
            try (InputStream srcStream = openRingtoneStream(context, srcUri);
                 OutputStream dstStream = context.getContentResolver().openOutputStream(dstUri)) {
                if (srcStream != null && dstStream != null) {
                    FileUtils.copy(srcStream, dstStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c"; an UnsupportedEncodingException
     * yields an empty string.
     */
    static String urlEncode(String string) {
        try {
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
