/*
 * Stores per-SIM ringtone and notification sounds in system settings as pairs of keys. Each pair
 * is a URI key ("ringtone", "ringtone_2", "notification_sound" or "notification_sound_2") and a
 * matching "_CONSTANT_PATH" key holding a query-style string built from the file path and title.
 * The getters read only the URI key and resolve it with resolveRingtone, falling back to the
 * superclass for slots other than 2. The canSet methods check that all four keys of a kind exist
 * and can be rewritten. Each setter writes both keys of its pair and reports success only when
 * both writes succeed.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

class SettingsRingtoneWithPaths extends AbstractRingtoneSetter {
    @Override
    public RingtoneInfo getRingtone(int simId, @android.support.annotation.NonNull Context context) {
        // simId 2 reads "ringtone_2" and returns null when it is empty or unresolved, with no
        // fallback.
        if (simId == 2) {
            String uriDoc = Settings.System.getString(context.getContentResolver(), "ringtone_2");
            if (TextUtils.isEmpty(uriDoc)) {
                return null;
            }
            //noinspection ConstantConditions
            Uri uri = Uri.parse(uriDoc);
            return resolveRingtone(context, uri, RingtoneManager.TYPE_RINGTONE);
        }

        String uri = Settings.System.getString(context.getContentResolver(), "ringtone");
        if (!TextUtils.isEmpty(uri)) {
            //noinspection ConstantConditions
            RingtoneInfo ringtoneInfo = resolveRingtone(context,
                    Uri.parse(uri), RingtoneManager.TYPE_RINGTONE);
            if (ringtoneInfo != null) {
                return ringtoneInfo;
            }
        }
        // Reached when "ringtone" is empty or matches no media row.
        return super.getRingtone(simId, context);
    }

    @Override
    public boolean canSetRingtone(@android.support.annotation.NonNull Context context) {
        try {
            String ringtoneUri = Settings.System.getString(context.getContentResolver(), "ringtone");
            String ringtoneUriTwo = Settings.System.getString(context.getContentResolver(), "ringtone_2");
            String ringtonePath = Settings.System.getString(context.getContentResolver(), "ringtone_CONSTANT_PATH");
            String ringtonePathTwo = Settings.System.getString(context.getContentResolver(), "ringtone_2_CONSTANT_PATH");
            // All four values must be non-empty. Each is then written back unchanged in order, and
            // the && chain stops at the first failed write, so true means every key is present and
            // writable. Any exception gives false.
            return !TextUtils.isEmpty(ringtoneUri) && !TextUtils.isEmpty(ringtoneUriTwo) &&
                    !TextUtils.isEmpty(ringtonePath) && !TextUtils.isEmpty(ringtonePathTwo) &&
                    Settings.System.putString(context.getContentResolver(), "ringtone", ringtoneUri) &&
                    Settings.System.putString(context.getContentResolver(), "ringtone_2", ringtoneUriTwo) &&
                    Settings.System.putString(context.getContentResolver(), "ringtone_CONSTANT_PATH", ringtonePath) &&
                    Settings.System.putString(context.getContentResolver(), "ringtone_2_CONSTANT_PATH", ringtonePathTwo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setRingtone(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull Uri uri, @android.support.annotation.NonNull String path,
                               String title) throws RuntimeException {
        // The result of the URI write is stored instead of returned at once, so the path key is
        // still written if this write fails.
        boolean ringtoneUri = Settings.System.putString
                (context.getContentResolver(), "ringtone",
                        uri.toString());

        // Path and title each pass through RingtoneFileUtils.urlEncode and are joined as
        // "?path=<encoded path>&title=<encoded title>&is_drm=0&is_cached=1". The two trailing
        // flags are fixed.
        String constantPath = "?path=" +
                RingtoneFileUtils.urlEncode(path) +
                "&title=" +
                RingtoneFileUtils.urlEncode(title) +
                "&is_drm=0&is_cached=1";
        boolean ringtonePath = Settings.System.putString
                (context.getContentResolver(), "ringtone_CONSTANT_PATH",
                        constantPath);

        // True only when both keys were written; a half-written pair is not rolled back.
        return ringtoneUri && ringtonePath;
    }

    @Override
    public boolean canSetNotificationSound(@android.support.annotation.NonNull Context context) {
        try {
            String notificationUri = Settings.System.getString(context.getContentResolver(), "notification_sound");
            String notificationUriTwo = Settings.System.getString(context.getContentResolver(), "notification_sound_2");
            String notificationPath = Settings.System.getString(context.getContentResolver(), "notification_sound_CONSTANT_PATH");
            String notificationPathTwo = Settings.System.getString(context.getContentResolver(), "notification_sound_2_CONSTANT_PATH");
            // The same probe as canSetRingtone, applied to the four notification keys.
            return !TextUtils.isEmpty(notificationUri) && !TextUtils.isEmpty(notificationUriTwo) &&
                    !TextUtils.isEmpty(notificationPath) && !TextUtils.isEmpty(notificationPathTwo) &&
                    Settings.System.putString(context.getContentResolver(), "notification_sound", notificationUri) &&
                    Settings.System.putString(context.getContentResolver(), "notification_sound_2", notificationUriTwo) &&
                    Settings.System.putString(context.getContentResolver(), "notification_sound_CONSTANT_PATH", notificationPath) &&
                    Settings.System.putString(context.getContentResolver(), "notification_sound_2_CONSTANT_PATH", notificationPathTwo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public RingtoneInfo getNotification(int simId, @android.support.annotation.NonNull Context context) {
        // Mirrors getRingtone on the notification keys. It resolves with TYPE_NOTIFICATION, so a
        // file URI matches only rows whose is_notification is not "0".
        if (simId == 2) {
            String uriDoc = Settings.System.getString(context
                    .getContentResolver(), "notification_sound_2");
            if (TextUtils.isEmpty(uriDoc)) {
                return null;
            }
            //noinspection ConstantConditions
            Uri uri = Uri.parse(uriDoc);
            return resolveRingtone(context, uri, RingtoneManager.TYPE_NOTIFICATION);
        }

        String uri = Settings.System.getString
                (context.getContentResolver(), "notification_sound");
        if (!TextUtils.isEmpty(uri)) {
            //noinspection ConstantConditions
            RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(uri), RingtoneManager.TYPE_NOTIFICATION);
            if (ringtoneInfo != null) {
                return ringtoneInfo;
            }
        }
        // Reached when "notification_sound" is empty or unresolved.
        return super.getNotification(simId, context);
    }

    @Override
    public boolean setNotificationSound(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull Uri uri, @android.support.annotation.NonNull String path, String title) throws RuntimeException {
        // Writes the SIM 1 notification pair, and both writes always run.
        boolean setNotificationUri = Settings.System.putString(context
                        .getContentResolver(), "notification_sound",
                uri.toString());

        String constantPath = "?path=" +
                RingtoneFileUtils.urlEncode(path) +
                "&title=" +
                RingtoneFileUtils.urlEncode(title) +
                "&is_drm=0&is_cached=1";
        boolean setNotificationPath = Settings.System.putString(context
                        .getContentResolver(), "notification_sound_CONSTANT_PATH",
                constantPath);

        return setNotificationUri && setNotificationPath;
    }

    @Override
    public boolean setNotificationSimTwoSound(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull Uri uri, @android.support.annotation.NonNull String path, String title) throws RuntimeException {
        // Same as setNotificationSound, but for "notification_sound_2" and its path key.
        boolean setNotificationUri = Settings.System.putString
                (context.getContentResolver(), "notification_sound_2",
                        uri.toString());

        String constantPath = "?path=" +
                RingtoneFileUtils.urlEncode(path) +
                "&title=" +
                RingtoneFileUtils.urlEncode(title) +
                "&is_drm=0&is_cached=1";
        boolean setNotificationPath = Settings.System.putString
                (context.getContentResolver(), "notification_sound_2_CONSTANT_PATH",
                        constantPath);

        return setNotificationUri && setNotificationPath;
    }

    @Override
    public boolean setRingtoneSimTwo(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull Uri uri,
                                     @android.support.annotation.NonNull String path, String title) throws RuntimeException {
        // The same pair write as setRingtone, applied to "ringtone_2" and
        // "ringtone_2_CONSTANT_PATH".
        boolean ringtoneSimTwoUri = Settings.System.putString
                (context.getContentResolver(), "ringtone_2", uri.toString());

        String constantPath = "?path=" +
                RingtoneFileUtils.urlEncode(path) +
                "&title=" +
                RingtoneFileUtils.urlEncode(title) +
                "&is_drm=0&is_cached=1";
        boolean ringtoneSimTwoPath = Settings.System.putString
                (context.getContentResolver(), "ringtone_2_CONSTANT_PATH",
                        constantPath);

        return ringtoneSimTwoUri && ringtoneSimTwoPath;
    }


}
