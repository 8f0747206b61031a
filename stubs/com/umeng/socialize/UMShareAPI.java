// A stand-in for Umeng share (com.umeng.socialize), which no registry serves. Holds only what the
// app calls. Platform sign-in (WeChat, QQ) has no platform app or account here: getPlatformInfo
// signs in the stand-in's one local test account of that platform and hands over its profile
// (uid, unionid, name, iconurl) as the platform would; deleteOauth signs it out again.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform sign-in of the share service.
 */
public class UMShareAPI {
    /** The action codes reported to the listener. */
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Signs in to the platform and reports the account's profile: the local test account
     * "test_PLATFORM" named "测试用户".
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        String id = "test_" + platform.name().toLowerCase();
        Map<String, String> data = new HashMap<>();
        data.put("uid", id);
        data.put("openid", id);
        data.put("unionid", id + "_union");
        data.put("name", "测试用户");
        data.put("iconurl", "");
        data.put("gender", "男");
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
        }
    }

    /**
     * Hands a platform's answer back to the share service; the stand-in answers at once, so there
     * is none to hand back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
