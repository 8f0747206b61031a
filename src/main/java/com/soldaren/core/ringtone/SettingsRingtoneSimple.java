/*
 * Reads and writes per-SIM ringtone URIs stored under the system settings keys "ringtone" and
 * "ringtone2", and turns the stored text into a RingtoneInfo with resolveRingtone. SIM 2 uses only
 * its own key. Any other simId reads "ringtone" and defers to the superclass when that key is
 * empty or cannot be resolved. canSetRingtone checks that both keys exist and can be rewritten.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

public class SettingsRingtoneSimple extends BaseRingtoneSetter {

    @Override
    public RingtoneInfo getRingtone(int simId, @android.support.annotation.NonNull Context context) {
        // Only simId 2 is handled apart; an empty "ringtone2" returns null with no fallback.
        if (simId == 2) {
            String uriDoc = Settings.System.getString(context.getContentResolver(), "ringtone2");
            if (TextUtils.isEmpty(uriDoc)) {
                return null;
            }
            //noinspection ConstantConditions
            Uri uri = Uri.parse(uriDoc);
            return resolveRingtone(context, uri, RingtoneManager.TYPE_RINGTONE);
        }

        String uriDoc = Settings.System.getString(context.getContentResolver(), "ringtone");
        if (!TextUtils.isEmpty(uriDoc)) {
            //noinspection ConstantConditions
            RingtoneInfo ringtoneInfo = resolveRingtone(context, Uri.parse(uriDoc), RingtoneManager.TYPE_RINGTONE);
            if (ringtoneInfo != null) {
                return ringtoneInfo;
            }
        }
        // Reached when "ringtone" is empty or its URI matches no media row.
        return super.getRingtone(simId, context);
    }

    @Override
    public boolean canSetRingtone(@android.support.annotation.NonNull Context context) {
        try {
            String uriDoc = Settings.System.getString(context.getContentResolver(), "ringtone");
            String uriDoc2 = Settings.System.getString(context.getContentResolver(), "ringtone2");
            // Both keys must already hold values, and each is written back unchanged, so a true
            // result shows the keys can be written without changing them. The && chain skips the
            // remaining writes once one fails, and any exception gives false.
            return !TextUtils.isEmpty(uriDoc) && !TextUtils.isEmpty(uriDoc2) &&
                    Settings.System.putString(context.getContentResolver(), "ringtone", uriDoc) &&
                    Settings.System.putString(context.getContentResolver(), "ringtone2", uriDoc2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public boolean setRingtone(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull Uri uri, @android.support.annotation.NonNull String path, String title) throws RuntimeException {
        // Only the SIM 1 key is written; path and title are unused.
        return Settings.System.putString(context.getContentResolver(), "ringtone", uri.toString());
    }

    @Override
    public boolean setRingtoneSimTwo(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull Uri uri, @android.support.annotation.NonNull String path, String title) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone2", uri.toString());
    }
}
