// A stand-in for Umeng share (com.umeng.socialize), which no registry serves. Holds only what the
// app calls. There is no share service here: removing a platform sign-in reports the error
// "share service unavailable" to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Platform sign-in of the share service.
 */
public class UMShareAPI {
    /** The action code reported for deleteOauth. */
    private static final int ACTION_DELETE = 1;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onError(platform, ACTION_DELETE, new Throwable(ShareAction.UNAVAILABLE));
        }
    }

    /**
     * Hands a platform's answer back to the share service; with no service there is none to
     * hand back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
