/*
 * Background job that turns a ringtone request into a media URI and then lets a subclass apply it.
 * On the worker thread, a request without a URI needs a local file, either already at its path or
 * downloaded from its URL, which is registered in MediaStore by a scoped-storage insert on API 30
 * and later or a DATA-column insert otherwise; the new URI is written back into the request. A
 * request that already has a URI goes straight to applyRingtone. One TaskResult carries the
 * outcome to onPostExecute, which tells the request's listener on the main thread.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * 设置铃声的异步任务，统一处理铃声设置
 */

public abstract class RingtoneTask extends AsyncTask<RingtoneRequest, Void, RingtoneTask.TaskResult> {

    /**
     * Runs on the worker thread once req holds a media URI; the return value becomes the task's
     * success flag, and implementations may record an action code or file and URL lists on result.
     */
    protected abstract boolean applyRingtone(@NonNull RingtoneRequest req, @NonNull TaskResult result);

    @Override
    protected TaskResult doInBackground(RingtoneRequest... req) {
        TaskResult result = new TaskResult();

        if (req == null || req.length <= 0 || req[0] == null) {
            throw new IllegalArgumentException("Ringtone request must not be null !");
        }
        // Copied before any resolution step so onPostExecute can still report to the listener when
        // a later step fails.
        result.callback = req[0].getCallback();
        result.ringtoneType = req[0].getRingtoneType();

        // Download, path resolution and MediaStore work happen only when the request has no URI
        // yet.
        if (req[0].getUri() == null) {
            if (!RingtoneFileUtils.fileExists(req[0].getPath())) {
                // With no file on disk and no URL there is nothing to register, so the task fails
                // without calling applyRingtone.
                if (TextUtils.isEmpty(req[0].getUrl())) {
                    result.success = false;
                } else {
                    // resolve file path
                    String filePath = resolveFilePath(req[0]);
                    Uri uri;
                    if (TextUtils.isEmpty(filePath)) {
                        result.success = false;
                    } else if (!downloadFile(req[0].getUrl(), filePath)) {
                        result.success = false;
                    } else {
                        // Written back before registration because both MediaStore helpers read
                        // the file through req.getPath().
                        req[0].setPath(filePath);
                        // newer than android 10
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            uri = insertIntoMediaStoreQ(req[0]);
                        } else {
                            uri = insertIntoMediaStore(req[0]);
                        }
                        if (uri == null) {
                            result.success = false;
                        } else {
                            req[0].setUri(uri);
                        }
                    }
                }
            } else {
                Uri uri;
                // newer than android 10
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    uri = insertIntoMediaStoreQ(req[0]);
                } else {
                    uri = insertIntoMediaStore(req[0]);
                }
                if (uri == null) {
                    result.success = false;
                } else {
                    req[0].setUri(uri);
                }
            }
        }
        // success starts true in TaskResult, so this runs unless a step above set it false.
        if (result.success) {
            result.success = applyRingtone(req[0], result);
        }
        return result;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result == null) {
            return;
        }
        RingtoneSetListener callback = result.callback;
        if (callback == null) {
            return;
        }
        if (result.success) {
            callback.onComplete(result.ringtoneType, result.actionCode);
        } else {
            callback.onError();
        }

        // files and urls are still null here unless applyRingtone set them.
        if (callback instanceof RingtoneListener) {
            ((RingtoneListener) callback).onPathsChecked(result.files, result.urls);
        }
    }

    /**
     * An existing file at filePath counts as done without any content check. Otherwise the body is
     * streamed into filePath plus .tmp and renamed to the final name, so a partial download never
     * sits under the real path; a non-200 status, a connect or read timeout (3000 ms each) or any
     * exception yields false.
     */
    private boolean downloadFile(String url, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // TODO: 文件已存在，是否经过校验
            return true;
        }
        File tmpFile = new File(filePath + ".tmp");
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            int code = connection.getResponseCode();
            if (code == 200) {
                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(tmpFile);

                byte[] buffer = new byte[2048];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                if (tmpFile.renameTo(file)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // After a successful rename the temp file is gone, so this only removes what a failed
            // or interrupted copy left behind.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Uses the request's own path when set; otherwise builds cacheDir/ringtone/title.extension,
     * e.g. cache dir /storage/x/cache, title Song and extension mp3 give
     * /storage/x/cache/ringtone/Song.mp3. Returns null when no external cache dir exists, which
     * doInBackground treats as failure.
     */
    private String resolveFilePath(@NonNull RingtoneRequest req) {
        String filePath;
        if (TextUtils.isEmpty(req.getPath())) {
            File cacheDir = req.getContext().getExternalCacheDir();
            if (cacheDir != null) {
                filePath = cacheDir.getAbsolutePath() + "/ringtone/"
                        + req.getTitle() + "." + RingtoneFileUtils.getFileExtension(req);

            } else {
                filePath = null;
            }
        } else {
            filePath = req.getPath();
        }

        // lastIndexOf greater than 0 skips a path with no slash or only a leading one, which has
        // no parent directory to create.
        if (filePath != null && filePath.lastIndexOf("/") > 0) {
            File parentDir = new File(filePath.substring(0, filePath.lastIndexOf("/")));
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
        }
        return filePath;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private Uri insertIntoMediaStoreQ(@NonNull RingtoneRequest req) {
        Context context = req.getContext();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.getContentUri("external_primary");

        // TODO: replace illegal char
        String fileName = req.getTitle() + ".mp3";

        // A name of 255 bytes or more in the default charset is replaced by the URL-encoded
        // title-artist pair, and only if encoding gives a non-empty string.
        if (fileName.getBytes().length >= 255) {
            String encodedName = RingtoneFileUtils.urlEncode(req.getTitle() + "-" + req.getArtist());
            if (!TextUtils.isEmpty(encodedName)) {
                fileName = encodedName + ".mp3";
            }
        }

        // query exist uri info
        File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (parentDir != null) {
            String flagFilePath = parentDir.getAbsolutePath() + File.separator + fileName;
            File flagFile = new File(flagFilePath);

            // The row lookup happens only when the Music file is on disk, so a row whose file is
            // missing leads to a fresh insert.
            if (flagFile.exists()) {
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null,
                            MediaStore.Audio.Media.DISPLAY_NAME + "=?",
                            new String[]{fileName}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Only the first matching row counts; its URI is the collection URI with
                        // the _ID appended.
                        Uri existUri = Uri.parse(uri.toString() + "/" + id);
                        req.setPath(flagFilePath);
                        return existUri;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-mpeg");
        // IS_PENDING 1 keeps the new row hidden from other apps while bytes are written; it is set
        // back to 0 below only after the whole copy succeeds.
        values.put(MediaStore.Audio.Media.IS_PENDING, 1);
        try {
            Uri contentUri = resolver.insert(uri, values);
            if (contentUri != null) {
                try {
                    ParcelFileDescriptor fd = resolver.openFileDescriptor(contentUri, "w", null);
                    InputStream inputStream = null;
                    try {
                        inputStream = new BufferedInputStream(new FileInputStream(req.getPath()));
                        OutputStream outputStream = new BufferedOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(fd));
                        int read;
                        byte[] buffer = new byte[2048];
                        while ((read = inputStream.read(buffer)) >= 0) {
                            outputStream.write(buffer, 0, read);
                            outputStream.flush();
                        }
                        outputStream.close();
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fd != null) {
                            fd.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy deletes the half-written row and returns null, so the task
                    // fails without leaving an empty entry.
                    resolver.delete(contentUri, null, null);
                    return null;
                }
                values.clear();
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                // 将实际文件的路径作为ringtone的真实路径
                if (parentDir != null) {
                    // Points the request at the Music-directory copy, the same path the
                    // existing-file check looks for on a later run.
                    req.setPath(parentDir.getAbsolutePath() + File.separator + fileName);
                }
                resolver.update(contentUri, values, null, null);
            }

            // Null when the insert itself returned null, which doInBackground treats as failure.
            return contentUri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Registration keyed on the absolute path in the DATA column. Metadata is filled into req
     * first, the row is flagged as ringtone, notification and alarm but not music, then a row with
     * the same path is updated in place and its URI returned, or a new row is inserted.
     */
    private Uri insertIntoMediaStore(@NonNull RingtoneRequest req) {
        Context context = req.getContext();
        if (context == null) {
            return null;
        }
        RingtoneFileUtils.fillMetadata(req);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, req.getPath());
        values.put(MediaStore.MediaColumns.TITLE, req.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, RingtoneFileUtils.getAvailableBytesFromPath(req.getPath()));
        values.put(MediaStore.Audio.Media.ARTIST, req.getArtist());
        values.put(MediaStore.Audio.Media.DURATION, req.getDuration());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Picks the internal or external audio collection from the path; null means none fits and
        // the task fails.
        Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(req.getPath());
        if (ringtoneUri == null) {
            return null;
        }
        Cursor cursor = null;
        Uri newUri;
        try {
            cursor = context.getContentResolver().query(
                    ringtoneUri,
                    null,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{req.getPath()},
                    null
            );
            // The first row with this path supplies the _ID appended to the collection URI.
            if (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                newUri = Uri.parse(ringtoneUri.toString() + "/" + id);
            } else {
                newUri = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            newUri = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            if (newUri == null) {
                return context
                        .getContentResolver()
                        .insert(ringtoneUri, values);
            }

            context.getContentResolver()
                    .update(ringtoneUri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{req.getPath()});
            return newUri;
        } catch (Exception e) {
            e.printStackTrace();
            return newUri;
        }
    }

    /**
     * Shared by doInBackground, applyRingtone and onPostExecute. success starts true so each step
     * only ever clears it; actionCode stays 0 and urls and files stay null unless set.
     */
    final class TaskResult {
        private RingtoneSetListener callback;
        private int ringtoneType;
        private boolean success = true;
        private int actionCode;

        private List<String> urls;

        private List<String> files;

        void setActionCode(int actionCode) {
            this.actionCode = actionCode;
        }

        void setFiles(List<String> files) {
            this.files = files;
        }

        void setSuccess(boolean success) {
            this.success = success;
        }

        /**
         * A null array leaves any earlier list in place; otherwise Arrays.asList gives a
         * fixed-size list backed by the given array.
         */
        void setUrls(String... urls) {
            if (urls == null) {
                return;
            }
            this.urls = Arrays.asList(urls);
        }
    }
}
