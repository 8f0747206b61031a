package com.soldaren.ringtone.tim;

import android.text.TextUtils;

/**
 * Converts between the app's user id and the user's IM account id.
 */
public class MessageTypeHelper {

    /**
     * IM account ids are the app uid behind this prefix, the way the rooms' lyric account is
     * named "duoduolyric".
     */
    private static final String IM_ID_PREFIX = "duoduo";

    /**
     * Null for an empty uid.
     */
    public static String toImId(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return IM_ID_PREFIX + uid;
    }

    /**
     * An id without the prefix is returned as it is.
     */
    public static String toUid(String imId) {
        if (imId != null && imId.startsWith(IM_ID_PREFIX)) {
            return imId.substring(IM_ID_PREFIX.length());
        }
        return imId;
    }
}
