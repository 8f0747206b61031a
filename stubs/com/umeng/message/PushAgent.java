// A stand-in for Umeng push (com.umeng.message), which no registry serves. Holds only what the app
// calls. There is no push service here, so registering always fails: the device gets no token
// and receives no pushes.
package com.umeng.message;

import android.content.Context;

/**
 * Registers the device with the push service.
 */
public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "no push service");
        }
    }
}
